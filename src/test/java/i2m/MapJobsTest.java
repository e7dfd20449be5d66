/*
 * Starts the program once, opens a two-session file, and drives the GPS map by sending synthetic
 * mouse and key events to its canvas on the event thread. Results are then checked in the map, the
 * sessions and the lap table. Tests run in order and share state: the scene, finish line, splits
 * and laps carry from one test to the next, so several begin with placeFinish to reset markers,
 * rotation and finish. Canvas positions come from the scene's world-to-device transform, so
 * assertions hold whatever the window size. The circuit test rewrites defaultCircuits.cir in the
 * working directory and restores its bytes afterwards.
 */
package i2m;

import static i2m.TestSupport.edt;
import static i2m.TestSupport.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Dialog.TraguardiManualiDialog;
import i2m.mappa.Mappa2D;
import i2m.traguardi.CircuitSplitDialog;
import i2m.traguardi.SalvaCircuitoDialog;
import i2m.traguardi.SceltaCircuitoDialog;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;

/**
 * The map jobs in the started program, on two sessions going round a circle anticlockwise in 30 s
 * laps from its east point: the top (north) is passed at 7.5 s, the bottom at 22.5 s of each lap.
 */
@TestMethodOrder(OrderAnnotation.class)
class MapJobsTest {
	/**
	 * One temporary directory shared by all tests, since it is static.
	 */
	@TempDir
	static Path dir;
	static MainFrame f;
	static Mappa2D map;
	/**
	 * The singleton holding the sessions and laps the map works on.
	 */
	static DanasDataStructure ds = DanasDataStructure.getInstance();
	/**
	 * Centre of the track in raw units, where a minute is 10000 and a degree 600000: 45° 30'
	 * latitude and 9° 12.5' longitude.
	 */
	static final double LAT = 45 * 600000 + 30 * 10000, LON = 9 * 600000 + 12.5 * 10000;
	/**
	 * The track's extreme points: 2500 units (0.25') north and south and 3500 units (0.35') east
	 * and west of the centre. They are given as latitude, longitude pairs.
	 */
	static final double[] N = { LAT + 2500, LON }, S = { LAT - 2500, LON }, E = { LAT, LON + 3500 }, W = { LAT, LON - 3500 };

	@BeforeAll
	static void start() throws Exception {
		f = TestSupport.startMainFrame();
		// The file holds two sessions, and both go round the same track.
		TestSupport.open(f, TestSupport.sessionFile(dir, "m.txt", 2));
		map = f.mappaGPS;
	}

	@Test
	@Order(1)
	void trackIsDrawnZoomedMovedFittedAndRotatedByButtonsKeysWheelAndMenu() throws Exception {
		// Sessions view shows one track here; laps view later shows one per selected lap.
		assertEquals(1, map.getNumeroTracciati());
		edt(f.mappaFitAllB::doClick);
		// After fit-all the track fills 1/1.04, about 0.96, of the canvas in its fuller direction.
		assertEquals(1 / 1.04, fill(), 0.01);
		double w = width();
		int[] c = dev(LAT, LON);
		edt(f.mappaViewPB::doClick);
		// A zoom-in click at the centre narrows the world extent to 0.7 w. A zoom-out click then
		// widens it by 1.3, to 0.7 × 1.3 = 0.91 w.
		click(c, false);
		assertEquals(0.7 * w, width(), w / 100);
		edt(f.mappaViewMB::doClick);
		click(c, false);
		assertEquals(0.91 * w, width(), w / 100);
		edt(f.mappaMoveB::doClick);
		// In move mode, a 40-pixel drag must shift the centre 40 pixels right on the canvas,
		// within 1.
		mouse(MouseEvent.MOUSE_PRESSED, c, false);
		mouse(MouseEvent.MOUSE_DRAGGED, new int[] { c[0] + 40, c[1] }, false);
		mouse(MouseEvent.MOUSE_RELEASED, new int[] { c[0] + 40, c[1] }, false);
		assertEquals(c[0] + 40, dev(LAT, LON)[0], 1);
		double before = width();
		edt(() -> { // wheel notches towards the user, gathered into one zoom
			for (int i = 0; i < 3; i++)
				map.getMappa().dispatchEvent(new MouseWheelEvent(map.getMappa(), MouseEvent.MOUSE_WHEEL,
						System.currentTimeMillis(), 0, c[0], c[1], 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		});
		GScene sc = scene();
		// The zoom is polled rather than checked at once. It passes once the extent is under 0.7
		// of its width before the wheel.
		TestSupport.until(() -> sc.getWorldExtent().getWidth() < 0.7 * before);
		// Key F, given straight to the frame's keyPressed, fits the whole track again.
		edt(() -> f.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F, 'f')));
		assertEquals(1 / 1.04, fill(), 0.01);
		edt(f.menuItem90::doClick); // north to the right
		// With north to the right, N lies right of E and W. E lies below W, since canvas y grows
		// downward.
		assertTrue(dev(N)[0] > dev(E)[0] && dev(N)[0] > dev(W)[0] && dev(E)[1] > dev(W)[1]);
		edt(f.menuItem0::doClick);
		// Back at 0°, N is above E and E is right of W.
		assertTrue(dev(N)[1] < dev(E)[1] && dev(E)[0] > dev(W)[0]);
	}

