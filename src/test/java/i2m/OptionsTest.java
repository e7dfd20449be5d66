/*
 * Drives the main window's Opzioni menu as a user would, and checks that each change reaches both
 * the running program and DanasPreferences. It covers the GPS offset dialog, the five toggle
 * items, and export, clear and import through the file dialogs. One window serves all three tests,
 * and preferences go back to defaults before it starts and after the last test.
 */
package i2m;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.Dialog.OffsetDialog;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

/** The Opzioni menu of the main window. */
class OptionsTest {
	static MainFrame f;

	@BeforeAll
	static void start() throws Exception {
		// Resetting before the window is built means it starts from default preferences, whatever
		// an earlier run left stored.
		DanasPreferences.resetAll();
		f = startMainFrame();
	}

	@AfterAll
	static void clear() {
		DanasPreferences.resetAll();
	}

	@Test
	void offsetGpsIsStoredAndApplied() throws Exception {
		// Queued with invokeLater rather than run through edt, so the test thread is not held
		// until the click returns and can look for the dialog while it is open.
		EventQueue.invokeLater(menuItem(f, "Opzioni", "Offset GPS...")::doClick);
		OffsetDialog d = waitWindow(OffsetDialog.class, x -> true);
		edt(() -> find(d, JFormattedTextField.class, x -> true).setValue(25));
		press(d, "OK");
		// press only queues the click, so the new offset is polled for rather than read at once.
		until(() -> DanasDataStructure.getOffsetGps() == 25 && DanasPreferences.getPrefOffsetGPS() == 25);
		press(d, "Esci");
		until(() -> !d.isShowing());
		// Only the running offset goes back to 0 here; the stored 25 stays until resetAll in
		// clear.
		DanasDataStructure.setOffsetGps(0);
	}

	@Test
	void optionCheckBoxesAreStoredAndApplied() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// Each item toggles its option, so the starting values are kept and each assert expects
		// the opposite.
		boolean debug = DanasPreferences.getPrefDebug(), prima = ds.getApriPrimaSessione(),
				tasti = DanasPreferences.getPrefTastiGiriUniti(), viewer = DanasPreferences.getOpzioneAggiornaViewer(),
				singolo = ds.getSingoloDefault();
		edt(() -> {
			menuItem(f, "Opzioni", "Scrivi file di log").doClick();
			menuItem(f, "Opzioni", "Seleziona prima sessione all'apertura").doClick();
			menuItem(f, "Opzioni", "Usa un solo tasto giri e cursori").doClick();
			menuItem(f, "Opzioni", "Aggiorna Viewer in automatico").doClick();
			menuItem(f, "Opzioni", "Setta giro singolo come Default").doClick();
		});
		assertEquals(!debug, DanasPreferences.getPrefDebug());
		assertEquals(!prima, ds.getApriPrimaSessione());
		assertEquals(!prima, DanasPreferences.getOpzioneApriPrima());
		assertEquals(!tasti, DanasPreferences.getPrefTastiGiriUniti());
		assertEquals(!viewer, DanasPreferences.getOpzioneAggiornaViewer());
		assertEquals(!singolo, ds.getSingoloDefault());
		DanasPreferences.setPrefDebug(false);
	}

	@Test
	void preferencesAreExportedClearedAndImported(@TempDir Path dir) throws Exception {
		DanasPreferences.setPrefWidth(1111);
		EventQueue.invokeLater(menuItem(f, "Opzioni", "Esporta preferenze")::doClick);
		FileDialog fd = waitWindow(FileDialog.class, x -> true);
		edt(() -> {
			fd.setDirectory(dir.toString());
			fd.setFile("pref.xml");
			fd.setVisible(false);
		});
		assertEquals(Language.string("Preferenze esportate"), message());

		EventQueue.invokeLater(menuItem(f, "Opzioni", "Cancella preferenze")::doClick);
		answer(JOptionPane.YES_OPTION);
		assertEquals(Language.string("Preferenze cancellate"), message());
		// 1024 is the width the clear restores, so the 1111 seen after import can only have come
		// from the file.
		assertEquals(1024, DanasPreferences.getPrefWidth());

		EventQueue.invokeLater(menuItem(f, "Opzioni", "Importa preferenze")::doClick);
		choose(new File(dir.toFile(), "pref.xml"));
		assertEquals(Language.string("Preferenze importate"), message());
		assertEquals(1111, DanasPreferences.getPrefWidth());
	}
}
