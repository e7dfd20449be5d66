package i2m.Dialog;

/**
 * Dasy4 acquisition settings. getSetting indexes: 0 impulses rpm, 1 impulses vel1, 2 impulses
 * vel2, 3 sampling time (1/100 s), then the start triggers (0/1): 4 gps, 5 rpm, 6 remote, 7 vel1,
 * 8 vel2.
 */
public class HwDasy4 {
	private final int[] valori;

	public HwDasy4(int rpm, int vel1, int vel2, int tempo, int sGps, int sVel1, int sVel2, int sRemoto, int sRpm) {
		// Stored in getSetting order, not parameter order: sRpm goes to index 5, sRemoto 6, sVel1
		// 7, sVel2 8.
		valori = new int[] { rpm, vel1, vel2, tempo, sGps, sRpm, sRemoto, sVel1, sVel2 };
	}

	public int getSetting(int indice) {
		return valori[indice];
	}
}
