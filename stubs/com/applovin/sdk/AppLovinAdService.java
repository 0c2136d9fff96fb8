// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.sdk;

public interface AppLovinAdService {
	void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener);

	void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener);
}
