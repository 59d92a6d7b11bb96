/* Stand-in for the AMap map SDK's MapActivity: the Activity base of screens holding a MapView. */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
