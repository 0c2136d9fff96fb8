// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Every load is answered, in a post on the main looper, with an ad of the requested zone. */
public class AppLovinSdk {
	private static AppLovinSdk instance;

	public static AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	public static void initializeSdk(Context context) {
	}

	public AppLovinAdService getAdService() {
		return new AppLovinAdService() {
			@Override
			public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
				loadNextAdForZoneId(null, listener);
			}

			@Override
			public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
				new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(() -> zoneId));
			}
		};
	}
}
