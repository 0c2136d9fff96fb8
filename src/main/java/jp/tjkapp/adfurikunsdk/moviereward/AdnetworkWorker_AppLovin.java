/*
 * Connects the AppLovin SDK to the shared ad worker lifecycle, either as an interstitial or as a
 * rewarded video. initWorker checks the SDK key, reads an optional zone id, pushes consent and
 * builds one of two AppLovin ad objects. preload and loadAd request an ad, and one shared load
 * listener stores the result in loadedAd and calls notifyLoaded. isPrepared and play depend on
 * that stored ad, and the display and playback listeners report shown, reward, dismiss and finish
 * events back to the base class. destroy dismisses and releases the ad objects and the context.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

/**
 * アプリロビン
 */
public class AdnetworkWorker_AppLovin extends AdnetworkWorker {

	/**
	 * Value returned by getAdnetworkName.
	 */
	public static final String ADNETWORK_NAME = "Applovin";

	/** アドネットワークキー */
	protected String adnetworkKey = "6000";

	/**
	 * Built only on the interstitial branch of initWorker; it stays null for rewarded workers and
	 * after destroy.
	 */
	private AppLovinInterstitialAdDialog interstitialDialog;
	/**
	 * Built only on the rewarded branch of initWorker, bound to the zone id when one was
	 * configured.
	 */
	private AppLovinIncentivizedInterstitial rewardInterstitial;

	/**
	 * Ad accepted by the load listener; play shows it, and isPrepared requires it to be non-null.
	 */
	private AppLovinAd loadedAd = null;

	/**
	 * True from adDisplayed until adHidden; while it is true, preload starts no new load.
	 */
	private boolean displaying;

	/**
	 * Null when jsonParams has no zone_id; a non-null value switches loading to that zone and
	 * drops the isAdReadyToDisplay check in isPrepared.
	 */
	private String receivedZoneId = null;

	/**
	 * Shared by the interstitial dialog and the ad service calls in loadAd.
	 */
	private AppLovinSdk sdk;

	/**
	 * Stays false until initWorker confirms the key; preload and isPrepared return early while it
	 * is false.
	 */
	private boolean sdkKeyValid = false;

	@Override
	public void initWorker() {

		logger.debug("adfurikun", getLogPrefix() + " : init");

		// SDK-KEY判定
		sdkKeyValid = AdfurikunSdk.isSdkKeyValid();
		// Returning here skips finishInit and leaves every AppLovin object null, so the later
		// loadAd and play calls find nothing to use.
		if (!sdkKeyValid) {
			logger.error("adfurikun", getLogPrefix() + " : The sdk key setting is incorrect");
			return;
		}

		// ステータス初期化
		displaying = false;

		// zoneIdの取得
		receivedZoneId = readZoneId();

		// Consent is passed to AppLovin before any ad object is created or loaded.
		AppLovinPrivacySettings.setHasUserConsent(consent.hasUserConsent(), context);

		// AppLovinのSdkクラス取得
		sdk = AppLovinSdk.getInstance(context.getApplicationContext());

		// Interstitial listeners are attached to the dialog once here, while rewarded listeners
		// are passed on each show in play.
		if (isInterstitial()) {

			// Interstitial : AppLovinインタースティシャルダイアログ生成
			interstitialDialog = AppLovinInterstitialAd.create(sdk, context);

			// Interstitial : リスナーをセット
			interstitialDialog.setAdClickListener(getClickListener());
			interstitialDialog.setAdDisplayListener(getDisplayListener());
			interstitialDialog.setAdVideoPlaybackListener(getVideoPlaybackListener());

		} else {

			// Rewarded : ユーザーID取得
			String userId = this.userId;

			AppLovinSdk.initializeSdk(context);

			// Uses a zone-specific rewarded ad when zone_id was present, otherwise the default
			// one.
			if (receivedZoneId != null) {
				rewardInterstitial = AppLovinIncentivizedInterstitial.create(receivedZoneId, sdk);
			} else {
				rewardInterstitial = AppLovinIncentivizedInterstitial.create(sdk);
			}

			// Tags the rewarded ad with the userId held by the base class.
			rewardInterstitial.setUserIdentifier(userId);
		}

		// for packageName
		final String packageNameTmp = jsonParams.getString("package_name");
		// A missing or empty package_name becomes placeholder text, otherwise the name is
		// lower-cased, e.g. "My.App" becomes "my.app".
		packageName = TextUtils.isEmpty(packageNameTmp) ? "パッケージ名が未設定" : packageNameTmp.toLowerCase();

		// Reached only on the valid-key path.
		finishInit();
	}

