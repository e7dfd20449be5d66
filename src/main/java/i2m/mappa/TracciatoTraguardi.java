/*
 * Keeps the start line and any split lines of a circuit as an ordered list of PuntoTraguardo
 * points in map coordinates. Index 0 holds the start, and later indexes hold the splits, labelled
 * S-1, S-2 and so on. Adding, changing or removing a point redraws the circle markers and asks the
 * DanasDataStructure singleton to recompute laps (calcolaGiri), splits (calcolaSplit) and lap
 * values. The list is also built from a Circuit and exported back to one. draw needs scene, which
 * the add methods and setScene set.
 */
package i2m.mappa;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Language;
import i2m.traguardi.Circuit;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import no.geosoft.cc.geometry.Geometry;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;
import no.geosoft.cc.graphics.GText;

public class TracciatoTraguardi extends GObject
{

	/**
	 * Position 0 is the start line; later positions are splits in the order they were added.
	 */
	DefaultListModel elencoTraguardiLM; 
	/**
	 * Used by draw for map-to-pixel conversion; it stays null until an add method or setScene
	 * runs.
	 */
	GScene scene;

	public TracciatoTraguardi(){
		elencoTraguardiLM = new DefaultListModel();
		elencoTraguardiLM.clear();
		GStyle cerchio = new GStyle();
		cerchio.setLineStyle(5);
		cerchio.setBackgroundColor(new Color(1f, 1f, 1f, 0.3f));
		this.setStyle(cerchio);
	}


	/**
	 * Returns the first index, start first, whose point is closer than distanza by
	 * Mappa2D.distanza, or -1 when none is or the list is empty.
	 */
	public int traguardoVicino(double x, double y, double distanza)
	{
		if (elencoTraguardiLM.size() == 0) return -1;
		for (int i=0; i<elencoTraguardiLM.size(); i++){
			if (Mappa2D.distanza(x,y, ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getX() , ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getY() ) < distanza) { 
				return i;
			}
		}

		return -1;
	}

	public double[] getTraguardo(int index)
	{
		double[] coordinate = new double[2];

		// Only an index past the end is checked, and it yields {0, 0}.
		if (elencoTraguardiLM.size() <= index) return coordinate;

		coordinate[0] = ((PuntoTraguardo) elencoTraguardiLM.elementAt(index)).getX();
		coordinate[1] = ((PuntoTraguardo) elencoTraguardiLM.elementAt(index)).getY();

		return coordinate;
	}

	public PuntoTraguardo getPuntoTraguardo(int index)
	{
		if (elencoTraguardiLM.size() <= index) return null;
		return (PuntoTraguardo) elencoTraguardiLM.elementAt(index);
	}

	public long getVersoTraguardo(int index)
	{
		// -1 is also the no-direction value that importaCircuito stores and esportaTraguardi
		// reads.
		if (elencoTraguardiLM.size() < (index + 1)) return -1;
		return (((PuntoTraguardo) elencoTraguardiLM.elementAt(index)).getVerso());
	}

	public void setVersoTraguardo(int index, long verso)
	{
		if (elencoTraguardiLM.size() < (index + 1)) return;

		((PuntoTraguardo) elencoTraguardiLM.elementAt(index)).setVerso(verso);

		double y0 = ((PuntoTraguardo) elencoTraguardiLM.elementAt(index)).getY();
		double x0 = ((PuntoTraguardo) elencoTraguardiLM.elementAt(index)).getX();

		// Only the start line drives lap detection, so a new direction there reruns calcolaGiri.
		// All splits are then recomputed through aggiornaSplit.
		if (index == 0)	{
			DanasDataStructure.getInstance().calcolaGiri(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, getVersoTraguardo(0), 0);
		}
		aggiornaSplit();
		System.out.println("Ricalcola valorigiri 4");
		DanasDataStructure.getInstance().ricalcolaValoriGiri();
	}


	public void aggiungiTraguardo(GScene scena, Double x0, Double y0){
		scene = scena;
		System.out.println("Aggiungo tragiuardo");
		boolean traguardoPresente = false; 

		PuntoTraguardo puntoNew = new PuntoTraguardo(x0,y0);

		// A new start replaces the old one in place and keeps the splits after it. Splits are
		// recomputed only when a start existed, because splits can only be added after a start.
		if (elencoTraguardiLM.size() != 0) {
			elencoTraguardiLM.removeElementAt(0);
			traguardoPresente = true;
		}
		elencoTraguardiLM.add(0,puntoNew);
		refresh();
		this.draw();

		// The default lap is cleared before laps are recomputed against the new start, using its
		// direction from getVersoTraguardo(0).
		DanasDataStructure.getInstance().setDefaultLap(null);
		DanasDataStructure.getInstance().calcolaGiri(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, getVersoTraguardo(0), 0);
		if (traguardoPresente) aggiornaSplit();
		System.out.println("Ricalcola valorigiri 5");
		DanasDataStructure.getInstance().ricalcolaValoriGiri();
	}

