/*
 * The constructor builds a GScene and an options tab, fills the combo boxes with caricamento set,
 * loads mode 0 and registers with the data structure. Every option widget leads to
 * actionPerformed, which reloads or saves a mode and then calls aggiornaCurve. aggiornaCurve
 * fetches the curves, works out the axis ranges and rebuilds the scene. Data-structure events
 * rebuild the curves later. Events from the sync object only redraw Cursore, which uses the
 * current curves list. Griglia and Cursore read the widgets and coloreSfondo each time they draw,
 * so they need no copy of the options.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.CurvaXY;
import i2m.grafico.Grafico2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.geosoft.cc.geometry.Geometry;
import no.geosoft.cc.graphics.GInteraction;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;
import no.geosoft.cc.graphics.GText;
import no.geosoft.cc.graphics.GViewport;
import no.geosoft.cc.graphics.GWindow;

/**
 * Grafico XY: il canale Y contro il canale X per i giri selezionati, un punto ogni "riduzione"
 * campioni, colorato secondo il canale Z (o col colore del giro se monocolore). Le opzioni stanno
 * in modi XY salvati nelle preferenze: canali 1 X, 2 Y, 3 Z, 4 indice della riduzione; caselle
 * 1 auto X, 2 auto Y, 3 monocolore, 6 auto Z, 7 griglia, 8 cursore; minimi e massimi di X, Y, Z.
 * Con la sincronizzazione attiva mostra il punto di ogni giro all'istante del cursore condiviso.
 */
