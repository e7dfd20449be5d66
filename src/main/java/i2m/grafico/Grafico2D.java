/*
 * Draws a multi-channel 2D chart on one GWindow. It uses a background scene for the plot fill,
 * NUM_CURVE (39) channel scenes holding Curva objects, and sceneTop for the frame, grid, stacked Y
 * axes, cursors, LineaIntertempo lines and MarkerMassimoMinimo markers. The channel scenes share
 * the X range, so zoom, pan and synchronizer updates go to sceneTop and to every visible channel
 * scene, and getAsseX reads the range back from sceneTop. The Insets bordo is shared by reference
 * with the overlay objects, and its left margin grows by larghezzaAsse for each displayed axis.
 * GWindow events and wheel moves are handled according to the current mode; range and cursor
 * changes go out through a SincronizzatoreGrafico, and its change events are applied back here.
 */
package i2m.grafico;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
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
 * Registered as its own GWindow interaction (event), as the canvas wheel listener
 * (mouseWheelMoved) and as a change listener of the synchronizer (stateChanged). Wheel zoom steps
 * run on a separate thread started by mouseWheelMoved, so some methods are synchronized.
 */
public class Grafico2D implements GInteraction, MouseWheelListener, ChangeListener {

	/**
	 * Target width in pixels of one X grid division; getNumeroDivisioniX divides the inner plot
	 * width by it, so 940 px gives 9 divisions.
	 */
	public final static int larghezzaGrigliaX = 100;

	/**
	 * Target height in pixels of one Y division; an inner height of 367 px gives 4 divisions.
	 */
	public final static int larghezzaGrigliaY = 75;

	/**
	 * Horizontal pixel step between stacked Y axes: secondary axis j is drawn j times this from
	 * the left edge, and mostraAsse sets the left margin to this times the number of displayed
	 * axes.
	 */
	public final static int larghezzaAsse = 55;

	/**
	 * Values for mode, chosen with setMode and handled in event; MUOVI, CURSORE and CURSORE_2 also
	 * allow wheel zoom.
	 */
	public final static int ZOOM_WINDOW = 2;

	public final static int ZOOM_IN = 3;

	public final static int ZOOM_OUT = 4;

	public final static int MUOVI = 5;

	public final static int CURSORE = 7;

	public final static int TRASLA = 8;

	public final static int CURSORE_2 = 9;

	/**
	 * Values for tipoAsse: ASSE_TEMPO formats X labels as h:mm:ss.cc, and ASSE_SPAZIO prints the
	 * plain number (see stampaSpazioTempo).
	 */
	public final static int ASSE_TEMPO = 0;

	public final static int ASSE_SPAZIO = 1;

	/**
	 * Indices into elencoScene; SCENE_NULL selects sceneTop in setAsseX and setFuturoAsseX.
	 * getNomeAsse also names indices 20 to 38, up to NUM_CURVE - 1.
	 */
	public final static int SCENE_NULL = -1;

	public final static int SCENE_VELGPS = 0;

	public final static int SCENE_RPM = 1;

	public final static int SCENE_VEL1 = 2;

	public final static int SCENE_VEL2 = 3;

	public final static int SCENE_ANALOG1 = 4;

	public final static int SCENE_ANALOG2 = 5;

	public final static int SCENE_ANALOG3 = 6;

	public final static int SCENE_ANALOG4 = 7;

	public final static int SCENE_ANALOG5 = 8;

	public final static int SCENE_ANALOG6 = 9;

	public final static int SCENE_DVELGPS = 10;

	public final static int SCENE_DRPM = 11;

	public final static int SCENE_DVEL1 = 12;

	public final static int SCENE_DVEL2 = 13;

	public final static int SCENE_DANALOG1 = 14;

	public final static int SCENE_DANALOG2 = 15;

	public final static int SCENE_DANALOG3 = 16;

	public final static int SCENE_DANALOG4 = 17;

	public final static int SCENE_DANALOG5 = 18;

	public final static int SCENE_DANALOG6 = 19;

	/**
	 * Line style codes passed through setStile to every Curva of a scene.
	 */
	public final static int STILE_NORMALE = 1;

	public final static int STILE_PUNTINI = 3;

	public final static int STILE_TRATTEGGIO = 2;

	public final static int STILE_ALTERNATO = 4;

	/**
	 * Current interaction mode; it starts in MUOVI, so dragging pans and the wheel zooms.
	 */
	private int mode = MUOVI;

	private int tipoAsse = ASSE_TEMPO;
	/**
	 * Window background; the plot interior gets its own color from sfondo.
	 */
	private Color coloreSfondo = new Color(0.95F, 0.95F, 0.95F, 1.0F);
	private GWindow window;

	private Component canvas;

	// Scene globali
	private GScene sceneTop;

	/**
	 * Holds only the plot fill (sfondo) and is created before the channel scenes.
	 */
	private GScene sceneBack;

	/**
	 * Plot margins in pixels. The frame, fill, grid and axes keep this same Insets object as
	 * margini, so it must be changed in place, never reassigned, for them to follow.
	 */
	private Insets bordo;

	private Cornice corniceGrafico;

	private SfondoGrafico sfondo;

	private Griglia grid;

	private Assi axes;

	/**
	 * Rectangle shown while dragging in ZOOM_WINDOW mode; it has a segment only between the start
	 * and end events.
	 */
	private GObject selezione;

	/**
	 * When set, zoom and pan keep the current device bounds on that axis, so only the other axis
	 * changes.
	 */
	private boolean bloccaX = false;

	private boolean bloccaY = false;
	/**
	 * When set, mostraAsse and rimuoviAllAssi leave bordo.left alone.
	 */
	private boolean bloccaMargini = false;

	/**
	 * Device position of the last drag step. Pans move by the difference and then store the new
	 * point, so each step is incremental.
	 */
	private int x0, y0;

	/**
	 * World X at the start of a translation; offsets sent to sincro are the current world X minus
	 * this.
	 */
	private double t0 = 0;

	// Tutte le scene (canali)
	private DefaultListModel elencoScene;

	// Indici (in elencoScene) delle scene visibili
	private DefaultListModel elencoSceneVisibili;

	// Assi visualizzati. Ad ogni modifica di elencoSceneVisibili deve cambiare questo
	private DefaultListModel elencoSceneAssi;

	/**
	 * Must be set with aggiungiSincronizzatore before any zoom, pan or cursor event, because those
	 * paths dereference it directly.
	 */
	private SincronizzatoreGrafico sincro;

	/**
	 * Red cursor. It is in sceneTop while mode is CURSORE, and it is also added while dragging in
	 * CURSORE_2.
	 */
	private LineaCursore lineaCursore;

	private LineaCursore2 lineaCursore2;

	/**
	 * True when the X axis is distance instead of time; it picks which stored position the markers
	 * and lines use.
	 */
	private boolean modoSpazio = false;

	/**
	 * Number of channel scenes created in the constructor, indices 0 to 38.
	 */
	private final int NUM_CURVE = 39;

	/**
	 * Cursor clicks update sincro only when this is set and its getAggionrnaMappaGrafico returns
	 * true.
	 */
	private SincronizzatoreMappaGraficoVideo multiSincro = null;

	private Vector<LineaIntertempo> elencoLinee = new Vector<LineaIntertempo>();

	private Vector<MarkerMassimoMinimo> elencoMassimiMinimi = new Vector<MarkerMassimoMinimo>();

	/**
	 * When true, stateChanged ignores X range events of type 0 from sincro.
	 */
	boolean bloccaSincro = false;

	/**
	 * Thread running the current wheel zoom. Wheel events that arrive while it is alive are
	 * buffered instead of starting another thread.
	 */
	Thread zoomThread = null;

	boolean muoviConCursore = false;

	/**
	 * Set by drag events; event code 13 shows the popup only when no drag happened since the last
	 * code 13, and then clears it.
	 */
	boolean traslazioneInCorso = false;

	public int i = 0;

	public int tempo = 0;

	public int lastTime = 0;

	public boolean isRunning = false;

	// valori zoom wheel
	int Xzoom = 0;

	int Yzoom = 0;

	/**
	 * Wheel rotation of the event that started the zoom thread; a negative value zooms in,
	 * anything else zooms out.
	 */
	int notchesZoom = 0;

	/**
	 * Buffer for wheel events that arrive while the zoom thread runs: bufferZoomValue counts them
	 * and bufferZoomNotches sums their rotation. The wheel listener writes these fields; the zoom
	 * thread reads and clears them.
	 */
	boolean zoomBufferPieno = false;

	int bufferZoomValue = 0;

	int bufferZoomNotches = 0;

	/**
	 * Builds the scene stack on one GWindow: sceneBack first, then the NUM_CURVE channel scenes,
	 * then sceneTop. Last, it registers this object for interaction. The grid is not added here;
	 * setScenaVisibile adds it once a scene is visible.
	 */
	public Grafico2D() {
		// Inizializazione liste di rappresentazione scene
		elencoScene = new DefaultListModel();
		elencoScene.clear();
		elencoSceneVisibili = new DefaultListModel();
		elencoSceneVisibili.clear();
		elencoSceneAssi = new DefaultListModel();
		elencoSceneAssi.clear();

		// Creazione nuova Window
		window = new GWindow(coloreSfondo);
		sceneBack = new GScene(window);

		// Creazione scene
		for (int i = 0; i < NUM_CURVE; i++) {
			// Every channel scene starts hidden (0xF0, the value setScenaVisibile and
			// setAllInvisible use for hidden scenes) with a placeholder extent of 0..10.
			GScene scenaLista = new GScene(window);
			scenaLista.setWorldExtent(0, 0, 10, 10);
			scenaLista.setVisibility(0xF0); // 11110000
			elencoScene.addElement(scenaLista);
		}

		sceneTop = new GScene(window);

		canvas = window.getCanvas();

		// Wheel events reach mouseWheelMoved, which starts the zoom thread.
		canvas.addMouseWheelListener(this);

		// -------------------- Ini mainScene ------------------------------
		sceneTop.setWorldExtent(0, 0, 10, 10);
		sceneBack.setWorldExtent(0, 0, 10, 10);
		// Creo i bordi del Grafico
		bordo = new Insets(8, 5, 25, 5); // Top , left, bottom, right

		// Frame, fill, grid and axes all capture bordo in their constructors, so bordo must exist
		// before they are built.
		corniceGrafico = new Cornice();
		corniceGrafico.toFront();

		// Colore dello sfondo interno
		sfondo = new SfondoGrafico();
		grid = new Griglia();
		axes = new Assi();

		// Finestra di zoom selezione
		selezione = new GObject();
		GStyle selezioneStyle = new GStyle();
		float[] stile = { 10, 10 };

		selezioneStyle.setLineStyle(stile);
		selezioneStyle.setForegroundColor(Color.WHITE);
		selezioneStyle.setBackgroundColor(new Color(0.4F, 0.4F, 0.4F, 0.2F));

		selezione.setStyle(selezioneStyle);

		selezione.toFront();
		// ----------------------------------- Stop mainScene ----------------------------------
		// Ini lineaCursore
		lineaCursore = new LineaCursore(0);
		// Both cursors start at world X 0; their position is set later through setPosizione.
		lineaCursore2 = new LineaCursore2(0);

		sceneBack.add(sfondo);

		sceneTop.add(corniceGrafico);
		sceneTop.add(axes);

		sceneTop.add(selezione);
		// Brings sceneTop in front so the frame, axes and cursors are drawn over the curves.
		sceneTop.toFront();

		// ---------------------------------------
		window.startInteraction(this);

	}

