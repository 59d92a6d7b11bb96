/*
 * The base of the model items: id and name are plain strings with no checks, so either one may be
 * null until set.
 */
package cn.jalvetix.hotelfinder.model.item;

import java.io.Serializable;

/**
 * Base of the model items: an id and a name, both kept as text. Serializable so items can travel
 * in bundles and intent extras.
 */
public class Item implements Serializable {

	/**
	 * Fixed at 1 for this class only; subclasses do not inherit it.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
