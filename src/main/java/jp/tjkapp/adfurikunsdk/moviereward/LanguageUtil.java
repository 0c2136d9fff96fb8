package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.Locale;

public class LanguageUtil {

	/** The default locale's language code, e.g. "ja" or "en". */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