	/**
	 * Treats any RuntimeException from the lookup as "no zone" and returns null, so a missing key
	 * never aborts initWorker.
	 */
	private String readZoneId() {

		String zoneId = null;

		try {
			zoneId = jsonParams.getString("zone_id");
			logger.info("adfurikun", getLogPrefix() + "zone_id:" + zoneId);
		} catch (RuntimeException e) {
			logger.info("adfurikun", getLogPrefix() + "no zone_id");
		}

		return zoneId;
	}

	/**
	 * Order matters: key check, duplicate-load guard, set the flag, then load unless an ad is on
	 * screen.
	 */
	@Override
	public void preload() {

		// これ以上ロードせずに抜け出す
		if (!sdkKeyValid) {
			return;
		}

		// 二重起動チェック
		if (loading) {
			logger.detail("adfurikun", getLogPrefix() + " : preload() already loading. skip");
			return;
		}

		// Set before loading; only the load listener's adReceived and failedToReceiveAd clear it.
		loading = true;

		// While an ad is showing no request is made; adHidden requests the next ad instead.
		if (!displaying) {
			loadAd(getAdLoadListener());
		}
	}

	/**
	 * Each listener field is created lazily once and reused, so the same instances go to the
	 * dialog and to every show call.
	 */
	AppLovinAdClickListener adClickListener;

	AppLovinAdDisplayListener adDisplayListener;

	AppLovinAdRewardListener rewardListener;

	AppLovinAdVideoPlaybackListener videoPlaybackListener;

	private AppLovinAdDisplayListener getDisplayListener() {
		if (adDisplayListener == null) {

			adDisplayListener = new AppLovinAdDisplayListener() {

				@Override
				public void adHidden(AppLovinAd ad) {
					// adHidden requests the next ad first, then clears displaying and reports
					// dismissal and then finish.
					loadAd(getAdLoadListener());
					displaying = false;
					logger.debug("adfurikun", getLogPrefix() + " : displayListener.adHidden");
					onDismissed();
					onFinished();
				}

				@Override
				public void adDisplayed(AppLovinAd ad) {
					// Marks the ad as on screen so preload holds off until adHidden.
					displaying = true;
					logger.debug("adfurikun", getLogPrefix() + " : displayListener.adDisplayed");
					onAdShown();
				}
			};
		}
		return adDisplayListener;
	}

