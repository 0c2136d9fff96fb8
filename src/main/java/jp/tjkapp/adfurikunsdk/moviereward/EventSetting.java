/*
 * Copies each key of an "events" JSON object into the config's events map as an EventSetting that
 * holds the key's string value. A name already in the map is overwritten, and malformed JSON
 * throws JSONException.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** One entry of "events", an object keyed by event name: {"start":"..."}. */
public class EventSetting {

	public final String value;

	EventSetting(String value) {
		this.value = value;
	}

	public static void parse(Context context, WaterfallConfig config, String json) throws JSONException {
		final JSONObject obj = new JSONObject(json);
		for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
			final String name = it.next();
			config.events.put(name, new EventSetting(obj.getString(name)));
		}
	}
}
