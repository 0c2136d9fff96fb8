package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad network of a waterfall: its key, its score per language and its parameters.
 * "settings": [{"adnetwork_key":"6000", "score":{"ja":80,"en":50}, "param":{"zone_id":"..."}}]
 */
public class AdnetworkSetting {

	public String key;

	/** A JSON null score is kept as null. */
	public Map<String, Integer> scores = new HashMap<>();

	/** The "param" strings, the Bundle a worker's init() takes. */
	public Bundle params = new Bundle();

	public static void parse(Context context, String appkey, WaterfallConfig config, String settings,
			AdfurikunLogger logger, boolean isTestMode) throws JSONException {
		final JSONArray array = new JSONArray(settings);
		for (int i = 0; i < array.length(); i++) {
			final JSONObject obj = array.getJSONObject(i);
			final AdnetworkSetting setting = new AdnetworkSetting();
			setting.key = obj.getString("adnetwork_key");
			final JSONObject score = obj.optJSONObject("score");
			if (score != null) {
				for (Iterator<String> it = score.keys(); it.hasNext(); ) {
					final String lang = it.next();
					setting.scores.put(lang, score.isNull(lang) ? null : score.getInt(lang));
				}
			}
			final JSONObject param = obj.optJSONObject("param");
			if (param != null) {
				for (Iterator<String> it = param.keys(); it.hasNext(); ) {
					final String name = it.next();
					setting.params.putString(name, param.getString(name));
				}
			}
			logger.verbose("adfurikun", "adnetwork_key[" + setting.key + "] score" + setting.scores);
			config.adnetworks.add(setting);
		}
	}
}
