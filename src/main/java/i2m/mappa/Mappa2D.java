/*
 * Shows GPS tracks of the selected sessions or laps on a pannable, zoomable map built on the
 * no.geosoft G graphics scene, with overlays for finish lines and splits, a time cursor, a ruler,
 * direction arrows and a colour legend. Track sets come from DanasDataStructure and are rebuilt,
 * or updated one track at a time, in stateChanged as that structure reports changes. Cursor time
 * comes from a SincronizzatoreMappaGraficoVideo, which must be attached before cursor mode is
 * entered. Mouse input arrives through event(), which acts according to the current mode, while
 * wheel notches are gathered in ZoomBuffer and applied every 100 ms by a ZoomTimer thread.
 * Longitudes are scaled by convertiX before use as world x, so code that compares mouse positions
 * with raw GPS points converts back with GeometricaToLatitudine.
 */
package i2m.mappa;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.traguardi.Circuit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.geosoft.cc.geometry.Geometry;
import no.geosoft.cc.graphics.GInteraction;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;
import no.geosoft.cc.graphics.GText;
import no.geosoft.cc.graphics.GWindow;

/**
 * Acts as the scene's interaction handler, the canvas wheel listener and a change listener for
 * both the data structure and the synchroniser; the mode field decides which mouse events take
 * effect.
 */
public class Mappa2D implements GInteraction, MouseWheelListener, ChangeListener {

	/**
	 * Passed to GWindow at construction, so changing it means rebuilding window and scene, as
	 * setBackgroundColor does.
	 */
	private Color coloreBackground = Color.black;
	private Color coloreTesto = Color.WHITE;
	/**
	 * Static and public, so setLineWidth changes it for every map instance at once.
	 */
	public static int spessoreLinea = 2;

	private GWindow window;
	private Component canvas;

	private GScene scene;
	/**
	 * Pointer outline that follows the mouse in the split and finish placing and removing modes;
	 * its single segment is reshaped on each move event.
	 */
	private GObject cerchioPuntamento;
	/**
	 * Dashed rectangle shown while dragging in ZOOM_WINDOW; it gets a segment on press and loses
	 * it on release.
	 */
	private GObject selezione;

	private GSegment cerchioPuntamentoSegment;
	/**
	 * Current interaction mode, one of the mode constants below; the map starts in panning mode.
	 */
	private int mode = MUOVI;
	private GObject testo;
	private Legenda legendaColore;
	/**
	 * Static and shared, so every map and overlay that uses it picks up changes from
	 * setColoreTesto and setDimensioneCarattere.
	 */
	public static GStyle textStyle;
	private Font fontCarattere;
	private TracciatoTraguardi traguardi;

	/**
	 * Used as an ordinal of ValueType when a single lap track is requested, and passed as is to
	 * getTracciatoSelectedLap.
	 */
	private int canale = 1;
	private int visualizza = VISUALIZZA_SESSIONI;
    private int modoColore = MODO_COLORE_COLORE;
    private boolean autoscaling = false;

	public static final int VISUALIZZA_SESSIONI = 1;
	public static final int VISUALIZZA_GIRI = 2;

	public static final int MODO_COLORE_COLORE = 0;
	public static final int MODO_COLORE_DATI = 1;

	public static final int CANALE_VELOCITA_GPS = 0;
	public static final int CANALE_RPM=1;
	public static final int CANALE_VEL1=2;
	public static final int CANALE_VEL2=3;
	public static final int CANALE_ANALOG1=4;
	public static final int CANALE_ANALOG2=5;
	public static final int CANALE_ANALOG3=6;
	public static final int CANALE_ANALOG4=7;
	public static final int CANALE_ANALOG5=8;
	public static final int CANALE_ANALOG6=9;
	public static final int CANALE_DVELOCITA_GPS = 10;
	public static final int CANALE_DRPM=11;
	public static final int CANALE_DVEL1=12;
	public static final int CANALE_DVEL2=13;
	public static final int CANALE_DANALOG1=14;
	public static final int CANALE_DANALOG2=15;
	public static final int CANALE_DANALOG3=16;
	public static final int CANALE_DANALOG4=17;
	public static final int CANALE_DANALOG5=18;
	public static final int CANALE_DANALOG6=19;
	public static final int CANALE_MARCE=20;
	public static final int CANALE_RATIO_MARCE=21;

	/**
	 * Values for mode; POSIZIONA_TRAGUARDO sits apart at 10 but is treated alongside
	 * POSIZIONA_SPLIT in setMode and event.
	 */
	public static final int POSIZIONA_SPLIT = 1;
	public static final int POSIZIONA_TRAGUARDO = 10;

	public static final int ZOOM_WINDOW = 2;
	public static final int ZOOM_IN = 3;
	public static final int ZOOM_OUT = 4;
	public static final int MUOVI = 5;
	public static final int RIMUOVI_SPLIT = 6;
	public static final int CURSORE = 7;
	public static final int RIGHELLO = 8;
	public static final int VERSO = 9;



	/**
	 * World size of a finish marker, stored as 2.7 times the value given to
	 * setDimensioneTraguardo; static, so every map and inner overlay reads the same size.
	 */
	public static Double dimensioneTraguardo = 200.0;
	/**
	 * Last device point of a press or drag, used for incremental panning and as the fixed corner
	 * of a zoom window.
	 */
	private int x0, y0;

	// variabili per il righello
	private double xRighello0, yRighello0;

	/**
	 * Tracks currently shown; each entry is also a scene child, so list and scene must be changed
	 * together.
	 */
	private Vector<Tracciato> elencoTracciati;
	private DanasDataStructure dati;

	// cose per la posizione corrente del cursore
	private double posizioneCursoreAttualeX = 0;
	/**
	 * Cursor point and the next GPS point with a different position, in raw longitude and
	 * latitude; the pair gives the heading and the drag-step test in event().
	 */
	private double posizioneCursoreAttualeY = 0;
	private double posizioneCursoreProssimoX = 0;
	private double posizioneCursoreProssimoY = 0;
	/**
	 * Cursor time as passed to setPosizioneCursore; the synchroniser holds the same time
	 * multiplied by 100.
	 */
	private double tempoAttualeCursore = 0;
	private double angoloCursore = 0;
	private Cursore cursor;
	private Righello metro;
	/**
	 * Colour range applied to tracks in data colour mode, read from the legend at construction.
	 */
	private float minimoLegenda = 0;
	private float massimoLegenda = 100;

	/**
	 * Initialised so that scene.remove(freccia) in setMode and event always has an object to
	 * remove.
	 */
	private FrecciaVerso freccia = new FrecciaVerso(0, 0, 0);
	private TestoAiuto aiutoVerso = new TestoAiuto(Language
			.string("Tasto dx per aggiungere/rimuovere"));
	/**
	 * When false, the legend stays out of the scene even in data colour mode.
	 */
	private boolean mostraLegenda = true;
	/**
	 * Null until aggiungiSincronizzazione; cursor mode, cursor dragging and wheel stepping call it
	 * without a null check, so it must be set before those are used.
	 */
	private SincronizzatoreMappaGraficoVideo multiSincro = null;
	/**
	 * Direction in whole degrees currently drawn in VERSO mode, or -1 when no arrow is shown;
	 * written to the marker on mouse release.
	 */
	long angoloVisualizzatoVerso = -1;
	private MainFrame padre;

	/**
	 * One of -90, 0, 90 or 180 as set by ruotaMappa; centraMappa reads it to pick the world extent
	 * corners.
	 */
	private int angoloRotazione = 0;
	private ZoomBuffer zb;
	public int i = 0;
	public int tempo = 0;
	public int lastTime=0;
	public boolean isRunning = false;

	/**
	 * Polls every 100 ms and, when wheel notches are pending, applies them as a zoom in panning
	 * mode or as a cursor step in cursor mode; the loop has no exit condition.
	 */
	private class ZoomTimer extends Thread {
        @Override
        public void run() {
        	while(true) {
        		try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        		if(getMode()==Mappa2D.MUOVI) {
        			if(zb.zoomCount != 0) {
        				// Snapshot of the count being applied, so reset() can keep notches that
        				// arrive while this tick runs.
        				zb.oldCount = zb.zoomCount;
        				zb.zoom();
        			}
        		} else if(getMode()==Mappa2D.CURSORE) {
        			if(zb.zoomCount != 0) {
        				zb.oldCount = zb.zoomCount;
        				zb.avanzaCursore();
        			}
        		}
        	}
        }
    }

	private ZoomTimer timer;

