/*
 * Draws one data series on a geosoft graphics scene, either as a polyline through all x,y points
 * or as circle markers on every fattoreRiduzione-th point, each marker coloured from its third
 * value. The constructor records the data extents, creates the polyline segment and one marker
 * segment per sampled point, then colours the markers through aggiornaColori. draw does nothing
 * until abilitaDisegno(true). Marker j stands for sample j*fattoreRiduzione in both aggiornaColori
 * and draw, so the marker list and the step must change together, as sottocampiona does.
 */
package i2m.grafico;

import java.awt.Color;
import java.util.Vector;

import no.geosoft.cc.geometry.Geometry;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;

public class CurvaXY extends GObject {
	/**
	 * The arrays are kept by reference, not copied. v.length bounds the extent loop, so x and y
	 * must be at least as long as v.
	 */
	private double[] x, y, v;
	private int raggio = 2; // raggio puntini per scatter plot

	private Color coloreCurva; // colore

	private int spessoreLinea = 1, stileLinea = 1;

	private GSegment segmento;
	private GStyle stile;

	private String nomeCurva;

	/**
	 * Limits of the colour scale read by aggiornaColori. They start at the data range, but setMinZ
	 * and setMaxZ move them without touching minZ and maxZ, which getMinZ and getMaxZ keep
	 * returning.
	 */
	private double estremoMinZ, estremoMaxZ;

	private double minX, maxX, minY, maxY, minZ, maxZ;

	private boolean usaAsseZ = true;

	boolean mostraPunti = true;

	private Vector<GSegment> elencoSegmentiPunti = new Vector<GSegment>();

	boolean drawAbilitato = false;

	int fattoreRiduzione = 10;

	public CurvaXY() {
	}

	public CurvaXY(double[] asseX, double[] asseY, double[] asseZ, Color colore, String nome, int riduzione) {
		// If the value array's length differs from x's, construction stops here and the arrays,
		// styles and segments stay null.
		if (asseZ.length != asseX.length)
			return;
		fattoreRiduzione = riduzione;
		System.out.println("Creo Curva XY");
		x = asseX;
		y = asseY;
		v = asseZ;
		// The extremes start at opposite ends of the double range so that the first sample sets
		// both min and max. With empty arrays they keep these values.
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;
		minZ = Double.MAX_VALUE;
		maxZ = -Double.MAX_VALUE;
		for (int i = 0; i < v.length; i++) {
			if (x[i] > maxX)
				maxX = x[i];
			if (x[i] < minX)
				minX = x[i];
			if (y[i] > maxY)
				maxY = y[i];
			if (y[i] < minY)
				minY = y[i];
			if (v[i] > maxZ)
				maxZ = v[i];
			if (v[i] < minZ)
				minZ = v[i];
		}
		estremoMinZ = minZ;
		estremoMaxZ = maxZ;
		coloreCurva = colore;
		nomeCurva = nome;
		segmento = new GSegment();
		addSegment(segmento);
		/// singoli segmenti
		int j = 0;
		// One marker per step: with 25 samples and a step of 10, i takes 0, 10 and 20, which gives
		// three markers.
		for (int i = 0; i < v.length; i = i + fattoreRiduzione) {
			elencoSegmentiPunti.add(new GSegment());
			addSegment(elencoSegmentiPunti.get(j));
			j++;

		}
		/// stile originale
		stile = new GStyle();
		stile.setLineWidth(2);
		stile.setForegroundColor(coloreCurva);
		stile.setLineWidth(spessoreLinea);
		stile.setLineStyle(stileLinea);

		aggiornaColori();
	}

	/**
	 * Rebuilds the markers for a new sampling step. removeAll also drops the polyline segment
	 * added in the constructor, so it is added back. A step of zero or less never ends the
	 * loop.
	 */
	public void sottocampiona(int riduzione) {
		removeAll();
		addSegment(segmento);
		fattoreRiduzione = riduzione;
		/// singoli segmenti
		elencoSegmentiPunti.clear();
		int j = 0;
		for (int i = 0; i < v.length; i = i + riduzione) {
			elencoSegmentiPunti.add(new GSegment());
			addSegment(elencoSegmentiPunti.get(j));
			j++;

		}
		aggiornaColori();
	}

