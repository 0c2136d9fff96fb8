/*
 * Holds one ad unit's delivery settings parsed from server JSON. parse walks the top-level keys,
 * sets scalar fields directly and hands the config, events and settings sections to their own
 * parsers along with this instance. accumulateScores sums the per-language adnetwork scores into
 * languageCounts, and sortAdnetworks uses those sums to pick a language, falling back to "en",
 * then orders adnetworks by descending score. In test mode a non-empty test order replaces the
 * score sort. Expiry comes from setExpireTime and isExpired, and each config getter falls back to
 * a fixed default when config is null.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class WaterfallConfig {

	public static final int[] standardKinds = {0, 1, 3, 4, 5, 6, 7, 8};

	public static final int[] kindNine = {9};

	public static final int[] kindTen = {10};

	public static final int[] kindEleven = {11};

	/**
	 * Adfurikun Array
	 */
	public ArrayList<AdnetworkSetting> adnetworks;

	/**
	 * EventArray
	 */
	public Map<String, EventSetting> events;

	/**
	 * ta_offフラグ
	 */
	public boolean taOff;

	/**
	 * サイクル時間
	 */
	public long cycleTime = 30;
	/**
	 * J Banner Kind
	 */
	public int bannerKind = -1;
	/**
	 * 背景色
	 */
	public String bgColor = "ffffff";

	/**
	 * ローテーション間隔
	 */
	public int rotationInterval = 60;

	/**
	 * 最低ロード待ち時間
	 */
	private static int minLoadInterval = 60;

	/**
	 * 次ロード までの待ち時間
	 */
	public int nextLoadInterval = 3600;

	/**
	 * サーバー時刻
	 */
	public long serverTime;

	/**
	 * コンフィグ
	 */
	public AdConfig config;

	/**
	 * 配信ウエイトモード
	 */
	public DeliveryWeightMode deliveryMode = DeliveryWeightMode.WATERFALL;

	/**
	 * 設定情報保持期間
	 */
	private long expireTime;

	/**
	 * 言語ごとのスコア合計
	 */
	private HashMap<String, Integer> languageCounts;

	/**
	 * copyFrom shares the source's instance rather than creating a new one.
	 */
	private Random random;

	private int counter;

	/**
	 * Defaults are set first, then overwritten from src when it is non-null; the no-argument
	 * constructor passes null.
	 */
	public WaterfallConfig(WaterfallConfig src) {
		initDefaults();
		if (src != null) {
			copyFrom(src);
		}
	}

	public WaterfallConfig() {
		this(null);
	}

	/**
	 * nextLoadInterval, deliveryMode, serverTime and config are not reset here and keep their
	 * field initializer values.
	 */
	private void initDefaults() {
		expireTime = 0;
		cycleTime = 30;
		bannerKind = -1;
		bgColor = "ffffff";
		taOff = false;
		adnetworks = new ArrayList<>();
		events = new HashMap<>();
		languageCounts = new HashMap<>();
		random = new Random();
		counter = 0;
		rotationInterval = 60;
	}

	/**
	 * Containers are new but hold the same element objects as src. A null bgColor becomes "".
	 * languageCounts is replaced only when src has counts. nextLoadInterval, rotationInterval,
	 * serverTime, deliveryMode and config are not copied.
	 */
	public void copyFrom(WaterfallConfig src) {
		expireTime = src.expireTime;
		cycleTime = src.cycleTime;
		bannerKind = src.bannerKind;
		bgColor = src.bgColor == null ? "" : src.bgColor;
		taOff = src.taOff;
		adnetworks = new ArrayList<>();
		if (src.adnetworks != null) {
			adnetworks.clear();
			adnetworks.addAll(src.adnetworks);
		}
		events = new HashMap<>();
		if (src.events != null) {
			events.putAll(src.events);
		}
		if (src.languageCounts != null && src.languageCounts.size() > 0) {
			languageCounts.clear();
			languageCounts.putAll(src.languageCounts);
		}
		random = src.random;
		counter = src.counter;
	}

	public void sortAdnetworks(String key) {
		if (AdfurikunSdk.isTestMode()) {
			// The test order is a list of adnetwork keys; when it is empty or missing, the score
			// sort below runs instead.
			final List testOrder = AdfurikunSdk.getTestModeOrder(key);
			if (!ListUtils.isEmpty(testOrder)) {
				Collections.sort(adnetworks, new Comparator() {
					@Override
					public int compare(Object left, Object right) {
						return compareByTestOrder((AdnetworkSetting) left, (AdnetworkSetting) right);
					}

					public int compareByTestOrder(AdnetworkSetting c1, AdnetworkSetting c2) {
						// indexOf gives -1 for keys absent from the test order, so those sort
						// first; e.g. with order [A, B], key C goes before A.
						int li = testOrder.indexOf(c1.key);
						int ri = testOrder.indexOf(c2.key);
						if (li > ri) {
							return 1;
						} else if (li == ri) {
							return 0;
						} else {
							return -1;
						}
					}
				});
				final AdfurikunLogger logger = AdfurikunSdk.getLogger();
				if (logger != null) {
					logger.notice("adfurikun", "---------------------------------------------------------");
					logger.notice("adfurikun", "Test Mode Order " + AdfurikunSdk.getKindName(bannerKind) + " adfurikun_appkey : " + key);
					for (AdnetworkSetting entry : adnetworks) {
						logger.notice("adfurikun", "adnetwork_key : " + entry.key);
					}
					logger.notice("adfurikun", "---------------------------------------------------------");
				}
				// Returning here skips the score sort.
				return;
			}
		}
		// The language must have accumulated counts; otherwise "en" is used, so accumulateScores
		// has to run before this or every sort falls back to "en".
		String tmp = LanguageUtil.getLanguage();
		if(!languageCounts.containsKey(tmp)){
			tmp = "en";
		}
		final String language = tmp;

		Collections.sort(adnetworks, new Comparator() {
			@Override
			public int compare(Object left, Object right) {
				return compareByScore((AdnetworkSetting) left, (AdnetworkSetting) right);
			}

			public int compareByScore(AdnetworkSetting c1, AdnetworkSetting c2) {
				Integer li = c1.scores.get(language);
				Integer ri = c2.scores.get(language);
				// When either score is missing, the left entry goes after only if the right one
				// has a score; otherwise the left entry is placed first.
				if (li == null || ri == null) {
					if (ri != null) {
						return 1;
					} else {
						return -1;
					}
				}

				if (li.equals(ri)) {
					return 0;
				}

				// Higher scores come first; e.g. 30 against 50 returns 1, so the 30 entry goes
				// after.
				if (li.intValue() <= ri.intValue()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * Sums each language's scores across all adnetworks; e.g. A {ja:30, en:10} and B {ja:20} give
	 * ja 50 and en 10. Calling it again adds the scores on top of the existing totals. A failing
	 * entry, such as a null score being unboxed, is printed and skipped.
	 */
	protected void accumulateScores() {
		for (AdnetworkSetting setting : adnetworks) {
			for (String key : setting.scores.keySet()) {
				try {
					int score = setting.scores.get(key);
					if (languageCounts.containsKey(key)) {
						score += languageCounts.get(key);
					}
					languageCounts.put(key, score);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 設定情報のパース
	 */
	public static WaterfallConfig parse(Context context, String appkey, String result, boolean isTestMode) {

		final AdfurikunLogger logger = AdfurikunLogger.getInstance(context);

		// An empty or null response yields null instead of a config.
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		WaterfallConfig config = new WaterfallConfig();

		try {

			final JSONObject rootObj = new JSONObject(result);
			final Iterator<String> iterator = rootObj.keys();

			// Keys are handled in the JSON object's iteration order, and unknown keys are ignored.
			while (iterator.hasNext()) {

				final String key = iterator.next();

				if ("cycle_time".equals(key)) {
					config.cycleTime = rootObj.getLong(key);
					logger.verbose("adfurikun", "cycle_time[" + config.cycleTime + "]");
				} else if ("config".equals(key)) {
					// AdConfig.parse is given this instance and fills its config field.
					AdConfig.parse(context, config, rootObj.getString("config"));
					logger.verbose("adfurikun", "config[" + config.config + "]");
				} else if ("banner_kind".equals(key)) {
					config.bannerKind = rootObj.getInt(key);
					logger.verbose("adfurikun", "banner_kind[" + config.bannerKind + "]");
				} else if ("next_load_interval".equals(key)) {

					// Values below minLoadInterval are ignored and the default stays; e.g. 30
					// keeps 3600, while 120 is taken.
					if (rootObj.getInt(key) >= minLoadInterval) {
						config.nextLoadInterval = rootObj.getInt(key);
					}

					logger.verbose("adfurikun", "next_load_interval[" + config.nextLoadInterval + "]");

				} else if ("delivery_weight_mode".equals(key)) {

					config.deliveryMode = DeliveryWeightMode.fromValue(rootObj.getInt(key));

				} else if ("server_time".equals(key)) {
					config.serverTime = rootObj.getLong(key);
					logger.verbose("adfurikun", "server_time[" + config.serverTime + "]");
				} else if ("bg_color".equals(key)) {
					config.bgColor = rootObj.getString(key);
					logger.verbose("adfurikun", "bg_color[" + config.bgColor + "]");
				} else if ("ta_off".equals(key)) {
					// Only the value 1 turns the flag on.
					config.taOff = (rootObj.getInt(key) == 1);
					logger.verbose("adfurikun", "ta_off[" + config.taOff + "]");
				} else if ("events".equals(key)) {
					EventSetting.parse(context, config, rootObj.getString(key));
				} else if ("settings".equals(key)) {
					// Passes the appkey, logger and test-mode flag through together with this
					// instance.
					AdnetworkSetting.parse(context, appkey, config, rootObj.getString(key), logger, isTestMode);
				} else if ("rotation_interval".equals(key)) {
					config.rotationInterval = rootObj.getInt(key);
					logger.verbose("adfurikun", "rotation_interval[" + config.rotationInterval + "]");
				}
			}
		} catch (JSONException e) {
			logger.error("adfurikun", "JSONException");
			logger.exception("adfurikun", e);
			// Any JSONException discards the whole result, including keys that were already read.
			config = null;
		}

		return config;
	}

	/**
	 * 有効期限の設定
	 *
	 * @param time
	 */
	public void setExpireTime(long time) {
		expireTime = time;
	}

	/**
	 * 有効期限のチェック
	 *
	 * @return trueの場合、期限切れ
	 */
	public boolean isExpired() {
		// Compares epoch milliseconds; since expireTime starts at 0, a fresh config counts as
		// expired until setExpireTime is called.
		if ((new Date()).getTime() >= expireTime) {
			return true;
		}
		return false;
	}


	/**
	 * コンフィグ値の取得:ロードのリトライカウント
	 *
	 * @return 設定値
	 */
	public int getLoadRetryCount() {
		// Each getter here falls back to a fixed default (2 retries here) when the response had no
		// config section.
		return config != null ? config.getLoadRetryCount() : 2;
	}


	/**
	 * コンフィグ値の取得：ロードのタイムアウト
	 *
	 * @return 設定値
	 */
	public long getTimeoutMillis() {
		// Default timeout of 4000 ms when no config was parsed.
		return config != null ? config.getTimeoutMillis() : 4000;
	}


	/**
	 * コンフィグ値の取得：ロードのリトライ間隔
	 *
	 * @return 設定値
	 */
	public long getWaitMillis() {
		// Default retry wait of 3000 ms when no config was parsed.
		return config != null ? config.getWaitMillis() : 3000;
	}


	/**
	 * コンフィグ値の取得：バナーの割合
	 *
	 * @return 設定値
	 */
	public int getBannerPercent() {
		// Default banner percent of 50 when no config was parsed.
		return config != null ? config.getBannerPercent() : 50;
	}

	/**
	 * コンフィグ値の取得
	 *
	 * @return 設定値
	 */
	public int getFillPercent() {
		// Default fill percent of 100 when no config was parsed.
		return config != null ? config.getFillPercent() : 100;
	}

	/**
	 * Default shuffle percent of 50 when no config was parsed.
	 */
	public int getShufflePercent() {
		return config != null ? config.getShufflePercent() : 50;
	}
}
