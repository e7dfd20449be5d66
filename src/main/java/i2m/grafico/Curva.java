package i2m.grafico;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.awt.Color;
import java.awt.Font;

import no.geosoft.cc.geometry.Geometry;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;
import no.geosoft.cc.graphics.GText;

/**
 * Una curva del grafico (un canale di una sessione o di un giro). L'asse X e' il tempo (centesimi
 * di secondo) o la distanza, secondo il modo spazio; l'asse Y e' il valore. Nome "sid" per una
 * sessione, "sid-lid" per un giro. Oltre alla spezzata disegna la retta di riferimento
 * (0 nessuna, 1 max, 2 min, 3 media, 4 valore fisso), e secondo i flag di DanasDataStructure i
 * marker di massimo e minimo, i punti della cella attuale della tabella stechio e il
 * sottocampionamento.
 */
public class Curva extends GObject {

	private static final int RAGGIO_MARKER = 4;
	private static final int RAGGIO_PUNTI = 3;

	private double[] distanza;
	private double[] tempo;
	private double[] valori;
	private double[] posizioneTabella;
	private boolean[] usaInStechio;
	private String nome;

	private boolean modoSpazio = false;
	private int tipoRef = 0;
	private double valoreRef = 0;

	private double max, min, media, maxTempo, maxSpazio;
	private int indiceMax, indiceMin;

	private GStyle stileLinea = new GStyle();
	private GStyle stileRef = new GStyle();
	private GStyle stileMarker = new GStyle();
	private GStyle stileTesto = new GStyle();
	private GStyle stilePunti = new GStyle();

	private GSegment linea = new GSegment();
	private double[] xDisegnato = null;
	private int passoDisegnato = 0;
	private GSegment lineaRef = new GSegment();

	public Curva(double[] distanza, double[] tempo, double[] valori, Color colore, String nome,
			double[] posizioneTabella, boolean[] usaInStechio) {
		this.distanza = distanza;
		this.tempo = tempo;
		this.valori = valori;
		this.nome = nome;
		this.posizioneTabella = posizioneTabella;
		this.usaInStechio = usaInStechio;

		// The first sample always replaces these; with no samples they stay at the extremes and
		// both indices stay 0.
		max = -Double.MAX_VALUE;
		min = Double.MAX_VALUE;
		double somma = 0;
		for (int i = 0; i < valori.length; i++) {
			if (valori[i] > max) {
				max = valori[i];
				indiceMax = i;
			}
			if (valori[i] < min) {
				min = valori[i];
				indiceMin = i;
			}
			somma += valori[i];
		}
		// No samples give a mean of 0.
		media = valori.length > 0 ? somma / valori.length : 0;
		maxTempo = massimo(tempo);
		maxSpazio = massimo(distanza);

		stileLinea.setLineWidth(1);
		stileLinea.setLineStyle(Grafico2D.STILE_NORMALE);
		stileLinea.setBackgroundColor(null);
		stileRef.setLineWidth(1);
		stileRef.setLineStyle(Grafico2D.STILE_TRATTEGGIO);
		stileRef.setBackgroundColor(null);
		stileMarker.setLineWidth(1);
		stileTesto.setBackgroundColor(null);
		stileTesto.setFont(new Font("Dialog", Font.PLAIN, 11));
		stilePunti.setForegroundColor(Color.BLACK);
		stilePunti.setLineWidth(1);
		setColore(colore);

		linea.setStyle(stileLinea);
		lineaRef.setStyle(stileRef);
	}

	/**
	 * Seeded from the first element, so all-negative arrays work; an empty array gives 0.
	 */
	private static double massimo(double[] v) {
		double m = 0;
		for (int i = 0; i < v.length; i++)
			if (i == 0 || v[i] > m)
				m = v[i];
		return m;
	}

	/**
	 * One colour for line, reference, markers and text; points keep a black outline filled with
	 * this colour.
	 */
	public void setColore(Color colore) {
		stileLinea.setForegroundColor(colore);
		stileRef.setForegroundColor(colore);
		stileMarker.setForegroundColor(colore);
		stileMarker.setBackgroundColor(colore);
		stileTesto.setForegroundColor(colore);
		stilePunti.setBackgroundColor(colore);
	}

	public void setSpessore(int spessore) {
		stileLinea.setLineWidth(spessore);
	}

	public void setStile(int stile) {
		stileLinea.setLineStyle(stile);
	}

	/**
	 * With ridisegna false the caller can change several settings and draw once.
	 */
	public void setModoSpazio(boolean spazio, boolean ridisegna) {
		modoSpazio = spazio;
		if (ridisegna)
			draw();
	}

	public void setTipoRef(int tipo) {
		tipoRef = tipo;
	}

	public void setValoreRef(double valore) {
		valoreRef = valore;
	}

