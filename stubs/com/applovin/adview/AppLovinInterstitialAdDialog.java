// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public interface AppLovinInterstitialAdDialog {
	void setAdClickListener(AppLovinAdClickListener listener);

	void setAdDisplayListener(AppLovinAdDisplayListener listener);

	void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener);

	void setAdLoadListener(AppLovinAdLoadListener listener);

	void showAndRender(AppLovinAd ad);

	boolean isAdReadyToDisplay();

	void dismiss();
}
