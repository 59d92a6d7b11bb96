/*
 * Reports no position: the constructor keeps nothing, and getMyPosition returns null.
 */
package cn.jalvetix.common.util.google.openAPI;

import android.location.Address;
import android.telephony.TelephonyManager;

/**
 * Position from the serving cell by an online service that is not reached here.
 */
public class Geolocation {

	public Geolocation(TelephonyManager telephonyManager) {
	}

	/** null: the position is unknown. */
	public Address getMyPosition() {
		return null;
	}
}
