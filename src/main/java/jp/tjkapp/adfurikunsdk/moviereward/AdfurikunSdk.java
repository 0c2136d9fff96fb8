package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SDK-wide settings: the SDK key from the manifest meta-data and the test mode. */
public class AdfurikunSdk {

	/** Name of the application's manifest meta-data that holds the SDK key (a string). */
	public static final String SDK_KEY_NAME = "adfurikun_sdk_key";

	public static final int KIND_REWARD = 0;
	public static final int KIND_INTERSTITIAL = 1;

	static String sdkKey;
	static boolean testMode;
	/** Network keys in test order, per app key. */
	static final Map<String, List<String>> testModeOrders = new HashMap<>();
	private static AdfurikunLogger logger;

	/** Reads the SDK key; without it isSdkKeyValid() stays false and workers stay off. */
	public static void init(Context context) {
		logger = AdfurikunLogger.getInstance(context);
		sdkKey = null;
		try {
			Bundle meta = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null) {
				sdkKey = meta.getString(SDK_KEY_NAME);
			}
		} catch (PackageManager.NameNotFoundException e) {
			logger.exception("adfurikun", e);
		}
	}

	public static boolean isSdkKeyValid() {
		return !TextUtils.isEmpty(sdkKey);
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static List<String> getTestModeOrder(String appKey) {
		return testModeOrders.get(appKey);
	}

	public static AdfurikunLogger getLogger() {
		return logger;
	}

	public static String getKindName(int kind) {
		return kind == KIND_REWARD ? "MovieReward" : kind == KIND_INTERSTITIAL ? "Interstitial" : "Kind" + kind;
	}
}
