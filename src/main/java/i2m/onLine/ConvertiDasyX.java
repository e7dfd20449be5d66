package i2m.onLine;

import java.io.IOException;
import java.util.function.UnaryOperator;

/**
 * Converts in place a DasyX log into the Danas session format: the log is Danas lines after a
 * first line "$DASYX", which is dropped. Any other file is left alone.
 */
public class ConvertiDasyX {
	static final String TAG = "$DASYX";

	public ConvertiDasyX(String path) throws IOException {
		// Only the first line is checked. Identity keeps every other line unchanged.
		if (convertiDasy6.primaRiga(path).startsWith(TAG))
			convertiDasy6.riscrivi(path, UnaryOperator.<String>identity());
	}
}