public class GraficoXYDialog extends JDialog implements GInteraction, MouseWheelListener, ChangeListener,
		ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the number of saved XY modes and the entries in modiCB; modoXY stays in 0 to 9.
	 */
	private static final int NUMERO_MODI = 10;
	/**
	 * Channel combo indices are used as ValueType ordinals in aggiornaCurve, so this count must
	 * not exceed the number of ValueType constants.
	 */
	private static final int NUMERO_CANALI = 39;
	/**
	 * Preferences store the index into this array, not the step. Index 3 ("10") is the fallback
	 * for an out-of-range stored value.
	 */
	private static final String[] RIDUZIONI = { "1", "2", "5", "10", "20", "50" };

	private MainFrame padre;
	/**
	 * This is null while synchronisation is off; Cursore then draws nothing.
	 */
	private SincronizzatoreMappaGraficoVideo multiSincro = null;
	/**
	 * These are the mouse-mode codes of Grafico2D that event() switches on.
	 */
	private int modo = Grafico2D.MUOVI;
	private int modoXY = 0;
	/**
	 * While true, actionPerformed ignores widget events fired by code that fills or selects items.
	 */
	private boolean caricamento = false;

	private GWindow window;
	private GScene scene;
	private Griglia griglia = new Griglia();
	private Cursore cursore = new Cursore();
	/**
	 * This is the dashed rectangle shown during a zoom-window drag.
	 */
	private GObject selezione = new GObject();
	private Vector<CurvaXY> curve = new Vector<CurvaXY>();
	/**
	 * These hold the device coordinates of the last press or drag step, kept between event()
	 * calls.
	 */
	private int x0, y0;

	private JComboBox<String> modiCB = new JComboBox<String>();
	private JTextField nomeModoTF = new JTextField(10);
	@SuppressWarnings("unchecked")
	private JComboBox<String>[] canaliCB = new JComboBox[3];
	private JTextField[] minimiTF = new JTextField[3];
	private JTextField[] massimiTF = new JTextField[3];
	private JCheckBox[] autoCB = new JCheckBox[3];
	private JCheckBox monocoloreCB = new JCheckBox(Language.string("Monocolore"));
	private JCheckBox grigliaCB = new JCheckBox(Language.string("Griglia"));
	private JCheckBox cursoreCB = new JCheckBox(Language.string("Cursore"));
	private JComboBox<String> riduzioneCB = new JComboBox<String>(RIDUZIONI);
	private JButton sfondoB = new JButton(Language.string("Colore sfondo"));
	private JButton salvaB = new JButton(Language.string("Salva opzioni"));
	/**
	 * Griglia paints this colour as the background, and it is saved per mode as an RGB int.
	 */
	private Color coloreSfondo = Color.BLACK;

	public GraficoXYDialog(MainFrame padre) {
		super(padre, Language.string("Grafico XY"), false);
		this.padre = padre;
		// le tendine scatenano eventi mentre si riempiono
		caricamento = true;

		// The 0 to 100 world extent holds only until the first aggiornaCurve.
		window = new GWindow(Color.BLACK);
		scene = new GScene(window);
		scene.setWorldExtent(0, 0, 100, 100);
		GStyle stileSelezione = new GStyle();
		// The dashes are 10 on and 10 off. The translucent grey fill (alpha 0.2) shades the chosen
		// area.
		stileSelezione.setLineStyle(new float[] { 10, 10 });
		stileSelezione.setForegroundColor(Color.WHITE);
		stileSelezione.setBackgroundColor(new Color(0.4F, 0.4F, 0.4F, 0.2F));
		selezione.setStyle(stileSelezione);
		// Wheel zooming and the GInteraction events both come to this dialog.
		window.getCanvas().addMouseWheelListener(this);
		window.startInteraction(this);

		// opzioni: una riga per asse (canale, minimo, massimo, automatico)
		JPanel opzioni = new JPanel(new GridLayout(0, 5, 5, 5));
		// The GridLayout has five columns and fills row by row. The empty labels pad each group to
		// its own row, so adding or removing one cell moves every later cell.
		opzioni.add(new JLabel(Language.string("Nome modo")));
		opzioni.add(nomeModoTF);
		opzioni.add(new JLabel(""));
		opzioni.add(sfondoB);
		opzioni.add(salvaB);
		opzioni.add(new JLabel(""));
		opzioni.add(new JLabel(Language.string("Canale")));
		opzioni.add(new JLabel(Language.string("Min")));
		opzioni.add(new JLabel(Language.string("Max")));
		opzioni.add(new JLabel(""));
		String[] assi = { "X", "Y", "Z (" + Language.string("colore") + ")" };
		// Index 0 is X, 1 is Y and 2 is Z in all four arrays. caricaPreferenze, salvaPreferenze
		// and aggiornaCurve rely on this.
		for (int i = 0; i < 3; i++) {
			canaliCB[i] = new JComboBox<String>();
			minimiTF[i] = new JTextField(6);
			massimiTF[i] = new JTextField(6);
			autoCB[i] = new JCheckBox(Language.string("Auto"));
			opzioni.add(new JLabel(assi[i]));
			opzioni.add(canaliCB[i]);
			opzioni.add(minimiTF[i]);
			opzioni.add(massimiTF[i]);
			opzioni.add(autoCB[i]);
			// Text fields fire on Enter, so typing a limit and pressing Enter redraws.
			canaliCB[i].addActionListener(this);
			minimiTF[i].addActionListener(this);
			massimiTF[i].addActionListener(this);
			autoCB[i].addActionListener(this);
		}
		opzioni.add(new JLabel(Language.string("Riduzione")));
		opzioni.add(riduzioneCB);
		opzioni.add(monocoloreCB);
		opzioni.add(grigliaCB);
		opzioni.add(cursoreCB);
		JPanel pannelloOpzioni = new JPanel(new BorderLayout());
		pannelloOpzioni.add(opzioni, BorderLayout.NORTH);
		riduzioneCB.addActionListener(this);
		modiCB.addActionListener(this);
		monocoloreCB.addActionListener(this);
		grigliaCB.addActionListener(this);
		cursoreCB.addActionListener(this);
		sfondoB.addActionListener(this);
		salvaB.addActionListener(this);

		// caricamento is still true, so selection events from filling modiCB are ignored.
		for (int i = 0; i < NUMERO_MODI; i++)
			modiCB.addItem(DanasPreferences.getOpzioniNomeXY(i));
		JPanel nord = new JPanel();
		nord.add(new JLabel(Language.string("Modo XY")));
		nord.add(modiCB);

		JTabbedPane schede = new JTabbedPane();
		schede.addTab(Language.string("Grafico XY"), window.getCanvas());
		schede.addTab(Language.string("Opzioni"), pannelloOpzioni);
		getContentPane().add(nord, BorderLayout.NORTH);
		getContentPane().add(schede, BorderLayout.CENTER);

		// chiudendo la finestra si toglie la spunta del menu in MainFrame
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window only notifies MainFrame; the listener on the data structure
				// stays.
				GraficoXYDialog.this.padre.setXYChiusa();
			}
		});

		// Channel names must be in the combo boxes before caricaPreferenze selects by index.
		// JComboBox.setSelectedIndex throws on an index past the end.
		aggiornaNomi();
		caricaPreferenze(0);
		// i giri selezionati e i dati cambiano nella struttura dati: le curve la seguono
		DanasDataStructure.getInstance().addChangeListener(this);
	}

	/** Nomi dei canali nelle tendine X, Y, Z, mantenendo le scelte fatte. */
	public void aggiornaNomi() {
		// The old flag is restored instead of cleared, so a call made during loading does not end
		// the loading early.
		boolean prima = caricamento;
		caricamento = true;
		for (JComboBox<String> cb : canaliCB) {
			// On the first call the combo box is empty and returns -1, which becomes 0.
			int scelto = Math.max(cb.getSelectedIndex(), 0);
			cb.removeAllItems();
			for (int i = 0; i < NUMERO_CANALI; i++)
				cb.addItem(ContenitoreGrafico.getNomeAsse(i));
			cb.setSelectedIndex(scelto);
		}
		caricamento = prima;
	}

	public void setSincronizzazione(boolean attiva) {
		// The old sync object is dropped first, so repeated calls never register this dialog
		// twice.
		if (multiSincro != null)
			multiSincro.removeChangeListener(this);
		multiSincro = attiva ? padre.getMultiSincro() : null;
		if (multiSincro != null)
			multiSincro.addChangeListener(this);
		// Cursor points appear or vanish right away when sync is switched.
		aggiornaCursore();
	}

	/** Carica nelle opzioni il modo XY indicato (0 il primo). */
	public void caricaPreferenze(int modoXY) {
		// An out-of-range mode falls back to mode 0.
		if (modoXY < 0 || modoXY >= NUMERO_MODI)
			modoXY = 0;
		this.modoXY = modoXY;
		// Without the flag, each setSelected below would trigger aggiornaCurve, and
		// modiCB.setSelectedIndex would call back into this method.
		caricamento = true;
		modiCB.setSelectedIndex(modoXY);
		nomeModoTF.setText(DanasPreferences.getOpzioniNomeXY(modoXY));
		// These are the preference checkbox numbers for auto X, Y and Z. Axes are numbered 1 to 3
		// in preferences, hence i + 1.
		int[] caselleAuto = { 1, 2, 6 };
		for (int i = 0; i < 3; i++) {
			int canale = DanasPreferences.getOpzioniCanaleXY(i + 1, modoXY);
			canaliCB[i].setSelectedIndex(canale >= 0 && canale < NUMERO_CANALI ? canale : 0);
			minimiTF[i].setText(DanasPreferences.getOpzioniMinimiXY(i + 1, modoXY));
			massimiTF[i].setText(DanasPreferences.getOpzioniMassimiXY(i + 1, modoXY));
			autoCB[i].setSelected(DanasPreferences.getOpzioniCheckXY(caselleAuto[i], modoXY));
		}
		// Channel slot 4 holds the reduction index: a stored 7 is out of range and becomes 3, a
		// step of 10.
		int riduzione = DanasPreferences.getOpzioniCanaleXY(4, modoXY);
		riduzioneCB.setSelectedIndex(riduzione >= 0 && riduzione < RIDUZIONI.length ? riduzione : 3);
		monocoloreCB.setSelected(DanasPreferences.getOpzioniCheckXY(3, modoXY));
		grigliaCB.setSelected(DanasPreferences.getOpzioniCheckXY(7, modoXY));
		cursoreCB.setSelected(DanasPreferences.getOpzioniCheckXY(8, modoXY));
		// Nothing is redrawn here; actionPerformed and setModoVisibile call aggiornaCurve
		// afterwards.
		coloreSfondo = new Color(DanasPreferences.getPrefColoreSfonfdoXY(modoXY));
		caricamento = false;
	}

	private void salvaPreferenze() {
		DanasPreferences.setOpzioniNomeXY(modoXY, nomeModoTF.getText());
		int[] caselleAuto = { 1, 2, 6 };
		for (int i = 0; i < 3; i++) {
			DanasPreferences.setOpzioniCanaleXY(i + 1, modoXY, canaliCB[i].getSelectedIndex());
			DanasPreferences.setOpzioniMinimiXY(i + 1, modoXY, minimiTF[i].getText());
			DanasPreferences.setOpzioniMassimiXY(i + 1, modoXY, massimiTF[i].getText());
			DanasPreferences.setOpzioniCheckXY(caselleAuto[i], modoXY, autoCB[i].isSelected());
		}
		DanasPreferences.setOpzioniCanaleXY(4, modoXY, riduzioneCB.getSelectedIndex());
		DanasPreferences.setOpzioniCheckXY(3, modoXY, monocoloreCB.isSelected());
		DanasPreferences.setOpzioniCheckXY(7, modoXY, grigliaCB.isSelected());
		DanasPreferences.setOpzioniCheckXY(8, modoXY, cursoreCB.isSelected());
		DanasPreferences.setPrefColoreSfonfdoXY(modoXY, coloreSfondo.getRGB());
		// Removing and reinserting the entry renames the mode in modiCB. Both steps fire events,
		// so they are muted. The selection is set again because removing the selected item moves
		// it.
		caricamento = true;
		modiCB.removeItemAt(modoXY);
		modiCB.insertItemAt(nomeModoTF.getText(), modoXY);
		modiCB.setSelectedIndex(modoXY);
		caricamento = false;
	}

	/** Numero (da 1) del modo XY mostrato. */
	public int getModoVisibile() {
		// This is 1-based: mode index 0 is shown as 1.
		return modoXY + 1;
	}

	public void setModoVisibile(int modoVisibile) {
		// This converts back to 0-based: 3 loads mode index 2, then redraws.
		caricaPreferenze(modoVisibile - 1);
		aggiornaCurve();
	}

	/** Modo del mouse, con i codici di Grafico2D. */
	public void setMode(int modo) {
		this.modo = modo;
	}

	/**
	 * Empty or non-numeric text gives the default; for example, "" in a max field gives 100.
	 */
	private static double numero(JTextField campo, double predefinito) {
		try {
			return Double.parseDouble(campo.getText().trim());
		} catch (NumberFormatException e) {
			return predefinito;
		}
	}

	/** Ricostruisce le curve dei giri selezionati e adatta gli assi. */
	public void aggiornaCurve() {
		// A channel combo index is the ValueType ordinal, so combo order must match the enum.
		ValueType[] tipi = ValueType.values();
		// For example, combo index 3 gives a step of 10 samples between plotted points.
		int riduzione = Integer.parseInt(RIDUZIONI[riduzioneCB.getSelectedIndex()]);
		Vector<CurvaXY> nuove = DanasDataStructure.getInstance().getCurvaSelectedLapXY(
				tipi[canaliCB[0].getSelectedIndex()], tipi[canaliCB[1].getSelectedIndex()],
				tipi[canaliCB[2].getSelectedIndex()], riduzione, monocoloreCB.isSelected());
		// The same curves list is read later by Cursore and indiceCursore, so it holds only the
		// curves drawn.
		curve.clear();
		// The maxima start at -Double.MAX_VALUE, not Double.MIN_VALUE, because MIN_VALUE is the
		// smallest positive double.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
		for (CurvaXY c : nuove) {
			// una curva con assi di lunghezze diverse resta vuota (vedi il costruttore di CurvaXY)
			if (c.getAsseX() == null || c.getLunghezza() == 0)
				continue;
			curve.add(c);
			minX = Math.min(minX, c.getMinX());
			maxX = Math.max(maxX, c.getMaxX());
			minY = Math.min(minY, c.getMinY());
			maxY = Math.max(maxY, c.getMaxY());
			minZ = Math.min(minZ, c.getMinZ());
			maxZ = Math.max(maxZ, c.getMaxZ());
		}
		// A single Z range is applied to every curve, so one colour means the same value on every
		// lap.
		if (!autoCB[2].isSelected()) {
			minZ = numero(minimiTF[2], 0);
			maxZ = numero(massimiTF[2], 100);
		}
		for (CurvaXY c : curve) {
			// In monochrome the Z axis is off and each curve keeps its lap colour.
			c.usaAsseZ(!monocoloreCB.isSelected());
			c.setMinZ(minZ);
			c.setMaxZ(maxZ);
			c.abilitaDisegno(true);
		}
		// With no curves the ranges would still be at ±MAX_VALUE, so they fall back to 0 to 100.
		if (curve.size() == 0) {
			minX = minY = 0;
			maxX = maxY = 100;
		}
		// A manual range from the fields overrides each axis, even when there are no curves.
		if (!autoCB[0].isSelected()) {
			minX = numero(minimiTF[0], 0);
			maxX = numero(massimiTF[0], 100);
		}
		if (!autoCB[1].isSelected()) {
			minY = numero(minimiTF[1], 0);
			maxY = numero(massimiTF[1], 100);
		}
		// margine del 5% e almeno un'unita' se l'intervallo e' nullo
		double dx = maxX > minX ? (maxX - minX) * 0.05 : 1;
		double dy = maxY > minY ? (maxY - minY) * 0.05 : 1;

		// The scene is emptied and refilled in drawing order: grid behind, then curves, cursor
		// points and the selection rectangle on top.
		scene.removeAll();
		scene.add(griglia);
		for (CurvaXY c : curve)
			scene.add(c);
		scene.add(cursore);
		scene.add(selezione);
		// Worked example: X from 0 to 200 gives dx 10, so the world spans -10 with a width of 220.
		scene.setWorldExtent(minX - dx, minY - dy, maxX - minX + 2 * dx, maxY - minY + 2 * dy);
		aggiornaCursore();
	}

	private void aggiornaCursore() {
		cursore.redraw();
		window.refresh();
	}

	/** Indice del campione del giro all'istante t del cursore condiviso, o -1 se fuori dal giro. */
	private int indiceCursore(CurvaXY c, double t) {
		// Curve names have the form "sessionID-lapID". A missing session or lap gives -1, and no
		// point is drawn.
		String[] id = c.getNome().split("-");
		DanasSession s = DanasDataStructure.getInstance().getSession(Integer.parseInt(id[0]));
		if (s == null)
			return -1;
		DanasLap l = s.getLap(Integer.parseInt(id[1]));
		if (l == null)
			return -1;
		// il cursore e' relativo all'inizio della sessione, o del giro (con il suo offset)
		double tempo = padre.getVisualizzazioneGrafico() ? t + s.getStartTelemetryTime()
				: t - l.getOffsetTempo() + l.getStart();
		// A time before the first or after the last sample of the lap gives -1.
		List<DanasValueData> valori = l.getAllValueData();
		if (valori.size() == 0 || tempo < valori.get(0).getTelemetryTime()
				|| tempo > valori.get(valori.size() - 1).getTelemetryTime())
			return -1;
		// The binary search keeps basso at or before the time and alto after it until they are
		// neighbours. It needs the samples in ascending telemetry order.
		int basso = 0, alto = valori.size() - 1;
		while (alto - basso > 1) {
			int medio = (basso + alto) / 2;
			if (valori.get(medio).getTelemetryTime() <= tempo)
				basso = medio;
			else
				alto = medio;
		}
		// It picks the nearer neighbour, with ties going to basso: times 100 and 110 with a target
		// of 104 give basso.
		return tempo - valori.get(basso).getTelemetryTime() <= valori.get(alto).getTelemetryTime() - tempo ? basso
				: alto;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// A data-structure change is rebuilt later with invokeLater, after the change notification
		// has finished. Other sources, such as the sync object, only move the cursor. Hidden
		// dialogs skip both.
		if (e.getSource() == DanasDataStructure.getInstance()) {
			if (isVisible())
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						aggiornaCurve();
					}
				});
		} else if (isVisible())
			aggiornaCursore();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Events raised while code fills the widgets are dropped here.
		if (caricamento)
			return;
		Object sorgente = e.getSource();
		if (sorgente == modiCB) {
			caricaPreferenze(modiCB.getSelectedIndex());
		} else if (sorgente == sfondoB) {
			Color c = JColorChooser.showDialog(this, Language.string("Colore sfondo"), coloreSfondo);
			// Cancelling the chooser returns null and keeps the old colour.
			if (c != null)
				coloreSfondo = c;
		} else if (sorgente == salvaB) {
			salvaPreferenze();
		}
		// Every handled widget ends in a full rebuild, including text fields, check boxes and the
		// reduction combo box.
		aggiornaCurve();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Negative rotation uses 0.8, like the 0.7 of ZOOM_IN; positive rotation uses 1.2, like
		// the 1.3 of ZOOM_OUT.
		scene.zoom(e.getX(), e.getY(), e.getWheelRotation() < 0 ? 0.8 : 1.2);
	}

	@Override
	public void event(GScene s, int evento, int x, int y) {
		switch (modo) {
		case Grafico2D.ZOOM_IN:
			if (evento == 3)
				scene.zoom(x, y, 0.7);
			break;
		case Grafico2D.ZOOM_OUT:
			if (evento == 3)
				scene.zoom(x, y, 1.3);
			break;
		case Grafico2D.ZOOM_WINDOW:
			// In zoom-window mode, event 3 anchors the corner and adds the rectangle segment.
			// Event 4 reshapes it, and event 5 removes it and zooms to the corners.
			if (evento == 3) {
				x0 = x;
				y0 = y;
				selezione.addSegment(new GSegment());
			} else if (evento == 4 && selezione.getSegment() != null) {
				// The five points close the outline back at the anchor corner.
				selezione.getSegment().setGeometry(new int[] { x0, x, x, x0, x0 }, new int[] { y0, y0, y, y, y0 });
				window.refresh();
			} else if (evento == 5) {
				selezione.removeSegments();
				scene.zoom(x0, y0, x, y);
			}
			break;
		default:
			// muovi, cursore, trasla: il trascinamento sposta il grafico
			if (evento == 3 || evento == 11) {
				x0 = x;
				y0 = y;
			} else if (evento == 4 || evento == 12) {
				scene.pan(x - x0, y - y0);
				x0 = x;
				y0 = y;
			}
			break;
		}
	}

	/** Sfondo, griglia con le etichette e nomi degli assi, in pixel. */
	private class Griglia extends GObject {
		/**
		 * The styles are built once and reused on every draw; only the colours change.
		 */
		private GStyle stileSfondo = new GStyle();
		private GStyle stileLinee = new GStyle();
		private GStyle stileTesto = new GStyle();

		Griglia() {
			stileLinee.setForegroundColor(Color.GRAY);
			stileLinee.setLineStyle(Grafico2D.STILE_PUNTINI);
			stileTesto.setFont(new Font("Dialog", Font.PLAIN, 10));
		}

		/**
		 * The step is about a fifth of the span, rounded to 1, 2, 5 or 10 times a power of ten. A
		 * span of 37 gives 7.4, so a step of 5; a span of 0.8 gives 0.16, so 0.2.
		 */
		private double passo(double intervallo) {
			double grezzo = intervallo / 5;
			double potenza = Math.pow(10, Math.floor(Math.log10(grezzo)));
			double cifra = grezzo / potenza;
			return (cifra < 1.5 ? 1 : cifra < 3.5 ? 2 : cifra < 7.5 ? 5 : 10) * potenza;
		}

		@Override
		public void draw() {
			// Segments are rebuilt on each draw, so zoom and pan always match the visible area.
			removeSegments();
			GViewport v = scene.getViewport();
			int sinistra = v.getX0(), destra = v.getX1(), alto = v.getY0(), basso = v.getY2();
			stileSfondo.setBackgroundColor(coloreSfondo);
			// testo chiaro su sfondo scuro e viceversa
			boolean scuro = coloreSfondo.getRed() + coloreSfondo.getGreen() + coloreSfondo.getBlue() < 384;
			// For example, black sums to 0 and gets white text; (200, 200, 0) sums to 400 and gets
			// black text.
			stileTesto.setForegroundColor(scuro ? Color.WHITE : Color.BLACK);
			GSegment sfondo = new GSegment();
			sfondo.setStyle(stileSfondo);
			sfondo.setGeometry(Geometry.createRectangle(sinistra, alto, destra - sinistra, basso - alto));
			addSegment(sfondo);

			GSegment nomi = new GSegment();
			nomi.setGeometry(sinistra + 45, alto + 2);
			// In monochrome the Z channel name is left out, matching the curves drawn.
			GText testoNomi = new GText("X: " + canaliCB[0].getSelectedItem() + "   Y: " + canaliCB[1].getSelectedItem()
					+ (monocoloreCB.isSelected() ? "" : "   Z: " + canaliCB[2].getSelectedItem()), 65536);
			testoNomi.setStyle(stileTesto);
			nomi.setText(testoNomi);
			addSegment(nomi);
			// With the grid off or an empty viewport, only the background and axis names are
			// drawn.
			if (!grigliaCB.isSelected() || destra - sinistra <= 0 || basso - alto <= 0)
				return;

			// These are the world coordinates of the bottom-left and top-right viewport corners,
			// which bound the ticks.
			double[] w0 = scene.getTransformer().deviceToWorld(sinistra, basso);
			double[] w3 = scene.getTransformer().deviceToWorld(destra, alto);
			double px = passo(w3[0] - w0[0]);
			// The first tick is the first multiple of the step at or past the left edge: an edge
			// of 3.2 with a step of 5 starts at 5.
			for (double x = Math.ceil(w0[0] / px) * px; x <= w3[0]; x += px) {
				int dx = scene.getTransformer().worldToDevice(x, 0)[0];
				// Vertical lines run from 15 px above the bottom to the top, leaving room for the
				// label.
				linea(dx, basso - 15, dx, alto, Grafico2D.stampaValoreAsse(pulito(x, px)), 32784);
			}
			double py = passo(w3[1] - w0[1]);
			for (double y = Math.ceil(w0[1] / py) * py; y <= w3[1]; y += py) {
				int dy = scene.getTransformer().worldToDevice(0, y)[1];
				// Horizontal lines start 40 px in from the left, leaving room for the Y labels.
				linea(sinistra + 40, dy, destra, dy, Grafico2D.stampaValoreAsse(pulito(y, py)), 4128);
			}
		}

		/** Toglie il rumore di virgola mobile dal valore di una tacca. */
		private double pulito(double valore, double passo) {
			// This snaps a value to the nearest whole number of steps: 14.9999999 with a step of 5
			// becomes 15.
			return Math.round(valore / passo) * passo;
		}

		private void linea(int xa, int ya, int xb, int yb, String etichetta, int posizione) {
			GSegment s = new GSegment();
			s.setStyle(stileLinee);
			s.setGeometry(xa, ya, xb, yb);
			GText t = new GText(etichetta, posizione);
			t.setStyle(stileTesto);
			s.setText(t);
			addSegment(s);
		}
	}

	/** Punto di ogni giro all'istante del cursore condiviso. */
	private class Cursore extends GObject {
		/**
		 * Each point is drawn as a white disc with a black outline 2 px wide.
		 */
		private GStyle stile = new GStyle();

		Cursore() {
			stile.setForegroundColor(Color.BLACK);
			stile.setBackgroundColor(Color.WHITE);
			stile.setLineWidth(2);
		}

		@Override
		public void draw() {
			// Old points are cleared first, so moving the cursor leaves nothing behind.
			removeSegments();
			// Nothing is drawn when sync is off or the cursor box is unchecked.
			if (multiSincro == null || !cursoreCB.isSelected())
				return;
			double t = multiSincro.getPosizioneCursore();
			for (CurvaXY c : curve) {
				int i = indiceCursore(c, t);
				if (i < 0)
					continue;
				// The sample's world X and Y are turned into pixels for a circle of radius 6.
				int[] d = scene.getTransformer().worldToDevice(c.getValoreX(i), c.getValoreY(i));
				GSegment punto = new GSegment();
				punto.setStyle(stile);
				punto.setGeometry(Geometry.createCircle(d[0], d[1], 6));
				addSegment(punto);
			}
		}
	}
}