	// ##################################
	public void setMargini(int top, int bottom, int left, int right) {
		// Writes into the shared bordo, so every overlay picks up the new margins on its next
		// draw; nothing is redrawn here. The parameter order is top, bottom, left, right, which is
		// not the Insets constructor order.
		bordo.left = left;
		bordo.right = right;
		bordo.top = top;
		bordo.bottom = bottom;

	}

	// ##################################
	public void setMargineLeft(int left) {
		// mostraAsse and rimuoviAllAssi overwrite this value again unless bloccaMargini is set.
		bordo.left = left;
	}

	// ##################################
	public void setBloccaMargini(boolean blocca) {
		bloccaMargini = blocca;
	}

	// ##################################
	public boolean getBloccaMargini() {
		return bloccaMargini;
	}

	// ##################################
	public void setSincronizzatoreMappaGraficoVideo(SincronizzatoreMappaGraficoVideo sincro) {
		multiSincro = sincro;
	}

	// ##################################
	public Component getGrafico() {
		return window.getCanvas();
	}

	// ##################################
	public void setModoSpazio(boolean spazio) {
		// Does nothing when the mode is unchanged. Otherwise every child of every channel scene is
		// cast to Curva and switched, so channel scenes must hold only Curva objects; the label
		// format follows and the window is redrawn.
		if (spazio == modoSpazio)
			return;
		modoSpazio = spazio;
		// propaga la modalita' a tutte le curve di tutte le scene
		for (int i = 0; i < NUM_CURVE; i++) {
			GScene s = getScene(i);
			int numeroCurve = s.getNChildren();
			for (int j = 0; j < numeroCurve; j++) {
				((Curva) s.getChild(j)).setModoSpazio(modoSpazio, true);
			}
		}
		if (modoSpazio)
			tipoAsse = ASSE_SPAZIO;
		else
			tipoAsse = ASSE_TEMPO;
		refresh();

	}

	/**
	 * Vertical cursor line in sceneTop at a world X. draw keeps it inside the plot area by pinning
	 * it to the left or right margin when the position is off screen.
	 */
	public class LineaCursore extends GObject {

		GSegment segmento;

		GStyle lineaPosizioneStyle;

		double posizioneDouble;

		public LineaCursore(double posizione) {

			GStyle lineaPosizioneStyle = new GStyle();
			lineaPosizioneStyle.setForegroundColor(Color.RED);
			lineaPosizioneStyle.setBackgroundColor(null);

			lineaPosizioneStyle.setLineWidth(3);
			segmento = new GSegment();
			segmento.setStyle(lineaPosizioneStyle);
			this.addSegment(segmento);
		}

		/**
		 * Stores the position, rebuilds the segment and refreshes sceneTop; an exception from the
		 * refresh is printed and swallowed, so the caller continues.
		 */
		public synchronized void setPosizione(double posizione) {

			posizioneDouble = posizione;
			draw();
			try {
				sceneTop.refresh();
			} catch (Exception e) {
				System.out.println("Errore scene Top refresh in grafico 2D");
				e.printStackTrace();
			}
		}

		@Override
		public void draw() {
			// le coordinate device sono in pixel
			int[] x = sceneTop.getTransformer().worldToDevice(posizioneDouble, 0);
			// Viewport Y2 is used as the bottom edge, Y0 as the top and X1 as the right edge; the
			// line runs from the bottom margin to the top margin.
			int base = sceneTop.getViewport().getY2();
			int altezza = sceneTop.getViewport().getY0();
			int larghezza = sceneTop.getViewport().getX1();

			// Example with width 1000 and side margins 55 and 5: x = 500 draws at 500, x = 30 is
			// pinned to 55 and x = 1200 to 995.
			if (x[0] > bordo.left && x[0] < larghezza - bordo.right) {
				segmento.setGeometry(x[0], base - bordo.bottom, x[0], altezza + bordo.top);
			} else if (x[0] <= bordo.left) {
				segmento.setGeometry(bordo.left, base - bordo.bottom, bordo.left, altezza
						+ bordo.top);
			} else {
				segmento.setGeometry(larghezza - bordo.right, base - bordo.bottom, larghezza
						- bordo.right, altezza + bordo.top);
			}
		}
	}

	/**
	 * Green counterpart of LineaCursore for the second cursor, moved by type 5 events in
	 * stateChanged; its setPosizione does not catch refresh exceptions.
	 */
	public class LineaCursore2 extends GObject {

		GSegment segmento;

		GStyle lineaPosizioneStyle;

		double posizioneDouble;

		public LineaCursore2(double posizione) {

			GStyle lineaPosizioneStyle = new GStyle();
			lineaPosizioneStyle.setForegroundColor(Color.GREEN);
			lineaPosizioneStyle.setBackgroundColor(null);

			lineaPosizioneStyle.setLineWidth(3);
			segmento = new GSegment();
			segmento.setStyle(lineaPosizioneStyle);
			this.addSegment(segmento);
		}

		public synchronized void setPosizione(double posizione) {

			posizioneDouble = posizione;
			draw();
			sceneTop.refresh();
		}

		@Override
		public void draw() {
			// le coordinate device sono in pixel
			int[] x = sceneTop.getTransformer().worldToDevice(posizioneDouble, 0);
			int base = sceneTop.getViewport().getY2();
			int altezza = sceneTop.getViewport().getY0();
			int larghezza = sceneTop.getViewport().getX1();

			if (x[0] > bordo.left && x[0] < larghezza - bordo.right) {
				segmento.setGeometry(x[0], base - bordo.bottom, x[0], altezza + bordo.top);
			} else if (x[0] <= bordo.left) {
				segmento.setGeometry(bordo.left, base - bordo.bottom, bordo.left, altezza
						+ bordo.top);
			} else {
				segmento.setGeometry(larghezza - bordo.right, base - bordo.bottom, larghezza
						- bordo.right, altezza + bordo.top);
			}
		}
	}

	/**
	 * Lines are kept in elencoLinee as well as sceneTop so they can be found by ID and removed
	 * later. Several lines may share an ID, and nothing is redrawn here.
	 */
	public void aggiungiLineaIntertempo(double spazio, double tempo, String scritta, String ID,
			Color colore) {
		LineaIntertempo linea = new LineaIntertempo(spazio, tempo, scritta, ID, colore);
		elencoLinee.add(linea);
		sceneTop.add(linea);
	}

	/**
	 * Removes every line with the given ID. i is stepped back after each removal because the
	 * Vector shifts the next element into index i.
	 */
	public void rimuoviLineaIntertempo(String ID) {
		if (elencoLinee.size() == 0)
			return;
		for (int i = 0; i < elencoLinee.size(); i++) {
			if (elencoLinee.get(i).getId().equals(ID)) {
				sceneTop.remove(elencoLinee.get(i));
				elencoLinee.removeElement(elencoLinee.get(i));
				i--;
			}
		}
	}

	public void rimuoviAllLineeIntertempo() {
		if (elencoLinee.size() == 0)
			return;
		// The update step i--, i++ leaves i at 0, so each pass removes the current head until the
		// Vector is empty.
		for (int i = 0; i < elencoLinee.size(); i--, i++) {
			sceneTop.remove(elencoLinee.get(i));
			elencoLinee.removeElement(elencoLinee.get(i));
		}
	}

	/**
	 * Thin labelled vertical line that stores both a distance and a time position, so it follows
	 * setModoSpazio. Unlike the cursors, it is hidden rather than pinned when it falls outside the
	 * plot area.
	 */
	public class LineaIntertempo extends GObject {

		GSegment segmento;

		GStyle lineaPosizioneStyle;

		double posizioneSpazio;

		double posizioneTempo;

		GStyle textStyle;

		GText text;

		String Id;

		public LineaIntertempo(double spazio, double tempo, String scritta, String ID, Color colore) {

			GStyle lineaPosizioneStyle = new GStyle();
			lineaPosizioneStyle.setForegroundColor(colore);
			lineaPosizioneStyle.setBackgroundColor(null);

			lineaPosizioneStyle.setLineWidth(1);
			segmento = new GSegment();
			segmento.setStyle(lineaPosizioneStyle);
			this.addSegment(segmento);
			posizioneSpazio = spazio;
			posizioneTempo = tempo;
			textStyle = new GStyle();
			textStyle.setForegroundColor(colore);
			textStyle.setBackgroundColor(null);
			textStyle.setFont(new Font("Dialog", Font.PLAIN, 11));
			text = new GText(scritta, 16392);
			text.setStyle(textStyle);
			segmento.setText(text);
			Id = ID;
		}

		public String getId() {
			return Id;
		}

		@Override
		public void draw() {
			// le coordinate device sono in pixel
			int[] x;
			// Picks the stored coordinate that matches the current axis type.
			if (modoSpazio)
				x = sceneTop.getTransformer().worldToDevice(posizioneSpazio, 0);
			else
				x = sceneTop.getTransformer().worldToDevice(posizioneTempo, 0);
			int base = sceneTop.getViewport().getY2();
			int altezza = sceneTop.getViewport().getY0();
			int larghezza = sceneTop.getViewport().getX1();

			if (modoSpazio) {
				// The segment is added back on each draw because an earlier draw may have removed
				// it; removing it is how a line outside the plot area disappears.
				this.addSegment(segmento);
				if (x[0] > bordo.left && x[0] < larghezza - bordo.right) {
					segmento.setGeometry(x[0], base - bordo.bottom, x[0], altezza + bordo.top);
				} else {
					this.removeSegment(segmento);
				}
			} else {
				this.addSegment(segmento);
				if (x[0] > bordo.left && x[0] < larghezza - bordo.right) {
					segmento.setGeometry(x[0], base - bordo.bottom, x[0], altezza + bordo.top);
				} else {
					this.removeSegment(segmento);
				}
			}
		}
	}

	/**
	 * Markers are tracked in elencoMassimiMinimi so rimuoviAllMarkerMaxMin can take them all off
	 * sceneTop. Nothing is redrawn here.
	 */
	public void aggiungiMarkerMaxMin(double y, double spazio, double tempo, String scritta,
			Color colore, boolean mostra) {
		MarkerMassimoMinimo linea = new MarkerMassimoMinimo(y, spazio, tempo, scritta, colore, mostra);
		elencoMassimiMinimi.add(linea);
		sceneTop.add(linea);
	}

	public void rimuoviAllMarkerMaxMin() {
		if (elencoMassimiMinimi.size() == 0)
			return;
		// Same loop as rimuoviAllLineeIntertempo: i stays at 0 and the head is removed until the
		// Vector is empty.
		for (int i = 0; i < elencoMassimiMinimi.size(); i--, i++) {
			sceneTop.remove(elencoMassimiMinimi.get(i));
			elencoMassimiMinimi.removeElement(elencoMassimiMinimi.get(i));
		}
	}

