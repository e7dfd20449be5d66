/*
 * Drives "Download dati" from the main frame against the running and stopped logger processes
 * given by OnlineStandIn.AccesoESpento. A good download must save one file in the chosen folder.
 * Once loading is accepted, it must also put two sessions into the data structure and the session
 * table. A missing port or a silent logger must only show their messages and save nothing.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;

/** Online > "Download dati..." against the stand-in logger, as MainFrame runs it. */
class DownloadSessionsTest extends OnlineStandIn.AccesoESpento {
	@Test
	void sessionsComeOffTheLoggerAreSavedAndLoadIntoTheTable() throws Exception {
		Path cartella = Files.createDirectories(dir.resolve("download"));
		DanasPreferences.setPrefCom(logger.port);
		DanasPreferences.setPrefSaveDownload(true);
		DanasPreferences.setPrefDirectory(DanasPreferences.DOWNLOAD_DIRECTORY, cartella.toString());
		EventQueue.invokeLater(f::doDownload);
		DownloadDialog d = waitWindow(DownloadDialog.class, x -> true);
		edt(((JButton) field(d, "scaricaB"))::doClick);
		// The returned prompt text is checked, so this confirms the load question itself as well
		// as answering it.
		assertEquals(Language.string("Vuoi caricare i nuovi dati?"), answer(JOptionPane.YES_OPTION));
		until(() -> DanasDataStructure.getInstance().getNSessions() == 2);
		((Thread) field(f, "apriFile")).join(60000);
		idle();

		File[] salvati = cartella.toFile().listFiles();
		assertEquals(1, salvati.length);
		// substring(6) drops the six characters of "$NAME,", leaving the logger's name, which must
		// start the saved file name before "_2_".
		String nome = logger.risposta("$NAME,").substring(6);
		assertTrue(salvati[0].getName().startsWith(nome + "_2_"), salvati[0].getName());
		assertEquals(2, Files.readAllLines(salvati[0].toPath()).stream().filter("$NEW SESSION"::equals).count());
		assertEquals(2, TableWindow.getSessionTable().getRowCount());
		for (DanasSession s : DanasDataStructure.getInstance().getSessions()) {
			assertFalse(s.getAllGpsData().isEmpty());
			assertFalse(s.getAllValueData().isEmpty());
			assertTrue(s.getNumberOfLaps() > 0);
			// Each session's start hour must parse as a GPS time of zero or more.
			assertTrue(MeasuresUtil.parseGPStime(s.getSessionStartHour()) >= 0, s.getSessionStartHour());
		}
	}

	@Test
	void noPortChosenOrLoggerOffShowTheirMessages() throws Exception {
		// Removing the stored port makes the download stop at the missing-port message.
		Preferences.userNodeForPackage(DanasPreferences.class).remove("portaCom");
		EventQueue.invokeLater(f::doDownload);
		assertEquals(Language.string("Porta seriale inesistente o non selezionata!"), message());

		Path cartella = Files.createDirectories(dir.resolve("nulla"));
		DanasPreferences.setPrefDirectory(DanasPreferences.DOWNLOAD_DIRECTORY, cartella.toString());
		DanasPreferences.setPrefCom(spento.port);
		EventQueue.invokeLater(f::doDownload);
		DownloadDialog d = waitWindow(DownloadDialog.class, x -> true);
		edt(((JButton) field(d, "scaricaB"))::doClick);
		assertEquals(Language.string("Il sistema remoto non risponde,controllare la connessione"), message());
		assertFalse(d.isDataDownloaded());
		// The empty folder shows that the failed download saved nothing.
		assertEquals(0, cartella.toFile().list().length);
		press(d, "Annulla");
		until(() -> !d.isShowing());
	}
}
