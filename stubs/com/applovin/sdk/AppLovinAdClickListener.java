// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
	void adClicked(AppLovinAd ad);
}