	public boolean esisteTraguardo(){
		if (elencoTraguardiLM.size() != 0) return true;
		return false;
	}

	public int getNSplit()
	{
		// One point is only the start, so it has no split; n points give n - 1 splits.
		if ( (elencoTraguardiLM.size() == 0) || (elencoTraguardiLM.size() == 1) ) return 0;
		else return (elencoTraguardiLM.size() - 1); 
	}

	/**
	 * Used by importaCircuito. It sets direction and sensitivity before calcolaGiri reads the
	 * direction, and it does not rerun aggiornaSplit or ricalcolaValoriGiri.
	 */
	public void aggiungiTraguardo(GScene scena, Double x0, Double y0, long verso, int sens){
		scene = scena;
		PuntoTraguardo puntoNew = new PuntoTraguardo(x0,y0);
		if (elencoTraguardiLM.size() != 0) elencoTraguardiLM.removeElementAt(0);
		elencoTraguardiLM.add(0,puntoNew);

		((PuntoTraguardo) elencoTraguardiLM.elementAt(0)).setVerso(verso);
		((PuntoTraguardo) elencoTraguardiLM.elementAt(0)).setSensibilita(sens);

		refresh();
		this.draw();
		DanasDataStructure.getInstance().calcolaGiri(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, getVersoTraguardo(0), 0);
	}


	public void aggiungiSplit(GScene scena, Double x0, Double y0)
	{
		// A split needs a start line, so the user gets an error dialog and the list stays
		// unchanged.
		if (elencoTraguardiLM.size() == 0) 
		{
			JOptionPane.showMessageDialog(null, Language.string("Nessun traguardo impostato, impossibile aggiungere split") , Language.string("ATTENZIONE") , JOptionPane.ERROR_MESSAGE);
			return; 	
		}
		scene = scena;
		PuntoTraguardo puntoNew = new PuntoTraguardo(x0,y0);
		elencoTraguardiLM.addElement(puntoNew);

		refresh();
		this.draw();

		// Only the new split is computed, using the direction of the element just appended.
		DanasDataStructure.getInstance().calcolaSplit(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, getVersoTraguardo(elencoTraguardiLM.size() - 1), 0);
		System.out.println("Ricalcola valorigiri 6");
		DanasDataStructure.getInstance().ricalcolaValoriGiri();
	}