	/**
	 * Builds window and scene, then the overlay objects, loads the tracks and centres the map;
	 * listener registration and the timer and buffer come last, and the timer is only started by
	 * the first wheel event.
	 */
	public Mappa2D(DanasDataStructure ds, MainFrame owner) {

		padre= owner;
		window = new GWindow(coloreBackground);
		scene = new GScene(window);
		scene.shouldWorldExtentFitViewport(false);
		scene.shouldZoomOnResize(false);
		canvas = window.getCanvas();
		canvas.addMouseWheelListener(this);
		dati = ds;

		// This first list only decides, through its size, whether aggiornaTracciati below
		// recentres; aggiornaTracciati replaces it.
		elencoTracciati = dati.getTracciatoSelected(ValueType.SPEED2,
				modoColore == MODO_COLORE_COLORE);

		cerchioPuntamento = new GObject();
		GStyle interaction = new GStyle();
		interaction.setLineStyle(5);
		interaction.setBackgroundColor(new Color(1, 0, 0, 0.7F));
		cerchioPuntamento.setStyle(interaction);
		cerchioPuntamentoSegment = new GSegment();
		cerchioPuntamento.addSegment(cerchioPuntamentoSegment);
		scene.add(cerchioPuntamento);
		cerchioPuntamento.toFront();

		selezione = new GObject();
		GStyle selezioneStyle = new GStyle();
		// A dash pattern of 10 on and 10 off for the zoom rectangle outline.
		selezioneStyle.setLineStyle(new float[] { 10, 10 });
		selezioneStyle.setForegroundColor(Color.WHITE);
		selezioneStyle.setBackgroundColor(new Color(1, 1, 1, 0.4F));
		selezione.setStyle(selezioneStyle);
		scene.add(selezione);
		selezione.toFront();

		textStyle = new GStyle();
		textStyle.setForegroundColor(coloreTesto);
		textStyle.setBackgroundColor(null);
		fontCarattere = new Font("Dialog", Font.BOLD, 14);
		textStyle.setFont(fontCarattere);
		testo = new GObject();
		scene.add(testo);

		traguardi = new TracciatoTraguardi();
		scene.add(traguardi);
		traguardi.toFront();

		// Created at the origin; it only enters the scene in CURSORE mode.
		cursor = new Cursore(posizioneCursoreAttualeX, posizioneCursoreAttualeY, 0);

		legendaColore = new Legenda(scene);
		minimoLegenda = legendaColore.getValoreMinimo();
		massimoLegenda = legendaColore.getValoreMassimo();
		if (modoColore == MODO_COLORE_DATI && mostraLegenda) {
			scene.add(legendaColore);
		}

		metro = new Righello(0, 0, 0, 0);
		metro.toFront();

		// Initial extent for an empty map; centraMappa replaces it once any track exists.
		scene.setWorldExtent(0, 0, 1000, 1000);

		aggiornaTracciati();
		centraMappa();
		// From here the scene sends mouse events to event().
		window.startInteraction(this);
		refresh();

		// stateChanged uses the scene, track list and markers, all of which exist by this point.
		dati.addChangeListener(this);

		// zb is created after timer, but the thread only runs after timer.start() in
		// mouseWheelMoved, by which time zb exists.
		timer = new ZoomTimer();
		zb = new ZoomBuffer();
	}

