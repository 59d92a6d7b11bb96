/*
 * Base SAX handler for the XML response parsers, holding the shared element and attribute names
 * and a text buffer that subclasses fill and read.
 */
package cn.jalvetix.hotelfinder.model.parser;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BasicParser extends DefaultHandler {

	
	protected final String DATA_KEY = "data";
	protected final String CODE_ATTR = "code";
	
	public static final int ERROR_MESSAGE = 400;
	protected final String ERROR_KEY = "message" ;
	
	protected final String UID_ATTR = "uid";
	
	protected int currentState = 0;
	
	protected StringBuffer  mBuffer = new StringBuffer();

}