	/**
	 * Filled circle of radius raggio pixels with an optional label. X is the distance or time
	 * position chosen by modoSpazio, and both coordinates go through sceneTop's transformer, so y
	 * is in sceneTop's world units.
	 */
	public class MarkerMassimoMinimo extends GObject {

		GSegment segmento;

		GStyle markerStyle;

		double posizioneSpazio;

		double posizioneTempo;

		double posizioneY;

		GStyle textStyle;

		GText text;

		String Id;

		int raggio = 10;

		public MarkerMassimoMinimo(double y, double spazio, double tempo, String scritta, Color colore,
				boolean mostraScritta) {

			GStyle markerStyle = new GStyle();
			markerStyle.setForegroundColor(colore);
			markerStyle.setBackgroundColor(colore);

			markerStyle.setLineWidth(1);
			segmento = new GSegment();
			segmento.setStyle(markerStyle);
			this.addSegment(segmento);
			posizioneSpazio = spazio;
			posizioneTempo = tempo;
			posizioneY = y;
			textStyle = new GStyle();
			textStyle.setForegroundColor(colore);
			textStyle.setBackgroundColor(null);
			textStyle.setFont(new Font("Dialog", Font.PLAIN, 11));
			text = new GText(scritta, 32784);
			text.setStyle(textStyle);
			if (mostraScritta)
				segmento.setText(text);
		}

		@Override
		public void draw() {
			// le coordinate device sono in pixel
			int[] w;
			if (modoSpazio)
				w = sceneTop.getTransformer().worldToDevice(posizioneSpazio, posizioneY);
			else
				w = sceneTop.getTransformer().worldToDevice(posizioneTempo, posizioneY);
			// Rebuilt from the current transform on every draw, so the radius stays 10 px across
			// zooms while the center follows the data.
			segmento.setGeometry(Geometry.createCircle(w[0], w[1], raggio));
		}
	}

	// -----------------------------------------classe sfondo grafico----------------------
	public class SfondoGrafico extends GObject {
		GSegment segmento;
		Insets margini;
		GStyle stile;

		/**
		 * Captures the shared bordo; the fill is black until setColor is called.
		 */
		public SfondoGrafico() {
			margini = bordo; // sono i pixel che occupa.
			segmento = new GSegment();
			stile = new GStyle();

			stile.setBackgroundColor(Color.BLACK);
			stile.setForegroundColor(null);
			segmento.setStyle(stile);
			this.addSegment(segmento);
		}

		/**
		 * Changes the fill of the kept style and rebuilds the geometry; setBackgroundColor then
		 * redraws and refreshes sceneBack so the change shows.
		 */
		public void setColor(Color colore) {
			stile.setBackgroundColor(colore);
			draw();
		}

		@Override
		public void draw() {

			// World corners 0, 1 and 2 are bottom-left, bottom-right and top-left, as setAsseX and
			// setAsseY write them; they are mapped to device pixels, where Y grows downward.
			double[] w0 = sceneBack.getWorldExtent().get(0); // Corner 0, coordinate del mondo
			double[] w1 = sceneBack.getWorldExtent().get(1); // Corner 1, coordinate del mondo
			double[] w2 = sceneBack.getWorldExtent().get(2); // Corner 2, coordinate del mondo

			int[] d0 = sceneBack.getTransformer().worldToDevice(w0[0], w0[1]);
			int[] d1 = sceneBack.getTransformer().worldToDevice(w1[0], w1[1]);
			int[] d2 = sceneBack.getTransformer().worldToDevice(w2[0], w2[1]);

			// Al rettangolo si passano le x,y di un angolo, e le lunghezze x,y
			segmento.setStyle(stile);
			// Example with d0 = (0, 400), d1 = (1000, 400), d2 = (0, 0) and margins top 8, left
			// 55, bottom 25, right 5: corner (55, 375), width 940, height -400 + 33 = -367, so the
			// rectangle runs upward from y 375 to y 8.
			segmento.setGeometry(Geometry.createRectangle(d0[0] + margini.left, d0[1]
					- margini.bottom, (d1[0] - d0[0]) - margini.right - margini.left, (d2[1] - d0[1])
					+ margini.top + margini.bottom));
		}
	}

	// -----------------------------------------classe cornice grafico----------------------
	public class Cornice extends GObject {

		GSegment segmentoSx, segmentoDx, segmentoUp, segmentoDn;

		Insets margini;

		/**
		 * Four light gray strips fill the margins. They live in sceneTop, so they sit over curve
		 * parts that the channel scenes draw into the margins.
		 */
		public Cornice() {
			margini = bordo; // sono i pixel che occupa.

			segmentoSx = new GSegment();
			segmentoDx = new GSegment();
			segmentoUp = new GSegment();
			segmentoDn = new GSegment();

			GStyle stile = new GStyle();

			stile.setBackgroundColor(new Color(0.9F, 0.9F, 0.9F, 1.0F));
			stile.setForegroundColor(new Color(0.9F, 0.9F, 0.9F, 1.0F));
			segmentoSx.setStyle(stile);
			segmentoDx.setStyle(stile);
			segmentoUp.setStyle(stile);
			segmentoDn.setStyle(stile);

			this.addSegment(segmentoSx);
			this.addSegment(segmentoDx);
			this.addSegment(segmentoUp);
			this.addSegment(segmentoDn);

		}

		@Override
		public void draw() {

			double[] w0 = sceneTop.getWorldExtent().get(0); // Corner 0, coordinate del mondo
			double[] w1 = sceneTop.getWorldExtent().get(1); // Corner 1, coordinate del mondo
			double[] w2 = sceneTop.getWorldExtent().get(2); // Corner 2, coordinate del mondo

			// The left and right strips span the full height between the device corners; the top
			// and bottom strips fit between them.
			int[] d0 = sceneTop.getTransformer().worldToDevice(w0[0], w0[1]);
			int[] d1 = sceneTop.getTransformer().worldToDevice(w1[0], w1[1]);
			int[] d2 = sceneTop.getTransformer().worldToDevice(w2[0], w2[1]);

			// Al rettangolo si passano le x,y di un angolo, e le lunghezze x,y
			segmentoSx.setGeometry(Geometry.createRectangle(d0[0], d0[1], margini.left, (d2[1] - d0[1])));
			segmentoDx.setGeometry(Geometry.createRectangle(d1[0] - margini.right, d0[1],
					margini.right, (d2[1] - d0[1])));

			// With the same example, the top strip starts at y 8 and extends -8 to y 0, and the
			// bottom strip starts at y 400 and extends -25 to y 375.
			segmentoUp.setGeometry(Geometry.createRectangle(d0[0] + margini.left, d2[1]
					+ margini.top, (d1[0] - d0[0]) - margini.right - margini.left, -margini.top));
			segmentoDn.setGeometry(Geometry.createRectangle(d0[0] + margini.left, d0[1],
					(d1[0] - d0[0]) - margini.right - margini.left, -margini.bottom));

		}

	}

	// -----------------------------------------classe assi secondari----------------------
	public class Assi extends GObject {

		GSegment segmento;

		GSegment trattino;

		double[] asseY;

		double divisione;

		int numeroDivisioniY;

		int startY;

		int stopY;

		double asseYMoltiplicato;

		double minimo;

		double massimo;

		double numero;

		Insets margini;

		GStyle stile2;

		GStyle stile3;

		GStyle textStyle;

		GStyle textStyle2;

		GText text;

		// -----------------------------------------
		public Assi() {

			margini = bordo; // sono i pixel che occupa.

			stile2 = new GStyle();
			stile2.setBackgroundColor(null);
			stile2.setLineWidth(1);
			stile2.setAntialiased(false);
			stile2.setForegroundColor(Color.BLACK);

			stile3 = new GStyle();
			stile3.setBackgroundColor(null);
			stile3.setLineWidth(1);
			stile3.setAntialiased(false);
			stile3.setForegroundColor(null);

			textStyle = new GStyle();
			textStyle.setForegroundColor(Color.BLACK);
			textStyle.setBackgroundColor(null);
			textStyle.setFont(new Font("Dialog", Font.PLAIN, 11));

			textStyle2 = new GStyle();
			textStyle2.setAntialiased(false);
			textStyle2.setForegroundColor(Color.BLACK);
			textStyle2.setBackgroundColor(null);
			textStyle2.setFont(new Font("Dialog", Font.BOLD, 12));

		}

		@Override
		public void draw() {

			// Segments are rebuilt from scratch on each draw; with fewer than two axes nothing is
			// left.
			removeSegments();

			// il primo asse e' disegnato dalla griglia
			if (elencoSceneAssi.size() < 2)
				return;

			double[] w0 = sceneTop.getWorldExtent().get(0); // Corner 0, coordinate del mondo
			double[] w2 = sceneTop.getWorldExtent().get(2); // Corner 2, coordinate del mondo
			int[] d0 = sceneTop.getTransformer().worldToDevice(w0[0], w0[1]);
			int[] d2 = sceneTop.getTransformer().worldToDevice(w2[0], w2[1]);

			// Secondary axis j (j >= 1) is drawn j * larghezzaAsse from the left edge, with its
			// scale taken from that channel scene's own Y range. With three axes bordo.left is
			// 165, so the secondary axes sit at 55 and 110 and the primary one, drawn by Griglia,
			// sits at 165.
			for (int j = 1; j < elencoSceneAssi.size(); j++) {
				GScene scenaTemp = (GScene) elencoScene.getElementAt(((Integer) elencoSceneAssi
						.elementAt(j)).intValue());
				asseY = getAsseY(scenaTemp);
				numeroDivisioniY = getNumeroDivisioniY(scenaTemp);
				divisione = getDivisioneDouble(asseY[0], asseY[1], numeroDivisioniY);

				// tacche ogni quinto di divisione
				minimo = ((double) 5) * asseY[0] / divisione;
				massimo = ((double) 5) * asseY[1] / divisione;
				// Counted in fifths of a division. Example: range 0..367 with division 100 gives
				// minimo 0 and massimo 18.35, so ticks 0 to 18 are drawn and ticks 0, 5, 10 and 15
				// carry the labels 0, 100, 200 and 300.
				startY = (int) minimo;
				stopY = (int) massimo;

				// tacca in basso
				segmento = new GSegment();
				segmento.setStyle(stile2);
				this.addSegment(segmento);
				segmento.setGeometry(d0[0] + (j) * larghezzaAsse - 4, d0[1] - margini.bottom,
						d0[0] + (j) * larghezzaAsse, d0[1] - margini.bottom);

				// scrive l'asse Y
				segmento = new GSegment();
				segmento.setStyle(stile2);
				this.addSegment(segmento);
				segmento.setGeometry(d0[0] + (j) * larghezzaAsse, d0[1] - margini.bottom, d0[0]
						+ (j) * larghezzaAsse, d2[1] + margini.top);

				// tacca in alto
				segmento = new GSegment();
				segmento.setStyle(stile2);
				this.addSegment(segmento);
				segmento.setGeometry(d0[0] + (j) * larghezzaAsse - 4, d2[1] + margini.top, d0[0]
						+ (j) * larghezzaAsse, d2[1] + margini.top);

				// nome dell'asse
				segmento = new GSegment();
				segmento.setGeometry(d0[0] + (j) * larghezzaAsse - 4, d2[1] + margini.top + 6);
				this.addSegment(segmento);

				segmento.setStyle(stile3);
				text = new GText(getNomeAsse(((Integer) elencoSceneAssi.elementAt(j)).intValue()),
						4352);
				text.setStyle(textStyle2);

				segmento.setText(text);

				// Segno delle tacche asse Y
				int i = 0;
				// Steps up to the first integer at or above minimo. The cast truncates toward
				// zero, so for minimo -2.3 the start -2 is kept, and for 2.3 it moves on to 3.
				while (startY + i < minimo) {
					i++;
				}
				while ((startY + i) <= massimo) {

					trattino = new GSegment();
					trattino.setStyle(stile2);
					this.addSegment(trattino);

					// The value of tick k is k * divisione / 5, trimmed by getNumeroPulito so
					// floating-point noise does not reach the labels; it is placed with the
					// channel's own transformer.
					numero = getNumeroPulito(((startY + i) * divisione) / 5, divisione);
					int[] dg = scenaTemp.getTransformer().worldToDevice(w0[0], numero);
					text = new GText(stampaValoreAsse(new Double(numero)), 4128);
					text.setStyle(textStyle);
					// Every fifth tick marks a full division and is 4 px long with a label; the
					// others are 2 px and unlabelled.
					if ((startY + i) % 5 == 0) {
						trattino.setText(text);
						trattino.setGeometry(d0[0] + (j) * larghezzaAsse - 4, dg[1], d0[0]
								+ (j) * larghezzaAsse, dg[1]);
					} else {
						trattino.setGeometry(d0[0] + (j) * larghezzaAsse - 2, dg[1], d0[0]
								+ (j) * larghezzaAsse, dg[1]);

					}
					i++;
				}
			}
		}
	}

