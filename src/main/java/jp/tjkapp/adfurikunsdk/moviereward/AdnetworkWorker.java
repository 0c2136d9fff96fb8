package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Bundle;

/**
 * Base of one ad network's worker. It holds the settings handed to init() and reports the ad
 * events to the caller's listener.
 */
public abstract class AdnetworkWorker {

	/** The user's answer to the ad consent question. */
	public interface Consent {
		boolean hasUserConsent();
	}

	/** What the mediation layer hears from a worker. Reward events come for rewarded kinds only. */
	public interface Listener {
		void onLoaded(AdnetworkWorker worker);

		void onShown(AdnetworkWorker worker);

		void onRewarded(AdnetworkWorker worker);

		void onRewardFailed(AdnetworkWorker worker);

		void onClosed(AdnetworkWorker worker);
	}

	protected AdfurikunLogger logger;
	protected Context context;
	protected String userId;
	protected String appId;
	protected Bundle jsonParams;
	protected Consent consent;
	protected boolean loading;
	protected String packageName;
	protected boolean initialized;

	private int kind;
	private boolean playing;
	private boolean rewardGranted;
	private Listener listener;

	/** kind is AdfurikunSdk.KIND_REWARD or KIND_INTERSTITIAL; params must not be null. */
	public void init(Context context, int kind, String appId, String userId, Bundle params, Consent consent,
			Listener listener) {
		this.context = context;
		this.logger = AdfurikunLogger.getInstance(context);
		this.kind = kind;
		this.appId = appId;
		this.userId = userId;
		this.jsonParams = params;
		this.consent = consent;
		this.listener = listener;
		initWorker();
	}

	protected abstract void initWorker();

	public abstract void preload();

	public abstract void play();

	public abstract String getAdnetworkKey();

	public abstract String getAdnetworkName();

	public abstract boolean isPrepared();

	public abstract boolean isProvideTestMode();

	public abstract boolean isEnable();

	protected String getLogPrefix() {
		return getAdnetworkName() + "(" + getAdnetworkKey() + ")";
	}

	protected boolean isInterstitial() {
		return kind == AdfurikunSdk.KIND_INTERSTITIAL;
	}

	protected boolean isRewarded() {
		return kind == AdfurikunSdk.KIND_REWARD;
	}

	protected boolean isPlaying() {
		return playing;
	}

	protected void setPlaying(boolean playing) {
		this.playing = playing;
	}

	protected void finishInit() {
		initialized = true;
		logger.debug("adfurikun", getLogPrefix() + " : init finished");
	}

	protected void prepareForPlay() {
		rewardGranted = false;
	}

	protected boolean checkAdnetwork(String key, String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			AdfurikunLogger.getInstance(context).error("adfurikun", key + " : " + className + " not found");
			return false;
		}
	}

	protected void notifyLoaded() {
		if (listener != null) {
			listener.onLoaded(this);
		}
	}

	protected void onAdShown() {
		if (listener != null) {
			listener.onShown(this);
		}
	}

	protected void onRewardGranted() {
		rewardGranted = true;
	}

	/** Reports the reward once per play, and only for a rewarded kind. */
	protected void onRewardComplete() {
		if (rewardGranted && isRewarded() && listener != null) {
			listener.onRewarded(this);
		}
		rewardGranted = false;
	}

	protected void onRewardFailed() {
		if (isRewarded() && listener != null) {
			listener.onRewardFailed(this);
		}
	}

	protected void onDismissed() {
		setPlaying(false);
	}

	protected void onFinished() {
		setPlaying(false);
		if (listener != null) {
			listener.onClosed(this);
		}
	}

	/** After this the listener hears nothing more. */
	public void destroy() {
		listener = null;
		initialized = false;
	}
}