	@Test
	@Order(2)
	void finishLineCutsLapsSplitsComeAndGoAndTheDirectionChoosesTheCrossings() throws Exception {
		DanasSession s1 = ds.getSession(1);
		placeFinish();
		// crossings at 7.5, 37.5 and 67.5 s
		assertEquals(2, s1.getNumberOfLaps());
		assertEquals(2, ds.getSession(2).getNumberOfLaps());
		assertEquals(750, s1.getLap(1).getStart(), 20);
		assertEquals(30000, s1.getLap(1).getDuration(), 10);
		assertEquals(2, TableWindow.getLapTable().getRowCount());
		edt(f.mappaSplitInB::doClick);
		// The bottom S is passed at 22.5 s, 15 s after the lap starts at N, so the split is 1500.
		click(dev(S), false);
		assertEquals(1500, s1.getLap(2).getSplitTime(1), 30);
		// The split adds column 5, named Split1, to the lap table.
		assertEquals("Split1", TableWindow.getLapTable().getColumnName(5));
		edt(f.mappaSplitOutB::doClick);
		mouse(MouseEvent.MOUSE_MOVED, dev(S), false);
		click(dev(S), false);
		// Taking the split out empties both the map's split list and the lap's.
		assertEquals(0, map.getNSplit());
		assertEquals(0, s1.getLap(1).getNSplit());

		menu("Aggiungi/modifica verso");
		click(dev(N), true); // right button: a direction, 0° (east), which the track never takes there
		assertEquals(0, map.getPuntoTraguardo(0).getVerso());
		// No crossing matches that direction, so every lap is dropped.
		assertEquals(0, s1.getNumberOfLaps());
		int[] n = dev(N);
		mouse(MouseEvent.MOUSE_PRESSED, n, false); // aims the arrow west, the way the track goes
		mouse(MouseEvent.MOUSE_DRAGGED, new int[] { n[0] - 10, n[1] }, false);
		mouse(MouseEvent.MOUSE_RELEASED, new int[] { n[0] - 10, n[1] }, false);
		// A 10-pixel drag to the left sets 180°, within 2°, which brings the two laps back.
		assertEquals(180, map.getPuntoTraguardo(0).getVerso(), 2);
		assertEquals(2, s1.getNumberOfLaps());
		assertSame(s1.getLap(1), ds.getDefaultLap()); // the reference lap is one of the new laps

		menu("Rimuovi tutti i marker");
		assertFalse(map.esisteTraguardo());
		// Removing all markers also takes the laps and every lap table row.
		assertEquals(0, s1.getNumberOfLaps());
		assertEquals(0, TableWindow.getLapTable().getRowCount());
		// a split press with no finish line opens a box, which takes the release: the next click still counts
		edt(f.mappaSplitInB::doClick);
		int[] s = dev(S);
		// Only a press is posted, through invokeLater, so this thread can go on to
		// TestSupport.message while the box it opens is up.
		EventQueue.invokeLater(() -> map.getMappa().dispatchEvent(new MouseEvent(map.getMappa(), MouseEvent.MOUSE_PRESSED,
				0, InputEvent.BUTTON1_DOWN_MASK, s[0], s[1], 1, false, MouseEvent.BUTTON1)));
		TestSupport.message();
		placeFinish();
	}

