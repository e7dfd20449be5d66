/*
 * Opens the settings dialog and puts unreadable text in the circumference field, then saves under
 * a new name. The file must hold the value shown before the edit, and the dialog's current name
 * must become the new file. A second save onto an existing file, declined with NO, must leave both
 * the current name and that file's content as they were.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.Language;
import i2m.MainFrame;
import i2m.TestSupport;

/** Settaggi: "Salva con nome..." writes the rows as shown, and a declined overwrite keeps the current file. */
class SettingsSaveTest {
	@Test
	void salvaConNomeRestoresAnUnreadableFieldAndADeclinedOverwriteKeepsTheCurrentFile(@TempDir Path dir) throws Exception {
		MainFrame w = TestSupport.startMainFrame();
		EventQueue.invokeLater(w::doImpostaSettaggi);
		SettingsDialog d = TestSupport.waitWindow(SettingsDialog.class, x -> true);
		JTextField corrente = TestSupport.field(d, "settaggioCorrenteTF"), circonferenza = TestSupport.field(d, "circonferenzaTF");
		// A one-element array, so the lambda run on the event thread can hand back the old text.
		String[] prima = new String[1];
		TestSupport.edt(() -> {
			prima[0] = circonferenza.getText();
			circonferenza.setText("abc");
		});
		File f = dir.resolve("s.cfg").toFile(), altro = dir.resolve("altro.cfg").toFile();
		TestSupport.press(d, "Salva con nome...");
		TestSupport.choose(f);
		// Polls until the current-settings field shows the new name, because the save finishes on
		// the event thread.
		TestSupport.until(() -> corrente.getText().equals("s.cfg"));
		assertTrue(Files.readAllLines(f.toPath()).contains("I,VELOC1_CIRC=" + prima[0]));

		// The target exists beforehand, so choosing it triggers the overwrite question.
		Files.writeString(altro.toPath(), "altro");
		TestSupport.press(d, "Salva con nome...");
		TestSupport.choose(altro);
		assertEquals(Language.string("Sovrascrivere il file esistente?"), TestSupport.answer(JOptionPane.NO_OPTION));
		TestSupport.idle();
		assertEquals("s.cfg", corrente.getText());
		assertEquals("altro", Files.readString(altro.toPath()));
		TestSupport.edt(d::dispose);
	}
}