	public double getMax() {
		return max;
	}

	public double getMin() {
		return min;
	}

	public double getMaxTempo() {
		return maxTempo;
	}

	public double getMaxSpazio() {
		return maxSpazio;
	}

	/** Valore al campione indicato; un indice fuori dai limiti vale il primo o l'ultimo campione. */
	public double getValore(int indice) {
		if (valori.length == 0)
			return 0;
		if (indice < 0)
			return valori[0];
		if (indice >= valori.length)
			return valori[valori.length - 1];
		return valori[indice];
	}

	public double[] getAsseX() {
		return distanza;
	}

	public double[] getAsseT() {
		return tempo;
	}

	public String getNome() {
		return nome;
	}

	@Override
	public void draw() {
		// Segments are removed first so repeated draws do not pile up; the line is added back
		// below.
		removeSegments();
		GScene scena = getScene();
		// With no scene or no samples the curve is left empty.
		if (scena == null || valori.length == 0)
			return;
		DanasDataStructure dati = DanasDataStructure.getInstance();
		double[] x = modoSpazio ? distanza : tempo;

		// spezzata, eventualmente sottocampionata secondo i punti visibili per pixel
		int passo = 1;
		if (dati.getSottoCampiona()) {
			double x0 = scena.getWorldExtent().get(0)[0];
			double x1 = scena.getWorldExtent().get(1)[0];
			// Example: 4000 visible samples over 500 pixels give a step of 4000 / 1000 = 4,
			// keeping every fourth sample.
			int pixel = Math.abs(scena.getViewport().getX1() - scena.getViewport().getX0());
			int visibili = 0;
			for (int i = 0; i < x.length; i++)
				if (x[i] >= Math.min(x0, x1) && x[i] <= Math.max(x0, x1))
					visibili++;
			if (pixel > 0)
				passo = Math.max(1, visibili / (2 * pixel));
		}
		// Compared by reference: the geometry is rebuilt only when the X array or the step
		// changes.
		if (x == xDisegnato && passo == passoDisegnato) {
			// geometria in coordinate mondo gia' impostata: la libreria la riproietta da sola
		} else if (passo == 1) {
			linea.setGeometry(x, valori);
		} else {
			// Ceiling division: 10 samples with step 4 give 3 points, at indices 0, 4 and 8.
			int n = (x.length + passo - 1) / passo;
			double[] xs = new double[n];
			double[] ys = new double[n];
			for (int i = 0, j = 0; j < n; i += passo, j++) {
				xs[j] = x[i];
				ys[j] = valori[i];
			}
			linea.setGeometry(xs, ys);
		}
		xDisegnato = x;
		passoDisegnato = passo;
		addSegment(linea);

		// retta di riferimento
		if (tipoRef >= 1 && tipoRef <= 4) {
			double y;
			switch (tipoRef) {
			case 1: y = max; break;
			case 2: y = min; break;
			case 3: y = media; break;
			default: y = valoreRef; break;
			}
			// The reference line spans from the first to the last X sample.
			lineaRef.setGeometry(x[0], y, x[x.length - 1], y);
			addSegment(lineaRef);
		}

		// marker di massimo e minimo (coordinate device, ricalcolate a ogni disegno)
		if (dati.getMostramassimiMinimi()) {
			// Markers are placed in device coordinates, so they are rebuilt on every draw to
			// follow zoom and pan.
			aggiungiMarker(scena, x[indiceMax], max);
			aggiungiMarker(scena, x[indiceMin], min);
		}

		// punti della cella attuale della tabella stechio (esclusi quelli tolti dallo stechio)
		if (dati.getMostraPosizioniTabella()) {
			int attuale = dati.getPosizioneTabellaAttuale();
			// Bounded by both lengths, since the table positions can be shorter than the values.
			for (int i = 0; i < valori.length && i < posizioneTabella.length; i++) {
				if (posizioneTabella[i] == attuale && usaInStechio[i]) {
					int[] d = scena.getTransformer().worldToDevice(x[i], valori[i]);
					GSegment punto = new GSegment();
					punto.setStyle(stilePunti);
					punto.setGeometry(Geometry.createCircle(d[0], d[1], RAGGIO_PUNTI));
					addSegment(punto);
				}
			}
		}
	}

	private void aggiungiMarker(GScene scena, double x, double y) {
		int[] d = scena.getTransformer().worldToDevice(x, y);
		GSegment marker = new GSegment();
		marker.setStyle(stileMarker);
		marker.setGeometry(Geometry.createCircle(d[0], d[1], RAGGIO_MARKER));
		GText testo = new GText(String.format("%.2f", y), 32784);
		testo.setStyle(stileTesto);
		marker.setText(testo);
		addSegment(marker);
	}
}