	@Test
	@Order(3)
	void mapCursorFollowsTheChartLeadsItAndKeepsItsPlaceFromSessionsToLaps() throws Exception {
		placeFinish();
		// Both chart and map are put in node-select mode so either can move the shared cursor.
		edt(f.graficoSelectnodeB::doClick);
		edt(f.mappaSelectnodeB::doClick);
		edt(() -> { // what the chart does on a click at 22.5 s
			f.multiSincro.setPosizioneCursore(2250);
			f.multiSincro.setAggiornaPosizioneCursore(true);
		});
		// 2250 is 22.5 s, where the track is at its bottom, so the map cursor's Y must equal S's
		// latitude.
		assertEquals(22.5, map.getPosizioneCursore(), 0.01);
		assertEquals(S[0], (double) TestSupport.field(map, "posizioneCursoreAttualeY"), 1);
		// dragging just ahead of the cursor on the track steps it, and the chart, 1 s on
		double ph = 2 * Math.PI * 23 / 30;
		int[] ahead = dev(LAT + 2500 * Math.sin(ph), LON + 3500 * Math.cos(ph));
		mouse(MouseEvent.MOUSE_PRESSED, ahead, false);
		mouse(MouseEvent.MOUSE_DRAGGED, ahead, false);
		mouse(MouseEvent.MOUSE_RELEASED, ahead, false);
		// 2350 is 2250 plus one second (100 hundredths).
		assertEquals(2350, f.multiSincro.getPosizioneCursore());
		// The map cursor's place is saved to compare after the switch to laps.
		double x = TestSupport.field(map, "posizioneCursoreAttualeX"), y = TestSupport.field(map, "posizioneCursoreAttualeY");

		edt(ds::selectAllLaps);
		edt(f.mappaGiriSessioniB::doClick);
		assertEquals(Mappa2D.VISUALIZZA_GIRI, map.getModoVisualizzazioni());
		// Each of the two selected laps becomes its own track.
		assertEquals(2, map.getNumeroTracciati());
		// lap 1 starts at 7.5 s: the shared cursor becomes lap time, the map cursor stays put
		assertEquals(1600, f.multiSincro.getPosizioneCursore(), 20);
		assertEquals(x, (double) TestSupport.field(map, "posizioneCursoreAttualeX"), 1);
		assertEquals(y, (double) TestSupport.field(map, "posizioneCursoreAttualeY"), 1);
		edt(f.mappaGiriSessioniB::doClick);
		assertEquals(Mappa2D.VISUALIZZA_SESSIONI, map.getModoVisualizzazioni());
		// Back in sessions view, one track again.
		assertEquals(1, map.getNumeroTracciati());
		// with the map hidden, "Best Lap" still selects the best lap alone
		edt(() -> {
			TestSupport.menuItem(f, "Visualizza", "Mostra mappa").doClick();
			f.bestLapB.doClick();
			TestSupport.menuItem(f, "Visualizza", "Mostra mappa").doClick();
		});
		// Best Lap leaves one lap selected out of all those selectAllLaps picked.
		assertEquals(1, ds.getNumberSelectedLaps());
	}

	@Test
	@Order(4)
	void rulerMeasuresTheWidthOfTheTrackInMetres() throws Exception {
		// Ruler mode: a drag from W to E lays a measuring line across the track.
		menu("Righello");
		mouse(MouseEvent.MOUSE_PRESSED, dev(W), false);
		mouse(MouseEvent.MOUSE_DRAGGED, dev(E), false);
		mouse(MouseEvent.MOUSE_RELEASED, dev(E), false);
		GObject metro = TestSupport.field(map, "metro");
		// metro belonging to a scene shows that the ruler was drawn.
		assertNotNull(metro.getScene());
		// 0.7' of longitude at 45° (the band the map uses) is 917 m
		double x1 = TestSupport.field(metro, "x1"), y1 = TestSupport.field(metro, "y1"), x2 = TestSupport.field(metro, "x2"), y2 = TestSupport.field(metro, "y2");
		// The ends are read from the line itself in world units, so the distance does not depend
		// on where the pixels fell; W to E is 7000 units.
		assertEquals(917, Mappa2D.distanzaGeografica(x1, y1, x2, y2), 15);
	}

