// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/**
 * preload posts an ad of this zone; show posts: displayed, playback began, playback ended fully
 * watched, reward verified, hidden.
 */
public class AppLovinIncentivizedInterstitial {
	private final String zoneId;
	private boolean ready;

	private AppLovinIncentivizedInterstitial(String zoneId) {
		this.zoneId = zoneId;
	}

	public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(null);
	}

	public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
		return new AppLovinIncentivizedInterstitial(zoneId);
	}

	public void setUserIdentifier(String userId) {
	}

	public void preload(AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			ready = true;
			listener.adReceived(() -> zoneId);
		});
	}

	/**
	 * Nothing is shown and the reward counts as verified at once, unlike the SDK, which plays the
	 * ad and reports what the viewer did.
	 */
	public void show(AppLovinAd ad, Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener video,
			AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
		ready = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			display.adDisplayed(ad);
			video.videoPlaybackBegan(ad);
			video.videoPlaybackEnded(ad, 100.0, true);
			reward.userRewardVerified(ad, Collections.<String, String>emptyMap());
			display.adHidden(ad);
		});
	}

	public boolean isAdReadyToDisplay() {
		return ready;
	}

	public void dismiss() {
	}
}