	// -----------------------------------------classe Griglia----------------------
	public class Griglia extends GObject {

		GSegment segmento;

		GSegment trattino;

		double[] asseX, asseY;

		double divisione;

		int numeroDivisioniX;

		int startX;

		int stopX;

		int numeroDivisioniY;

		int startY;

		int stopY;

		double asseXMoltiplicato, asseYMoltiplicato;

		double minimo;

		double massimo;

		double numero;

		Insets margini;

		GStyle stile;

		GStyle stile2;

		GStyle stile3, stile4;

		GStyle textStyle;

		GStyle textStyle2;

		GText text;

		String s = "test1";

		boolean grigliaOrizzontale = true;

		boolean grigliaVerticale = true;

		/**
		 * Draws the X grid with time or distance labels, the baseline, and the primary Y axis with
		 * its ticks and name.
		 */
		public Griglia() {

			margini = bordo; // sono i pixel che occupa.

			stile = new GStyle();
			stile.setBackgroundColor(null);
			stile.setLineWidth(1);
			stile.setLineStyle(3);
			stile.setForegroundColor(Color.GRAY);

			stile2 = new GStyle();
			stile2.setBackgroundColor(null);
			stile2.setLineWidth(1);
			stile2.setAntialiased(false);
			stile2.setForegroundColor(Color.BLACK);

			stile3 = new GStyle();
			stile3.setBackgroundColor(null);
			stile3.setLineWidth(1);
			stile3.setForegroundColor(Color.GRAY);

			stile4 = new GStyle();
			stile4.setBackgroundColor(null);
			stile4.setLineWidth(1);
			stile4.setAntialiased(false);
			stile4.setForegroundColor(null);

			textStyle = new GStyle();
			textStyle.setAntialiased(false);
			textStyle.setForegroundColor(Color.BLACK);
			textStyle.setBackgroundColor(null);
			textStyle.setFont(new Font("Dialog", Font.PLAIN, 11));

			textStyle2 = new GStyle();
			textStyle2.setAntialiased(false);
			textStyle2.setForegroundColor(Color.BLACK);
			textStyle2.setBackgroundColor(null);
			textStyle2.setFont(new Font("Dialog", Font.BOLD, 12));

		}

		/**
		 * Only stored; the change shows on the next draw.
		 */
		public void setGrigliaVerticale(boolean accesa) {

			grigliaVerticale = accesa;
		}

		public void setGrigliaOrizzontale(boolean accesa) {
			grigliaOrizzontale = accesa;
		}

		/**
		 * Picks the reference scene: the primary axis's scene, or the first visible scene when no
		 * axis is shown. In that case elencoSceneVisibili must not be empty, which
		 * setScenaVisibile ensures by keeping the grid in sceneTop only while some scene is
		 * visible.
		 */
		public void draw() {

			GScene scenaTemp;

			// la griglia segue l'asse principale, o la prima scena visibile se non ci sono assi
			if (elencoSceneAssi.size() == 0)
				scenaTemp = (GScene) elencoScene.getElementAt((Integer) elencoSceneVisibili
						.elementAt(0));
			else
				scenaTemp = (GScene) elencoScene
						.getElementAt((Integer) elencoSceneAssi.elementAt(0));

			// The X range comes from sceneTop; the Y range and division count come from the
			// reference scene.
			asseX = getAsseX(); // ritorna double[] contenente minimo massimo
			asseY = getAsseY(scenaTemp); // ritorna double[] contenente minimo massimo
			numeroDivisioniX = getNumeroDivisioniX();
			numeroDivisioniY = getNumeroDivisioniY(scenaTemp);

			// Returns before removing segments, so with an empty or inverted range the previous
			// grid stays on screen.
			if (asseX[1] <= asseX[0] || asseY[1] <= asseY[0])
				return;

			this.removeSegments();
			// Prendo coordinate angoli della scena
			double[] w0 = scenaTemp.getWorldExtent().get(0); // Corner 0, coordinate del mondo
			double[] w1 = scenaTemp.getWorldExtent().get(1); // Corner 1, coordinate del mondo
			double[] w2 = scenaTemp.getWorldExtent().get(2); // Corner 2, coordinate del mondo
			int[] d0 = scenaTemp.getTransformer().worldToDevice(w0[0], w0[1]);
			int[] d1 = scenaTemp.getTransformer().worldToDevice(w1[0], w1[1]);
			int[] d2 = scenaTemp.getTransformer().worldToDevice(w2[0], w2[1]);

			// Primo asse X
			divisione = getDivisioneDouble(asseX[0], asseX[1], numeroDivisioniX);

			// Lines go at every integer multiple of divisione inside asseX, using the same ceiling
			// search as the Y ticks. Example: X range 0..940 in 9 divisions gives step 100 and
			// lines at 0, 100, ..., 900.
			minimo = asseX[0] / divisione;
			massimo = asseX[1] / divisione;
			startX = (int) minimo;
			stopX = (int) massimo;
			int i = 0;

			while (startX + i < minimo) {
				i++;
			}
			while ((startX + i) <= massimo) {

				// linea verticale della griglia
				segmento = new GSegment();
				// crea il trattino
				trattino = new GSegment();
				trattino.setStyle(stile2);
				segmento.setStyle(stile);

				// The grid line is added only when the vertical grid is on, but the tick under the
				// axis and its label are always added.
				if (grigliaVerticale)
					this.addSegment(segmento);
				this.addSegment(trattino);

				numero = getNumeroPulito(((startX + i) * divisione), divisione);
				// The line at value 0 uses stile3, which has no line style set, instead of stile.
				if (numero == 0)
					segmento.setStyle(stile3);
				// X positions use sceneTop's transformer because the visible scenes share
				// sceneTop's X range; each line spans from the bottom margin to the top margin.
				int[] dg = sceneTop.getTransformer().worldToDevice(numero, w2[1]);
				segmento.setGeometry(dg[0], d0[1] - margini.bottom, dg[0], d2[1] + margini.top);
				trattino.setGeometry(dg[0], d0[1] - margini.bottom + 4, dg[0], d0[1]
						- margini.bottom);
				// Labels use stampaSpazioTempo with tipoAsse, so they show h:mm:ss.cc on a time
				// axis and the plain number on a distance axis.
				text = new GText(stampaSpazioTempo(numero, tipoAsse), 32784);
				text.setStyle(textStyle);
				trattino.setText(text);
				i++;
			}

			segmento = new GSegment();
			this.addSegment(segmento);
			// The primary axis tick and name are drawn only when some axis is displayed. With
			// none, the grid still follows the first visible scene but shows no Y labels.
			int n = elencoSceneAssi.size();
			if (n != 0) {
				// tacca in alto dell'asse principale
				segmento.setGeometry(d0[0] + margini.left - 4, d2[1] + margini.top, d0[0]
						+ margini.left, d2[1] + margini.top);

				// nome dell'asse principale
				segmento = new GSegment();
				segmento.setGeometry(d0[0] + margini.left - 4, d2[1] + margini.top + 6);
				segmento.setStyle(stile4);
				this.addSegment(segmento);
				text = new GText(
						getNomeAsse(((Integer) elencoSceneAssi.elementAt(0)).intValue()),
						4104);
				text.setStyle(textStyle2);
				segmento.setText(text);
			}

			// //////////////////////////////////////

			divisione = getDivisioneDouble(asseY[0], asseY[1], numeroDivisioniY);

			minimo = asseY[0] / divisione;
			massimo = asseY[1] / divisione;
			startY = (int) minimo;
			stopY = (int) massimo;

			i = 0;
			// riga di base del grafico
			segmento = new GSegment();
			this.addSegment(segmento);
			// Baseline one pixel above the bottom margin, spanning the plot width.
			segmento.setGeometry(d0[0] + margini.left, d0[1] - margini.bottom - 1,
					d1[0] - margini.right, d0[1] - margini.bottom - 1);

			while (startY + i < minimo) {
				i++;
			}
			while ((startY + i) <= massimo) {
				// linea orizzontale della griglia
				segmento = new GSegment();

				trattino = new GSegment(); // crea il trattino
				trattino.setStyle(stile2);
				segmento.setStyle(stile);
				// As for the vertical lines: the horizontal line depends on grigliaOrizzontale,
				// while the tick segment is always added.
				if (grigliaOrizzontale)
					this.addSegment(segmento);
				this.addSegment(trattino);

				numero = getNumeroPulito(((startY + i) * divisione), divisione);
				if (numero == 0)
					segmento.setStyle(stile3);
				// Y positions use the reference scene's transformer because each channel scene has
				// its own Y range.
				int[] dg = scenaTemp.getTransformer().worldToDevice(w0[0], numero);

				segmento.setGeometry(d0[0] + margini.left, dg[1], d1[0] - margini.right, dg[1]);

				// tacca ed etichetta dell'asse Y principale
				if (n != 0) {
					trattino.setGeometry(d0[0] + margini.left - 4, dg[1], d0[0] + margini.left,
							dg[1]);
					text = new GText(stampaValoreAsse(new Double(numero)), 4128);
					text.setStyle(textStyle);
					trattino.setText(text);
				}
				i++;
			}
		}
	}

	// ##################################
	public void setBackgroundColor(Color colore) {
		sfondo.setColor(colore);
		sceneBack.redraw();
		sceneBack.refresh();
	}

	// ##################################
	public void aggiungiCurva(int scenaIndex, Curva curve) {
		((GScene) elencoScene.getElementAt(scenaIndex)).add(curve);
	}

