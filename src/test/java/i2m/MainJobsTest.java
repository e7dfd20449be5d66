/*
 * Starts the whole program once for the class through MainFrame.main, after clearing the
 * preferences and saving a width of 900 and a hidden status bar. The frame is kept in a static
 * field and shared by all tests. The ordered first test checks the startup layout before other
 * tests change panes. The others open a three-session file and load two of its sessions, toggle
 * and detach panes from Visualizza, and open the help window. Preferences are cleared again after
 * all tests.
 */
package i2m;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.Dialog.OpenSessionDialog;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

/** The main window's jobs: start with the saved layout, open and choose, Visualizza, help. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainJobsTest {
	/**
	 * Set once by start and used by every test.
	 */
	static MainFrame f;

	/** Starts the program as its main does (splash, window), with a saved width and the status bar hidden. */
	@BeforeAll
	static void start() throws Exception {
		DanasPreferences.resetAll();
		DanasPreferences.setPrefWidth(900);
		DanasPreferences.setPrefVisibleBarraStato(false);
		MainFrame.main(new String[0]);
		f = DanasDataStructure.getInstance().getMainFrame();
		// Blocks until the frame has been laid out from the saved width; the check expects 899
		// pixels for the 900 saved.
		until(() -> f.getWidth() == 899);
		DanasDataStructure.setOffsetGps(0);
	}

	@AfterAll
	static void clear() {
		DanasPreferences.resetAll();
	}

	@Test
	@Order(1)
	void startShowsTheWindowWithTheSavedLayout() throws Exception {
		edt(() -> {
			assertTrue(f.isShowing());
			for (Window w : Window.getWindows())
				assertFalse(w instanceof Splash && w.isShowing(), "splash closed");
			assertEquals(10, f.getJMenuBar().getMenuCount());
			assertTrue(f.barraIcone.isShowing() && f.tabellaDati.isShowing() && f.graficoTabbed.isShowing()
					&& f.mappaTabbed.isShowing());
			assertFalse(f.barraStato.isShowing(), "status bar hidden as saved");
		});
	}

	@Test
	void openAndChooseLoadsOnlyTheTickedSessions(@TempDir Path dir) throws Exception {
		// The file holds three sessions; the dialog below is expected to list them as table rows.
		File file = sessionFile(dir, "three.txt", 3);
		EventQueue.invokeLater(menuItem(f, "File", "Apri e scegli...")::doClick);
		choose(file);
		OpenSessionDialog d = waitWindow(OpenSessionDialog.class, x -> true);
		// Unticks row 1 in column 0, so only two of the three sessions should be loaded.
		edt(() -> find(d, JTable.class, t -> true).setValueAt(false, 1, 0));
		press(d, "Apri");
		// apriFile is read by reflection as the Thread doing the load. The test waits for the
		// dialog to close, then joins that thread for up to 60 s before counting sessions.
		Field t = MainFrame.class.getDeclaredField("apriFile");
		t.setAccessible(true);
		until(() -> !d.isShowing());
		((Thread) t.get(f)).join(60000);
		idle();
		DanasDataStructure ds = DanasDataStructure.getInstance();
		List<String> dates = new ArrayList<>();
		// Session indexes run from 1 to getNSessions inclusive.
		for (int i = 1; i <= ds.getNSessions(); i++)
			dates.add(ds.getSession(i).getDateString());
		assertEquals(List.of("2024/03/07", "2026/03/07"), dates);
	}

	@Test
	void visualizzaHidesShowsDetachesAndRedocksPanes() throws Exception {
		edt(() -> {
			// Each item toggles its pane. Starting from the hidden status bar, one click each
			// shows it and hides the icon bar and the map.
			menuItem(f, "Visualizza", "Mostra barra di stato").doClick();
			menuItem(f, "Visualizza", "Mostra barra icone").doClick();
			menuItem(f, "Visualizza", "Mostra mappa").doClick();
		});
		until(() -> f.barraStato.isShowing() && !f.barraIcone.isShowing() && !f.mappaTabbed.isShowing());
		edt(() -> {
			// A second click on the same items brings the icon bar and map back.
			menuItem(f, "Visualizza", "Mostra barra icone").doClick();
			menuItem(f, "Visualizza", "Mostra mappa").doClick();
		});
		until(() -> f.barraIcone.isShowing() && f.mappaTabbed.isShowing());
		// Iconifying tabella is expected to move the data table into its own frame, as the next
		// wait checks.
		edt(() -> assertDoesNotThrow(() -> f.tabella.setIcon(true)));
		until(() -> f.frameTabella.isShowing() && f.tabellaDati.isShowing() && !f.tabellaNelloSplit);
		// Closing that frame must dock the table back into the split, shown by tabellaNelloSplit
		// turning true.
		edt(() -> f.frameTabella.dispatchEvent(new WindowEvent(f.frameTabella, WindowEvent.WINDOW_CLOSING)));
		until(() -> !f.frameTabella.isShowing() && f.tabellaDati.isShowing() && f.tabellaNelloSplit);
	}

	@Test
	void mostraIstruzioniOpensTheHelpWindow() throws Exception {
		// invokeLater lets the help window open while this thread waits for it.
		EventQueue.invokeLater(menuItem(f, "?", "Mostra istruzioni")::doClick);
		edt(waitWindow(MainFrame.HelpDialog.class, x -> true)::dispose);
	}
}