	@Test
	@Order(5)
	void manualLapsAreMadeFromTypedTimes() throws Exception {
		edt(f.mappaSplitInB::doClick);
		// A split at the bottom is placed first, so the manual laps carry it.
		click(dev(S), false);
		menu("Crea giri manualmente...");
		TraguardiManualiDialog d = TestSupport.waitWindow(TraguardiManualiDialog.class, x -> true);
		// Each typed time is added one at a time before Crea giri builds the laps.
		for (String t : List.of("0:00:10.00", "0:00:40.00", "0:01:20.00"))
			edt(() -> {
				find(d, JTextField.class, x -> true).setText(t);
				button(d, "Aggiungi").doClick();
			});
		edt(() -> button(d, "Crea giri").doClick());
		DanasSession s1 = ds.getSession(1);
		// Typed times are stored in hundredths: 10 s → 1000, 40 s → 4000, 1:20 → 8000. Three marks
		// make two laps.
		assertEquals(List.of(1000.0, 4000.0, 8000.0), s1.getListaTempiManuali());
		assertEquals(2, s1.getNumberOfLaps());
		assertEquals(1000, s1.getLap(1).getStart(), 1);
		// Lap 2 runs from 40 s to 80 s, so its duration is 40 s, that is 40000 in thousandths.
		assertEquals(40000, s1.getLap(2).getDuration(), 1);
		// Lap 1 starts at 10 s, so the bottom at 22.5 s lies 12.5 s in, giving 1250.
		assertEquals(1250, s1.getLap(1).getSplitTime(1), 30); // the split at 22.5 s
		assertSame(s1.getLap(1), ds.getDefaultLap());
		assertFalse(d.isShowing());
	}

	@Test
	@Order(6)
	void optionsColourTheLapsByChannelWithALegendAndSetBackgroundAndLineSize() throws Exception {
		// The three map preferences this test changes are saved first and restored in finally.
		int sfondo = DanasPreferences.getPrefColoreSfonfdoMappa(), dim = DanasPreferences.getPrefsetPrefDimensioneTraguardo();
		boolean mostra = DanasPreferences.getPrefVisibleLegenda();
		try {
			placeFinish();
			edt(ds::selectAllLaps);
			edt(f.giriMapparbMenuItem::doClick);
			// Tab 1 holds the map options: a table, the legend box and the range fields.
			edt(() -> f.mappaTabbed.setSelectedIndex(1));
			JTable t = find(f.mappaTabbed, JTable.class, x -> true);
			JCheckBox legendaCB = find(f.mappaTabbed, JCheckBox.class, x -> x.getText().equals(Language.string("Mostra Legenda  ")));
			// Column 4's cell editor wraps a combo box, and choosing through it colours the track
			// by that channel.
			JComboBox<?> canale = (JComboBox<?>) ((DefaultCellEditor) t.getColumnModel().getColumn(4).getCellEditor()).getComponent();
			edt(() -> {
				legendaCB.setSelected(true);
				canale.setSelectedIndex(1); // GPS speed
			});
			assertEquals(Mappa2D.MODO_COLORE_DATI, map.getModoColore());
			JFormattedTextField min = find(f.mappaTabbed, JFormattedTextField.class, x -> true);
			// min is the first formatted field found and max the first other one; they show the
			// chosen channel's range.
			JFormattedTextField max = find(f.mappaTabbed, JFormattedTextField.class, x -> x != min);
			assertEquals(30, ((Number) min.getValue()).doubleValue(), 0.5);
			assertEquals(90, ((Number) max.getValue()).doubleValue(), 0.5);
			GObject legenda = TestSupport.field(map, "legendaColore");
			Color blu = new Color(0, 0, 200);
			edt(() -> {
				// Row 0 takes the background colour in column 0 and the finish-line size in column
				// 5. They are checked after going back to tab 0.
				t.setValueAt(blu, 0, 0);
				t.setValueAt(100, 0, 5);
				f.mappaTabbed.setSelectedIndex(0);
			});
			assertEquals(blu, map.getBackgroundColor());
			// Tab 0 must again hold the map canvas itself.
			assertSame(map.getMappa(), f.mappaTabbed.getComponentAt(0));
			assertEquals(100, map.getDimensioneTraguardo(), 1e-9);
			assertEquals(100, DanasPreferences.getPrefsetPrefDimensioneTraguardo());
			// The legend sits in the map's current scene while the box is ticked.
			assertSame(scene(), legenda.getScene());
			edt(() -> {
				f.mappaTabbed.setSelectedIndex(1);
				// Unticking the legend box takes the legend out of the scene.
				legendaCB.doClick();
				f.mappaTabbed.setSelectedIndex(0);
			});
			assertNull(legenda.getScene());
			// the rebuilt map still takes clicks
			placeFinish();
			assertEquals(2, ds.getSession(1).getNumberOfLaps());
			edt(f.sessioniMapparbMenuItem::doClick);
		} finally {
			DanasPreferences.setPrefColoreSfonfdoMappa(sfondo);
			DanasPreferences.setPrefDimensioneTraguardo(dim);
			DanasPreferences.setPrefVisibleLegenda(mostra);
		}
	}