	/**
	 * Only one synchroniser is kept; attaching another replaces the field without unregistering
	 * from the previous one.
	 */
	public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo sincro) {
		multiSincro = sincro;
		multiSincro.addChangeListener(this);
	}

	/**
	 * Leaves the field null, so cursor mode and cursor dragging need a new synchroniser before
	 * they are used again.
	 */
	public void rimuoviSincronizzatore(SincronizzatoreMappaGraficoVideo sincro) {
		sincro.removeChangeListener(this);
		multiSincro = null;
	}

	/**
	 * Full rebuild for the current view; both branches clear the scene and re-add the overlays.
	 */
	public void aggiornaTracciati() {
	    if (visualizza == VISUALIZZA_SESSIONI)
			scegliSessioniVisibili();
		else
			scegliGiriVisibili();
	}

	public int getNumeroTracciati() {
		return elencoTracciati.size();
	}

	/**
	 * Recentres only when no track was shown before, so later rebuilds keep the user's zoom and
	 * pan.
	 */
	public void scegliSessioniVisibili() {
		boolean fitta = false;
		if (elencoTracciati.size() == 0)
			fitta = true;
		// removeAll also drops the overlays, which is why they are added back below; the pointer,
		// cursor and legend return only when the mode or colour settings call for them.
		scene.removeAll();
		elencoTracciati.clear();
		elencoTracciati = dati.getTracciatoSelected(0);
		for (int i = 0; i < elencoTracciati.size(); i++) {
			scene.add(elencoTracciati.elementAt(i));
		}

		if (getMode() == POSIZIONA_SPLIT || getMode() == RIMUOVI_SPLIT
				|| getMode() == POSIZIONA_TRAGUARDO) {
			scene.add(cerchioPuntamento);
		}
		scene.add(selezione);
		scene.add(testo);
		scene.add(traguardi);

		if(mode == Mappa2D.CURSORE)
		    scene.add(cursor);

		if (modoColore == MODO_COLORE_DATI && mostraLegenda)
			scene.add(legendaColore);

		if (elencoTracciati.size() != 0 & fitta)
			centraMappa();

		refresh();
	}

	/**
	 * Adds one session's track without a rebuild; id is the session number as text, e.g. "4".
	 */
	public void aggiungiTracciatoSessione(String id) {
		boolean fitta = false;
		if (elencoTracciati.size() == 0)
			fitta = true;

		Tracciato newSess = dati.getTracciato(ValueType.VEL_GPS,
				Integer.valueOf(id), true);
		elencoTracciati.add(newSess);
		scene.add(newSess);

		if (elencoTracciati.size() != 0 & fitta)
			centraMappa();

		refresh();
	}

	/**
	 * Showing builds a new arrow for each marker; hiding removes the arrows made by the last call
	 * with mostra true, so it needs such a call to have happened first.
	 */
	public void mostraVersi(boolean mostra) {
		if (mostra) {
			// Indices run from 0 up to getNSplit() inclusive, so a course with 2 splits gets 3
			// arrows.
			elencoFrecce = new FrecciaVerso[traguardi.getNSplit() + 1];
			for (int i = 0; i <= traguardi.getNSplit(); i++) {
				long angoloGradi = traguardi.getVersoTraguardo(i);
				double[] xyVerso = traguardi.getTraguardo(i);
				elencoFrecce[i] = new FrecciaVerso(xyVerso[0], xyVerso[1],
						angoloGradi);

				// aggiungo le frecce
				scene.add(elencoFrecce[i]);
				elencoFrecce[i].toFront();
				elencoFrecce[i].draw();
			}
		} else {
			for (int i = 0; i < elencoFrecce.length; i++) {
				scene.remove(elencoFrecce[i]);
			}
		}
		refresh();
	}

	/**
	 * id has the form session-lap, e.g. "3-7" gives session 3, lap 7.
	 */
	public void aggiungiTracciatoGiri(String id) {
		boolean fitta = false;
		String[] sessioniGiri = id.split("-");

		if (elencoTracciati.size() == 0)
			fitta = true;

		System.out.println("canale=" + canale);
		Tracciato newSess = dati.getTracciatoLap(ValueType.values()[canale],
				Integer.valueOf(sessioniGiri[0]), Integer.valueOf(sessioniGiri[1]));

		elencoTracciati.add(newSess);
		scene.add(newSess);

		// Data colouring gives each lap the shared legend range while fewer than 6 are shown;
		// adding the sixth switches to colour mode and rebuilds everything.
		if (modoColore == MODO_COLORE_DATI) {
			if(elencoTracciati.size()<6) {
				newSess.setModoColore(false);
				newSess.setMinimo(minimoLegenda);
				newSess.setMassimo(massimoLegenda);
			}
			else {
				setModoColore(MODO_COLORE_COLORE);
				aggiornaTracciati();
			}
		}

		if (elencoTracciati.size() != 0 & fitta)
			centraMappa();

		refresh();
	}

	/**
	 * Removes from both list and scene each track whose id matches.
	 */
	public void rimuoviTracciato(String id) {
		Tracciato oldSess = null;
		for (int i = 0; i < elencoTracciati.size(); i++) {
			if (elencoTracciati.elementAt(i).getId().equals(id)) {
				oldSess = elencoTracciati.elementAt(i);
				scene.remove(oldSess);
				elencoTracciati.remove(i);
			}
		}
		refresh();
	}

	public float getMinimoLegenda() {
		return minimoLegenda;
	}

	public float getMassimoLegenda() {
		return massimoLegenda;
	}

	/**
	 * Takes the smallest minimum and the largest maximum over all tracks and rounds both with
	 * getNumeroPulito; an empty list leaves the range unchanged.
	 */
	public void calcolaMinMaxLegenda() {
		if (elencoTracciati.size() == 0)
			return;
		float min = elencoTracciati.firstElement().getValoreMinimo();
		float max = elencoTracciati.firstElement().getValoreMassimo();
		for (int i = 0; i < elencoTracciati.size(); i++) {
			if (elencoTracciati.elementAt(i).getValoreMinimo() < min)
				min = elencoTracciati.elementAt(i).getValoreMinimo();
			if (elencoTracciati.elementAt(i).getValoreMassimo() > max)
				max = elencoTracciati.elementAt(i).getValoreMassimo();
		}

		minimoLegenda = getNumeroPulito(min);
		massimoLegenda = getNumeroPulito(max);
	}

	/**
	 * Truncates toward zero to four significant digits: for 12345.6, nz is 4, scaling by 10^-1
	 * gives 1234.56, the cast keeps 1234 and scaling back gives 12340; for 0.012345, nz is -1,
	 * scaling by 10^5 gives 1234.5 and the result is 0.01234.
	 */
	public static float getNumeroPulito(float valore) {
		int numeroZeri = 3;
		if (valore == 0)
			return 0;
		int nz = (int) Math.log10(Math.abs(valore));
		// Magnitudes below 1 take the second path, which shifts one digit further because the cast
		// truncates a negative logarithm toward zero.
		if (Math.abs(valore) >= 1) {
			float value = valore * (float) Math.pow(10, numeroZeri - nz);
			int valInt = (int) value;
			value = (float) (valInt * Math.pow(10, nz - numeroZeri));
			return value;
		}
		float value = valore * (float) Math.pow(10, numeroZeri + 1 - nz);
		int valInt = (int) value;
		value = (float) (valInt / Math.pow(10, numeroZeri + 1 - nz));
		return value;
	}

	public boolean esisteTraguardo() {
		return traguardi.esisteTraguardo();
	}

	public PuntoTraguardo getPuntoTraguardo(int index) {
		return traguardi.getPuntoTraguardo(index);
	}

	public int getNSplit() {
		return traguardi.getNSplit();
	}

	public void aggiornaSplit() {
		traguardi.aggiornaSplit();
	}

	/**
	 * Lap counterpart of scegliSessioniVisibili; with autoscaling in data colour mode it first
	 * fits the legend range to the new laps, so the tracks below get the new minimum and maximum.
	 */
	public void scegliGiriVisibili() {
		boolean fitta = false;
		if (elencoTracciati.size() == 0)
			fitta = true;

		scene.removeAll();
		elencoTracciati.clear();
		elencoTracciati = dati.getTracciatoSelectedLap(canale);
		if (autoscaling && modoColore == MODO_COLORE_DATI) {
            calcolaMinMaxLegenda();
            legendaColore.setValoreMinimo(minimoLegenda);
            legendaColore.setValoreMassimo(massimoLegenda);
            legendaColore.draw();
        }
		for (int i = 0; i < elencoTracciati.size(); i++) {

			scene.add(elencoTracciati.elementAt(i));
			if (modoColore == MODO_COLORE_DATI) {
				if(elencoTracciati.size()<6) {
					elencoTracciati.elementAt(i).setModoColore(false);
					elencoTracciati.elementAt(i).setMinimo(minimoLegenda);
					elencoTracciati.elementAt(i).setMassimo(massimoLegenda);
				}
				else {
					// With 6 or more laps no track is switched to data colouring; the legend is
					// removed here and stays out because the check below then sees colour mode.
					setModoColore(MODO_COLORE_COLORE);
				}
			}

		}

		if (getMode() == POSIZIONA_SPLIT || getMode() == RIMUOVI_SPLIT
				|| getMode() == POSIZIONA_TRAGUARDO) {
			scene.add(cerchioPuntamento);
		}
		scene.add(selezione);
		scene.add(testo);
		scene.add(traguardi);
		if(mode == Mappa2D.CURSORE)
		    scene.add(cursor);

		if (modoColore == MODO_COLORE_DATI && mostraLegenda)
			scene.add(legendaColore);

		if (elencoTracciati.size() != 0 && fitta) {
			centraMappa();
		}

        refresh();
	}

	/**
	 * Compares against the stored legend range, so it must run before minimoLegenda or
	 * massimoLegenda are updated, as setMinimoLegenda and setMassimoLegenda do.
	 */
	public void aggiornaGradazioneColore(float min, float max) {
		if (elencoTracciati.size() == 0)
			return;
		if (minimoLegenda != min) {
			for (int i = 0; i < elencoTracciati.size(); i++)
				elencoTracciati.elementAt(i).setMinimo(min);
		}
		if (massimoLegenda != max) {
			for (int i = 0; i < elencoTracciati.size(); i++)
				elencoTracciati.elementAt(i).setMassimo(max);
		}
	}

	public int getNumeroOggetti() {
		return elencoTracciati.size();
	}

	/**
	 * Acts on a scene mouse event according to the current mode; device x and y are turned into
	 * world coordinates wherever a position on the track matters.
	 */
	@Override
	public void event(GScene scene_, int event, int x, int y) {
		// codici evento: 2 movimento, 3 pressione, 4 trascinamento, 5 rilascio,
		// 11/12 pressione/trascinamento tasto destro, 16 uscita dalla mappa

		if (event == 16) {
			// Leaving the canvas hides the pointer outline in every mode.
			scene.remove(cerchioPuntamento);
			refreshScene();
			return;
		}

		double[] w1, w;
		int[] d;
		switch (mode) {
		case VERSO:
			scene.remove(cerchioPuntamento);
			// On release this keeps the angle shown during the drag; on other events it is
			// replaced below by the stored direction.
			long angoloGradi = angoloVisualizzatoVerso;

			w = scene.getTransformer().deviceToWorld(x, y);
			// Index of a finish or split within twice the marker size of the mouse, or -1.
			int res = traguardi
					.traguardoVicino(w[0], w[1], 2 * dimensioneTraguardo);

			scene.remove(freccia);
			if (res != -1) {
				double angolo;
				if (event != 5)
					angoloGradi = traguardi.getVersoTraguardo(res);

				double[] xyVerso = traguardi.getTraguardo(res);
				// A right press toggles a marker's direction between none (-1) and 0 degrees.
				if (event == 11) {
					if (traguardi.getVersoTraguardo(res) == -1) {
						traguardi.setVersoTraguardo(res, 0);
					} else
						traguardi.setVersoTraguardo(res, -1);
				}
				// Dragging points the arrow from the marker toward the mouse; a mouse straight
				// above the marker gives π/2, rounded to 90 degrees.
				if (event == 4
						&& traguardi.getVersoTraguardo(res) != -1) {
					angolo = calcolaAngolo(xyVerso[0], xyVerso[1], w[0], w[1]);
					angoloGradi = Math.round(angolo * 180 / Math.PI);
				}

				freccia = new FrecciaVerso(xyVerso[0], xyVerso[1], angoloGradi);
				angoloVisualizzatoVerso = angoloGradi;

				scene.add(freccia);
				freccia.toFront();
				freccia.draw();
			} else {
				angoloVisualizzatoVerso = -1;
			}
			refreshScene();
			// The release stores the angle after the repaint, then clears it so the next move
			// reads the stored direction again.
			if (event == 5 && angoloVisualizzatoVerso != -1) {
				traguardi.setVersoTraguardo(res, angoloVisualizzatoVerso);
				angoloVisualizzatoVerso = -1;
			}
			break;

		case RIGHELLO:
			switch (event) {

			// Press fixes the start in world coordinates and shows the previous ruler until the
			// first drag.
			case 3:
				double[] geoMouse = scene_.getTransformer()
						.deviceToWorld(x, y);
				xRighello0 = geoMouse[0];
				yRighello0 = geoMouse[1];
				scene.add(metro);
				break;
			case 4:
				double[] geoMouse2 = scene_.getTransformer()
						.deviceToWorld(x, y);
				// The ruler is rebuilt on each drag because its distance label is computed only in
				// its constructor.
				scene.remove(metro);
				metro = new Righello(xRighello0, yRighello0, geoMouse2[0],
						geoMouse2[1]);
				scene.add(metro);
				metro.draw();
				refreshScene();
				break;

			}
			break;

		case ZOOM_WINDOW:
			switch (event) {
			case 3:
				x0 = x;
				y0 = y;
				// An empty segment is added so the drag case has a segment to reshape.
				selezione.addSegment(new GSegment());
				break;
			case 4:
				// Five points close the rectangle back at the press corner.
				int xSelezione[] = { x0, x, x, x0, x0 };
				int ySelezione[] = { y0, y0, y, y, y0 };
				GSegment segmentoSelezione = selezione.getSegment();
				segmentoSelezione.setGeometry(xSelezione, ySelezione);
				refreshScene();
				break;
			case 5:
				selezione.removeSegments();
				// Zooms to the device rectangle between the press and release corners.
				scene.zoom(x0, y0, x, y);
				refreshScene();
				break;
			}
			break;

		case ZOOM_IN:
			if (event == 3) {
				// A factor below 1 for ZOOM_IN and above 1 for ZOOM_OUT, centred on the clicked
				// point.
				scene.zoom(x, y, .7);
				refreshScene();
			}
			break;

		case ZOOM_OUT:
			if (event == 3) {
				scene.zoom(x, y, 1.3);
				refreshScene();
			}
			break;

		case MUOVI:
			switch (event) {
			case 3:
				x0 = x;
				y0 = y;
				break;
			case 4:
				// Pans by the offset since the previous event and then moves the reference point,
				// so each drag step is applied once.
				scene.pan(x - x0, y - y0);
				refreshScene();
				x0 = x;
				y0 = y;
				break;
			}
			break;

		case POSIZIONA_SPLIT:
		case POSIZIONA_TRAGUARDO:
			switch (event) {
			case 3:
				// Only the mode decides whether a finish or a split is added at the clicked world
				// point.
				try {
					w = scene_.getTransformer().deviceToWorld(x, y);
					if (mode == POSIZIONA_TRAGUARDO)
						traguardi.aggiungiTraguardo(scene, w[0], w[1]);
					if (mode == POSIZIONA_SPLIT)
						traguardi.aggiungiSplit(scene, w[0], w[1]);
					refreshScene();
				} catch (NullPointerException e) {
					// punto non valido: il click viene ignorato
				}
				break;
			case 2:
				scene.add(cerchioPuntamento);
				// Sizes the outline as dimensioneTraguardo world units in pixels: a point offset
				// by that amount on both axes is mapped back to the device and its x offset is
				// used, or the y offset when x gives 0; a mapped point 37 px right of the mouse
				// gives a 37 px radius.
				w1 = scene.getTransformer().deviceToWorld(x, y);
				d = scene.getTransformer().worldToDevice(
						w1[0] + dimensioneTraguardo,
						w1[1] + dimensioneTraguardo);
				int dimensionePixelTraguardo = 1;
				if (d[0] - x != 0)
					dimensionePixelTraguardo = d[0] - x;
				else
					dimensionePixelTraguardo = d[1] - y;
				if (dimensionePixelTraguardo < 0)
					dimensionePixelTraguardo = -dimensionePixelTraguardo;
				cerchioPuntamentoSegment.setGeometry(Geometry.createCircle(x, y,
						dimensionePixelTraguardo));
				refreshScene();
				break;

			}
			break;

		case RIMUOVI_SPLIT:
			switch (event) {
			case 2:
				scene.add(cerchioPuntamento);
				w1 = scene.getTransformer().deviceToWorld(x, y);
				d = scene.getTransformer().worldToDevice(
						w1[0] + dimensioneTraguardo,
						w1[1] + dimensioneTraguardo);
				int dimensioneInteraTraguardo = 1;
				if (d[0] - x != 0)
					dimensioneInteraTraguardo = d[0] - x;
				else
					dimensioneInteraTraguardo = d[1] - y;
				if (dimensioneInteraTraguardo < 0)
					dimensioneInteraTraguardo = -dimensioneInteraTraguardo;
				// A square of side twice that pixel size, centred on the mouse, marks the area a
				// click would act on.
				cerchioPuntamentoSegment.setGeometry(Geometry.createRectangle(
						x - dimensioneInteraTraguardo, y
								- dimensioneInteraTraguardo,
						2 * dimensioneInteraTraguardo,
						2 * dimensioneInteraTraguardo));
				refreshScene();
				break;
			case 3:
				w = scene.getTransformer().deviceToWorld(x, y);
				// traguardi decides which marker, if any, lies near the clicked world point.
				traguardi.rimuoviTraguardo(scene, w[0], w[1]);
				refreshScene();
				break;
			}
			break;

		case CURSORE:
			if (event == 4) {
				// trascinando vicino al cursore lo sposto avanti o indietro

				double[] w2 = scene.getTransformer().deviceToWorld(x, y);
				// World x is turned back into longitude so it can be compared with the raw GPS
				// positions held for the cursor.
				w2[0] = Mappa2D.GeometricaToLatitudine(w2[0], w2[1]);

				double distanzaPuntoAttuale = distanza(w2[0], w2[1],
						posizioneCursoreAttualeX, posizioneCursoreAttualeY);
				double distanzaPuntoProssimo = distanza(w2[0], w2[1],
						posizioneCursoreProssimoX, posizioneCursoreProssimoY);
				double distanzaDuePunti = distanza(posizioneCursoreAttualeX,
						posizioneCursoreAttualeY, posizioneCursoreProssimoX,
						posizioneCursoreProssimoY);

				// Only drags within six marker sizes of the cursor count, and only when the mouse
				// is farther away than the gap to the next point; then the cursor time steps by 1,
				// or 100 in synchroniser units, toward whichever of the two points is nearer.
				if (distanzaPuntoAttuale < dimensioneTraguardo * 6
						&& distanzaPuntoAttuale > distanzaDuePunti) {
					if (distanzaPuntoProssimo < distanzaPuntoAttuale) {
						// Only the synchroniser is told here; the map's own cursor is not moved by
						// this branch.
						if (multiSincro.getAggionrnaMappaGrafico()){
							multiSincro.setPosizioneCursore(controllaTempo((tempoAttualeCursore + 1) * 100));
							multiSincro.setAggiornaPosizioneCursore(true);
						}
						} else {
							if (multiSincro.getAggionrnaMappaGrafico()){
							multiSincro.setPosizioneCursore(controllaTempo((tempoAttualeCursore - 1) * 100));
							multiSincro.setAggiornaPosizioneCursore(true);
						}
					}

					refreshScene();
				}
			}
			// In cursor mode the left drag moves the cursor, so right press and drag pan the map
			// instead.
			if (event == 11) {
				x0 = x;
				y0 = y;
			} else if (event == 12) {
				scene.pan(x - x0, y - y0);
				refreshScene();
				x0 = x;
				y0 = y;
			}
			break;

		}

	}

	/**
	 * Places the cursor at time tempo from the start of the reference session or lap: the time is
	 * clamped, scaled by 100, matched to the nearest GPS point, and the heading is taken toward
	 * the next point with a different position.
	 */
	public void setPosizioneCursore(double tempo) {

		int puntoAttualeCursore = 0;
		angoloCursore = 0;

		// Without a reference lap or session nothing moves and tempoAttualeCursore keeps its old
		// value.
		if (getModoVisualizzazioni() == VISUALIZZA_GIRI
				&& dati.getDefaultLap() == null)
			return; // controllare cose meglioo!
		if (getModoVisualizzazioni() == VISUALIZZA_SESSIONI
				&& dati.getDefaultSession() == null)
			return; // controllare cose meglioo!
		double TempoSessione = 0;
		if (tempo < 0)
			tempo = 0;
		TempoSessione = tempo * 100;

		// Clamps to the lap end, comparing duration divided by 10 with tempo times 100; a duration
		// of 90000 caps TempoSessione at 9000 and tempo at 90.
		if (getModoVisualizzazioni() == VISUALIZZA_GIRI &&
                TempoSessione >= dati.getDefaultLap().getDuration() / 10.0) {
	TempoSessione = dati.getDefaultLap().getDuration() / 10.0;
	tempo = TempoSessione / 100;
}
		if (getModoVisualizzazioni() == VISUALIZZA_SESSIONI && TempoSessione >= (
                dati.getDefaultSession().getEndTelemetryTime() - dati.getDefaultSession().getStartTelemetryTime())) {
	TempoSessione = (dati.getDefaultSession().getEndTelemetryTime() - dati
			.getDefaultSession().getStartTelemetryTime());
	tempo = TempoSessione / 100;
}

		if (getModoVisualizzazioni() == VISUALIZZA_SESSIONI) {

			if (dati.getDefaultSession().getAllGpsData().size() == 0) {
                return;
            }
			// From here the time is absolute telemetry time, which the nearest-point search is
			// given.
			TempoSessione += dati.getDefaultSession().getStartTelemetryTime();
			// visto che l'indice della prima e dell'ultimo saranno sempre
            // questi ne approfitto
			DanasGPSData d;
			int indiceUltimoPunto = dati.getDefaultSession().getAllGpsData()
                    .size() - 1;
			puntoAttualeCursore = dati.getDefaultSession()
                    .indexOfNearestGPStoTTime(TempoSessione,
                            BoundLap.NEAREST);

			d = (DanasGPSData) dati.getDefaultSession().getAllGpsData()
                    .get(puntoAttualeCursore);
			posizioneCursoreAttualeX = d.getLon();
			posizioneCursoreAttualeY = d.getLat();

			// Scans forward from the cursor point to the first point whose position differs, so
			// repeated fixes are skipped and the heading is never taken between two equal points;
			// the scan stops past the last index.
			int j=-1;
			do {
				j += 1;
			} while (!(puntoAttualeCursore + j > indiceUltimoPunto)
					&& distanza(
							posizioneCursoreAttualeX,
							posizioneCursoreAttualeY,
							((DanasGPSData) dati.getDefaultSession().getAllGpsData()
									.get(puntoAttualeCursore + j)).getLon(),
							((DanasGPSData) dati.getDefaultSession().getAllGpsData()
									.get(puntoAttualeCursore + j)).getLat()) == 0);
			// If every later point repeats the position, angoloCursore stays 0 and the next-point
			// fields keep their previous values.
			if (puntoAttualeCursore + j <= indiceUltimoPunto) {
				posizioneCursoreProssimoX = ((DanasGPSData) dati.getDefaultSession()
						.getAllGpsData().get(puntoAttualeCursore + j)).getLon();
				posizioneCursoreProssimoY = ((DanasGPSData) dati.getDefaultSession()
						.getAllGpsData().get(puntoAttualeCursore + j)).getLat();
				angoloCursore = calcolaAngolo(posizioneCursoreAttualeX,
						posizioneCursoreAttualeY, posizioneCursoreProssimoX,
						posizioneCursoreProssimoY);
			}
		}

		if (getModoVisualizzazioni() == VISUALIZZA_GIRI) {
			if (dati.getDefaultLap().getAllGPSData().size() == 0) {
                return;
            }
			// The lap start is added so the time is on the same telemetry scale as the lap's GPS
			// points.
			TempoSessione += dati.getDefaultLap().getStart();
			// legge il telemetry time alla fine del giro
			double tempoUltimoPunto =
                    ((DanasGPSData) dati.getDefaultLap()
                            .getAllGPSData()
                            .get(dati.getDefaultLap()
                                    .getAllGPSData()
                                    .size()-1))
                            .getTelemetry_time();
			// legge il telemetry time all'inizio del giro
			double tempoPrimoPunto = ((DanasGPSData) dati.getDefaultLap().getAllGPSData().get(0)).getTelemetry_time();
			// Clamps to the lap's own first and last GPS times, so the point found lies within
			// this lap.
			if (TempoSessione > tempoUltimoPunto)
				TempoSessione = tempoUltimoPunto;
			if (TempoSessione < tempoPrimoPunto)
				TempoSessione = tempoPrimoPunto;
			// The index is into the whole session's GPS list, which is why the last lap point is
			// also looked up there to bound the scan.
			puntoAttualeCursore = dati
					.getDefaultLap()
					.getSession()
					.indexOfNearestGPStoTTime(TempoSessione,
							BoundLap.NEAREST);
			int indiceUltimoPunto = dati
					.getDefaultLap()
					.getSession()
					.indexOfNearestGPStoTTime(tempoUltimoPunto,
							BoundLap.NEAREST);
			DanasGPSData d;

			d = (DanasGPSData) dati.getDefaultLap().getSession().getAllGpsData()
					.get(puntoAttualeCursore);
			posizioneCursoreAttualeX = d.getLon();
			posizioneCursoreAttualeY = d.getLat();

			int j=-1;
			do {
				j += 1;

			} while (!(puntoAttualeCursore + j > indiceUltimoPunto)
					&& distanza(
							posizioneCursoreAttualeX,
							posizioneCursoreAttualeY,
							((DanasGPSData) dati.getDefaultLap().getSession().getAllGpsData()
									.get(puntoAttualeCursore + j)).getLon(),
							((DanasGPSData) dati.getDefaultLap().getSession().getAllGpsData()
									.get(puntoAttualeCursore + j)).getLat()) == 0);
			if (puntoAttualeCursore + j <= indiceUltimoPunto) {
				posizioneCursoreProssimoX = ((DanasGPSData) dati.getDefaultLap().getSession()
						.getAllGpsData().get(puntoAttualeCursore + j)).getLon();
				posizioneCursoreProssimoY = ((DanasGPSData) dati.getDefaultLap().getSession()
						.getAllGpsData().get(puntoAttualeCursore + j)).getLat();
				angoloCursore = calcolaAngolo(posizioneCursoreAttualeX,
						posizioneCursoreAttualeY, posizioneCursoreProssimoX,
						posizioneCursoreProssimoY);
			}
		}

		// sposto il cursore
		cursor.setCursore(posizioneCursoreAttualeX, posizioneCursoreAttualeY,
				angoloCursore);
		// aggiorno il valore del posizionamento del cursore
		tempoAttualeCursore = tempo;
	}

	/**
	 * Same clamping as setPosizioneCursore, but on a time already in synchroniser units; with a
	 * lap duration of 90000, 9500 becomes 9000 and -50 becomes 0.
	 */
	public double controllaTempo(double t) {
		if (t < 0)
			t = 0;
		if (getModoVisualizzazioni() == VISUALIZZA_GIRI
				&& dati.getDefaultLap() == null)
			return t; // controllare cose meglioo!
		if (getModoVisualizzazioni() == VISUALIZZA_SESSIONI
				&& dati.getDefaultSession() == null)
			return t; // controllare cose meglioo!
		if (getModoVisualizzazioni() == VISUALIZZA_GIRI && t >= dati.getDefaultLap().getDuration() / 10.0)
			t = dati.getDefaultLap().getDuration() / 10.0;
		if (getModoVisualizzazioni() == VISUALIZZA_SESSIONI && t >= (
                dati.getDefaultSession().getEndTelemetryTime() - dati.getDefaultSession().getStartTelemetryTime()))
			t = (dati.getDefaultSession().getEndTelemetryTime() - dati.getDefaultSession()
                    .getStartTelemetryTime());
		return t;

	}

	public double getPosizioneCursore() {
		return tempoAttualeCursore;
	}

	private FrecciaVerso[] elencoFrecce;

	public static int latitudineAttuale = 0;

	/**
	 * Direction from the first point to the second in radians, in the range [0, 2π): negative
	 * atan2 results get 2π added, so (0,0) to (0,-1) gives 3π/2; equal points give 0.
	 */
	public double calcolaAngolo(double x1, double y1, double x2, double y2) {
		if (x1 == x2 && y1 == y2)
			return 0;
		if (x1 == x2) {
			if (y2 > y1)
				return Math.PI / 2;
			else
				return 3 * Math.PI / 2;

		} else {
			double res = Math.atan2((y2 - y1), (x2 - x1));
			if (res >= 0)
				return res;
			else
				return res + 2 * Math.PI;
		}
	}

	/**
	 * Fits the view to the bounds from getGPSBound with a 2% margin on each side, choosing world
	 * extent corners by angoloRotazione; unrotated, x from 0 to 1000 and y from 0 to 500 give
	 * origin (-20,-10) and size 1040 by 520. Nothing happens with no tracks or an incomplete
	 * bound.
	 */
	public void centraMappa() {
		if (elencoTracciati.size() == 0)
			return;

		DanasGPSData[] estremi = dati.getGPSBound();

		if (estremi[0] != null && estremi[1] != null && estremi[2] != null
				&& estremi[3] != null) {

			DanasGPSData north = estremi[0]; // (lon;lat)
			DanasGPSData east = estremi[1];
			DanasGPSData south = estremi[2];
			DanasGPSData west = estremi[3];

			double miny = south.getLat();
			double maxy = north.getLat();
			// Only x is projected; latitude is used directly as world y.
			double minx = convertiX(west.getLon(), west.getLat());
			double maxx = convertiX(east.getLon(), east.getLat());

			double w0[] = new double[3];
			double w1[] = new double[3];
			double w2[] = new double[3];
			w0[2] = 0;
			w1[2] = 0;
			w2[2] = 0;
			// The three points are the corners handed to setWorldExtent, and their assignment
			// differs for each rotation angle.
			switch (angoloRotazione) {
			case -90:
				w0[0] = minx - 0.02 * (maxx - minx);
				w0[1] = maxy + 0.02 * (maxy - miny);
				w1[0] = w0[0];
				w1[1] = miny - 0.02 * (maxy - miny);
				w2[0] = maxx + 0.02 * (maxx - minx);
				w2[1] = maxy + 0.02 * (maxy - miny);
				scene.setWorldExtent(w0, w1, w2);
				break;
			case 90:
				w0[0] = maxx + 0.02 * (maxx - minx);
				w0[1] = miny - 0.02 * (maxy - miny);
				w1[0] = w0[0];
				w1[1] = w0[1] + 1.04 * (maxy - miny);
				w2[0] = minx - 0.02 * (maxx - minx);
				w2[1] = miny - 0.02 * (maxy - miny);
				scene.setWorldExtent(w0, w1, w2);
				break;
			case 180:
				w0[0] = maxx + 0.02 * (maxx - minx);
				w0[1] = maxy + 0.02 * (maxy - miny);
				w1[0] = minx - 0.02 * (maxx - minx);
				w1[1] = maxy + 0.02 * (maxy - miny);
				w2[0] = maxx + 0.02 * (maxx - minx);
				w2[1] = miny - 0.02 * (maxy - miny);
				scene.setWorldExtent(w0, w1, w2);
				break;
			default:
				scene.setWorldExtent(minx - 0.02 * (maxx - minx), miny - 0.02
						* (maxy - miny), 1.04 * (maxx - minx), 1.04
						* (maxy - miny));
				break;

			}
		}
	}

	/**
	 * Turns a longitude into world x by multiplying by the cosine of a whole-step latitude, with
	 * 600000 units per step and the factor converting units to radians. The shared
	 * latitudineAttuale changes only when the new step is more than 2 away: after y = 27000000
	 * sets step 45, a point in step 46 still uses 45.
	 */
	public static double convertiX(double x, double y) {
		double conversioneGradiRad = 2.908882086657216e-08;
		int latiIntera = (int) (y / 6.0E5);
		if (Math.abs(latiIntera - latitudineAttuale) > 2) {
			latitudineAttuale = latiIntera;
		}
		return x * Math.cos(latitudineAttuale * 600000 * conversioneGradiRad);
	}

	/**
	 * Inverse of convertiX: divides by the same cosine and updates latitudineAttuale by the same
	 * rule, so it undoes convertiX only while both see the same latitude step.
	 */
	public static double GeometricaToLatitudine(double x, double y) {
		double conversioneGradiRad = 2.908882086657216e-08;
		int latiIntera = (int) (y / 6.0E5);
		if (Math.abs(latiIntera - latitudineAttuale) > 2) {
			latitudineAttuale = latiIntera;
		}
		return x / Math.cos(latitudineAttuale * 600000 * conversioneGradiRad);
	}

	/**
	 * Plain Euclidean distance in whatever units both points share.
	 */
	public static double distanza(double x1, double y1, double x2, double y2) {
		return Math.sqrt(((x1 - x2) * (x1 - x2)) + (((y1 - y2) * (y1 - y2))));
	}

	/**
	 * Converts coordinate differences to radians and multiplies by the Earth radius in metres,
	 * returning whole metres; both axes must already share one scale, as world coordinates do
	 * after convertiX.
	 */
	public static long distanzaGeografica(double x1, double y1, double x2,
			double y2) {
		double raggioTerra = 6371010.0;
		double conversioneGradiRad = 2.908882086657216e-08;
		double y = (y2 - y1) * raggioTerra * conversioneGradiRad;
		double x = (x2 - x1) * conversioneGradiRad * raggioTerra;
		double d = Math.sqrt(x * x + y * y);
		return Math.round(d);
	}

	/**
	 * Same computation as distanzaGeografica without rounding.
	 */
	public static double distanzaGeograficaDouble(double x1, double y1,
			double x2, double y2) {
		double raggioTerra = 6371010.0;
		double conversioneGradiRad = 2.908882086657216e-08;
		double y = (y2 - y1) * raggioTerra * conversioneGradiRad;
		double x = (x2 - x1) * raggioTerra * conversioneGradiRad;
		double d = Math.sqrt(x * x + y * y);
		return d;
	}

	public void setCanale(int can) {
		canale = can;
	}

	public int getCanale() {
		return canale;
	}

	/**
	 * Equal values return early; otherwise legend and tracks get the new minimum before the field
	 * changes, because aggiornaGradazioneColore compares with the old field.
	 */
	public void setMinimoLegenda(float min) {
		if (min == minimoLegenda)
			return;
		legendaColore.setValoreMinimo(min);
		aggiornaGradazioneColore(min, massimoLegenda);
		minimoLegenda = min;
        if (modoColore == MODO_COLORE_DATI && mostraLegenda)
			legendaColore.draw();
	}

	public void setMassimoLegenda(float max) {
		if (max == massimoLegenda)
			return;
		legendaColore.setValoreMassimo(max);
		aggiornaGradazioneColore(minimoLegenda, max);
		massimoLegenda = max;
        if (modoColore == MODO_COLORE_DATI && mostraLegenda)
			legendaColore.draw();
	}

	public void importaTraguardi(Circuit circuito) {
		traguardi.importaCircuito(scene, circuito);
	}

	public Circuit esportaTraguardi() {
		return traguardi.esportaTraguardi("circuito");
	}

	/**
	 * Redraw then repaint; both steps are skipped while the owner frame reports an open menu.
	 */
	public void refresh() {
		if (!padre.isMenuSelected()){
			scene.redraw();
			scene.refresh();
		}
	}

	/**
	 * Repaint only, for interactive changes whose geometry is already set; also skipped while a
	 * menu is open.
	 */
	private void refreshScene() {
		if (!padre.isMenuSelected()) scene.refresh();
	}

	public Component getMappa() {
		return window.getCanvas();
	}

	/**
	 * Only the mode and the legend's presence change here; tracks keep their colouring until
	 * aggiornaTracciati or the lap code applies it again.
	 */
	public void setModoColore(int modocolore) {
		modoColore = modocolore;
		if (modoColore == MODO_COLORE_DATI) {
			if (mostraLegenda)
				scene.add(legendaColore);
		} else
			scene.remove(legendaColore);
	}

	public int getModoColore() {
		return modoColore;
	}

	/**
	 * Adds or removes mode-specific overlays; entering CURSORE resets the cursor time and reads
	 * the synchroniser, so aggiungiSincronizzazione must come first.
	 */
	public void setMode(int modo) {
		mode = modo;

		if (mode == CURSORE) {
			scene.add(cursor);
			tempoAttualeCursore = 0;
			setPosizioneCursore(multiSincro.getPosizioneCursore() / 100.0);
		} else
			scene.remove(cursor);

		if (mode != POSIZIONA_SPLIT && mode != RIMUOVI_SPLIT
				&& mode != POSIZIONA_TRAGUARDO) {
			scene.remove(cerchioPuntamento);
		}

		if (mode != RIGHELLO)
			scene.remove(metro);

		if (mode != VERSO) {
			scene.remove(freccia);
			scene.remove(aiutoVerso);
		} else
			scene.add(aiutoVerso);
	}

	public int getMode() {
		return mode;
	}

	public int getModoVisualizzazioni() {
		return visualizza;
	}

	public void setAutoscaling(boolean auto) {
		autoscaling = auto;
	}

	public void setLegendaVisibile(boolean visibile) {
		mostraLegenda = visibile;
		if (modoColore != MODO_COLORE_DATI)
		    return;
		if (visibile)
			scene.add(legendaColore);
		else
			scene.remove(legendaColore);
		refreshScene();
	}

	/**
	 * Called from the ZoomTimer thread through ZoomBuffer.zoom, as well as directly.
	 */
	public void zoomPoint(int x, int y, double zoom) {
		scene.zoom(x, y, zoom);
		refreshScene();
	}

	/**
	 * Only panning and cursor modes use the wheel; the first event starts the timer, later events
	 * add to the pending count, and each event overwrites the anchor point and direction with its
	 * own.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		int notches =  event.getWheelRotation();
		int X = event.getX();
		int Y = event.getY();
		if(getMode()==Mappa2D.MUOVI || getMode()==Mappa2D.CURSORE) {
			zb.init(X, Y, notches);
			if(timer.getState()== Thread.State.NEW) {
				timer.start();
			} else {
				zb.incrementa();
			}
		}
	}

	/**
	 * Holds wheel notches between timer ticks: zoomCount is the pending count, X, Y and notches
	 * the latest anchor and direction, and oldCount the count taken by the tick in progress.
	 */
	private class ZoomBuffer {
		private int zoomCount;
		private int notches;
		private int X;
		private int Y;
		private int oldCount;
		public ZoomBuffer() {
			zoomCount = 0;
			oldCount = 0;
		}
		public void incrementa() {
			zoomCount++;
		}
		public void init(int X, int Y, int notches) {
			this.X = X;
			this.Y = Y;
			this.notches = notches;
		}
		/**
		 * If no notch arrived during the tick the buffer is cleared; otherwise only the applied
		 * part is removed, so oldCount 3 with zoomCount now 5 leaves 2 for the next tick.
		 */
		public void reset() {
			if(oldCount == zoomCount) {
				zoomCount = 0;
				X = 0;
				Y = 0;
			} else {
				zoomCount -= oldCount;
			}
		}
		/**
		 * Negative rotation zooms by 0.8 per notch and positive by 1.2, so 3 pending notches give
		 * 0.512 or 1.728.
		 */
		public void zoom() {
			if (notches < 0) {
				zoomPoint(X, Y, Math.pow(0.8, zoomCount));
			}
			else {
				zoomPoint(X, Y, Math.pow(1.2, zoomCount));
			}
			reset();
		}
		public void avanzaCursore() {
			// Wheel rotation below zero moves the cursor forward in time by zoomCount seconds, and
			// positive rotation moves it back. controllaTempo clamps the result, in hundredths, to
			// the lap or session length.
			if (notches < 0) {
				if (multiSincro.getAggionrnaMappaGrafico()){
					multiSincro.setPosizioneCursore(controllaTempo((tempoAttualeCursore + zoomCount) * 100));
					multiSincro.setAggiornaPosizioneCursore(true);
				}
            }
			else {
                if (multiSincro.getAggionrnaMappaGrafico()){
					multiSincro.setPosizioneCursore(controllaTempo((tempoAttualeCursore - zoomCount) * 100));
					multiSincro.setAggiornaPosizioneCursore(true);
				}
            }
			reset();
		}
	}

	/**
	 * Only the field changes and, in cursor mode, the cursor moves; tracks are not rebuilt here.
	 */
	public void setModoVisualizzazione(int modoVisualizzazione) {
		visualizza = modoVisualizzazione;

		if (getMode() == CURSORE) {
			setPosizioneCursore(multiSincro.getPosizioneCursore() / 100.0);
			refresh();
		}
	}

	/**
	 * Stores 2.7 times the given size and the getter divides it back, so setting 100 makes markers
	 * use 270 world units while the getter returns 100.
	 */
	public void setDimensioneTraguardo(Double dim) {
		dimensioneTraguardo = 2.7 * dim;
	}

	public double getDimensioneTraguardo() {
		return dimensioneTraguardo / 2.7;
	}

	/**
	 * The shared text style takes the new font at once; a ruler already built keeps the font
	 * object it was given.
	 */
	public void setDimensioneCarattere(int dim) {
		fontCarattere = new Font("Dialog", Font.BOLD, dim);
		textStyle.setFont(fontCarattere);
	}

	public int getDimensioneCarattere() {
		return fontCarattere.getSize();
	}

	public void rimuoviTuttiTraguardi() {
		traguardi.rimuoviTutti(scene);
	}

	public void rimuoviTuttiSplit() {
		traguardi.rimuoviSplit();
	}

	/**
	 * A GWindow takes its colour at construction, so a change builds a new window and scene, moves
	 * every child and the world extent across, and restarts interaction; the canvas is new too, so
	 * callers must fetch getMappa() again. The comparison is by reference.
	 */
	public void setBackgroundColor(Color backColor) {
		if (backColor != coloreBackground) {

			double[] w0, w1, w2;

			// Children are copied out first because removeAll empties the old scene.
			DefaultListModel elencoOggettiLM = new DefaultListModel();

			elencoOggettiLM.clear();

			if (scene.getNChildren() != 0) {
				for (int i = 0; i < scene.getNChildren(); i++)
					elencoOggettiLM.addElement(scene.getChild(i));
			}

			w0 = scene.getWorldExtent().get(0);
			w1 = scene.getWorldExtent().get(1);
			w2 = scene.getWorldExtent().get(2);

			scene.removeAll();
			coloreBackground = backColor;
			window = new GWindow(coloreBackground);
			canvas = window.getCanvas();
			canvas.addMouseWheelListener(this);
			scene = new GScene(window);
			scene.shouldWorldExtentFitViewport(false);
			scene.shouldZoomOnResize(false);

			if (elencoOggettiLM.size() != 0) {
				for (int i = 0; i < elencoOggettiLM.size(); i++)
					scene.add((GObject) elencoOggettiLM.elementAt(i));
			}

			scene.setWorldExtent(w0, w1, w2);

			// traguardi holds its own scene reference and must be pointed at the new one.
			traguardi.setScene(scene);
			scene.redraw();
			window.startInteraction(this);
		}
	}

	/**
	 * Any value other than -90, 90 or 180 resets the rotation to 0; the view is refitted at once.
	 */
	public void ruotaMappa(int gradi) {
		switch (gradi) {
		case (-90):
			angoloRotazione = -90;
			break;
		case (90):
			angoloRotazione = 90;
			break;
		case (180):
			angoloRotazione = 180;
			break;
		default:
			angoloRotazione = 0;
		}
		centraMappa();
	}

	public Color getBackgroundColor() {
		return coloreBackground;
	}

	public void setLineWidth(int spessore) {
		spessoreLinea = spessore;
	}

	public int getLineWidth() {
		return spessoreLinea;
	}

	/**
	 * Reference comparison; updates the shared style and redraws, while arrows built earlier keep
	 * the colour given in their constructor.
	 */
	public void setColoreTesto(Color textColor) {
		if (textColor != coloreTesto) {
			coloreTesto = textColor;
			textStyle.setForegroundColor(coloreTesto);
			scene.redraw();
		}
	}

	public Color getColoreTesto() {
		return coloreTesto;
	}

	/**
	 * Direction arrow for a marker: a line three marker sizes long centred on the marker and
	 * running along the angle in degrees; an angle of -1 leaves it undrawn.
	 */
	public class FrecciaVerso extends GObject {

		double x;

		double y;

		double inizioX;

		double inizioY;

		double fineX;

		double fineY;

		long angolo;

		int[] i;

		int[] f;

		GSegment segmento;

		GSegment punta;

		public FrecciaVerso(double x0, double y0, long angolo0) {

			x = x0;
			y = y0;
			angolo = angolo0;

			GStyle stile = new GStyle();
			stile.setBackgroundColor(null);
			stile.setForegroundColor(coloreTesto);
			stile.setLineWidth(4);

			GStyle stile2 = new GStyle();
			stile2.setBackgroundColor(coloreTesto);
			stile2.setForegroundColor(coloreTesto);
			stile2.setLineWidth(4);

			segmento = new GSegment();
			segmento.setStyle(stile);

			punta = new GSegment();
			punta.setStyle(stile2);

			double angoloRad = angolo;
			angoloRad = angoloRad * Math.PI / (180.0);
			// End points in world units; angle 90 with marker size 200 gives a vertical line from
			// y-300 to y+300.
			inizioX = x - 1.5 * dimensioneTraguardo * Math.cos(angoloRad);
			inizioY = y - 1.5 * dimensioneTraguardo * Math.sin(angoloRad);
			fineX = x + 1.5 * dimensioneTraguardo * Math.cos(angoloRad);
			fineY = y + 1.5 * dimensioneTraguardo * Math.sin(angoloRad);

			addSegment(segmento);
			addSegment(punta);
		}

		@Override
		public void draw() {
			i = scene.getTransformer().worldToDevice(inizioX, inizioY);
			f = scene.getTransformer().worldToDevice(fineX, fineY);

			// Arrowhead width is one marker size in pixels, with the same x-then-y fallback as the
			// pointer outline.
			int[] d = scene.getTransformer().worldToDevice(
					fineX + dimensioneTraguardo, fineY + dimensioneTraguardo);
			int larghezza = 1;
			if (d[0] - f[0] != 0)
				larghezza = d[0] - f[0];
			else
				larghezza = d[1] - f[1];
			if (larghezza < 0)
				larghezza = -larghezza;
			if (angolo != -1) {
				segmento.setGeometry(i[0], i[1], f[0], f[1]);
				punta.setGeometry(Geometry.createArrow(i[0], i[1], f[0], f[1],
						larghezza, 0.4, 1));
			}

		}

	}

	/**
	 * Help text for VERSO mode, placed on each draw at the middle of the edge that starts at the
	 * first world-extent corner, 10 px off in device terms.
	 */
	public class TestoAiuto extends GObject {

		GSegment segmento;

		GText testo;

		GStyle stile;

		public TestoAiuto(String text) {

			segmento = new GSegment();
			testo = new GText(text, 256);
			segmento.setText(testo);
			addSegment(segmento);
			toFront();
		}

		@Override
		public void draw() {
			// The style is set on every draw so it follows later changes to the shared textStyle.
			testo.setStyle(textStyle);
			double altezza = scene.getWorldExtent().getHeight();
			double larghezza = scene.getWorldExtent().getWidth();

			double w0[] = scene.getWorldExtent().get(0);

			int d[] = scene.getTransformer().worldToDevice(
					w0[0] + (larghezza / 2), w0[1]);

			segmento.setGeometry(d[0], d[1] - 10);
		}

	}

	/**
	 * Measuring line between two world points, labelled with their distance in whole metres from
	 * distanzaGeografica, with arrowheads at both ends.
	 */
	public class Righello extends GObject {

		double x1, x2;
		double y1, y2;
		GSegment segmento;
		GSegment start;
		GSegment end;

		public Righello(double xi, double yi, double xf, double yf) {

			x1 = xi;
			y1 = yi;
			x2 = xf;
			y2 = yf;

			segmento = new GSegment();
			start = new GSegment();
			end = new GSegment();

			addSegment(start);
			addSegment(end);

			GStyle stile = new GStyle();
			stile.setLineWidth(2);
			stile.setForegroundColor(Color.RED);
			segmento.setStyle(stile);
			end.setStyle(stile);
			start.setStyle(stile);
			addSegment(segmento);

			GStyle stileTesto = new GStyle();
			stileTesto.setBackgroundColor(Color.WHITE);
			stileTesto.setForegroundColor(Color.BLACK);
			stileTesto.setFont(fontCarattere);
			GText text = new GText(String.valueOf(distanzaGeografica(x1, y1, x2,
					y2))
					+ "m", 1152);
			text.setStyle(stileTesto);
			segmento.setText(text);

		}

		@Override
		public void draw() {
			int[] d1 = scene.getTransformer().worldToDevice(x1, y1);
			int[] d2 = scene.getTransformer().worldToDevice(x2, y2);
			// Arrowheads are set in device pixels on each draw so they keep a 10 px size at any
			// zoom, while the line itself stays in world coordinates.
			end.setGeometry(Geometry.createArrow(d1[0], d1[1], d2[0], d2[1], 10,
					0.3, 0));
			start.setGeometry(Geometry.createArrow(d2[0], d2[1], d1[0], d1[1],
					10, 0.3, 0));
			segmento.setGeometry(x1, y1, x2, y2);
		}

	}

	/**
	 * Time cursor: a 15 px circle at the current GPS point with an arrow along the heading;
	 * longitude is projected with convertiX when set, so x is in map coordinates.
	 */
	public class Cursore extends GObject {

		double x;

		double y;

		GSegment segmento;

		GSegment segmento2;

		double angolo = Math.PI / 2;

		int inizioX;

		int inizioY;

		int fineX;

		int fineY;

		int raggio = 15;

		public Cursore(double x0, double y0, double teta) {

			x = convertiX(x0, y0);
			y = y0;
			angolo = teta;

			GStyle stile = new GStyle();
			stile.setBackgroundColor(new Color(1.0F, 1.0F, 1.0F, 1.0F));
			stile.setForegroundColor(Color.BLACK);
			GStyle stile2 = new GStyle();
			stile2.setBackgroundColor(Color.BLACK);
			stile2.setForegroundColor(Color.BLACK);
			segmento = new GSegment();
			segmento.setStyle(stile);
			segmento2 = new GSegment();
			segmento2.setStyle(stile2);
			addSegment(segmento);
			addSegment(segmento2);
		}

		public void setCursore(double x0, double y0, double teta) {
			x = convertiX(x0, y0);
			y = y0;
			angolo = teta;
			this.draw();

		}

		@Override
		public void draw() {
			// The 15 px radius is turned into a world length to size the arrow, using the x offset
			// or, when that is 0, the y offset.
			int[] w = scene.getTransformer().worldToDevice(x, y);
			double dimensioneDoubleRaggio;
			double[] d = scene.getTransformer().deviceToWorld(w[0] + raggio,
					w[1] + raggio);
			if (d[0] - x != 0)
				dimensioneDoubleRaggio = d[0] - x;
			else
				dimensioneDoubleRaggio = d[1] - y;
			if (dimensioneDoubleRaggio < 0)
				dimensioneDoubleRaggio = -dimensioneDoubleRaggio;

			// The arrow runs from 7 radii behind the point (10 × 0.7) to 0.7 radius ahead, so its
			// tip lies inside the circle along the heading.
			int[] fine = scene.getTransformer().worldToDevice(
					x + dimensioneDoubleRaggio * (Math.cos(angolo) * 0.7),
					y + dimensioneDoubleRaggio * (Math.sin(angolo) * 0.7));

			int[] inizio = scene.getTransformer().worldToDevice(
					x - 10 * dimensioneDoubleRaggio * (Math.cos(angolo) * 0.7),
					y - 10 * dimensioneDoubleRaggio * (Math.sin(angolo) * 0.7));
			segmento.setGeometry(Geometry.createCircle(w[0], w[1], raggio));
			this.segmento2.setGeometry(Geometry.createArrow(inizio[0], inizio[1], fine[0], fine[1], 15, 60, 1));

		}
	}

	/**
	 * Handles two sources: synchroniser changes move the cursor in cursor mode, and data structure
	 * changes update the tracks.
	 */
	@Override
	public void stateChanged(ChangeEvent arg0) {

		if (arg0.getSource().equals(multiSincro) && getMode()==CURSORE) {
			// Skips the update when the synchroniser already holds the map's own time.
			if(tempoAttualeCursore * 100 == multiSincro.getPosizioneCursore()) return;
			setPosizioneCursore(multiSincro.getPosizioneCursore() / 100.0);
			refresh();
			return;
		}

		// Adding and removing single sessions or laps is done incrementally. The listed changes
		// are ignored, and any other change rebuilds all tracks for the current view. A hidden
		// map has no synchroniser and ignores a reference change.
		if (arg0.getSource().equals(DanasDataStructure.getInstance())) {

			// Reference changes are handled first because both also appear in the ignore lists
			// below; with a synchroniser they reposition the cursor and rebuild.
			if ((dati.getChange() == ChangeType.SET_REF_SESSION
					|| dati.getChange() == ChangeType.SET_REF_LAP) && multiSincro != null) {
				setPosizioneCursore(multiSincro.getPosizioneCursore() / 100.0);
				aggiornaTracciati();
				refresh();
				return;
			}

			if (visualizza == VISUALIZZA_SESSIONI) {
				if (dati.getChange() == ChangeType.SEL_SESSION)
					aggiungiTracciatoSessione(dati.getChangeParameter());
				else if (dati.getChange() == ChangeType.DESEL_SESSION)
					rimuoviTracciato(dati.getChangeParameter());
				else if (
				dati.getChange() == ChangeType.SEL_LAP
						|| dati.getChange() == ChangeType.DESEL_LAP

						|| dati.getChange() == ChangeType.SEL_ALL_LAP
						|| dati.getChange() == ChangeType.DESEL_ALL_LAP
						|| dati.getChange() == ChangeType.ADD_SPLIT
						|| dati.getChange() == ChangeType.REMOVE_SPLIT
						|| dati.getChange() == ChangeType.NOTES
						|| dati.getChange() == ChangeType.SET_REF_SESSION
						|| dati.getChange() == ChangeType.SET_REF_LAP
						|| dati.getChange() == ChangeType.SET_GOAL
						|| dati.getChange() == ChangeType.LAP_COLOR) {
				} else {
					aggiornaTracciati();
				}

			} else {
				// In lap view single-lap selection is incremental, the session-level changes
				// listed are ignored, and any other change rebuilds.
				if (dati.getChange() == ChangeType.SEL_LAP)
					aggiungiTracciatoGiri(dati.getChangeParameter());
				else if (dati.getChange() == ChangeType.DESEL_LAP)
					rimuoviTracciato(dati.getChangeParameter());
				else if (
				dati.getChange() == ChangeType.SEL_SESSION
						|| dati.getChange() == ChangeType.SEL_ALL_SESSION
						|| dati.getChange() == ChangeType.NOTES
						|| dati.getChange() == ChangeType.SET_REF_SESSION
						|| dati.getChange() == ChangeType.SET_REF_LAP
						|| dati.getChange() == ChangeType.SESSION_COLOR) {
				} else {
					aggiornaTracciati();
					System.out.println("Aggiorno tracciati mappa dopo");
				}

			}
		}

	}
}