	/**
	 * With the Z axis on, each value is mapped linearly onto hue and reversed, so the scale
	 * minimum gets hue 0.69 and the maximum gets hue 0. Values at or beyond either limit take that
	 * end's hue. With the axis off, all markers share the curve colour.
	 */
	private void aggiornaColori() {
		float massimo = (float) estremoMaxZ;
		float minimo = (float) estremoMinZ;
		GStyle markerStyle = new GStyle();
		markerStyle.setForegroundColor(coloreCurva);
		markerStyle.setBackgroundColor(coloreCurva);
		markerStyle.setLineWidth(1);
		for (int j = 0; j < elencoSegmentiPunti.size(); j++) {
			if (usaAsseZ) {
				GStyle stileSegmento = new GStyle();
				if (v[j*fattoreRiduzione] > minimo && v[j*fattoreRiduzione] < massimo) {
					// Example: limits 0 and 10 and value 5 give 0.5, which reversed stays 0.5, so
					// the hue is 0.345. Equal limits never reach this division, because the strict
					// range test is then false.
					float rapporto = ((float) v[j*fattoreRiduzione] - minimo) / (massimo - minimo);
					rapporto = 1 - rapporto;
					stileSegmento.setForegroundColor(Color.getHSBColor(rapporto * 0.69f, 1.0f, 1.0f));
					stileSegmento.setBackgroundColor(Color.getHSBColor(rapporto * 0.69f, 1.0f, 1.0f));
				}
				if (v[j*fattoreRiduzione] >= massimo) {
					stileSegmento.setForegroundColor(Color.getHSBColor(0.0f, 1.0f, 1.0f));
					stileSegmento.setBackgroundColor(Color.getHSBColor(0.0f, 1.0f, 1.0f));
				}
				if (v[j*fattoreRiduzione] <= minimo) {
					stileSegmento.setForegroundColor(Color.getHSBColor(0.69f, 1.0f, 1.0f));  
					stileSegmento.setBackgroundColor(Color.getHSBColor(0.69f, 1.0f, 1.0f));
				}
				stileSegmento.setLineWidth(1);
				elencoSegmentiPunti.get(j).setStyle(stileSegmento);
			}
			else
				elencoSegmentiPunti.get(j).setStyle(markerStyle);
		}
	}

	public void setMaxZ(double massimo) {
		estremoMaxZ = (float) massimo;
		aggiornaColori();
		redraw();
	}

	public void setMinZ(double minimo) {
		estremoMinZ = (float) minimo;
		aggiornaColori();
		redraw();
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}

	public double getMaxZ() {
		return maxZ;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMinZ() {
		return minZ;
	}

	public double[] getAsseX() {
		return x;
	}

	public double[] getAsseY() {
		return y;
	}

	public double[] getAsseValori() {
		return v;
	}

	/**
	 * An index below zero or past the end is clamped to the first or last sample, and an empty
	 * array yields 0. getValoreX and getValoreZ work the same way.
	 */
	public double getValoreY(int index) {
		if (y.length == 0)
			return 0;
		if (index < 0)
			return y[0];
		if (index >= y.length)
			return y[y.length - 1];
		return y[index];
	}

	public double getValoreX(int index) {
		if (x.length == 0)
			return 0;
		if (index < 0)
			return x[0];
		if (index >= x.length)
			return x[x.length - 1];
		return x[index];
	}

	public double getValoreZ(int index) {
		if (v.length == 0)
			return 0;
		if (index < 0)
			return v[0];
		if (index >= v.length)
			return v[v.length - 1];
		return v[index];
	}

	/**
	 * Recolours the markers through aggiornaColori and redraws, so the new setting takes
	 * effect at once.
	 */
	public void usaAsseZ(boolean usa) {
		usaAsseZ = usa;
		aggiornaColori();
		redraw();
	}

	public boolean getUsaAsseZ() {
		return usaAsseZ;
	}

	/**
	 * Width and line style reach the screen only on the polyline path of draw, which applies stile
	 * to the segment. Markers keep their own styles.
	 */
	public void setSpessore(int spessore) {
		spessoreLinea = spessore;
		stile.setLineWidth(spessoreLinea);
	}

	/**
	 * Marker styles are rebuilt so the new colour shows on the markers when the Z axis is off. No
	 * redraw is requested.
	 */
	public void setColore(Color nuovoColore) {
		coloreCurva = nuovoColore;
		stile.setForegroundColor(coloreCurva);
		aggiornaColori();
	}

	public Color getColore() {
		return coloreCurva;
	}

	public void setRaggio(int valoreRaggio) {
		raggio = valoreRaggio;
		redraw();
	}

	public int getRaggio() {
		return raggio;
	}

	public void setStile(int nuovoStile) {
		stileLinea = nuovoStile;
		stile.setLineStyle(stileLinea);
	}

	public String getNome() {
		return nomeCurva;
	}

	public int getLunghezza() {
		return x.length;
	}

	public void abilitaDisegno(boolean abilita) {
		drawAbilitato = abilita;
	}

	/**
	 * Circles are built from device coordinates taken from the scene's current transformer, so
	 * raggio is a device radius and the markers are recomputed on each call. The polyline instead
	 * receives the world arrays directly.
	 */
	public void draw() {
		if (drawAbilitato == false)
			return;
		if (mostraPunti) {
			for (int i = 0; i < elencoSegmentiPunti.size(); i++) {
				int[] w = getScene().getTransformer().worldToDevice(x[i*fattoreRiduzione],y[i*fattoreRiduzione]);
				elencoSegmentiPunti.get(i).setGeometry(Geometry.createCircle(w[0], w[1], raggio));
			}
		}
		else {
			segmento.setStyle(stile);
			segmento.setGeometry(x, y);
		}
	}

}
