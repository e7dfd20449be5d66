package i2m.onLine;

import java.io.IOException;
import java.util.function.UnaryOperator;

/**
 * Converts in place a Chrome log into the Danas session format: the log starts with the line
 * "$CHROME" and separates its fields with ';'. Any other file is left alone.
 */
public class convertiChrome {
	static final String TAG = "$CHROME";

	public convertiChrome(String path) throws IOException {
		// primaRiga trims, so a tag preceded by spaces still matches.
		if (convertiDasy6.primaRiga(path).startsWith(TAG))
			convertiDasy6.riscrivi(path, new UnaryOperator<String>() {
				public String apply(String l) {
					// Every ';' becomes ','; commas already present stay. The tag line never gets
					// here because riscrivi drops it.
					return l.replace(';', ',');
				}
			});
	}
}