	private AppLovinAdVideoPlaybackListener getVideoPlaybackListener() {
		if (videoPlaybackListener == null) {

			videoPlaybackListener = new AppLovinAdVideoPlaybackListener() {

				@Override
				public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
					logger.debug("adfurikun", getLogPrefix() + " : playbackListener.videoPlaybackEnded");
					// Reward requires the truncated percentage to be exactly 100 and fullyWatched;
					// e.g. 99.9 truncates to 99 and goes to onRewardFailed.
					if ((int) percentViewed == 100 && fullyWatched == true) {
						// 報酬付与
						onRewardGranted();
						onRewardComplete();

					} else {
						onRewardFailed();
					}
				}

				@Override
				public void videoPlaybackBegan(AppLovinAd ad) {
					logger.debug("adfurikun", getLogPrefix() + " : playbackListener.videoPlaybackBegan");
				}
			};
		}
		return videoPlaybackListener;
	}

	/**
	 * Every callback here only logs; the reward outcome comes from the playback listener.
	 */
	private AppLovinAdRewardListener getRewardListener() {
		if (rewardListener == null) {
			rewardListener = new AppLovinAdRewardListener() {

				@Override
				public void validationRequestFailed(AppLovinAd ad, int responseCode) {
					logger.detail("adfurikun", getLogPrefix() + " : rewardListener.validationRequestFailed");
				}

				@Override
				public void userRewardVerified(AppLovinAd ad, Map response) {
					logger.detail("adfurikun", getLogPrefix() + " : rewardListener.userRewardVerified");
				}

				@Override
				public void userRewardRejected(AppLovinAd ad, Map response) {
					logger.detail("adfurikun", getLogPrefix() + " 6000: rewardListener.userRewardRejected");
				}

				@Override
				public void userOverQuota(AppLovinAd ad, Map response) {
					logger.detail("adfurikun", getLogPrefix() + " : rewardListener.userOverQuota");
				}

				@Override
				public void userDeclinedToViewAd(AppLovinAd ad) {
					logger.detail("adfurikun", getLogPrefix() + " : rewardListener.userDeclinedToViewAd");
				}
			};
		}
		return rewardListener;
	}

	private AppLovinAdClickListener getClickListener() {
		if (adClickListener == null) {
			adClickListener = new AppLovinAdClickListener() {

				@Override
				public void adClicked(AppLovinAd ad) {
					logger.debug("adfurikun", getLogPrefix() + " : clickListener.adClicked");
				}
			};
		}
		return adClickListener;
	}

	/**
	 * Rewarded workers preload through the incentivized interstitial and return; interstitial
	 * workers load through the ad service, by zone if one is set, otherwise by the interstitial
	 * size. When the needed objects are null, as after destroy, nothing is requested.
	 */
	private void loadAd(AppLovinAdLoadListener adLoadListener) {

		// Rewarded : 広告の事前読み込み
		if (isRewarded()) {

			if (rewardInterstitial != null) {
				rewardInterstitial.preload(adLoadListener);
				return;
			}

		}

		if (isInterstitial()) {

			if (interstitialDialog != null) {
				if (sdk != null) {
					if (receivedZoneId != null) {
						sdk.getAdService().loadNextAdForZoneId(receivedZoneId, adLoadListener);
					} else {
						sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, adLoadListener);
					}
				}
			}
		}
	}

	/**
	 * Shared by preload, adHidden and the dialog in play, so every load result goes through the
	 * same acceptance rules.
	 */
	AppLovinAdLoadListener adLoadListener = null;

	AppLovinAdLoadListener getAdLoadListener() {

		if (adLoadListener == null) {

			adLoadListener = new AppLovinAdLoadListener() {

				/**
				 * Called when a new ad is received.
				 */
				@Override
				public void adReceived(AppLovinAd appLovinAd) {
					// Clears loading for every received ad, whether or not it is kept.
					loading = false;
					// With a zone id, a matching ad is kept and notified; a mismatch is kept only
					// for rewarded workers, while an interstitial drops it without notifying.
					// Without a zone id every ad is kept.
					if (receivedZoneId != null) {
						String zoneId = appLovinAd.getZoneId();
						if (receivedZoneId.equals(zoneId)) {
							loadedAd = appLovinAd;
							notifyLoaded();
						} else {
							if (isInterstitial()) {
								loadedAd = null;
							} else {
								loadedAd = appLovinAd;
								notifyLoaded();
							}
						}
						logger.debug("adfurikun", getLogPrefix() + " : appLovinAd.getZoneId() == " + zoneId);
					} else {
						loadedAd = appLovinAd;
						notifyLoaded();
					}
					logger.debug("adfurikun", getLogPrefix() + " : preload.adReceived ");
				}

				/**
				 * Called when an ad request failed.
				 */
				@Override
				public void failedToReceiveAd(int errorCode) {
					// A failure only clears loading; the previous loadedAd and the notification
					// state stay untouched.
					loading = false;
					logger.debug("adfurikun", getLogPrefix() + " : preload.failedToReceiveAd");
				}
			};
		}
		return adLoadListener;
	}

	@Override
	public void play() {
		logger.debug("adfurikun", getLogPrefix() + " : play");
		// Runs before any show attempt, including attempts that only log a failure.
		prepareForPlay();
		if (isInterstitial()) {
			if (interstitialDialog != null && loadedAd != null) {
				// Puts the shared load listener on the dialog before rendering the stored ad.
				interstitialDialog.setAdLoadListener(getAdLoadListener());
				interstitialDialog.showAndRender(loadedAd);
			} else {
				logger.error("adfurikun", String.format("%s: play failed mLoadedAd=%s mInterstitialAd=%s", getLogPrefix(),
						(loadedAd == null ? "null" : "not-null"), (interstitialDialog != null ? "not-null" : "null")));
			}
		} else {
			if (rewardInterstitial != null && loadedAd != null) {
				// Rewarded listeners are supplied per show here rather than at init.
				rewardInterstitial.show(loadedAd, context, getRewardListener(), getVideoPlaybackListener(),
						getDisplayListener(), getClickListener());
			} else {
				logger.error("adfurikun", String.format("%s: play failed mRewardAd=%s", getLogPrefix(),
						(rewardInterstitial != null ? "not-null" : "null")));
			}
		}
		// Runs even when a failure was logged above; while playing, isPrepared reports false.
		setPlaying(true);
	}

	/**
	 * アドネットワークのキーを取得
	 *
	 * @return アドネットワークのキー
	 */
	@Override
	public String getAdnetworkKey() {
		return adnetworkKey;
	}

	/**
	 * アドネットワーク名を取得
	 *
	 * @return アドネットワーク名
	 */
	@Override
	public String getAdnetworkName() {
		return ADNETWORK_NAME;
	}

	/**
	 * Detail-level dump of the ad objects, stored ad, zone, app id and playing state, called from
	 * every isPrepared.
	 */
	private void logState() {
		if (isInterstitial()) {
			if (interstitialDialog == null) {
				logger.detail("adfurikun", "mInterstitialAd == null");
			} else {
				logger.detail("adfurikun", "isAdReadyToDisplay == " + interstitialDialog.isAdReadyToDisplay());
			}
		} else {
			if (rewardInterstitial == null) {
				logger.detail("adfurikun", "mRewardAd == null");
			} else {
				logger.detail("adfurikun", "isAdReadyToDisplay == " + rewardInterstitial.isAdReadyToDisplay());
			}
		}

		if (loadedAd == null) {
			logger.detail("adfurikun", "mLoadedAd == null");
		} else {
			logger.detail("adfurikun", "mLoadedAd.getZoneId == " + loadedAd.getZoneId());
		}

		if (receivedZoneId == null) {
			logger.detail("adfurikun", "mReceivedZoneId == null");
		} else {
			logger.detail("adfurikun", "mReceivedZoneId == " + receivedZoneId);
		}

		if (appId != null) {
			logger.detail("adfurikun", "mAppID == " + appId);
		}

		logger.detail("adfurikun", "isPlaying == " + isPlaying());
	}

	/**
	 * 動画再生が可能かチェック
	 *
	 * @return 表示可能かどうか
	 */
	@Override
	public boolean isPrepared() {

		// With a zone id, a stored ad and its ad object are enough; without one, the SDK's
		// isAdReadyToDisplay must also be true. Every branch also requires not playing.
		if (!sdkKeyValid) {
			return false;
		}

		boolean ret = false;

		if (isInterstitial()) {

			if (receivedZoneId != null) {
				if (interstitialDialog != null && loadedAd != null && isPlaying() == false) {
					ret = true;
				}
			} else {
				if (interstitialDialog != null && loadedAd != null && interstitialDialog.isAdReadyToDisplay()
						&& isPlaying() == false) {
					ret = true;
				}
			}
		} else {

			if (receivedZoneId != null) {
				if (rewardInterstitial != null && loadedAd != null && isPlaying() == false) {
					ret = true;
				}
			} else {
				if (rewardInterstitial != null && loadedAd != null && rewardInterstitial.isAdReadyToDisplay()
						&& isPlaying() == false) {
					ret = true;
				}
			}
		}

		logger.debug("adfurikun", String.format("%s: try isPrepared: %s", getLogPrefix(), Boolean.toString(ret)));
		logState();

		return ret;
	}

	@Override
	public void destroy() {

		// Base cleanup runs first; nulling the ad objects afterwards makes later loadAd calls do
		// nothing and makes isPrepared return false.
		super.destroy();

		if (interstitialDialog != null) {
			interstitialDialog.dismiss();
			interstitialDialog = null;
		}

		if (rewardInterstitial != null) {
			rewardInterstitial.dismiss();
			rewardInterstitial = null;
		}

		loadedAd = null;
		receivedZoneId = null;
		context = null;
	}

	/**
	 * テストモードをサポートしているかどうか
	 *
	 * @return サポートしている（true） サポートしていない(false)
	 */
	@Override
	public boolean isProvideTestMode() {
		return false;
	}

	/**
	 * アドネットワークの存在チェック
	 *
	 * @return アドネットワークが存在するかどうか。
	 */
	@Override
	public boolean isEnable() {
		// Pairs the network key with the AppLovin SDK entry class name for the base class check.
		return checkAdnetwork(adnetworkKey, "com.applovin.sdk.AppLovinSdk");
	}

}
