/*
 * Draws a track of points on the map scene, either as one polyline in a chosen colour or as one
 * segment per point coloured by its value on a hue scale between minimo and massimo. The
 * constructor converts x through Mappa2D, records the value range and builds both kinds of
 * segment, but attaches only the kind that monocolore asks for; setModoColore swaps them. draw
 * sets the geometry from xx and yy.
 */
package i2m.mappa;

import java.awt.Color;

import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;

public class Tracciato extends GObject
{
	GObject oggetto;

	GSegment segmento;
	GSegment[] elencoSegmenti; 

	GStyle lineStyle;

	double[] xx;
	double[] yy;
	double[] time;

	float[] valore;

	float minimo;
	float massimo;

	float rapporto;
	boolean monocolore;
	Color colore;
	int spessore;

	float valoreMinimo;
	float valoreMassimo;

	String nome = null;

	public Tracciato(double[] x, double[] y, double[] t, float[] val, float min, float max,Color col,  boolean singoloColore, String name)
	{
		// xx holds the array passed as y and yy the one passed as x. xx is the caller's array
		// itself, so the conversion below overwrites its contents.
		this.xx = y;
		this.yy = x;
		this.time = t;
		this.valore = val;
		this.monocolore = singoloColore;

		this.minimo = min;
		this.massimo = max;

		this.colore = col;

		this.nome = name;

		// Empty or unequal arrays leave lineStyle, elencoSegmenti and segmento null. valore must
		// have at least xx.length entries.
		if((xx.length == 0) || (yy.length == 0) || (xx.length != yy.length)) return;

		valoreMinimo = valore[0];
		valoreMassimo = valore[0];

		for(int i=0; i < xx.length; i++)
		{
			this.xx[i] = Mappa2D.convertiX(xx[i],yy[i]);

			if (valore[i]<valoreMinimo)
			{
				valoreMinimo = valore[i];
			}
			if (valore[i]>valoreMassimo)
			{
				valoreMassimo = valore[i];
			}
		}

		lineStyle = new GStyle();
		lineStyle.setForegroundColor(colore);
		lineStyle.setBackgroundColor(null);
		lineStyle.setLineWidth(Mappa2D.spessoreLinea);

		// Both representations are built so that setModoColore can attach the other one later
		// without rebuilding.
		elencoSegmenti = new GSegment[xx.length];
		for (int j = 0; j < xx.length; j++)
		{
			elencoSegmenti[j] = new GSegment();
			if (!monocolore) 
			{
				this.addSegment(elencoSegmenti[j]);
			}
		}

		aggiornaColori();

		segmento = new GSegment();
		segmento.setStyle(lineStyle);

		if (monocolore == true)
		{
			addSegment(segmento);
		}
	}

	public float getValoreMinimo() {
		return valoreMinimo;
	}

	public float getValoreMassimo() {
		return valoreMassimo;
	}

	private void aggiornaColori()
	{
		for(int j=0; j < xx.length; j++)
		{
			GStyle stileSegmento = new GStyle();

			// Example with minimo 0 and massimo 100: value 25 gives rapporto 0.75 and hue about
			// 0.52. Values at or past the bounds get hue 0 or 0.69. When minimo equals massimo no
			// value passes this test, so there is no division by zero.
			if ((valore[j]>minimo) && (valore[j]<massimo)) {
				rapporto = (valore[j] - minimo)/(massimo - minimo);
				rapporto = 1 - rapporto;
				stileSegmento.setForegroundColor(Color.getHSBColor(rapporto * 0.69f, 1, 1));
			}

			if (valore[j]>=massimo) stileSegmento.setForegroundColor(Color.getHSBColor(0, 1, 1));
			if (valore[j]<=minimo) stileSegmento.setForegroundColor(Color.getHSBColor((float) 0.69, 1, 1));


			stileSegmento.setBackgroundColor(null);
			stileSegmento.setLineWidth(Mappa2D.spessoreLinea);
			// Remembering the width lets draw notice a change of Mappa2D.spessoreLinea and restyle
			// the segments.
			this.spessore = Mappa2D.spessoreLinea;
			elencoSegmenti[j].setStyle(stileSegmento);
		}
	}


	public void setMinimo(float min){
		this.minimo = min;
		aggiornaColori();
	}

	public void setMassimo(float max){
		this.massimo = max;
		aggiornaColori();
	}

	public void setId(String id){
		nome = id;
	}

	public String getId(){
		return nome;
	}

	public void setModoColore(boolean mono){
		removeSegments();
		monocolore = mono;
		if (!monocolore) 
		{
			for (int i = 0; i < xx.length; i++)
			{
				addSegment(elencoSegmenti[i]);
			}
		}
		else
		{
			addSegment(segmento);
		}
	}

	public void setColore(Color col){
		colore = col;
		lineStyle.setForegroundColor( colore );
		segmento.setStyle(lineStyle);
		draw();
	}


	public void print()
	{
		for(int j=0; j < xx.length; j++)
		{
			System.out.println("x="+xx[j]+"y="+yy[j]);
		}
	}


	public void draw() 
	{
		if (spessore != Mappa2D.spessoreLinea) aggiornaColori();

		if (lineStyle!=null)
		{
			lineStyle.setLineWidth(Mappa2D.spessoreLinea);
			segmento.setStyle(lineStyle);
		}

		if (!monocolore)
		{
			// Each segment runs from the previous point to point j, so segment 0 has zero length.
			double x0 = xx[0], y0 = yy[0];
			for(int j=0; j < xx.length; j++)
			{	
				elencoSegmenti[j].setGeometry(x0, y0, xx[j], yy[j]);
				x0 = xx[j];
				y0 = yy[j];
			}
		}
		else
		{
			if (segmento != null) segmento.setGeometry(xx, yy);
		}
	}
}
