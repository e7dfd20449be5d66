/*
 * Opens the Nome Danas dialog from the File menu, reads the logger's name, writes PISTA7, clears
 * the field and reads again. Because the field is emptied first, the last check passes only if the
 * write reached the logger.
 */
package i2m;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import i2m.Dialog.InserisciNomeDanas;

/** File > Nome Danas against the stand-in logger on a pty. */
class LoggerNameTest extends WithLogger {
	@Test
	void loggerNameReadAndWritten() throws Exception {
		EventQueue.invokeLater(f.nomeMenuItem::doClick);
		InserisciNomeDanas d = waitWindow(InserisciNomeDanas.class, x -> true);
		JTextField nome = find(d, JTextField.class, x -> true);
		press(d, "Leggi");
		idle();
		assertEquals("STANDIN", nome.getText());
		edt(() -> nome.setText("PISTA7"));
		press(d, "Scrivi");
		idle();
		edt(() -> nome.setText(""));
		press(d, "Leggi");
		idle();
		assertEquals("PISTA7", nome.getText());
		edt(d::dispose);
	}
}
