/*
 * Exercises the session and lap tables of the data panel on one loaded file. It covers session
 * selection and the map tracks it draws, lap times and the fastest lap, split columns and chart
 * marks, and recolouring. It also sets the reference session and lap from a popup and attaches a
 * video and a settings file. The tests run in a fixed order over one window and one data
 * structure, so each sees what the earlier ones left. Helpers walk the window tree, read private
 * fields through TestSupport.field, and wait for the dialogs the program opens.
 */
package i2m;

import static i2m.TestSupport.field;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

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
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.mappa.Mappa2D;

/**
 * The session and lap table jobs in the started program, on two sessions of three laps: session 1
 * laps of 29, 31 and 30 s, session 2 three of 30 s.
 */
@TestMethodOrder(OrderAnnotation.class)
class TableJobsTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static DanasDataStructure ds = DanasDataStructure.getInstance();

	@BeforeAll
	static void start() throws Exception {
		// The generated file puts an $IR mark every 3000 hundredths. indexOf finds the first
		// $IR,3000, which belongs to session 1 because sessions are written in order. Moving it to
		// 2900 makes session 1's laps 29, 31 and 30 s, while session 2 keeps three of 30 s.
		File s = TestSupport.sessionFile(dir, "t.txt", 2);
		List<String> l = new ArrayList<>(Files.readAllLines(s.toPath()));
		l.set(l.indexOf("$IR,3000"), "$IR,2900");
		Files.write(s.toPath(), l);
		f = TestSupport.startMainFrame();
		TestSupport.open(f, s);
	}

	@Test
	@Order(1)
	void sessionsTabListsSessionsAndSelShowsOrHidesThemOnTheMap() throws Exception {
		JTable t = TableWindow.table1;
		assertEquals(2, t.getRowCount());
		assertEquals(1, t.getValueAt(0, 2));
		assertEquals(2, t.getValueAt(1, 2));
		// Before any change the map draws a single track; ticking column 0 of row 1 adds session
		// 2's.
		assertEquals(1, f.mappaGPS.getNumeroTracciati());
		TestSupport.edt(() -> t.setValueAt(true, 1, 0));
		assertTrue(ds.getSession(2).isSelected());
		assertEquals(2, f.mappaGPS.getNumeroTracciati());
		TestSupport.edt(() -> t.setValueAt(false, 1, 0));
		assertFalse(ds.getSession(2).isSelected());
		assertEquals(1, f.mappaGPS.getNumeroTracciati());
		TestSupport.edt(() -> button("Desel. all").doClick());
		assertFalse(ds.getSession(1).isSelected());
		assertEquals(false, t.getValueAt(0, 0));
		assertEquals(0, f.mappaGPS.getNumeroTracciati());
		TestSupport.edt(() -> button("Select all").doClick());
		assertTrue(ds.getSession(1).isSelected() && ds.getSession(2).isSelected());
		assertEquals(true, t.getValueAt(1, 0));
		assertEquals(2, f.mappaGPS.getNumeroTracciati());
	}

	@Test
	@Order(2)
	void lapsTabShowsTimesSplitsAndBestAndRemovesAllSplits() throws Exception {
		JTable t = lapTable();
		// Rows run session by session and lap by lap, labelled session-lap, so row 5 is the third
		// lap of session 2.
		assertEquals(6, t.getRowCount());
		assertEquals("1-1", t.getValueAt(0, 2));
		assertEquals("2-3", t.getValueAt(5, 2));
		assertEquals("0:29.000", t.getValueAt(0, 3));
		assertEquals("0:31.000", t.getValueAt(1, 3));
		assertEquals("0.485", t.getValueAt(0, 4));
		// The 29 s lap is the fastest of the six and the only one of these two rendered bold.
		assertTrue(timeFont(t, 0));
		assertFalse(timeFont(t, 1));
		// a split line at the top of the track, crossed 7.5 s after each lap start, as the map adds it
		TestSupport.edt(() -> {
			// Coordinates are minutes of arc times 10000: the generated track's latitude peaks at
			// 45*60 + 30 + 0.25 minutes where sin is 1, a quarter of the way round.
			ds.calcolaSplit(45 * 600000 + 30.25 * 10000, 9 * 600000 + 12.5 * 10000, Mappa2D.dimensioneTraguardo, -1, 0);
			ds.ricalcolaValoriGiri();
		});
		// Lets the table and chart updates queued by the recalculation run before they are read.
		TestSupport.idle();
		// One split line adds two columns, at 5 and 6, the second named Split2.
		assertEquals(7, t.getColumnCount());
		assertEquals("Split2", t.getColumnName(6));
		DanasLap l = ds.getSession(1).getLap(2);
		// Lap 2 of session 1 starts at 2900, and the track top is next reached at 3000 + 750, so
		// its split is 850 hundredths, within 2.
		assertEquals(850, l.getSplitTime(1), 2);
		assertEquals(l.getTempiSplit().get(0), t.getValueAt(1, 5));
		assertEquals(l.getTempiSplit().get(1), t.getValueAt(1, 6));
		assertEquals(12, chartLines()); // a split mark and an end mark "F" for each of the 6 laps
		TestSupport.edt(() -> button("Rem. all splits").doClick());
		assertEquals(5, t.getColumnCount());
		assertEquals(6, chartLines());
		for (DanasSession s : ds.getSessions())
			for (DanasLap x : s.getLaps())
				assertEquals(0, x.getNSplit());
	}

	@Test
	@Order(3)
	void colourCellsRecolourSessionTrackAndLap() throws Exception {
		// Row 0 of the sessions table is session 1; its colour must reach the data, the cell and
		// one of the map's tracks.
		pickColour(TableWindow.table1, 0, Color.GREEN);
		assertEquals(Color.GREEN, ds.getSession(1).getColor());
		assertEquals(Color.GREEN, TableWindow.table1.getValueAt(0, 1));
		assertTrue(trackColours().contains(Color.GREEN));
		// Lap row 4 is lap 2-2, given the session-by-session row order.
		pickColour(lapTable(), 4, Color.ORANGE);
		assertEquals(Color.ORANGE, ds.getSession(2).getLap(2).getColor());
		assertEquals(Color.ORANGE, lapTable().getValueAt(4, 1));
	}

	@Test
	@Order(4)
	void popupSetsReferenceSessionAndLapShownGreyAndDistancesFollowIt() throws Exception {
		// Row 1 of the sessions table, on tab 0, makes session 2 the reference.
		popup(TableWindow.table1, 1, 0);
		assertSame(ds.getSession(2), ds.getDefaultSession());
		assertEquals(Color.LIGHT_GRAY, cellBackground(TableWindow.table1, 1, 3));
		assertNotEquals(Color.LIGHT_GRAY, cellBackground(TableWindow.table1, 0, 3));
		JTable t = lapTable();
		popup(t, 1, 1);
		DanasLap ref = ds.getSession(1).getLap(2);
		assertSame(ref, ds.getDefaultLap());
		assertEquals(Color.LIGHT_GRAY, cellBackground(t, 1, 3));
		assertNotEquals(Color.LIGHT_GRAY, cellBackground(t, 0, 3));
		// every lap is stretched onto the reference lap's length (1-1 is 29 s, the reference 31 s)
		List<DanasGPSData> g = ds.getSession(1).getLap(1).getAllGPSData();
		assertEquals(ref.getDistanceCovered(DataType.GPS), g.get(g.size() - 1).getDistanceLap(), 5);
	}

	@Test
	@Order(5)
	void videoCellAttachesAVideoAndSettingsCellAppliesACfgFile() throws Exception {
		File avi = Files.write(dir.resolve("clip.avi"), new byte[] { 0 }).toFile();
		edit(1, 10);
		choose(avi);
		assertEquals(avi.getPath(), ds.getSession(2).getVideoFilename());
		assertTrue(ds.getSession(2).hasVideo());
		// Copies the default settings from the working folder, changing only the first analog
		// channel's name.
		List<String> cfg = new ArrayList<>(Files.readAllLines(Path.of("defaultSettings.cfg")));
		cfg.replaceAll(x -> x.startsWith("I,ANALOG1_NAM=") ? "I,ANALOG1_NAM=Freno" : x);
		File moto = Files.write(dir.resolve("moto.cfg"), cfg).toFile();
		edit(1, 11);
		JOptionPane o = waitFor(JOptionPane.class, x -> true);
		TestSupport.edt(() -> find(o, JButton.class, b -> "Cambia settaggio".equals(b.getText())).doClick());
		choose(moto);
		assertEquals(moto.getPath(), ds.getSession(2).getSessionSettings().getSettingsFileName());
		// Session 2 gets the name read from moto.cfg, which comes back in lower case; session 1
		// keeps its default name, so that comparison ignores case.
		assertEquals("freno", ds.getSession(2).getSessionSettings().getAnalogSettings().get(0).getName());
		assertEquals("analog1", ds.getSession(1).getSessionSettings().getAnalogSettings().get(0).getName().toLowerCase());
	}

	static JTable lapTable() {
		// Picks the JTable whose model is the one TableWindow.getLapTable returns.
		return find(f.tabellaDati, JTable.class, t -> t.getModel() == TableWindow.getLapTable());
	}

	static JButton button(String text) {
		return find(f.tabellaDati, JButton.class, b -> text.equals(b.getText()));
	}

	static boolean timeFont(JTable t, int row) throws Exception {
		boolean[] b = new boolean[1];
		TestSupport.edt(() -> b[0] = t.prepareRenderer(t.getCellRenderer(row, 3), row, 3).getFont().isBold());
		return b[0];
	}

	static Color cellBackground(JTable t, int row, int col) throws Exception {
		Color[] c = new Color[1];
		TestSupport.edt(() -> {
			// Clearing the selection keeps the selection colour from replacing the background
			// being checked.
			t.clearSelection();
			c[0] = t.prepareRenderer(t.getCellRenderer(row, col), row, col).getBackground();
		});
		return c[0];
	}

	/** Shows the tab that holds the table, right-clicks the row, and presses the popup's item. */
	static void popup(JTable t, int row, int tab) throws Exception {
		TestSupport.edt(() -> {
			// The tab is selected first so the table is on screen when its popup opens.
			find(f.tabellaDati, JTabbedPane.class, x -> true).setSelectedIndex(tab);
			java.awt.Rectangle r = t.getCellRect(row, 3, true);
			// A right-button click flagged as popup trigger at the cell in column 3; the menu that
			// opens is then the first entry of the menu selection path.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
			JPopupMenu m = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			((JMenuItem) m.getComponent(0)).doClick();
			m.setVisible(false);
		});
		TestSupport.idle();
	}

	/** Edits the colour cell, picks the colour in the chooser dialog and presses OK. */
	static void pickColour(JTable t, int row, Color c) throws Exception {
		TestSupport.edt(() -> {
			// Editing the colour cell puts a button in as the editor; its click is queued so this
			// edt call returns while the chooser dialog is open.
			t.editCellAt(row, 1);
			AbstractButton b = (AbstractButton) t.getEditorComponent();
			java.awt.EventQueue.invokeLater(b::doClick);
		});
		JColorChooser ch = waitFor(JColorChooser.class, x -> true);
		TestSupport.edt(() -> {
			ch.setColor(c);
			Container w = (Container) javax.swing.SwingUtilities.getWindowAncestor(ch);
			find(w, JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		TestSupport.idle();
	}

	static void edit(int row, int col) throws Exception {
		JTable t = TableWindow.table1;
		TestSupport.edt(() -> {
			find(f.tabellaDati, JTabbedPane.class, x -> true).setSelectedIndex(0);
			// As in pickColour, the editor button's click is queued so the file chooser or
			// question it opens does not hold up this call.
			t.editCellAt(row, col);
			java.awt.EventQueue.invokeLater(((AbstractButton) t.getEditorComponent())::doClick);
		});
	}

	static void choose(File file) throws Exception {
		JFileChooser c = waitFor(JFileChooser.class, x -> true);
		TestSupport.edt(() -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		TestSupport.idle();
	}

	static List<Color> trackColours() throws Exception {
		List<Color> l = new ArrayList<>();
		for (Object t : (Vector<?>) field(f.mappaGPS, "elencoTracciati"))
			l.add((Color) field(t, "colore"));
		return l;
	}

	/** Split and end marks in the first chart. */
	static int chartLines() throws Exception {
		Object g = ((DefaultListModel<?>) field(f.graficoTabbed, "elencoGrafici")).get(0);
		return ((Vector<?>) field(g, "elencoLinee")).size();
	}

	static <T extends Component> T waitFor(Class<T> k, Predicate<T> p) throws Exception {
		// Checks every showing window each 50 ms, 200 times, so it gives up after about 10 s.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					T c = find(w, k, p);
					if (c != null) return c;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + k.getSimpleName() + " shown");
	}

	/**
	 * Depth first in component order; a match is returned before its children are searched, so an
	 * outer component wins over one inside it.
	 */
	static <T extends Component> T find(Container c, Class<T> k, Predicate<T> p) {
		for (Component x : c.getComponents()) {
			if (k.isInstance(x) && p.test(k.cast(x))) return k.cast(x);
			if (x instanceof Container) {
				T r = find((Container) x, k, p);
				if (r != null) return r;
			}
		}
		return null;
	}
}
