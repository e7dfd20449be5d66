package i2m.mappa;

/**
 * Punto di traguardo o di intertempo sulla mappa: x e' la longitudine gia' convertita
 * (Mappa2D.convertiX), y la latitudine. Verso in gradi, -1 = nessun verso.
 */
public class PuntoTraguardo {

	private double x;
	private double y;
	/**
	 * -1 means no direction is set.
	 */
	private long verso = -1;
	/**
	 * Defaults to 0 until set.
	 */
	private int sensibilita = 0;

	public PuntoTraguardo(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public long getVerso() {
		return verso;
	}

	public void setVerso(long verso) {
		this.verso = verso;
	}

	public int getSensibilita() {
		return sensibilita;
	}

	public void setSensibilita(int sensibilita) {
		this.sensibilita = sensibilita;
	}
}