	@Test
	@Order(7)
	void circuitIsSavedListedLoadedAndFoundForANewFile() throws Exception {
		// The circuit file in the working directory is read up front and written back in finally,
		// whatever the test does to it.
		Path cir = Path.of("defaultCircuits.cir");
		byte[] file = Files.readAllBytes(cir);
		try {
			placeFinish();
			edt(f.mappaSplitInB::doClick);
			click(dev(S), false);
			// Posted later because the save dialog is awaited below on this thread.
			EventQueue.invokeLater(() -> item("Salva traguardi...").doClick());
			SalvaCircuitoDialog salva = TestSupport.waitWindow(SalvaCircuitoDialog.class, x -> true);
			edt(() -> {
				find(salva, JTextField.class, x -> true).setText("Tondo");
				button(salva, "Salva").doClick();
			});
			List<String> righe = Files.readAllLines(cir);
			// The last two lines are the saved finish line (t) and split (s), comma-separated.
			String[] t = righe.get(righe.size() - 2).split(","), s = righe.get(righe.size() - 1).split(",");
			// The name is saved padded to eight characters.
			assertEquals(List.of("t", "Tondo   ", "N", "E", "000", "0"), List.of(t[0], t[2], t[4], t[6], t[7], t[8]));
			// Latitude is saved as degrees and minutes joined: LAT + 2500 is 45° 30.25', giving
			// 4530.25. LON is 9° 12.5', giving 912.5.
			assertEquals(4530.25, Double.parseDouble(t[3]), 0.003);
			assertEquals(912.5, Double.parseDouble(t[5]), 0.003);
			assertEquals("s", s[0]);
			// The split at S, LAT − 2500, is 45° 29.75', giving 4529.75.
			assertEquals(4529.75, Double.parseDouble(s[3]), 0.003);

			menu("Rimuovi tutti i marker");
			EventQueue.invokeLater(() -> item("Carica traguardi...").doClick());
			SceltaCircuitoDialog carica = TestSupport.waitWindow(SceltaCircuitoDialog.class, x -> true);
			edt(() -> {
				JList<?> l = find(carica, JList.class, x -> true);
				// The newly saved circuit is the last entry in the list.
				l.setSelectedIndex(l.getModel().getSize() - 1);
				button(carica, "Apri").doClick();
			});
			assertEquals(1, map.getNSplit());
			assertEquals(2, ds.getSession(1).getNumberOfLaps());
			// The loaded split gives lap 1 its 15 s split again.
			assertEquals(1500, ds.getSession(1).getLap(1).getSplitTime(1), 30);
			edt(button(f.tabellaDati, "Rem. all splits")::doClick);
			assertEquals(0, map.getNSplit(), "the table's Rem. all splits takes the map's split points too");
			assertTrue(map.esisteTraguardo());

			EventQueue.invokeLater(() -> item("Lista traguardi...").doClick());
			CircuitSplitDialog lista = TestSupport.waitWindow(CircuitSplitDialog.class, x -> true);
			edt(() -> {
				JList<?> l = find(lista, JList.class, x -> true);
				assertEquals("Tondo", l.getModel().getElementAt(l.getModel().getSize() - 1).toString().trim());
				button(lista, "Esci").doClick();
			});

			edt(() -> f.cbMenuItemTraguardo.setSelected(true));
			// Markers are cleared first, so a finish line on the new file can only come from a
			// saved circuit.
			menu("Rimuovi tutti i marker");
			TestSupport.open(f, TestSupport.sessionFile(dir, "nuova.txt", 1));
			assertTrue(map.esisteTraguardo());
			// Session 3 is the new file's only session, after the two already open. It is cut at
			// 7.5 s like the others.
			assertEquals(2, ds.getSession(3).getNumberOfLaps());
			assertEquals(750, ds.getSession(3).getLap(1).getStart(), 20);
		} finally {
			Files.write(cir, file);
			// The option is turned off again so it cannot act on files opened later.
			edt(() -> f.cbMenuItemTraguardo.setSelected(false));
		}
	}

