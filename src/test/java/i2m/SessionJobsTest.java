/*
 * Opens one generated two-session file, with an extra $FOO line inserted, in a started MainFrame.
 * It checks the session table, viewer tree, GPS map, session viewer tables and Laps Analysis after
 * open, save and reopen, remove selected and remove all. Tests share the static frame and the
 * singleton data structure and must run in order: the save test records was1 and was2, which the
 * removal test compares against. After each data change, settle joins the refresh worker before
 * the next step.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;

/** File menu jobs on sessions: open, session viewer, save, remove selected, remove all. */
@TestMethodOrder(OrderAnnotation.class)
class SessionJobsTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	/**
	 * The program's singleton; every test reads sessions from it.
	 */
	static DanasDataStructure ds = DanasDataStructure.getInstance();
	/**
	 * describe strings of sessions 1 and 2, captured before saving.
	 */
	static String was1, was2;

	@BeforeAll
	static void start() throws Exception {
		File s = TestSupport.sessionFile(dir, "two.txt", 2);
		List<String> l = new ArrayList<>(Files.readAllLines(s.toPath()));
		// An unknown $FOO line at index 5 of the file, which the open must skip.
		l.add(5, "$FOO,1,2");
		Files.write(s.toPath(), l);
		f = TestSupport.startMainFrame();
		TestSupport.open(f, s);
		settle();
	}

	@Test
	@Order(1)
	void openShowsBothSessionsInTableTreeAndMapSkippingTheRejectedLine() throws Exception {
		assertEquals(2, ds.getNSessions());
		for (DanasSession s : ds.getSessions()) {
			// The $FOO line adds no sample: each session keeps 901 values and 3 laps.
			assertEquals(901, s.getAllValueData().size());
			assertEquals(3, s.getNumberOfLaps());
		}
		assertEquals(2, TableWindow.table1.getRowCount());
		assertEquals(2, sessionNodes(2));
		assertEquals(1, f.mappaGPS.getNumeroTracciati());
	}

	@Test
	@Order(2)
	void sessionViewerShowsTotalsAndPerLapExtremesOfTheLoadedData() throws Exception {
		TestSupport.edt(() -> f.tabPrincipale.setSelectedIndex(1));
		double km = 0;
		for (DanasSession s : ds.getSessions())
			km += s.getDistanceCovered(null, DataType.GPS) / 1000.0;
		String total = MeasuresUtil.valueToHumanReadable(km, 3) + "Km";
		// Viewer tables are told apart by size: totals 2 x 7, channels 4 x 24.
		JTable totals = TestSupport.find(f, JTable.class, t -> t.getColumnCount() == 2 && t.getRowCount() == 7);
		JTable channels = TestSupport.find(f, JTable.class, t -> t.getColumnCount() == 4 && t.getRowCount() == 24);
		JTable max = lapTable("Valori Massimi");
		// Polls up to 30 s until the worker has filled the rpm maximum and the six lap rows; num
		// gives NaN for an empty or missing cell, which fails each check.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& !(num(channels, 3, 3) > 1000 && max.getRowCount() == 6 && num(max, 5, 4) > 1000);)
			Thread.sleep(100);
		TestSupport.idle();
		assertEquals(total, totals.getValueAt(2, 1), "distance of both sessions, not of their whole km");
		assertTrue(km > 2.5);
		assertEquals(2, totals.getValueAt(0, 1));
		assertEquals(11000, num(channels, 3, 3), 20, "rpm max");
		assertEquals(90, num(channels, 1, 3), 0.5, "Vel1 max");
		assertEquals(6, max.getRowCount());
		assertEquals("Session2-3", max.getValueAt(5, 0));
		// Rows with the highest and lowest value in column 2; ties keep the earliest row.
		int hi = 0, lo = 0;
		for (int r = 0; r < 6; r++) {
			hi = num(max, r, 2) > num(max, hi, 2) ? r : hi;
			lo = num(max, r, 2) < num(max, lo, 2) ? r : lo;
		}
		assertEquals(11000, num(max, 0, 4), 20, "rpm max of lap 1-1");
		assertEquals(90, num(max, hi, 2), 0.5, "Vel1 max of the laps");
		// The colour is polled for up to 10 s, since the table is redrawn after the worker.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !Color.RED.equals(foreground(max, hi, 2));)
			Thread.sleep(100);
		assertEquals(Color.RED, foreground(max, hi, 2));
		assertEquals(Color.BLUE, foreground(max, lo, 2));
		JTree tree = TestSupport.find(f, JTree.class, x -> true);
		// Selects the first lap node of the first session, and the totals then show that lap's
		// distance.
		TestSupport.edt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) ((TreeNode) tree.getModel().getRoot()).getChildAt(0).getChildAt(0)).getPath())));
		assertEquals(MeasuresUtil.valueToHumanReadable(ds.getSession(1).getLap(1).getDistanceCovered(DataType.GPS) / 1000.0, 3) + "Km", totals.getValueAt(2, 1), "lap 1-1");
		settle();
		TestSupport.edt(() -> f.tabPrincipale.setSelectedIndex(0));
	}

	@Test
	@Order(3)
	void savedFilesOpenAgainWithTheSameSessionsLapsValuesAndSettings() throws Exception {
		File cfg = dir.resolve("a.cfg").toFile();
		Files.write(cfg.toPath(), List.of("I,ANALOG1_MAX=100.5", "I,GEARS1=3.25"));
		// ANALOG1_MAX=100.5 and GEARS1=3.25 go into session 1's settings and show as 100.500 and
		// 3.250 in its exported settings line.
		DanasParser.parseImposFile(cfg.getPath(), 1);
		ds.getSession(1).setNotes("rain, wet track");
		settle();
		was1 = describe(1);
		was2 = describe(2);
		assertTrue(was1.contains(",analog1,00.000,100.500,") && was1.contains(",3.250,"), was1);
		File all = dir.resolve("all.dat").toFile(), sel = dir.resolve("sel.dat").toFile();
		Locale l = Locale.getDefault();
		// Saving runs with the Italian default locale, restored in the finally block; the reload
		// must still give the same describe strings.
		Locale.setDefault(Locale.ITALY);
		try {
			ds.saveDataStructure(all, false);
			// The second save holds only selected sessions; with session 1 selected, sel.dat
			// reopens as one copy of it.
			ds.saveDataStructure(sel, true);
		} finally {
			Locale.setDefault(l);
		}
		// A path under a missing folder; the error dialog is answered from the test thread while
		// the event thread waits on it.
		EventQueue.invokeLater(() -> ds.saveDataStructure(dir.resolve("no/all.dat").toFile(), false));
		assertEquals(Language.string("Nome del file o percorso non valido"), TestSupport.answer(JOptionPane.OK_OPTION));
		TestSupport.open(f, all);
		settle();
		TestSupport.open(f, sel);
		settle();
		assertEquals(5, ds.getNSessions());
		// Sessions 3 and 4 come from all.dat and 5 from sel.dat.
		assertEquals(List.of(was1, was2, was1), List.of(describe(3), describe(4), describe(5)));
	}

	@Test
	@Order(4)
	void removeSelectedRemovesThemAndRenumbersTheRest() throws Exception {
		// Ticking row 2 selects session 3 as well as session 1.
		TestSupport.edt(() -> TableWindow.table1.setValueAt(true, 2, 0));
		assertTrue(ds.getSession(1).isSelected() && ds.getSession(3).isSelected());
		EventQueue.invokeLater(f::doCancellaSelezionate);
		assertEquals(Language.string("Rimuovere le sessioni selezionate?"), TestSupport.answer(JOptionPane.YES_OPTION));
		TestSupport.idle();
		settle();
		// Removing 1 and 3 leaves the old 2, 4 and 5, renumbered 1 to 3.
		assertEquals(List.of(was2, was2, was1), List.of(describe(1), describe(2), describe(3)));
		for (int i = 1; i <= 3; i++)
			assertEquals(i, ds.getSession(i).getSessionSettings().getSessionID());
		assertEquals(3, TableWindow.table1.getRowCount());
		assertEquals(3, sessionNodes(3));
	}

	@Test
	@Order(5)
	void removeAllEmptiesTablesTreeMapAndLapAnalysis() throws Exception {
		EventQueue.invokeLater(f::doRimuoviTutto);
		assertEquals(Language.string("Rimuovere tutte le sessioni?"), TestSupport.answer(JOptionPane.YES_OPTION));
		TestSupport.idle();
		settle();
		assertEquals(0, ds.getNSessions());
		assertEquals(0, TableWindow.table1.getRowCount());
		assertEquals(0, sessionNodes(0));
		assertEquals(0, f.mappaGPS.getNumeroTracciati());
		assertEquals(0, lapTable("Valori Massimi").getRowCount());
	}

	/**
	 * Waits for the worker that a data change starts (analysis and view refresh): the next change
	 * stops it with Thread.stop, which can leave the AWT lock held if it lands midway.
	 */
	static void settle() throws Exception {
		// gda is a private static field of DanasDataStructure; its aggiornaThread is null when no
		// worker has started, and join waits at most 30 s.
		Field g = DanasDataStructure.class.getDeclaredField("gda");
		g.setAccessible(true);
		Object gda = g.get(null);
		Field t = gda.getClass().getDeclaredField("aggiornaThread");
		t.setAccessible(true);
		Thread w = (Thread) t.get(gda);
		if (w != null)
			w.join(30000);
		TestSupport.idle();
	}

	/** What a session holds, without its ID: date, colour, counts, laps, a value, a fix and its settings. */
	static String describe(int sid) {
		// Value and GPS sample 100 are read, so each session needs more than 100 of each.
		DanasSession s = ds.getSession(sid);
		StringBuilder b = new StringBuilder(s.getDateString() + " " + s.getColor() + " gps=" + s.getAllGpsData().size()
				+ " values=" + s.getAllValueData().size());
		for (DanasLap l : s.getLaps())
			b.append(" lap").append(l.getLapID()).append(':').append(l.getStart()).append('-').append(l.getEnd())
					.append(l.getColor()).append(l.getSelected());
		DanasValueData v = s.getAllValueData().get(100);
		DanasGPSData g = s.getAllGpsData().get(100);
		return b + " v=" + v.getTelemetryTime() + "," + v.getRPM() + "," + v.getSpeed1() + "," + v.getAnalogs(1) + ","
				+ v.getAnalogs(2) + " g=" + g.getLat() + "," + g.getLon() + "," + g.getSpeed() + " "
				+ s.getSessionSettings().exportLineSettings() + " note=" + s.getNotes();
	}

	static double num(JTable t, int row, int col) {
		try {
			// String.valueOf turns a null cell into text that fails to parse, and an out-of-range
			// cell throws; both give NaN, so polling loops can read tables before they are filled.
			return Double.parseDouble(String.valueOf(t.getValueAt(row, col)));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** Session nodes of the viewer's tree, once they are n (the viewer is refreshed by a worker thread) or after 10 s. */
	static int sessionNodes(int n) throws Exception {
		JTree t = TestSupport.find(f, JTree.class, x -> true);
		int[] c = new int[1];
		// Counts root children on the event thread every 100 ms; the last count is returned even
		// if it never reached n, so the caller's assert reports it.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			TestSupport.edt(() -> c[0] = t.getModel().getChildCount(t.getModel().getRoot()));
			if (c[0] == n)
				break;
		}
		return c[0];
	}

	/** The per-lap table of Laps Analysis under the given title. */
	static JTable lapTable(String title) {
		// The panel that directly holds a JLabel with the translated title; the first JTable
		// inside it is taken as the lap table.
		JPanel p = TestSupport.find(f, JPanel.class, x -> Arrays.stream(x.getComponents())
				.anyMatch(c -> c instanceof JLabel && Language.string(title).equals(((JLabel) c).getText())));
		return TestSupport.find(p, JTable.class, t -> true);
	}

	static Color foreground(JTable t, int row, int col) throws Exception {
		Color[] c = new Color[1];
		TestSupport.edt(() -> {
			// Cleared so the renderer gives the unselected foreground.
			t.clearSelection();
			Component x = t.prepareRenderer(t.getCellRenderer(row, col), row, col);
			c[0] = x.getForeground();
		});
		return c[0];
	}
}
