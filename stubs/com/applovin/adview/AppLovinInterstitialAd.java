// Stand-in for the AppLovin SDK (not served here): only the members AdnetworkWorker_AppLovin calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/** showAndRender posts: displayed, playback began, playback ended fully watched, hidden. */
public class AppLovinInterstitialAd {

	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
		return new AppLovinInterstitialAdDialog() {
			private AppLovinAdDisplayListener display;
			private AppLovinAdVideoPlaybackListener video;

			@Override
			public void setAdClickListener(AppLovinAdClickListener listener) {
			}

			@Override
			public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
				display = listener;
			}

			@Override
			public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
				video = listener;
			}

			// Ignored here, unlike the SDK, which calls this listener on loads.
			@Override
			public void setAdLoadListener(AppLovinAdLoadListener listener) {
			}

			// Fires every callback at once as a full watch, unlike the SDK, which shows an ad.
			@Override
			public void showAndRender(AppLovinAd ad) {
				new Handler(Looper.getMainLooper()).post(() -> {
					display.adDisplayed(ad);
					video.videoPlaybackBegan(ad);
					video.videoPlaybackEnded(ad, 100.0, true);
					display.adHidden(ad);
				});
			}

			@Override
			public boolean isAdReadyToDisplay() {
				return true;
			}

			@Override
			public void dismiss() {
			}
		};
	}
}
