// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.sdk;

public class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
