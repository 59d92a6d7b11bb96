/*
 * Stand-in for the system search service behind SearchManager.getSearchableInfo (the host's answers
 * null): reads the activity's "android.app.searchable" meta-data, as the service does.
 */
package standin.shadows;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

@Implements(SearchManager.class)
public class ShadowSearchManager extends org.robolectric.shadows.ShadowSearchManager {

	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName component) {
		try {
			Context context = RuntimeEnvironment.getApplication();
			PackageManager pm = context.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
			XmlPullParser xml = info.loadXmlMetaData(pm, "android.app.searchable");
			if (xml == null) {
				return null;
			}
			Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class,
					XmlPullParser.class, ComponentName.class);
			read.setAccessible(true);
			return (SearchableInfo) read.invoke(null, context, xml, component);
		} catch (Exception e) {
			// An unknown component or any reflection failure throws IllegalStateException here,
			// where SearchManager returns null instead.
			throw new IllegalStateException(e);
		}
	}
}
