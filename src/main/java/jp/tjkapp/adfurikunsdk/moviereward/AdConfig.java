/*
 * Parses a JSON object string into a new AdConfig and hangs it on the given WaterfallConfig, whose
 * config field callers then read through the getters. Each of the six values starts at its field
 * default, and optInt or optLong falls back to that default when the key is absent. Malformed JSON
 * makes the JSONObject constructor throw JSONException before anything is assigned.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** The "config" entry: load retries, timings and percentages. A missing key keeps its default. */
public class AdConfig {

	private int loadRetryCount = 2;
	private long timeoutMillis = 4000;
	private long waitMillis = 3000;
	private int bannerPercent = 50;
	private int fillPercent = 100;
	private int shufflePercent = 50;

	/**
	 * The whole object is built before config.config is set, so a parse that throws leaves any
	 * earlier config in place; for example, {"timeout_millis":6000} gives a timeout of 6000 with
	 * every other value at its default.
	 */
	public static void parse(Context context, WaterfallConfig config, String json) throws JSONException {
		final JSONObject obj = new JSONObject(json);
		final AdConfig c = new AdConfig();
		c.loadRetryCount = obj.optInt("load_retry_count", c.loadRetryCount);
		c.timeoutMillis = obj.optLong("timeout_millis", c.timeoutMillis);
		c.waitMillis = obj.optLong("wait_millis", c.waitMillis);
		c.bannerPercent = obj.optInt("banner_percent", c.bannerPercent);
		c.fillPercent = obj.optInt("fill_percent", c.fillPercent);
		c.shufflePercent = obj.optInt("shuffle_percent", c.shufflePercent);
		config.config = c;
	}

	public int getLoadRetryCount() {
		return loadRetryCount;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}

	public long getWaitMillis() {
		return waitMillis;
	}

	public int getBannerPercent() {
		return bannerPercent;
	}

	public int getFillPercent() {
		return fillPercent;
	}

	public int getShufflePercent() {
		return shufflePercent;
	}

	@Override
	public String toString() {
		return "retry=" + loadRetryCount + " timeout=" + timeoutMillis + " wait=" + waitMillis + " banner="
				+ bannerPercent + " fill=" + fillPercent + " shuffle=" + shufflePercent;
	}
}