	public void aggiungiSplit(GScene scena, Double x0, Double y0, long verso, int sens){
		if (elencoTraguardiLM.size() == 0) 
		{
			JOptionPane.showMessageDialog(null, Language.string("Nessun traguardo impostato, impossibile aggiungere split"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);	
			return; 	
		}
		scene = scena;
		PuntoTraguardo puntoNew = new PuntoTraguardo(x0,y0);
		elencoTraguardiLM.addElement(puntoNew);

		((PuntoTraguardo) elencoTraguardiLM.elementAt(elencoTraguardiLM.size() - 1)).setVerso(verso);
		((PuntoTraguardo) elencoTraguardiLM.elementAt(elencoTraguardiLM.size() - 1)).setSensibilita(sens);
		refresh();
		this.draw();
		DanasDataStructure.getInstance().calcolaSplit(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, getVersoTraguardo(elencoTraguardiLM.size() - 1), 0);
	}


	public void setScene(GScene scena){
		scene = scena;
	}


	/**
	 * Also clears the laps in the data structure. An already empty list returns early without
	 * redrawing.
	 */
	public void rimuoviTutti(GScene scena){
		if (elencoTraguardiLM.size() == 0) return;
		elencoTraguardiLM.clear();
		DanasDataStructure.getInstance().removeAllLaps();
		refresh();
		this.draw();
	}

	public void rimuoviSplit(){
		// keeps only the start line, at index 0
		elencoTraguardiLM.setSize(Math.min(elencoTraguardiLM.size(), 1));
		if (elencoTraguardiLM.size() != 0) aggiornaSplit();
		refresh();
		this.draw();
	}


	/**
	 * The list is emptied first, so a null or empty circuit leaves no lines.
	 */
	public void importaCircuito(GScene scena, Circuit circuito) 
	{
		long verso;
		int sensibilita = 0;

		rimuoviTutti(scena);
		System.out.println("Importo il circuito");

		if ((circuito == null) || (circuito.numeroAttraversamenti()== 0)) return;
		
		for (int i = 0; i < circuito.numeroAttraversamenti(); i++)
		{
			double latitudine = circuito.getAttraversamento(i).getLatitudineDecimale();
			double longitudine = circuito.getAttraversamento(i).getLongitudineDecimale();
			sensibilita = circuito.getAttraversamento(i).getSensibilita();
			
			// Only longitude goes through Mappa2D.convertiX; latitude is used directly as map y.
			longitudine=Mappa2D.convertiX(longitudine, latitudine);
			
			// A crossing without a valid direction stores -1, which esportaTraguardi turns back
			// into direction 0 with direzioneValida 0.
			verso = -1;
			if (circuito.getAttraversamento(i).isDirezioneValida()) verso = circuito.getAttraversamento(i).getDirezione();
			if (i == 0) aggiungiTraguardo(scena, longitudine, latitudine, verso, sensibilita);
			else aggiungiSplit(scena, longitudine, latitudine, verso, sensibilita);
		}
		refresh();
		this.redraw();
	}

	/**
	 * Treats the rounded input as a count of ten-thousandths of a minute and builds a DDDMM.FFFF
	 * number. For example, 27031234 gives 2703 whole minutes with remainder 1234, which is 45
	 * degrees and 3 minutes. That formats as "04503.1234" and becomes the float 4503.1234, within
	 * float precision.
	 */
	public float convertiCoordinateDoubleToFloat(double coordinata_input)
	{
		long dato = Math.round(coordinata_input);
		long temp = dato/10000;
		long decimillesimi = dato - temp*10000;
		long gradi = temp / 60;
		long primi = temp - gradi * 60;
		String s = String.format("%03d%02d.%04d", gradi, primi, decimillesimi);
		return Float.valueOf(s);
	}

	public Circuit esportaTraguardi(String nome)
	{
		int direzioneValida = 1;
		int sensibilita = 0;

		if (elencoTraguardiLM.size() == 0) return null;
		double longitudine = ((PuntoTraguardo) elencoTraguardiLM.elementAt(0)).getX();
		double latitudine = ((PuntoTraguardo) elencoTraguardiLM.elementAt(0)).getY();

		// The map x is converted back through Mappa2D.GeometricaToLatitudine, while y is exported
		// unchanged.
		longitudine = Mappa2D.GeometricaToLatitudine(longitudine, latitudine);

		String emisfero;
		// The signs choose the hemisphere letters. The absolute values are converted afterwards
		// because the format carries no sign.
		if (latitudine >= 0) emisfero = "N";
		else emisfero = "S";

		String versoLatitudine;
		if (longitudine >= 0) versoLatitudine = "E";
		else versoLatitudine = "W";

		longitudine = Math.abs(longitudine);
		latitudine = Math.abs(latitudine);

		// The direction is passed through a string into an int, so a value outside the int range
		// makes Integer.valueOf throw NumberFormatException.
		int verso = Integer.valueOf(Long.valueOf(((PuntoTraguardo) elencoTraguardiLM.elementAt(0)).getVerso()).toString());
		
		
		sensibilita = ((PuntoTraguardo) elencoTraguardiLM.elementAt(0)).getSensibilita();
		
		
		// -1 means no direction, so it is exported as 0 with direzioneValida set to 0.
		if (verso == -1)
		{
			verso = 0;
			direzioneValida = 0;
		}

		Circuit circuito = new Circuit(nome, convertiCoordinateDoubleToFloat(latitudine), emisfero, convertiCoordinateDoubleToFloat(longitudine), versoLatitudine, verso, direzioneValida);
		circuito.getAttraversamento(0).setSensibilita(sensibilita);
		
		
		if (elencoTraguardiLM.size() > 1)
		{
			for (int i = 1 ; i < elencoTraguardiLM.size() ; i++)
			{
				// The flag is reset for each split because an earlier point may have cleared it.
				direzioneValida = 1;

				longitudine = ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getX();
				latitudine = ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getY();

				longitudine = Mappa2D.GeometricaToLatitudine(longitudine, latitudine);

				if (latitudine >= 0) emisfero = "N";
				else emisfero = "S";

				if (longitudine >= 0) versoLatitudine = "E";
				else versoLatitudine = "W";

				longitudine = Math.abs(longitudine);
				latitudine = Math.abs(latitudine);

				verso = Integer.valueOf(Long.valueOf(((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getVerso()).toString());
				if (verso == -1)
				{
					verso = 0;
					direzioneValida = 0;
				}

				circuito.aggiungiSplit(i, convertiCoordinateDoubleToFloat(latitudine), emisfero, convertiCoordinateDoubleToFloat(longitudine), versoLatitudine, verso, direzioneValida, 0);
				sensibilita = ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getSensibilita();
				circuito.getAttraversamento(i).setSensibilita(sensibilita);
			}
		}

		return circuito;
	}

	public void rimuoviTraguardo(GScene scena,Double x0,Double y0)
	{
		if (elencoTraguardiLM.size() == 0) return;
		// The loop starts at 1, so the start line is never removed here.
		for (int i=1; i<elencoTraguardiLM.size(); i++){
			Double xx = ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getX();
			Double yy = ((PuntoTraguardo) elencoTraguardiLM.elementAt(i)).getY();
			int[] traguardo = scena.getTransformer().worldToDevice(x0, y0);
			int[] punto = scena.getTransformer().worldToDevice(xx, yy);
			// The marker size in pixels is the device-space width of dimensioneTraguardo. If that
			// width is 0, the height is used instead, and the result is made positive.
			int[] traguardoAngolo = scene.getTransformer().worldToDevice(x0+Mappa2D.dimensioneTraguardo, y0+Mappa2D.dimensioneTraguardo);
			int dimensioneInteraTraguardo = 1;
			if (traguardoAngolo[0]-traguardo[0]!=0) 
			{
				dimensioneInteraTraguardo = traguardoAngolo[0]-traguardo[0];
			}
			else
			{
				dimensioneInteraTraguardo = traguardoAngolo[1]-traguardo[1];
			}
			if (dimensioneInteraTraguardo<0) dimensioneInteraTraguardo = -dimensioneInteraTraguardo;
		
			// A split is removed when the click lies within that size on both axes. i is stepped
			// back so the element that moved into slot i is also tested, and the splits are
			// recomputed after each removal.
			if ((Math.abs(punto[0]-traguardo[0])<dimensioneInteraTraguardo) && (Math.abs(punto[1]-traguardo[1])< dimensioneInteraTraguardo)) {
				elencoTraguardiLM.removeElementAt(i);
				i--;
				aggiornaSplit();
			}
		}
		refresh();
		this.draw();
	}

	/**
	 * Clears every split in the data structure and the table, then recomputes each remaining split
	 * in list order and reruns lap values after each one. With no splits, lap values are
	 * recomputed once.
	 */
	public void aggiornaSplit(){
		DanasDataStructure.getInstance().rimuoviAllSplit();
		TableWindow.removeAllSplits();
		int numeroSplit = getNSplit();

		for (int j=1; j<=numeroSplit; j++){
			PuntoTraguardo p = ((PuntoTraguardo) elencoTraguardiLM.elementAt(j));
			double x0Split = p.getX();
			double y0Split = p.getY();

			long versoSplit = p.getVerso();
			DanasDataStructure.getInstance().calcolaSplit(y0Split, Mappa2D.GeometricaToLatitudine(x0Split,y0Split), Mappa2D.dimensioneTraguardo, versoSplit, 0);
			DanasDataStructure.getInstance().ricalcolaValoriGiri();
		}
		if (numeroSplit == 0) DanasDataStructure.getInstance().ricalcolaValoriGiri();
	}


	/**
	 * Old markers are dropped first so that removed points disappear.
	 */
	public void draw(){
		removeSegments();

		if (elencoTraguardiLM.size() == 0) return;

		for (int i = 0 ; i < elencoTraguardiLM.size() ; i++)
		{
			GSegment segmento = new GSegment();
			this.addSegment(segmento);
			PuntoTraguardo punto = ((PuntoTraguardo) elencoTraguardiLM.getElementAt(i));

			GText text;
			// The label is Start for index 0 and S-n for split n.
			if (i==0) text = new GText("Start", 128);
			else text = new GText(String.format("S-%d", i), 128);
			
			
			text.setStyle(Mappa2D.textStyle);

			int[] w = scene.getTransformer().worldToDevice(punto.getX(), punto.getY() );
			int[] d = scene.getTransformer().worldToDevice(punto.getX() + Mappa2D.dimensioneTraguardo, punto.getY() + Mappa2D.dimensioneTraguardo );

			// The circle size is the pixel width of dimensioneTraguardo at the current transform,
			// so markers follow the view's scale.
			int dimensioneInteraTraguardo = d[0] - w[0];

			segmento.setGeometry(Geometry.createCircle(w[0], w[1], dimensioneInteraTraguardo));
			segmento.setText(text);
		}
	}

}