	/** Starts afresh at rotation 0, fitted, and puts the finish line on the top of the track. */
	static void placeFinish() throws Exception {
		menu("Rimuovi tutti i marker");
		edt(f.menuItem0::doClick);
		edt(f.mappaFinishB::doClick);
		// The cursor is moved over N before the click, as for split removal.
		mouse(MouseEvent.MOUSE_MOVED, dev(N), false);
		click(dev(N), false);
		assertTrue(map.esisteTraguardo());
	}

	/** How much of the canvas the track fills, across or down, whichever it fills more. */
	static double fill() throws Exception {
		Component c = map.getMappa();
		// Vertical span S − N over the height against horizontal span E − W over the width. Canvas
		// y grows downward, so S − N is positive.
		return Math.max((dev(S)[1] - dev(N)[1]) / (double) c.getHeight(), (dev(E)[0] - dev(W)[0]) / (double) c.getWidth());
	}

	static int[] dev(double[] p) throws Exception {
		return dev(p[0], p[1]);
	}

	/** Where a GPS point (raw latitude, longitude) is on the map canvas. */
	static int[] dev(double lat, double lon) throws Exception {
		// Latitude is used as world y directly, while longitude goes through Mappa2D.convertiX
		// with the latitude; the transformer gives canvas pixels.
		return scene().getTransformer().worldToDevice(Mappa2D.convertiX(lon, lat), lat);
	}

	static GScene scene() throws Exception {
		// The map's private scene, read through TestSupport.field.
		return TestSupport.field(map, "scene");
	}

	static double width() throws Exception {
		// Visible world width, used to measure zoom.
		return scene().getWorldExtent().getWidth();
	}

	static void click(int[] p, boolean right) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, p, right);
		mouse(MouseEvent.MOUSE_RELEASED, p, right);
	}

	static void mouse(int id, int[] p, boolean right) throws Exception {
		edt(() -> {
			Component c = map.getMappa();
			// Moves carry no button mask. Drags keep the button down in the mask but name no
			// button; presses and releases name button 1 or 3.
			int mask = id == MouseEvent.MOUSE_MOVED ? 0 : right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
			int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON
					: right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
			// clickCount 1, not a popup trigger, dispatched straight to the canvas on the event
			// thread.
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, p[0], p[1], 1, false, button));
		});
	}

	/** Chooses an item of the Mappa menu, on the event thread. */
	static void menu(String text) throws Exception {
		edt(() -> item(text).doClick());
	}

	static JMenuItem item(String text) {
		// Finds the menu whose text is the translated Mappa, then the item in it with the
		// translated text, so lookups follow the current language.
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenu m = f.getJMenuBar().getMenu(i);
			if (m.getText().equals(Language.string("Mappa")))
				for (Component c : m.getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(Language.string(text)))
						return (JMenuItem) c;
		}
		// An item that is not found fails the test with its text.
		throw new AssertionError(text);
	}

	static javax.swing.JButton button(java.awt.Container c, String text) {
		// Finds a button by its translated text anywhere inside c.
		return find(c, javax.swing.JButton.class, x -> x.getText().equals(Language.string(text)));
	}
}
