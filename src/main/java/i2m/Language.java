package i2m;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * User interface texts. The key is the text written in the code; for a language other than the
 * one the key is written in, the resource /res/lang_&lt;code&gt;.txt (UTF-8, one "key TAB text" a
 * line) gives the translation. A key without a translation is shown as it is. The same key always
 * gives back the same String instance, since some callers compare texts with ==.
 */
public class Language {

	/**
	 * Volatile, and only ever replaced whole, so readers never see a half-filled map.
	 */
	private static volatile Map<String, String> testi = new HashMap<String, String>();

	public static void setCurrentLanguage(String code) {
		Map<String, String> nuovi = new HashMap<String, String>();
		// A missing resource leaves the map empty, and every key is then shown as it is.
		InputStream in = Language.class.getResourceAsStream("/res/lang_" + code + ".txt");
		if (in != null) {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
				String riga;
				while ((riga = r.readLine()) != null) {
					int tab = riga.indexOf('\t');
					// Lines without a tab, or with an empty key, are skipped.
					if (tab > 0)
						nuovi.put(riga.substring(0, tab), riga.substring(tab + 1).intern());
				}
				r.close();
			} catch (IOException e) {
				// On a read error the lines read so far are still used.
				e.printStackTrace();
			}
		}
		testi = nuovi;
	}

	public static String string(String key) {
		String t = testi.get(key);
		// Interned so that an untranslated key is the same instance on every call.
		return (t != null) ? t : key.intern();
	}
}
