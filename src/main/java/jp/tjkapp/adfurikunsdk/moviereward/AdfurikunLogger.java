/*
 * A single shared logger whose methods pass each message straight to android.util.Log. detail logs
 * at debug level and notice logs at info level, so a caller picks the severity by the method it
 * calls.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.util.Log;

/** The SDK's log, written through android.util.Log. */
public class AdfurikunLogger {

	private static final AdfurikunLogger INSTANCE = new AdfurikunLogger();

	/**
	 * The Context is ignored; every caller gets the same instance.
	 */
	public static AdfurikunLogger getInstance(Context context) {
		return INSTANCE;
	}

	public void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void detail(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void notice(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void exception(String tag, Throwable e) {
		Log.e(tag, "exception", e);
	}
}
