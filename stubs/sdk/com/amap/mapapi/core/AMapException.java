/* Stand-in for the AMap map SDK's AMapException: the checked error of its geocoder, POI and route calls. */
package com.amap.mapapi.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
