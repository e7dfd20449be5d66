package i2m.Dialog;

import java.util.StringTokenizer;

/**
 * Dasy6 / DasyX settings, as the device sends them and as DATI.TXT holds them:
 * "$IMPOS,<6|X>,v0,...,v17". Indexes 0-8 as in HwDasy4 (impulses rpm, vel1, vel2, sampling time,
 * start on gps, rpm, remote, vel1, vel2), 9-16 kept as read, 17 CAN bike type (0 = no CAN).
 */
public class HwDasy6 {
	public static final int N_SETTINGS = 18;
	/**
	 * Defaults when nothing has been read. The array always has N_SETTINGS entries.
	 */
	private int[] valori = { 1, 4, 4, 10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private boolean dasyx = false;

	public HwDasy6() {
	}

	public void parseImposString6(String linea) {
		StringTokenizer st = new StringTokenizer(linea.trim(), ",");
		if (!st.nextToken().equals("$IMPOS"))
			throw new IllegalArgumentException("Settaggi non validi: " + linea);
		// Any model token other than X, in either case, is taken as Dasy6.
		boolean x = st.nextToken().trim().equalsIgnoreCase("X");
		int[] v = new int[N_SETTINGS];
		for (int i = 0; i < N_SETTINGS; i++)
			v[i] = Integer.parseInt(st.nextToken().trim());
		// Fields are replaced only after all 18 numbers parse. A short or non-numeric line throws
		// and leaves the previous settings intact. Tokens after the 18th are ignored.
		valori = v;
		dasyx = x;
	}

	public String getImposString6() {
		// With the defaults this gives "$IMPOS,6,1,4,4,10,1,0,0,0,0,0,0,0,0,0,0,0,0".
		StringBuilder sb = new StringBuilder("$IMPOS," + (dasyx ? "X" : "6"));
		for (int v : valori)
			sb.append(',').append(v);
		return sb.toString();
	}

	public int getSetting(int indice) {
		return valori[indice];
	}

	public void setSetting(int indice, int valore) {
		valori[indice] = valore;
	}

	public boolean isDasyx() {
		return dasyx;
	}

	public void setDasyx(boolean x) {
		dasyx = x;
	}
}
