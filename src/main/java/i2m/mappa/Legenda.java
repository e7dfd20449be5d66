package i2m.mappa;

import java.awt.Color;

import no.geosoft.cc.geometry.Geometry;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;
import no.geosoft.cc.graphics.GText;

public class Legenda extends GObject 
{
/** I segmenti di testo della legenda e la barra dei colori */

    GSegment minimo;
	GSegment centro;
	GSegment massimo;
    GSegment[] barraColori = new GSegment[10];
    
	/**
	 * La scena a cui appartiene la legenda.
	 */
	GScene scene;
	
	/** Valore minimo della legenda */
	Float valoreMinimo = 0.0f;
	
	/** Valore massimo della legenda */
	Float valoreMassimo = 200.0f;
	
	/** Il testo che si mostra nella legenda, corrisponde al minimo */
	GText textMinimo;
	
	/** Il testo che si mostra nella legenda, corrisponde al massimo */
	GText textMassimo;
	
	/** Il testo che si mostra nella legenda, corrisponde al centro */
	GText textCentro;
	
	/** Il valore centrale della legenda */
	Float valoreCentrale;
	
	/** eventuale offset orizzontale della legenda nella scena */
	int offsetOrizzontale = 0;
	
	/** Costruttore */
	public Legenda(GScene scena)
	{
		scene = scena;
		
		minimo = new GSegment();
		centro = new GSegment();
		massimo = new GSegment();
		
		addSegment(minimo);
		addSegment(centro);
		addSegment(massimo);
		
		// This changes the shared static Mappa2D.textStyle, so every text using it loses
		// antialiasing.
		Mappa2D.textStyle.setAntialiased(false);
		
		// With the defaults 0 and 200 the centre label reads 100.0.
		valoreCentrale = (valoreMassimo - valoreMinimo)/2 + valoreMinimo;
		
		textMinimo = new GText(valoreMinimo.toString(), 64);
		
		textCentro = new GText(valoreCentrale.toString(), 64);
		
		textMassimo = new GText(valoreMassimo.toString(), 64);

		textMinimo.setStyle(Mappa2D.textStyle);
		
		textCentro.setStyle(Mappa2D.textStyle);
		
		textMassimo.setStyle(Mappa2D.textStyle);
		
		minimo.setText(textMinimo);
		
		centro.setText(textCentro);
		
		massimo.setText(textMassimo);
		
		for(Integer i = 0; i < 10; i++)
		{
		    barraColori[i] = new GSegment();
		    
		    addSegment(barraColori[i]);
			
			GStyle colorStyle = new GStyle();
			
			// The hue is i/12.8, which runs from 0.0 (red) at i=0 to about 0.70 (blue) at i=9. The
			// top block therefore pairs with the maximum label.
			Float f = Float.valueOf(i.toString());
			
			colorStyle.setBackgroundColor(Color.getHSBColor(f/12.8f, 1.0f, 1.0f));
			
			colorStyle.setForegroundColor(Color.BLACK);
			
			barraColori[i].setStyle(colorStyle);
			
		}
	}

	/**
	 * Setta un valore minimo della legenda, deve essere chiamato prima del metodo
	 * fit per funzionare correttamente.
	 * @param min Float
	 */
	public void setValoreMinimo(Float min)
	{
		valoreMinimo = Mappa2D.getNumeroPulito(min); 
		textMinimo.setText(valoreMinimo.toString());
		// The centre is recomputed from both ends on every call. With min 20 and max 120 it is 70,
		// after getNumeroPulito.
		valoreCentrale = Mappa2D.getNumeroPulito((valoreMassimo - valoreMinimo)/2 + valoreMinimo);
		textCentro.setText(valoreCentrale.toString());
	}
	
	/**
	 * Setta il valore massimo della legenda, deve essere chiamato prima del metodo
	 * fit per funzionare correttamente.
	 * @param max Float
	 */
	public void setValoreMassimo(Float max)
	{
		valoreMassimo = Mappa2D.getNumeroPulito(max); 
		textMassimo.setText(valoreMassimo.toString());
		valoreCentrale = Mappa2D.getNumeroPulito((valoreMassimo - valoreMinimo)/2 + valoreMinimo);
		textCentro.setText(valoreCentrale.toString());
	}
	
	/**
	 * Restituisce il valore minimo della legenda.
	 * @return float
	 */
	public float getValoreMinimo()
	{
		return valoreMinimo;
	}
	
	/**
	 * Restituisce il valore massimo della legenda.
	 * @return float
	 */
	public float getValoreMassimo()
	{
		return valoreMassimo;
	}
	
	/**
	 * Setta l'offset orizzontale della legenda e la ridisegna.
	 * @param offset int
	 */
	public void setOffsetOrizzontale(int offset)
	{
		// The offset shifts the bar and the labels together.
		offsetOrizzontale = offset;
		
		draw();
	}
	
	public void draw()
	{
        double altezza = scene.getWorldExtent().getHeight();
        
		// The anchor is the w0 corner moved by the extent height, converted to device pixels.
		// Everything below is placed in pixels from there.
		double[] w0 = scene.getWorldExtent().get(0);
		
		int[] d = scene.getTransformer().worldToDevice(w0[0], w0[1] + altezza);
		
		for(int i = 0; i < 10; i++)
			barraColori[i].setGeometry(Geometry.createRectangle(d[0] + offsetOrizzontale + 10, (d[1] + 10 + 12*i), 40, 12));

		massimo.setStyle(Mappa2D.textStyle);
		
		centro.setStyle(Mappa2D.textStyle);
		
		minimo.setStyle(Mappa2D.textStyle);
		
		// Labels sit at x+50, the right edge of the bar, with y+20, +70 and +120 for top, middle
		// and bottom.
		massimo.setGeometry(d[0] + offsetOrizzontale + 50, d[1] + 20);
		
		centro.setGeometry(d[0] + offsetOrizzontale + 50, d[1] + 70);
		
		minimo.setGeometry(d[0] + offsetOrizzontale + 50, d[1] + 120);
		
   }

}
