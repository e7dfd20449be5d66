/*
 * Reads and writes the one-line settings file. For the Dasy6, parsing and formatting are left to
 * HwDasy6. For the Dasy4, the nine numbers are parsed here into a new HwDasy4 in
 * DanasDataStructure.impostazioni. Both methods read or replace the static settings in
 * DanasDataStructure.
 */
package i2m.Dialog;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * The DATI.TXT settings file of the logger memory: one line, "$IMPOS,4,v0,...,v8" for the Dasy4
 * (SD card, HwDasy4 indexes) or HwDasy6's "$IMPOS,<6|X>,v0,...,v17" (USB key).
 */
public class DanasSD {

	/**
	 * Only the first line matters. The reader is closed in finally before any parsing, so a bad
	 * line never leaves the file open.
	 */
	public static void loadSD(String path, boolean dasy6) throws IOException {
		String linea;
		BufferedReader in = new BufferedReader(new FileReader(path));
		try {
			linea = in.readLine();
		} finally {
			in.close();
		}
		// An empty file has no first line and is reported as an IOException.
		if (linea == null)
			throw new IOException("File vuoto: " + path);
		if (dasy6) {
			HwDasy6 h = new HwDasy6();
			h.parseImposString6(linea);
			DanasDataStructure.impostazioni6 = h;
		} else {
			StringTokenizer st = new StringTokenizer(linea.trim(), ",");
			// The header tokens must be exactly "$IMPOS" and "4". A malformed number or too few
			// tokens fail later in parseInt or nextToken.
			if (!st.nextToken().equals("$IMPOS") || !st.nextToken().equals("4"))
				throw new IOException("Non è un file di settaggi Dasy4: " + path);
			int[] v = new int[9];
			for (int i = 0; i < 9; i++)
				v[i] = Integer.parseInt(st.nextToken().trim());
			// The constructor takes the values in the order v0 to v4, v7, v8, v6, v5, which is not
			// the file order.
			DanasDataStructure.impostazioni = new HwDasy4(v[0], v[1], v[2], v[3], v[4], v[7], v[8], v[6], v[5]);
		}
	}

	public static void saveSD(String path, boolean dasy6) throws IOException {
		String linea;
		if (dasy6)
			linea = DanasDataStructure.impostazioni6.getImposString6();
		else {
			// Saving writes getSetting(0) to getSetting(8) in index order after the "$IMPOS,4"
			// header.
			linea = "$IMPOS,4";
			for (int i = 0; i < 9; i++)
				linea += "," + DanasDataStructure.impostazioni.getSetting(i);
		}
		PrintWriter out = new PrintWriter(new FileWriter(path));
		// The line ends with CR LF.
		out.print(linea + "\r\n");
		out.close();
	}
}
