/*
 * Stand-in for the system part behind SdkSandboxActivityAuthority (absent on the host, where
 * LocalActivityManager.startActivity fails in it): no intent is an SDK sandbox activity intent.
 */
package standin.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored here, unlike the platform method, which inspects the intent.
		return false;
	}
}