	// ##################################
	public void rimuoviCurva(int scenaIndex, String nome) {
		// Every child is cast to Curva. The first pass removes the first curve with this name; the
		// second pass removes one more match if there is one and prints a message, so at most two
		// same-named curves are removed per call.
		GScene scena = ((GScene) elencoScene.getElementAt(scenaIndex));
		int num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			Curva c = (Curva) scena.getChild(i);
			if (c.getNome().equals(nome)) {
				scena.remove(c);
				break;
			}
		}

		// CONTROLLO
		num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			Curva c = (Curva) scena.getChild(i);
			if (c.getNome().equals(nome)) {
				scena.remove(c);
				System.out.println("Tolto due volte la stessa curva!!");
				break;
			}
		}
	}

	// ##################################
	public Curva getCurva(int scenaIndex, String nome) {
		// Ottiene il puntatore ad una curva specifica
		GScene scena = ((GScene) elencoScene.getElementAt(scenaIndex));
		// Linear search that returns the first curve with the name, or null when there is none.
		int num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			Curva c = (Curva) scena.getChild(i);
			if (c.getNome().equals(nome)) {
				return c;
			}
		}
		return null;
	}

	// ##################################
	public void rimuoviTutto(int scenaIndex) {
		((GScene) elencoScene.getElementAt(scenaIndex)).removeAll();
	}

	// ##################################
	public void setSpessore(int scenaIndex, int spessore) {
		// Applies to every curve in the channel scene, then refreshes only that scene, not the
		// whole window.
		GScene scena = (GScene) elencoScene.getElementAt(scenaIndex);
		int num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			((Curva) scena.getChild(i)).setSpessore(spessore);
		}
		scena.refresh();
	}

	// ##################################
	public void setRef(int scenaIndex, int tipoRef, double valore) {
		// Sets both the reference type and the reference value on every curve of the scene.
		GScene scena = (GScene) elencoScene.getElementAt(scenaIndex);
		int num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			((Curva) scena.getChild(i)).setTipoRef(tipoRef);
			((Curva) scena.getChild(i)).setValoreRef(valore);
		}
		scena.refresh();
	}

	// ##################################
	public void setStile(int scenaIndex, int stile) {

		GScene scena = (GScene) elencoScene.getElementAt(scenaIndex);
		int num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			((Curva) scena.getChild(i)).setStile(stile);
		}
		scena.refresh();
	}

	// ##################################
	public void setColore(int scenaIndex, Color colore) {

		GScene scena = (GScene) elencoScene.getElementAt(scenaIndex);
		int num = scena.getNChildren();
		for (int i = 0; i < num; i++) {
			((Curva) scena.getChild(i)).setColore(colore);
		}
		scena.refresh();
	}

	// ##################################
	public void setAllFuturoAsseX(double min, double max, int larghezza) {
		getAsseX();

		if (max <= min)
			return;

		// Index -1 stands for sceneTop, then each visible channel scene follows, so all of them
		// get the same X window for the given pixel width.
		for (int i = -1; i < elencoSceneVisibili.size(); i++) {
			int scena;
			if (i == -1)
				scena = SCENE_NULL;
			else
				scena = ((Integer) elencoSceneVisibili.getElementAt(i)).intValue();
			setFuturoAsseX(min, max, scena, larghezza);
		}

		refresh();

	}

	// ##################################
	private void setFuturoAsseX(double min, double max, int scenaIndex, int larghezza) {
		if (max <= min)
			return;
		GScene sceneTemp;
		if (scenaIndex == SCENE_NULL)
			sceneTemp = sceneTop;
		else
			sceneTemp = (GScene) elencoScene.getElementAt(scenaIndex);

		double[] w0 = sceneTemp.getWorldExtent().get(0);
		double[] w1 = sceneTemp.getWorldExtent().get(1);
		double[] w2 = sceneTemp.getWorldExtent().get(2);

		// Same mapping as setAsseX, but it uses the width supplied by the caller instead of
		// measuring the current viewport, so the extent suits a canvas width that is not yet
		// applied.
		int larghezzaIntera = larghezza;

		// Returns unchanged when the width does not exceed the side margins; this also avoids a
		// zero or negative divisor below.
		if (larghezzaIntera <= bordo.left + bordo.right)
			return;

		double larghezzaDouble = ((max - min) * larghezzaIntera)
				/ (larghezzaIntera - bordo.left - bordo.right);
		double minimoDouble = min - ((larghezzaDouble * bordo.left) / larghezzaIntera);

		w0[0] = minimoDouble;
		w2[0] = minimoDouble;
		w1[0] = minimoDouble + larghezzaDouble;
		sceneTemp.setWorldExtent(w0, w1, w2);

	}

	// ##################################
	private synchronized void setAsseX(double min, double max, int scenaIndex) {
		// l'indice SCENE_NULL indica sceneTop
		if (max <= min)
			return;
		GScene sceneTemp;
		if (scenaIndex == SCENE_NULL)
			sceneTemp = sceneTop;
		else
			sceneTemp = (GScene) elencoScene.getElementAt(scenaIndex);

		double[] w0 = sceneTemp.getWorldExtent().get(0);
		double[] w1 = sceneTemp.getWorldExtent().get(1);
		double[] w2 = sceneTemp.getWorldExtent().get(2);

		int[] d0 = sceneTemp.getTransformer().worldToDevice(w0[0], w0[1]);
		int[] d1 = sceneTemp.getTransformer().worldToDevice(w1[0], w1[1]);

		int larghezzaIntera = d1[0] - d0[0];

		// Returns unchanged when the scene is no wider than the side margins; this also avoids a
		// zero or negative divisor below.
		if (larghezzaIntera <= bordo.left + bordo.right)
			return;

		// Widens the world range so that [min, max] fills the area inside the margins. Example:
		// 1000 px wide, margins 55 and 5, range 0..940: the world width becomes 940 * 1000 / 940 =
		// 1000 and the left edge 0 - 1000 * 55 / 1000 = -55, giving an extent of -55..945.
		double larghezzaDouble = ((max - min) * larghezzaIntera)
				/ (larghezzaIntera - bordo.left - bordo.right);
		double minimoDouble = min - ((larghezzaDouble * bordo.left) / larghezzaIntera);

		w0[0] = minimoDouble;
		w2[0] = minimoDouble;
		w1[0] = minimoDouble + larghezzaDouble;
		// Only the X values of corners 0, 1 and 2 change; Y is kept.
		sceneTemp.setWorldExtent(w0, w1, w2);

	}

	// ##################################
	public synchronized void setAllAsseX(double min, double max) {
		getAsseX();

		if (max <= min)
			return;

		// Applies to sceneTop (index -1) and to every visible scene. Hidden scenes keep their old
		// X range until setScenaVisibile aligns them again.
		for (int i = -1; i < elencoSceneVisibili.size(); i++) {
			int scena;
			if (i == -1) {
				scena = SCENE_NULL;
			} else {
				scena = ((Integer) elencoSceneVisibili.getElementAt(i)).intValue();
			}
			setAsseX(min, max, scena);
		}

		refresh();
	}

	// ##################################
	public void setAsseY(double min, double max, int sceneIndex, boolean refresh) {
		if (max <= min)
			return;
		GScene scenaTemp;
		// The literal -1, equal to SCENE_NULL, selects sceneTop.
		if (sceneIndex == -1) {
			scenaTemp = sceneTop;
		} else {
			scenaTemp = (GScene) elencoScene.getElementAt(sceneIndex);
		}
		// Prendo le coordinate mondo della scene

		double[] w0 = scenaTemp.getWorldExtent().get(0);
		double[] w1 = scenaTemp.getWorldExtent().get(1);
		double[] w2 = scenaTemp.getWorldExtent().get(2);

		// Le trasformo in device per calcolare l'altezza in pixel
		int[] d0 = scenaTemp.getTransformer().worldToDevice(w0[0], w0[1]);
		int[] d2 = scenaTemp.getTransformer().worldToDevice(w2[0], w2[1]);

		int altezzaIntera = d0[1] - d2[1];

		if (altezzaIntera <= bordo.top + bordo.bottom)
			return;

		// Example: 400 px high, margins top 8 and bottom 25, range 0..367: the world height
		// becomes 367 * 400 / 367 = 400 and the bottom edge -25, so the extent is -25..375 and 0
		// lies on the bottom margin.
		double altezzaDouble = ((max - min) * altezzaIntera)
				/ (altezzaIntera - bordo.top - bordo.bottom);
		double minimoDouble = min - ((altezzaDouble * bordo.bottom) / altezzaIntera);
		// RIGHE DOVE RIDIMENSIONO SCENA Y
		w0[1] = minimoDouble;
		w2[1] = minimoDouble + altezzaDouble;
		w1[1] = minimoDouble;
		scenaTemp.setWorldExtent(w0, w1, w2);
		// Only redraws; the overload that takes a height also refreshes.
		if (refresh)
			scenaTemp.redraw();

	}

	// ##################################
	public void setAsseY(double min, double max, int sceneIndex, int altezza, boolean refresh) {
		if (max <= min)
			return;
		GScene scenaTemp;
		if (sceneIndex == -1) {
			scenaTemp = sceneTop;
		} else {
			scenaTemp = (GScene) elencoScene.getElementAt(sceneIndex);
		}

		// Prendo le coordinate mondo della scene
		double[] w0 = scenaTemp.getWorldExtent().get(0);
		double[] w1 = scenaTemp.getWorldExtent().get(1);
		double[] w2 = scenaTemp.getWorldExtent().get(2);

		// Uses the given pixel height instead of measuring the scene, for a size that is not yet
		// applied.
		int altezzaIntera = altezza;

		if (altezzaIntera <= bordo.top + bordo.bottom)
			return;

		double altezzaDouble = ((max - min) * altezzaIntera)
				/ (altezzaIntera - bordo.top - bordo.bottom);
		double minimoDouble = min - ((altezzaDouble * bordo.bottom) / altezzaIntera);
		// righe dove ridimensiono scena Y
		w0[1] = minimoDouble;
		w2[1] = minimoDouble + altezzaDouble;
		w1[1] = minimoDouble;
		scenaTemp.setWorldExtent(w0, w1, w2);
		if (refresh) {
			scenaTemp.redraw();
			scenaTemp.refresh();
		}
	}

	// ##################################
	public double[] getAsseY(GScene scenaTemp) {
		double[] asse = { 0, 0 };
		double[] w0 = scenaTemp.getWorldExtent().get(0); // Corner 0, coordinate del mondo
		double[] w2 = scenaTemp.getWorldExtent().get(2); // Corner 2, coordinate del mondo

		int[] d0 = scenaTemp.getTransformer().worldToDevice(w0[0], w0[1]);
		int[] d2 = scenaTemp.getTransformer().worldToDevice(w2[0], w2[1]);

		// Inverse of setAsseY: an extent of -25..375 on 400 px with margins 8 and 25 gives 0..367.
		// Returns {0, 0} when the scene is no taller than the margins.
		int altezzaIntera = d0[1] - d2[1];

		if (altezzaIntera <= bordo.top + bordo.bottom)
			return asse;

		double altezzaDouble = w2[1] - w0[1];
		double minimoDouble = (altezzaDouble * bordo.bottom) / altezzaIntera;

		// estremi dell'area utile, esclusi i margini
		asse[0] = w0[1] + minimoDouble;
		asse[1] = asse[0] + ((altezzaIntera - (bordo.top + bordo.bottom)) * altezzaDouble)
				/ altezzaIntera;

		return asse;
	}

	//
	public int getWidth() {
		return window.getWidth();
	}

	// ##################################
	public double[] getAsseX() {
		// Inverse of setAsseX on sceneTop: an extent of -55..945 on 1000 px with margins 55 and 5
		// gives 0..940. Returns {0, 0} when the plot is no wider than the margins, and setAsseX
		// ignores that pair because max <= min.
		double[] asse = { 0, 0 };
		// L'asse X e' quello della sceneTop
		double[] w0 = sceneTop.getWorldExtent().get(0); // Corner 0, coordinate del mondo
		double[] w1 = sceneTop.getWorldExtent().get(1); // Corner 1, coordinate del mondo

		// Stesse coord in device
		int[] d0 = sceneTop.getTransformer().worldToDevice(w0[0], w0[1]);
		int[] d1 = sceneTop.getTransformer().worldToDevice(w1[0], w1[1]);
		// Larghezza del box
		int larghezzaIntera = d1[0] - d0[0];
		// Se sono in questo caso esco senza far nulla
		if (larghezzaIntera <= bordo.left + bordo.right) {
			return asse;
		}

		// Dimensione delle coordinate mondo
		double larghezzaDouble = w1[0] - w0[0];
		double minimoDouble = (larghezzaDouble * bordo.left) / larghezzaIntera;

		// Ritorno i valori in double
		asse[0] = w0[0] + minimoDouble;
		asse[1] = asse[0] + ((larghezzaIntera - bordo.left - bordo.right) * larghezzaDouble)
				/ larghezzaIntera;

		return asse;
	}

	// ##################################
	public double[] getAsseY(int scenaIndex) {
		double[] asse;
		GScene s;
		s = (GScene) elencoScene.getElementAt(scenaIndex);
		asse = getAsseY(s);

		return asse;
	}

	// ##################################
	public int getNumeroDivisioniX() {

		int x0 = sceneTop.getViewport().getX0();
		int x1 = sceneTop.getViewport().getX1();

		int larghezzaIntera = x1 - x0;

		if (larghezzaIntera <= bordo.left + bordo.right)
			return 1;
		// Inner width divided by larghezzaGrigliaX, never below 1: 940 px gives 9 and 80 px gives
		// 1.
		int res = (larghezzaIntera - bordo.left - bordo.right) / larghezzaGrigliaX;
		if (res != 0)
			return (larghezzaIntera - bordo.left - bordo.right) / larghezzaGrigliaX;
		else
			return 1;

	}

	// ##################################
	public int getNumeroDivisioniY(GScene scenaTemp) {

		int y0 = scenaTemp.getViewport().getY0();
		int y2 = scenaTemp.getViewport().getY2();

		int altezzaIntera = y2 - y0;

		if (altezzaIntera <= bordo.top + bordo.bottom)
			return 1;

		// Inner height divided by larghezzaGrigliaY, never below 1: 367 px gives 4.
		int res = (altezzaIntera - bordo.top - bordo.bottom) / larghezzaGrigliaY;
		if (res != 0)
			return (altezzaIntera - bordo.top - bordo.bottom) / larghezzaGrigliaY;
		else
			return 1;

	}

	public int getMode() {
		return mode;
	}

	// ##################################
	public void setMode(int modo) {

		// Entering CURSORE adds and draws the red cursor. Switching to any mode other than
		// CURSORE_2 removes it, while CURSORE_2 leaves it as it is.
		mode = modo;

		if (mode == CURSORE) {
			sceneTop.add(lineaCursore);
			lineaCursore.draw();
			refresh();
		} else if (mode != CURSORE_2) {
			sceneTop.remove(lineaCursore);
			refresh();
		}
	}

	// ##################################
	public void addCursore2(boolean visualizza) {
		// Hiding the second cursor also removes the red one unless the mode is CURSORE, because
		// dragging in CURSORE_2 adds the red cursor to sceneTop.
		if (visualizza) {
			sceneTop.add(lineaCursore2);
			lineaCursore2.draw();
			refresh();
		} else {
			sceneTop.remove(lineaCursore2);
			if (mode != CURSORE)
				sceneTop.remove(lineaCursore);
			refresh();
		}
	}

	// ##################################
	public void aggiungiSincronizzatore(SincronizzatoreGrafico sinc) {
		// Registers for change events; stateChanged then applies X range and cursor updates coming
		// from it.
		sincro = sinc;
		sincro.addChangeListener(this);
	}

	// ##################################
	public void rimuoviSincronizzatore() {
		// Stops listening, but the reference stays in sincro, so chiamaSincronizzazione still
		// writes to it.
		if (sincro != null) {
			sincro.removeChangeListener(this);
		}
	}

	// ##################################
	private void zoomPoint(int x, int y, double zoom) {
		// zoom attorno al punto (x, y) su tutte le scene visibili e sulla sceneTop
		GScene temp;
		// Applies the same factor around the same device point to every visible scene and to
		// sceneTop, which keeps their X ranges aligned, then redraws once.
		for (int i = 0; i < elencoSceneVisibili.size(); i++) {
			temp = (GScene) elencoScene.getElementAt((Integer) elencoSceneVisibili.getElementAt(i));
			myZoom(x, y, zoom, temp);
		}
		myZoom(x, y, zoom, sceneTop);
		refresh();
	}

	// ##################################
	private void myPan(int dx, int dy, GScene scena) {
		// coordinate device
		int x0 = scena.getViewport().getX0() - dx;
		int y0 = scena.getViewport().getY0() - dy;
		int x1 = scena.getViewport().getX3() - dx;
		int y1 = scena.getViewport().getY3() - dy;

		// Moving the viewport corners by minus the drag and mapping them back to world coordinates
		// moves the world window opposite to the drag, so the content follows the pointer; bloccaX
		// and bloccaY apply through myZoom.
		myZoom(x0, y0, x1, y1, scena);
	}

	// ##################################
	private void myZoom(int x, int y, double zoomFactor, GScene scena) {
		int x0 = scena.getViewport().getX0();
		int y0 = scena.getViewport().getY0();
		int x1 = scena.getViewport().getX3();
		int y1 = scena.getViewport().getY3();

		// coord. device
		if (!bloccaX) {
			// Each edge moves toward the anchor when the factor is below 1 and away from it when
			// above. Example: edges 0 and 1000, x = 500, factor 0.8: the new edges are 100 and 900
			// and then fill the whole viewport, which zooms in; factor 1.2 gives -100 and 1100,
			// which zooms out.
			x0 = (int) (x0 + (1 - zoomFactor) * (x - x0));
			x1 = (int) (x1 - (1 - zoomFactor) * (x1 - x));
		}

		if (!bloccaY) {
			y0 = (int) (y0 + (1 - zoomFactor) * (y - y0));
			y1 = (int) (y1 - (1 - zoomFactor) * (y1 - y));
		}

		double[] w0 = scena.getTransformer().deviceToWorld(x0, y1);
		double[] w1 = scena.getTransformer().deviceToWorld(x1, y1);
		double[] w2 = scena.getTransformer().deviceToWorld(x0, y0);
		scena.setWorldExtent(w0, w1, w2);

	}

	// ##################################
	private void myZoom(int x0, int y0, int x1, int y1, GScene scena) {
		// coordinate device
		int x0In = scena.getViewport().getX0();
		int y0In = scena.getViewport().getY0();
		int x1In = scena.getViewport().getX3();
		int y1In = scena.getViewport().getY3();

		int x0Out;
		int x1Out;
		int y0Out;
		int y1Out;

		// A locked axis keeps the current viewport edges, so zoom windows and pans change only the
		// other axis.
		if (bloccaX) {
			x0Out = x0In;
			x1Out = x1In;
		} else {
			x0Out = x0;

			x1Out = x1;
		}

		if (bloccaY) {
			y0Out = y0In;

			y1Out = y1In;
		} else {
			y0Out = y0;
			y1Out = y1;
		}

		// Swaps the output bounds when the rectangle was given right to left or bottom to top, so
		// the extent keeps its orientation.
		if (x1 < x0) {
			int temp;
			temp = x0Out;
			x0Out = x1Out;
			x1Out = temp;
		}
		if (y1 < y0) {
			int temp;
			temp = y0Out;
			y0Out = y1Out;
			y1Out = temp;
		}

		double[] w0 = scena.getTransformer().deviceToWorld(x0Out, y1Out);
		double[] w1 = scena.getTransformer().deviceToWorld(x1Out, y1Out);
		double[] w2 = scena.getTransformer().deviceToWorld(x0Out, y0Out);
		scena.setWorldExtent(w0, w1, w2);

	}

	// ##################################
	private void zoomWindow(int x1, int y1, int x2, int y2) {

		// A selection of zero width or height is ignored.
		if (x1 == x2 || y1 == y2)
			return;
		// The rectangle must become the area inside the margins, while myZoom maps it onto the
		// whole viewport: it is widened by the margins' share first.
		int xa = Math.min(x1, x2), xb = Math.max(x1, x2), ya = Math.min(y1, y2), yb = Math.max(y1, y2);
		// Example: inner width 940 px and selection 200..435: kx = 235 / 940 = 0.25, so the edges
		// become 200 - 13.75 and 435 + 1.25, rounded to 186 and 436; after myZoom the selection
		// spans the inner area.
		double kx = (double) (xb - xa) / (sceneTop.getViewport().getX3() - sceneTop.getViewport().getX0()
				- bordo.left - bordo.right);
		double ky = (double) (yb - ya) / (sceneTop.getViewport().getY3() - sceneTop.getViewport().getY0()
				- bordo.top - bordo.bottom);
		x1 = (int) Math.round(xa - kx * bordo.left);
		x2 = (int) Math.round(xb + kx * bordo.right);
		y1 = (int) Math.round(ya - ky * bordo.top);
		y2 = (int) Math.round(yb + ky * bordo.bottom);
		GScene temp;
		for (int i = 0; i < elencoSceneVisibili.size(); i++) {
			temp = (GScene) elencoScene.getElementAt((Integer) elencoSceneVisibili.getElementAt(i));
			myZoom(x1, y1, x2, y2, temp);
		}
		myZoom(x1, y1, x2, y2, sceneTop);
		refresh();
	}

	// ##################################
	public synchronized void refresh() {

		// Redraws every scene and repaints. Exceptions are printed and swallowed, and the method
		// is synchronized with setAllAsseX and setAsseX.
		try {
			window.redraw();
			window.refresh();
		} catch (Exception e) {
			System.out.println("Errore nel refresh iniziale");
		}
	}

	public void setBloccaX(boolean blocca) {
		bloccaX = blocca;
	}

	// ##################################
	public void setBloccaY(boolean blocca) {
		bloccaY = blocca;
	}

	// ##################################
	public void stampaAssi() {
		double[] w0 = sceneTop.getWorldExtent().get(0); // Corner 0, coordinate del mondo
		double[] w1 = sceneTop.getWorldExtent().get(1); // Corner 1, coordinate del mondo
		GScene temp;
		for (int i = 0; i < elencoScene.size(); i++) {
			temp = (GScene) elencoScene.getElementAt(i);
			w0 = temp.getWorldExtent().get(0); // Corner 0, coordinate del mondo
			w1 = temp.getWorldExtent().get(1); // Corner 1, coordinate del mondo
		}

	}

	// ##################################
	public static String stampaValoreAsse(Double valore) {
		// Values from -1000 to 1000 keep Double.toString. Larger magnitudes drop their decimals,
		// and from one million upward they are shown in millions with one decimal, formatted in
		// the default locale. Examples: 0.5 gives 0.5, 1000 gives 1000.0, 1234.6 gives 1235 and
		// 2500000 gives 2.5M.
		String s = null;
		s = valore.toString();

		if (valore > 1000) {
			s = String.format("%.0f", valore);
		}
		if (valore >= 1000000) {
			s = String.format("%.1fM", valore / 1000000);
		}
		if (valore < -1000) {
			s = String.format("%.0f", valore);
		}
		if (valore <= -1000000) {
			s = String.format("%.1fM", valore / 1000000);
		}

		return s;
	}

	// ##################################
	// converte il tempo (in centesimi) in h:mm:ss.cc
	public static String stampaSpazioTempo(double valore, int tipo) {
		// Example: 372550 hundredths gives 1 hour, (372550 - 360000) / 6000 = 2 minutes, 550 / 100
		// = 5 seconds and 50 hundredths, so "1:02:05.50". A negative value is formatted from its
		// absolute value with a leading minus.
		if (tipo == ASSE_TEMPO) {
			double positivo = Math.abs(valore);
			int ore = (int) (positivo / 360000.0);
			int minuti = (int) ((positivo - (ore * 360000)) / 6000.0);
			int secondi = (int) ((positivo - (minuti * 6000) - (ore * 360000)) / 100.0);
			int centesimi = (int) (positivo - (secondi * 100) - (minuti * 6000) - (ore * 360000));

			if (valore >= 0)
				return String.format("%d:%02d:%02d.%02d", ore, minuti, secondi, centesimi);
			else
				return String.format("-%d:%02d:%02d.%02d", ore, minuti, secondi, centesimi);

		} else {
			// Distance axis: plain Double.toString, so 250 prints as 250.0.
			return new Double(valore).toString();
		}
	}

	// ##################################
	public void setScenaVisibile(int scenaIndex, boolean visibile) {

		if (scenaIndex < 0 || scenaIndex > elencoScene.size() - 1)
			return;
		// rimuove la scena dalle visibili
		GScene temp = (GScene) elencoScene.getElementAt(scenaIndex);
		for (int i = 0; i < elencoSceneVisibili.size(); i++) {
			if (((Integer) elencoSceneVisibili.getElementAt(i)).intValue() == scenaIndex) {
				// Asking to show a scene that is already visible returns at once, leaving the
				// order and the grid unchanged.
				if (visibile == true) { // la scena e' gia visibile
					return;
				}
				elencoSceneVisibili.removeElementAt(i);
				temp.setVisibility(0xF0);
				mostraAsse(scenaIndex, false);
				break;
			}
		}
		if (visibile == true) {
			// Inserted at the front, so the most recently shown scene becomes the grid's reference
			// and, through mostraAsse, the primary axis.
			elencoSceneVisibili.add(0, new Integer(scenaIndex));
			temp.setVisibility(0x0F);
			mostraAsse(scenaIndex, true); // Mostra anche l'asse
			// Allinea l'asse X della scena a quello della sceneTop
			double[] asse = getAsseX();
			// A newly shown scene takes sceneTop's current X window; if getAsseX returned {0, 0}
			// because the plot is too narrow, setAsseX ignores it.
			setAsseX(asse[0], asse[1], scenaIndex);
		}
		// The grid stays in sceneTop only while some scene is visible, because Griglia.draw reads
		// the first visible index when no axis is shown.
		if (elencoSceneVisibili.size() == 0)
			sceneTop.remove(grid);
		else
			sceneTop.add(grid);
	}

	// ##################################------------
	public void mostraAsse(int scenaIndex, boolean mostra) {
		if (scenaIndex < 0 || scenaIndex > elencoScene.size() - 1)
			return;
		// Asking to show an axis that is already listed returns early, so its position and the
		// margin stay as they are.
		for (int i = 0; i < elencoSceneAssi.size(); i++) {
			if (((Integer) elencoSceneAssi.getElementAt(i)).intValue() == scenaIndex) {
				if (mostra == true) {
					return;
				}
				elencoSceneAssi.removeElementAt(i);
				break;
			}
		}
		// A shown axis goes to the front and becomes the primary one that Griglia draws.
		if (mostra)
			elencoSceneAssi.add(0, scenaIndex);

		// il margine sinistro fa spazio a tutti gli assi visualizzati
		if (!bloccaMargini) {
			if (elencoSceneAssi.size() == 0) {
				bordo.left = 5;
			} else {
				// Example: three axes give a left margin of 165 px, and no axis restores the
				// initial 5.
				bordo.left = (larghezzaAsse) * elencoSceneAssi.size();

			}
		}
	}

	public void ridisegnaSfondo() {

		sfondo.redraw();
	}

	// ##################################
	public int getNumeroAssi() {
		return elencoSceneAssi.size();
	}

	// ##################################
	public void rimuoviAllAssi() {
		elencoSceneAssi.clear();
		if (!bloccaMargini) {
			bordo.left = 5;
		}
	}

	// ##################################
	public void setAllInvisible() {
		// Hides every channel scene and removes the grid; the axis list and the left margin are
		// left unchanged.
		for (int i = 0; i < NUM_CURVE; i++) {
			((GScene) elencoScene.getElementAt(i)).setVisibility(0xF0);
		}
		elencoSceneVisibili.clear();
		sceneTop.remove(grid);
	}

	// ##################################
	// Passo di divisione "pulito" (1, 2, 5 o 10 per una potenza di dieci)
	private double getDivisioneDouble(double min, double max, int numDivisioniColonne) {

		// Example: range 0..940 in 9 divisions gives a raw step of 104.4, a leading digit of 1 and
		// a step of 100; a raw step of 0.37 has a leading digit of 3.7, which rounds to 4 and
		// gives a step of 0.5.
		double datoGrezzo = (max - min) / numDivisioniColonne;
		double logaritmo = Math.log10(datoGrezzo);
		int numeroZeri;
		// numeroZeri is the power of ten at or just below the raw step, so the leading digit falls
		// between 1 and 10: 104.4 gives 2, 0.37 gives -1, and exactly 1 gives -1 with a digit of
		// 10, hence a step of 1.
		if (logaritmo > 0)
			numeroZeri = (int) logaritmo;
		else
			numeroZeri = (int) logaritmo - 1;

		double cifraSignificativa = datoGrezzo / Math.pow(10, numeroZeri);
		int cifraSignificativaIntera = (int) Math.round(cifraSignificativa);

		int matrice = 1;
		// The rounded leading digit maps to 1, 2, 5 or 10; any digit no case matches keeps 1.
		switch (cifraSignificativaIntera) {
		case 1:
			matrice = 1;
			break;
		case 2:
		case 3:
			matrice = 2;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			matrice = 5;
			break;
		case 8:
		case 9:
		case 10:
			matrice = 10;
			break;
		}

		double base = matrice * Math.pow(10, numeroZeri);
		return base;

	}

	// ##################################
	// Tronca il valore alle cifre decimali significative per il passo dato
	private double getNumeroPulito(double valore, double matrice) {
		// Decimal places come from the step: step 100 (log 2) keeps 2, and step 0.5 or step 1
		// keeps 1. The long cast truncates toward zero, so 0.30000000000000004 becomes 0.3 and
		// -0.25 with one place becomes -0.2.
		int numeroZeri;
		if (Math.log10(matrice) > 0)
			numeroZeri = (int) Math.abs(Math.log10(matrice));
		else
			numeroZeri = (int) Math.abs(Math.log10(matrice)) + 1;

		long arrotondamento = (long) (valore * Math.pow(10, numeroZeri));
		return arrotondamento / Math.pow(10, numeroZeri);
	}

	public GScene getScene(int sceneIndex) {
		return (GScene) elencoScene.getElementAt(sceneIndex);
	}

	// ##################################
	public String getNomeAsse(int index) {

		switch (index) {
		case SCENE_VELGPS:
			return "Vgps";
		case SCENE_RPM:
			return "RPM";
		case SCENE_VEL1:
			return "Vel1";
		case SCENE_VEL2:
			return "Vel2";
		case SCENE_ANALOG1:
		case SCENE_ANALOG2:
		case SCENE_ANALOG3:
		case SCENE_ANALOG4:
		case SCENE_ANALOG5:
		case SCENE_ANALOG6:
		case SCENE_DVELGPS:
		case SCENE_DRPM:

			// Indices 4 to 11 take the default session's analog setting name, cut to four
			// characters plus a dot (a name such as Lambda gives Lamb.), or Anal plus a number
			// when there is no default session.
			if (DanasDataStructure.getInstance().getDefaultSession() != null) {
				String s = DanasDataStructure.getInstance().getDefaultSession().getSessionSettings()
						.getAnalogSetting(index - 4).getName();
				if (s.length() > 4)
					return s.substring(0, 4) + ".";
				else
					return s + ".";

			} else {
				return "Anal" + (index - 3);
			}

		case SCENE_DVEL1:
			return "dVgps";
		case SCENE_DVEL2:
			return "dRPM";
		case SCENE_DANALOG1:
			return "dVel1";
		case SCENE_DANALOG2:
			return "dVel2";
		case SCENE_DANALOG3:
		case SCENE_DANALOG4:
		case SCENE_DANALOG5:
		case SCENE_DANALOG6:
		case 20:
		case 21:
		case 22:
		case 23:

			// Indices 14 to 23 work the same way with a leading d and three characters, or dAn.
			// plus a number when there is no default session.
			if (DanasDataStructure.getInstance().getDefaultSession() != null) {
				String s = DanasDataStructure.getInstance().getDefaultSession().getSessionSettings()
						.getAnalogSetting(index - 16).getName();
				if (s.length() > 3)
					return "d" + s.substring(0, 3) + ".";
				else
					return "d" + s + ".";

			} else {
				return "dAn." + (index - 15);
			}
		case 24:
			return Language.string("Marce");
		case 25:
			return Language.string("Rap.M");
		case 26:
			return "Math1";
		case 27:
			return "Math2";
		case 28:
			// Indices 28 to 37 read names 0 to 9 from getNomeMulti. Only names longer than four
			// characters are cut and get a dot; shorter names, and null, are returned as they are.
			String s = DanasDataStructure.getInstance().getNomeMulti(0);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 29:
			s = DanasDataStructure.getInstance().getNomeMulti(1);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 30:
			s = DanasDataStructure.getInstance().getNomeMulti(2);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 31:
			s = DanasDataStructure.getInstance().getNomeMulti(3);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 32:
			s = DanasDataStructure.getInstance().getNomeMulti(4);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 33:
			s = DanasDataStructure.getInstance().getNomeMulti(5);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 34:
			s = DanasDataStructure.getInstance().getNomeMulti(6);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 35:
			s = DanasDataStructure.getInstance().getNomeMulti(7);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 36:
			s = DanasDataStructure.getInstance().getNomeMulti(8);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 37:
			s = DanasDataStructure.getInstance().getNomeMulti(9);
			if (s != null && s.length() > 4)
				return s.substring(0, 4) + ".";
			else
				return s;
		case 38:
			return "ANGLE";
		// Any index not listed, including SCENE_NULL, is named Asse.
		default:
			return "Asse";
		}
	}

	public void setGriliaVerticale(boolean attiva) {
		grid.setGrigliaVerticale(attiva);
	}

	public void setGrigliaOrizzontale(boolean attiva) {
		grid.setGrigliaOrizzontale(attiva);
	}

	// #################ZOOM EVENT##################
	public void zoomWheel() {
		// Runs on the zoom thread. It applies one step for the event that started the thread (0.8,
		// zoom in, for a negative rotation; 1.2 otherwise) and publishes the range, then applies
		// the buffered events as one step. Example: three buffered events summing -3 give 0.8^3 =
		// 0.512.
		if (notchesZoom < 0)
			zoomPoint(Xzoom, Yzoom, 0.8);
		else
			zoomPoint(Xzoom, Yzoom, 1.2);

		chiamaSincronizzazione();
		// applica in un colpo solo gli scatti arrivati durante lo zoom
		if (zoomBufferPieno) {
			if (bufferZoomNotches < 0)
				zoomPoint(Xzoom, Yzoom, Math.pow(0.8, bufferZoomValue));
			else
				zoomPoint(Xzoom, Yzoom, Math.pow(1.2, bufferZoomValue));
			chiamaSincronizzazione();
		}

		zoomBufferPieno = false;
		bufferZoomValue = 0;
		bufferZoomNotches = 0;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent arg0) {
		// Wheel zoom works only in MUOVI, CURSORE and CURSORE_2.
		if (getMode() != MUOVI && getMode() != CURSORE && getMode() != CURSORE_2)
			return;

		// While a zoom thread runs, events only add to the buffer. Otherwise the buffer is
		// cleared, the event's rotation and position are stored, and a new thread runs zoomWheel.
		if (zoomThread != null && zoomThread.isAlive()) {
			// zoom in corso: accumula gli scatti
			bufferZoomNotches += arg0.getWheelRotation();
			bufferZoomValue++;
			zoomBufferPieno = true;
		} else {
			zoomBufferPieno = false;
			bufferZoomValue = 0;
			bufferZoomNotches = 0;
			notchesZoom = arg0.getWheelRotation();
			Xzoom = arg0.getX();
			Yzoom = arg0.getY();
			zoomThread = new Thread() {
				public void run() {
					zoomWheel();
				}
			};
			zoomThread.start();
		}
	}

	/**
	 * Publishes sceneTop's inner X range as the shared range, flags an axis update and asks the
	 * main frame to recompute maxima and minima; sincro must already be set.
	 */
	private void chiamaSincronizzazione() {
		double[] asseSincro = getAsseX();
		sincro.setMin(asseSincro[0]);
		sincro.setMax(asseSincro[1]);
		sincro.setAggiornaAsse(true);
		DanasDataStructure.getInstance().getMainFrame().aggiornaMassimiMinimi();

	}

	// ##################################
	// event: codice evento GWindow
	public void event(GScene scene, int event, int x, int y) {

		// Click sulle etichette degli assi secondari: l'asse cliccato diventa il principale
		if (x < (elencoSceneAssi.size() - 1) * larghezzaAsse) {
			if (event == 3) {
				// Example with three axes: the strip is x < 110, and x = 70 gives 70 / 55 + 1 = 2,
				// so the axis drawn at 110 moves to index 0 and becomes primary.
				int asse = x / larghezzaAsse + 1;
				Object nuovo = elencoSceneAssi.elementAt(asse);
				elencoSceneAssi.remove(asse);
				elencoSceneAssi.add(0, nuovo);
				axes.draw();
				grid.draw();
				scene.refresh();
			}
			// Every event in the strip stops here and never reaches the mode handling below.
			return;
		}

		// Code 13 opens the popup unless a drag happened since the last code 13, and it clears the
		// drag flag in every mode.
		if (event == 13) {
			if (!traslazioneInCorso)
				DanasDataStructure.getInstance().getMainFrame().mostraPopup(x, y);
			traslazioneInCorso = false;
		}

		// Mode-specific handling; codes not listed for a mode are ignored.
		switch (mode) {
		case ZOOM_WINDOW:
			switch (event) {
			case 3:
				// Code 3 anchors the selection and gives it a segment, code 4 reshapes it into a
				// closed rectangle reaching the current point, and code 5 removes it and zooms to
				// the rectangle.
				x0 = x;
				y0 = y;
				selezione.addSegment(new GSegment());
				break;

			case 4:

				int[] xSelezione = { x0, x, x, x0, x0 };
				int[] ySelezione = { y0, y0, y, y, y0 };

				GSegment s = selezione.getSegment();
				s.setGeometry(xSelezione, ySelezione);

				scene.refresh();
				refresh();
				break;

			case 5:

				selezione.removeSegments();
				zoomWindow(x0, y0, x, y);
				// Aggiorno l'asse del sincronizzatore
				chiamaSincronizzazione();
				break;
			}
			break;
		case ZOOM_IN:

			if (event == 3) {
				// ZOOM_IN and ZOOM_OUT zoom by 0.7 and 1.3 around the point on code 3, then
				// publish the new range.
				zoomPoint(x, y, 0.7);
				chiamaSincronizzazione();
			}
			break;
		case ZOOM_OUT:

			if (event == 3) {
				zoomPoint(x, y, 1.3);
				chiamaSincronizzazione();
			}
			break;

		case MUOVI:
			switch (event) {
			case 3:
				x0 = x;
				y0 = y;
				break;
			case 4:
				GScene temp;

				// Pans every visible scene and sceneTop by the step since the last point, so the X
				// ranges stay aligned.
				if (elencoSceneVisibili.size() != 0)
					for (int i = 0; i < elencoSceneVisibili.size(); i++) {
						// L'elemento i-esimo di elencoSceneVisibili
						// contiene l'indice della GScene in elencoScene
						temp = (GScene) elencoScene.getElementAt(((Integer) elencoSceneVisibili
								.getElementAt(i)).intValue());
						myPan(x - x0, y - y0, temp);
					}

				myPan(x - x0, y - y0, sceneTop);

				refresh();

				x0 = x; // La nuova posizione diventa quella di partenza
				y0 = y;

				chiamaSincronizzazione();
				break;
			case 11:
				// Codes 11 to 13 shift the data rather than the view: 11 records the world X under
				// the pointer, 12 sends the distance from it to sincro as a temporary offset, and
				// 13 consolidates that offset.
				t0 = (sceneTop.getTransformer().deviceToWorld(x, 0)[0]);
				break;
			case 12:
				traslazioneInCorso = true;
				if (elencoSceneVisibili.size() != 0)
					sincro.setOffsetAttualeTemporaneo((sceneTop.getTransformer().deviceToWorld(x,
							0)[0])
							- t0);
				break;
			case 13:
				sincro.consolidaOffset();
				System.out.println("consolidato");
				break;
			default:
				break;
			}
			break;
		case CURSORE:
			switch (event) {

			case 3:
			case 4:

				// Convertiamo da device a mondo
				double[] posizione;
				posizione = sceneTop.getTransformer().deviceToWorld(x, 0);

				// The cursor moves only through sincro. When multiSincro is missing or not
				// updating, the event is dropped before the refresh.
				if (multiSincro == null || !multiSincro.getAggionrnaMappaGrafico())
					return;

				sincro.setPosizioneCursore(posizione[0]);
				sincro.setAggiornaCursore(true);
				refresh();

				break;
			case 5:
				refresh();
				break;
			case 11:
				// Codes 11 and 12 pan the view like MUOVI codes 3 and 4, and code 12 also marks a
				// drag so the popup is suppressed.
				x0 = x;
				y0 = y;
				muoviConCursore = true;
				break;
			case 12:
				traslazioneInCorso = true;
				GScene temp;
				if (elencoSceneVisibili.size() != 0)
					for (int i = 0; i < elencoSceneVisibili.size(); i++) {
						temp = (GScene) elencoScene.getElementAt(((Integer) elencoSceneVisibili
								.getElementAt(i)).intValue());
						myPan(x - x0, y - y0, temp);
					}

				myPan(x - x0, y - y0, sceneTop);

				refresh();

				x0 = x; // La nuova posizione diventa quella di partenza
				y0 = y;

				chiamaSincronizzazione();
				break;
			default:
				break;
			}
			break;
		case TRASLA:
			switch (event) {
			case 3:
				// Code 3 records the world X where the drag starts; code 11 sends the distance
				// from it as a rapid offset, only when some scene is visible.
				t0 = (sceneTop.getTransformer().deviceToWorld(x, 0)[0]);
				break;

			case 11:
				traslazioneInCorso = true;

				if (elencoSceneVisibili.size() != 0)
					sincro.setOffsetAttualeRapido((sceneTop.getTransformer().deviceToWorld(x, 0)[0])
							- t0);
				break;
			default:
				break;
			}
			break;
		case CURSORE_2:
			switch (event) {
			// Codes 3 and 4 move the second cursor; codes 11 and 12 add and move the first one, so
			// both cursors can be placed in this mode.
			case 3:
			case 4:

				// Convertiamo da device a mondo
				double[] posizione = sceneTop.getTransformer().deviceToWorld(x, 0);

				if (multiSincro == null || !multiSincro.getAggionrnaMappaGrafico())
					return;

				sincro.setPosizioneCursore2(posizione[0]);
				sincro.setAggiornaCursore2(true);
				refresh();
				break;
			case 11:
			case 12:
				traslazioneInCorso = true;
				sceneTop.add(lineaCursore);
				lineaCursore.draw();
				double[] posizione2 = sceneTop.getTransformer().deviceToWorld(x, 0);

				if (multiSincro == null || !multiSincro.getAggionrnaMappaGrafico())
					return;

				sincro.setPosizioneCursore(posizione2[0]);
				sincro.setAggiornaCursore(true);
				refresh();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void stateChanged(ChangeEvent arg0) {

		if (arg0.getSource().equals(sincro)) {

			// Event type 0 sets the X range of sceneTop and the visible scenes unless bloccaSincro
			// is set; type 2 does the same for a given pixel width; types 1 and 5 move the first
			// and second cursor.
			if (sincro.getTipoEvento() == 0 && !bloccaSincro) {
				double min = sincro.getMin();
				double max = sincro.getMax();
				setAllAsseX(min, max);
			}
			if (sincro.getTipoEvento() == 2) {
				double min = sincro.getMin();
				double max = sincro.getMax();
				setAllFuturoAsseX(min, max, sincro.getLarghezza());
			}
			if (sincro.getTipoEvento() == 1) {
				lineaCursore.setPosizione(sincro.getPosizioneCursore());
				refresh();
			}
			if (sincro.getTipoEvento() == 5) {
				lineaCursore2.setPosizione(sincro.getPosizioneCursore2());
				refresh();
			}

		}

	}
}
