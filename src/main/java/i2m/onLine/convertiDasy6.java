package i2m.onLine;

import i2m.Dialog.ScambiaAnalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.UnaryOperator;

/**
 * Converts in place a Dasy6 log into the Danas session format. A Dasy6 log starts with the line
 * "$DASY6" and has the Dasy6 channel order in its $VALUE lines (remapped by ScambiaAnalog).
 * Any other file is left alone; a converted file no longer starts with the tag.
 */
public class convertiDasy6 {
	static final String TAG = "$DASY6";

	public convertiDasy6(String path) throws IOException {
		if (isFileDasy6(path))
			riscrivi(path, new UnaryOperator<String>() {
				public String apply(String l) {
					// Only $VALUE lines are remapped; every other line is copied unchanged.
					return l.startsWith("$VALUE") ? ScambiaAnalog.scambiaStringa(l) : l;
				}
			});
	}

	public static boolean isFileDasy6(String path) throws IOException {
		return primaRiga(path).startsWith(TAG);
	}

	static String primaRiga(String path) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(path));
		try {
			String l = in.readLine();
			// An empty file gives "", which starts with no tag, so it is never converted.
			return l == null ? "" : l.trim();
		} finally {
			in.close();
		}
	}

	/** Drops the first line (the device tag) and rewrites every other line through conv. */
	static void riscrivi(String path, UnaryOperator<String> conv) throws IOException {
		// The original file is replaced only after the whole copy is written. A read or write
		// failure leaves it as it was.
		File temporaneo = File.createTempFile("danas_conv_", ".tmp");
		PrintWriter out = new PrintWriter(new FileWriter(temporaneo));
		BufferedReader in = new BufferedReader(new FileReader(path));
		try {
			// Skipping the tag line means a second conversion finds no tag and leaves the file
			// alone.
			in.readLine();
			String l;
			while ((l = in.readLine()) != null)
				out.println(conv.apply(l));
		} finally {
			out.close();
			in.close();
		}
		Files.move(temporaneo.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
