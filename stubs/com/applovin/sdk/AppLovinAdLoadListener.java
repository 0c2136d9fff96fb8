// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
