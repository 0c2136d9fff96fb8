// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	public static void setHasUserConsent(boolean hasUserConsent, Context context) {
	}
}
