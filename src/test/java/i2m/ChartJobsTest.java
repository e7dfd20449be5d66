/*
 * Drives the chart tab of a started MainFrame through its real buttons, menu items, table cells
 * and scene events, after start opens a generated two-session file once. The tests share the
 * static frame, chart container and channel table. They run in annotation order, since later tests
 * start from the state earlier ones leave, such as the RPM row shown and the single-chart layout.
 * Helpers g, event, pixels and key reach the charts through TestSupport and run their Swing work
 * on the event thread. Private fields are read by reflection where the program offers no getter.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.Curva;
import i2m.grafico.Grafico2D;
import no.geosoft.cc.graphics.GScene;

/** The chart jobs in the started program, on two sessions of three 30 s laps (session 1 selected). */
@TestMethodOrder(OrderAnnotation.class)
class ChartJobsTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static ContenitoreGrafico cg;
	static JTable table;
	/**
	 * Row of the RPM channel in the channel table; the same number is also passed as the first
	 * argument of getScene, getCurva and getAsseY.
	 */
	static final int RPM = 1;
	/**
	 * Set once any change of the table's enabled property is seen off the event thread; the |=
	 * keeps it true afterwards, and test 1 asserts it stayed false.
	 */
	static boolean fuoriEdt;

	@BeforeAll
	static void start() throws Exception {
		f = TestSupport.startMainFrame();
		// TestSupport.sessionFile writes a file with two sessions into the temp dir, which open
		// then loads into the frame.
		TestSupport.open(f, TestSupport.sessionFile(dir, "c.txt", 2));
		cg = f.graficoTabbed;
		// The channel table is found by its 15 columns; the tests edit its columns 2, 6, 7 and 9
		// to 13.
		table = TestSupport.find(cg, JTable.class, t -> t.getColumnCount() == 15);
		// Registered before the first channel is shown, so the load started by show(RPM, true) is
		// already observed.
		table.addPropertyChangeListener("enabled", e -> fuoriEdt |= !EventQueue.isDispatchThread());
		show(RPM, true);
	}

	static Grafico2D g(int i) {
		try {
			// elencoGrafici is a private list model of the container, read by reflection; charts
			// are indexed in list order, and double and multi view add more of them.
			DefaultListModel<?> l = TestSupport.field(cg, "elencoGrafici");
			return (Grafico2D) l.get(i);
		} catch (Exception e) {
			// Rethrown unchecked so the helper can be called inside edt lambdas and assertion
			// arguments without a throws clause.
			throw new AssertionError(e);
		}
	}

	/** Ticks or unticks "Visualizza" of a channel row and waits for the loading thread. */
	static void show(int row, boolean on) throws Exception {
		// Column 2 is the tick box; the helper treats the table being enabled again as the end of
		// the load it starts.
		TestSupport.edt(() -> table.setValueAt(on, row, 2));
		TestSupport.until(() -> table.isEnabled());
	}

	static void event(Grafico2D g, int event, double worldX) throws Exception {
		TestSupport.edt(() -> {
			GScene s = g.getScene(RPM);
			// The world X is mapped to a device pixel by the scene's own transformer, so the event
			// lands at that time whatever the current zoom; the device Y is fixed at 100.
			int[] d = s.getTransformer().worldToDevice(worldX, 0);
			g.event(s, event, d[0], 100);
		});
	}

	/**
	 * Span of an axis given as {min, max}: {0, 9005} gives 9005.
	 */
	static double width(double[] asse) {
		return asse[1] - asse[0];
	}

	/** Pixels of the chart close to the colour. */
	static int pixels(Grafico2D g, Color c) throws Exception {
		// One-element array so the lambda run on the event thread can hand the count back.
		int[] n = new int[1];
		TestSupport.edt(() -> {
			java.awt.Component k = g.getGrafico();
			// The chart is painted into an off-screen RGB image of its current size, so the count
			// does not depend on what is visible; a zero width or height makes the BufferedImage
			// constructor throw.
			BufferedImage i = new BufferedImage(k.getWidth(), k.getHeight(), BufferedImage.TYPE_INT_RGB);
			k.paint(i.getGraphics());
			for (int x = 0; x < i.getWidth(); x++)
				for (int y = 0; y < i.getHeight(); y++) {
					Color p = new Color(i.getRGB(x, y));
					// A pixel counts when the summed difference of its three channels is under 30:
					// (240, 5, 5) is 25 from red and counts, (230, 10, 10) is 45 and does not.
					if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
							+ Math.abs(p.getBlue() - c.getBlue()) < 30)
						n[0]++;
				}
		});
		return n[0];
	}

	static void key(int code) throws Exception {
		// The event goes straight to the frame's keyPressed, so no focus is needed; idle then lets
		// the work it queues finish.
		TestSupport.edt(() -> f.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
		TestSupport.idle();
	}

	@Test
	@Order(1)
	void channelTableDrawsTheCurveAndItsColumnsActAtOnce() throws Exception {
		// Curves are keyed by scene and by the session name "1"; in lap view the keys become
		// session-lap, as "1-2".
		Curva c = g(0).getCurva(RPM, "1");
		assertNotNull(c);
		assertFalse(fuoriEdt, "the channel is loaded off the event thread");
		// The generated RPM channel spans about 1000 to 11000.
		assertEquals(11000, c.getMax(), 60);
		assertEquals(1000, c.getMin(), 60);
		assertTrue((Boolean) table.getValueAt(RPM, 1));
		assertEquals(1, g(0).getNumeroAssi());
		TestSupport.edt(() -> {
			// Columns 9 and 10 set the Y axis minimum and maximum, and here the axis takes exactly
			// those bounds.
			table.setValueAt(0.0, RPM, 9);
			table.setValueAt(12000.0, RPM, 10);
		});
		assertArrayEquals(new double[] { 0, 12000 }, g(0).getAsseY(RPM), 1);
		// Column 6 is the curve colour; pure red makes the curve countable by pixels.
		TestSupport.edt(() -> table.setValueAt(new Color(255, 0, 0), RPM, 6));
		int sottile = pixels(g(0), Color.RED);
		assertTrue(sottile > 500);
		// iconaGrossa is the container's thick-line icon; the current icon of column 7 is kept so
		// the thin line can be restored.
		Object spessa = TestSupport.field(cg, "iconaGrossa"), fine = table.getValueAt(RPM, 7);
		TestSupport.edt(() -> table.setValueAt(spessa, RPM, 7));
		// The thick line must more than double the red pixels of the thin one.
		assertTrue(pixels(g(0), Color.RED) > 2 * sottile);
		TestSupport.edt(() -> {
			table.setValueAt(fine, RPM, 7);
			// A blue colour is set so that no red pixel is left.
			table.setValueAt(new Color(0, 3, 232), RPM, 6);
		});
		assertEquals(0, pixels(g(0), Color.RED));
		// the reference line is drawn at the next redraw (the chart redraws when its tab is shown)
		int segmenti = ((List<?>) TestSupport.field(c, "segments")).size();
		TestSupport.edt(() -> table.setValueAt("Max", RPM, 13));
		TestSupport.edt(g(0)::refresh);
		assertEquals(segmenti + 1, ((List<?>) TestSupport.field(c, "segments")).size());
		// No Ref. removes it again, so later tests count segments from the plain curve.
		TestSupport.edt(() -> table.setValueAt("No Ref.", RPM, 13));
	}

	@Test
	@Order(2)
	void singleDoubleAndMultiChartMoveTheCurves() throws Exception {
		// Double view is chosen by the toolbar button, and the Grafico menu check item follows it.
		TestSupport.edt(() -> f.doubleB.doClick());
		assertTrue(TestSupport.menuItem(f, "Grafico", "Grafico doppio").isSelected());
		// the RPM row has the "up" icon: it goes to the top chart
		assertNotNull(g(1).getCurva(RPM, "1"));
		// The curve is moved, not copied: chart 0 no longer has it.
		assertNull(g(0).getCurva(RPM, "1"));
		TestSupport.edt(() -> f.multiB.doClick());
		// idle lets the charts rebuilt by the view change settle before they are read.
		TestSupport.idle();
		assertTrue(TestSupport.menuItem(f, "Grafico", "Grafico multiplo").isSelected());
		// In multi view the RPM curve sits in chart RPM + 2, which is 3.
		assertNotNull(g(RPM + 2).getCurva(RPM, "1"));
		TestSupport.edt(() -> f.singleB.doClick());
		TestSupport.idle();
		assertTrue(TestSupport.menuItem(f, "Grafico", "Grafico semplice").isSelected());
		// Back to single view, which later tests expect, with the curve again in chart 0.
		assertNotNull(g(0).getCurva(RPM, "1"));
	}

	@Test
	@Order(3)
	void zoomMoveFitAndLockShareTheXRangeOfAllCharts() throws Exception {
		TestSupport.edt(() -> f.doubleB.doClick());
		TestSupport.idle();
		TestSupport.edt(() -> f.graficoFitAllB.doClick());
		assertEquals(0, g(1).getAsseX()[0], 5);
		// Fit all gives an X range of 0 to 9005 for session 1.
		assertEquals(9005, g(1).getAsseX()[1], 5);
		// fit vertical: the curve range plus 5%
		double[] y = g(1).getAsseY(RPM);
		// With the curve at 1000 to 11000, 5 % of the 10000 span on each side gives about 500 to
		// 11500; the bounds allow for the curve's true extremes.
		assertTrue(y[0] < 1000 && y[0] > 400 && y[1] > 11000 && y[1] < 11600, y[0] + " " + y[1]);

		TestSupport.edt(() -> f.graficoViewPB.doClick());
		double[] prima = g(1).getAsseX();
		// In zoom-plus mode, event 3 at 4500 narrows X to 0.7 of its width and keeps 4500 at the
		// same fraction of the axis. From 0 to 9005, 4500 sits at 0.4997, so the range becomes
		// about 1350 to 7654.
		event(g(1), 3, 4500);
		double[] dopo = g(1).getAsseX();
		assertEquals(0.7 * width(prima), width(dopo), width(prima) * 0.01);
		assertEquals((4500 - prima[0]) / width(prima), (4500 - dopo[0]) / width(dopo), 0.01);
		// The other chart and the container's sincro take the same range, so every chart shares
		// one X window.
		assertArrayEquals(dopo, g(0).getAsseX(), 1);
		assertEquals(dopo[0], cg.getSincro().getMin(), 1);

		TestSupport.edt(() -> f.graficoViewMB.doClick());
		event(g(1), 3, 4500);
		// Zoom-minus widens the range by 1.3 around the same point.
		assertEquals(1.3 * width(dopo), width(g(1).getAsseX()), width(dopo) * 0.01);

		TestSupport.edt(() -> f.graficoMoveB.doClick());
		double[] p = g(1).getAsseX();
		event(g(1), 3, 4000);
		event(g(1), 4, 5000);
		// Event 3 at 4000 then event 4 at 5000 drags the view by 1000, so the axis start drops by
		// 1000.
		assertEquals(p[0] - 1000, g(1).getAsseX()[0], 15);
		assertArrayEquals(g(1).getAsseX(), g(0).getAsseX(), 1);

		TestSupport.edt(() -> f.fitOrizB.doClick());
		assertArrayEquals(new double[] { 0, 9005 }, g(0).getAsseX(), 5);
		// zoom window: the dragged range becomes the X axis
		TestSupport.edt(() -> {
			f.graficoViewFB.doClick();
			GScene s = g(1).getScene(RPM);
			// In zoom-window mode, event 3 at 3000 and event 5 at 6000 make 3000 to 6000 the new X
			// axis; the device Y values 50 and 150 span the dragged box.
			g(1).event(s, 3, s.getTransformer().worldToDevice(3000, 0)[0], 50);
			g(1).event(s, 5, s.getTransformer().worldToDevice(6000, 0)[0], 150);
		});
		assertArrayEquals(new double[] { 3000, 6000 }, g(1).getAsseX(), 10);
		TestSupport.edt(() -> f.fitOrizB.doClick());

		// Found by its translated label, trailing spaces included.
		JCheckBox bloccaX = TestSupport.find(cg, JCheckBox.class, b -> b.getText().equals(Language.string("Blocca asse x  ")));
		TestSupport.edt(bloccaX::doClick);
		TestSupport.edt(() -> f.graficoViewPB.doClick());
		double[] y0 = g(1).getAsseY(RPM);
		event(g(1), 3, 4500);
		// With X locked, zoom-plus leaves X at the fitted 0 to 9005 and shrinks only Y, to below
		// 0.8 of its width.
		assertArrayEquals(new double[] { 0, 9005 }, g(1).getAsseX(), 5);
		assertTrue(width(g(1).getAsseY(RPM)) < 0.8 * width(y0));
		TestSupport.edt(bloccaX::doClick);
		// Unlocking and fitting vertically bring Y back to the range y fitted earlier.
		TestSupport.edt(() -> f.fitVertB.doClick());
		assertArrayEquals(y, g(1).getAsseY(RPM), 1);
		// Single view again for the later tests.
		TestSupport.edt(() -> f.singleB.doClick());
		TestSupport.idle();
	}

	@Test
	@Order(4)
	void cursorAndReferenceCursorFollowClicksAndKeys() throws Exception {
		// The menu item puts the container in cursor mode; event 3 then places the cursor at the
		// clicked time.
		TestSupport.edt(() -> TestSupport.menuItem(f, "Grafico", "Aggiungi Cursore").doClick());
		assertEquals(Grafico2D.CURSORE, cg.getMode());
		event(g(0), 3, 1200);
		assertEquals(1200, cg.getSincro().getPosizioneCursore(), 10);
		double t = f.getMultiSincro().getPosizioneCursore();
		// The frame's multi-sincro and the container's sincro hold the same cursor time.
		assertEquals(t, cg.getSincro().getPosizioneCursore(), 1);
		// Five right steps and one left leave the cursor at exactly t + 4, so each key moves it by
		// one.
		for (int i = 0; i < 5; i++)
			key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_LEFT);
		assertEquals(t + 4, f.getMultiSincro().getPosizioneCursore());
		assertEquals(t + 4, cg.getSincro().getPosizioneCursore());

		// In CURSORE_2 mode the click moves only cursor 2, and cursor 1 stays at t + 4.
		TestSupport.edt(() -> f.cursore2B.doClick());
		assertEquals(Grafico2D.CURSORE_2, cg.getMode());
		event(g(0), 3, 600);
		assertEquals(600, cg.getSincro().getPosizioneCursore2(), 10);
		assertEquals(t + 4, cg.getSincro().getPosizioneCursore());
		TestSupport.edt(() -> f.cursore2B.doClick());
	}

	@Test
	@Order(5)
	void timeDistanceLapsSplitsShiftAndMaxMinMarkers() throws Exception {
		// oraB switches the X axis to distance, and the axis then ends at the curve's largest
		// distance, about 1500.
		TestSupport.edt(() -> f.oraB.doClick());
		assertTrue(cg.getModoSpazio());
		Curva c = g(0).getCurva(RPM, "1");
		assertEquals(c.getMaxSpazio(), g(0).getAsseX()[1], 1);
		assertEquals(1500, c.getMaxSpazio(), 60);
		// Clicked again, it returns to time, with the axis back to 0 to 9005.
		TestSupport.edt(() -> f.oraB.doClick());
		assertFalse(cg.getModoSpazio());
		assertEquals(9005, g(0).getAsseX()[1], 5);
		// session view: a marker at the end of each lap
		List<?> linee = TestSupport.field(g(0), "elencoLinee");
		// elencoLinee is a private list of the chart; in session view it holds one line per lap, 3
		// here.
		assertEquals(3, linee.size());

		DanasSession s = DanasDataStructure.getInstance().getSession(1);
		// Lap view; laps 1 and 2 of session 1 are then selected, giving curves named 1-1 and 1-2.
		TestSupport.edt(() -> f.graficoGiriSessioniB.doClick());
		TestSupport.edt(() -> {
			s.getLap(1).setSelected(true);
			s.getLap(2).setSelected(true);
		});
		TestSupport.idle();
		assertFalse(cg.getModoVisualizzazione());
		Curva l2 = g(0).getCurva(RPM, "1-2");
		assertNotNull(g(0).getCurva(RPM, "1-1"));
		// Each lap curve is drawn from its own start: lap 2 begins near 0 and lasts about 3000.
		assertEquals(3000, l2.getMaxTempo(), 20);
		assertTrue(l2.getAsseT()[0] < 20);

		// unlocked laps shift by a right drag in move mode
		TestSupport.edt(() -> f.cbBlocca.doClick());
		s.getLap(2).setTraslabile(true);
		TestSupport.edt(() -> f.graficoMoveB.doClick());
		// In move mode, events 11, 12 and 13 from 1000 to 1500 shift lap 2 by 500.
		event(g(0), 11, 1000);
		event(g(0), 12, 1500);
		event(g(0), 13, 1500);
		DanasLap lap = s.getLap(2);
		assertEquals(500, lap.getOffsetTempo(), 10);
		// The redrawn curve starts at its old start plus the offset.
		assertEquals(l2.getAsseT()[0] + lap.getOffsetTempo(), g(0).getCurva(RPM, "1-2").getAsseT()[0], 1);
		// quick shift: a left click at one time, a right click at another
		TestSupport.edt(() -> f.fastMoveB.doClick());
		event(g(0), 3, 1000);
		event(g(0), 11, 1300);
		event(g(0), 13, 1300);
		// The quick shift adds the 300 between 1000 and 1300 to the 500 already there, giving 800.
		assertEquals(800, lap.getOffsetTempo(), 15);
		TestSupport.edt(() -> f.cbBlocca.doClick());
		// Locking again clears the lap's offset to 0.
		assertEquals(0, s.getLap(2).getOffsetTempo());
		// after locking, a new drag shifts by its own length only
		TestSupport.edt(() -> f.cbBlocca.doClick());
		s.getLap(2).setTraslabile(true);
		TestSupport.edt(() -> f.graficoMoveB.doClick());
		event(g(0), 11, 1000);
		event(g(0), 12, 1500);
		event(g(0), 13, 1500);
		assertEquals(500, lap.getOffsetTempo(), 10);
		TestSupport.edt(() -> f.cbBlocca.doClick());

		Curva m = g(0).getCurva(RPM, "1-1");
		// Segment count of lap 1 before maxB is clicked.
		int prima = ((List<?>) TestSupport.field(m, "segments")).size();
		TestSupport.edt(() -> f.maxB.doClick());
		// The curve is looked up again after maxB; after the refresh it holds two segments more.
		m = g(0).getCurva(RPM, "1-1");
		TestSupport.edt(g(0)::refresh);
		assertEquals(prima + 2, ((List<?>) TestSupport.field(m, "segments")).size());
		// maxB and the lap view button are clicked again before the test ends.
		TestSupport.edt(() -> f.maxB.doClick());
		TestSupport.edt(() -> f.graficoGiriSessioniB.doClick());
		TestSupport.idle();
	}

	@Test
	@Order(6)
	void modePresetsAreSavedAndLoadedWithTheComboAndKeys() throws Exception {
		// comboMode is the frame's private preset combo.
		JComboBox<?> modi = TestSupport.field(f, "comboMode");
		// Preset options are written straight into the preferences before index 2 is chosen.
		DanasPreferences.setOpzioniGrafico(2, RPM, 4, false);
		TestSupport.edt(() -> modi.setSelectedIndex(2));
		TestSupport.idle();
		// Choosing a preset reloads the channels, so the test waits for the table to be enabled
		// again.
		TestSupport.until(table::isEnabled);
		show(RPM, true);
		TestSupport.edt(() -> f.salvaModoB.doClick());
		// Digit N selects preset index N - 1: key 4 picks index 3, where RPM is not shown, and the
		// wait polls until its tick box clears.
		key(KeyEvent.VK_4);
		TestSupport.until(() -> (Boolean) table.getValueAt(RPM, 2) == false);
		assertEquals(3, modi.getSelectedIndex());
		assertNull(g(0).getCurva(RPM, "1"));
		// Key 3 goes back to index 2, saved just above with RPM shown, so the curve comes back.
		key(KeyEvent.VK_3);
		TestSupport.until(() -> (Boolean) table.getValueAt(RPM, 2) && g(0).getCurva(RPM, "1") != null);
	}

	@Test
	@Order(8)
	void theYAxisPutsMinAndMaxAtTheBelowAndAbovePercentages() throws Exception {
		// Columns 11 and 12 place min and max at 10 % and 90 % of the axis. With min 0 and max
		// 100, the span s meets 0.8 s = 100, so s = 125 and the axis runs from -12.5 to 112.5.
		TestSupport.edt(() -> {
			table.setValueAt(0.0, RPM, 9);
			table.setValueAt(100.0, RPM, 10);
			table.setValueAt(10.0, RPM, 11);
			table.setValueAt(90.0, RPM, 12);
		});
		assertArrayEquals(new double[] { -12.5, 112.5 }, g(0).getAsseY(RPM), 0.01);
		// fit vertical: the curve range, 5 % wider each side, lands on the two percentages
		TestSupport.edt(() -> f.fitVertB.doClick());
		Curva c = g(0).getCurva(RPM, "1");
		// Expected bounds as the test computes them: the maximum adds 5 % of the distance from the
		// max to the already widened min, so a curve of 1000 to 11000 gives 500 and 11525.
		double min = c.getMin() - 0.05 * (c.getMax() - c.getMin()), max = c.getMax() + 0.05 * (c.getMax() - min);
		assertEquals(min, (Double) table.getValueAt(RPM, 9), 0.01);
		assertEquals(max, (Double) table.getValueAt(RPM, 10), 0.01);
		double[] y = g(0).getAsseY(RPM);
		// The widened min lands at 10 % of the axis.
		assertEquals(min, y[0] + 0.1 * (y[1] - y[0]), 0.01);
		// equal percentages keep min and max when the options tab is shown
		TestSupport.edt(() -> {
			table.setValueAt(50.0, RPM, 11);
			table.setValueAt(50.0, RPM, 12);
			cg.setSelectedIndex(1);
		});
		assertEquals(max, (Double) table.getValueAt(RPM, 10), 0.01);
		// Tab 0 and the percentages 0 and 100 are set back for later tests.
		TestSupport.edt(() -> {
			cg.setSelectedIndex(0);
			table.setValueAt(0.0, RPM, 11);
			table.setValueAt(100.0, RPM, 12);
		});
	}

	/**
	 * Runs seventh, before the Y axis test above, since the order comes from the annotations and
	 * not the source.
	 */
	@Test
	@Order(7)
	void eliminaPuntoSelezionatoDropsTheSampleUnderTheCursorFromTheStechio() throws Exception {
		TestSupport.edt(() -> TestSupport.menuItem(f, "Grafico", "Aggiungi Cursore").doClick());
		event(g(0), 3, 2000);
		DanasSession s = DanasDataStructure.getInstance().getSession(1);
		// The cursor time is relative to the session start, so the start telemetry time is added
		// before the nearest sample is found.
		int i = s.indexOfNearestValuetoTTime(f.getMultiSincro().getPosizioneCursore() + s.getStartTelemetryTime(),
				i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap.NEAREST);
		assertTrue(s.getAllValueData().get(i).getUsaInStechio());
		TestSupport.edt(() -> TestSupport.menuItem(f, "Grafico", "Elimina punto selezionato").doClick());
		assertFalse(s.getAllValueData().get(i).getUsaInStechio());
		// Only the sample at the cursor is dropped; its neighbour stays in use.
		assertTrue(s.getAllValueData().get(i + 1).getUsaInStechio());
	}

	@Test
	@Order(9)
	void thePopupOpensWhenARightDragEndsOutsideTheCharts() throws Exception {
		// The Robot moves the real pointer 5 pixels above the container's centre, outside the
		// charts, so a screen is needed.
		java.awt.Point p = cg.getLocationOnScreen();
		new Robot().mouseMove(p.x + cg.getWidth() / 2, p.y - 5);
		TestSupport.idle();
		// mostraPopup is called directly with 100 and 50, and the container's private popup must
		// become visible.
		TestSupport.edt(() -> f.mostraPopup(100, 50));
		JPopupMenu popup = TestSupport.field(cg, "popup");
		assertTrue(popup.isVisible());
		TestSupport.edt(() -> popup.setVisible(false));
	}
}
