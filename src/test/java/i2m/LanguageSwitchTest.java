/*
 * Checks that choosing a language from the first menu stores it without relabelling the running
 * window, and that a newly built main window uses it. The test starts from a stored Italian
 * preference, switches to English, rebuilds the frame, then switches back. @AfterAll sets Italian
 * again even if an assertion fails on the way. item searches the menu tree depth first, looking
 * inside a submenu before testing the submenu itself, and returns null when no item has the text.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class LanguageSwitchTest {
	@Test
	void ingleseIsStoredAndTheNextStartIsInEnglish() throws Exception {
		// Stored first so the first frame starts with Italian labels.
		DanasPreferences.setPrefLanguage("it");
		MainFrame f = TestSupport.startMainFrame();
		assertEquals("Apri...", f.getJMenuBar().getMenu(0).getItem(0).getText());
		EventQueue.invokeLater(item(f.getJMenuBar().getMenu(0), "Inglese")::doClick);
		assertEquals(Language.string("Lingua cambiata.Il cambiamento sarà attivo al prossimo riavvio"), TestSupport.message());
		assertEquals("en", DanasPreferences.getPrefLanguage());
		assertEquals("Apri...", f.getJMenuBar().getMenu(0).getItem(0).getText(), "labels change at the next start");

		// A restart: the main window is built again and reads the stored language.
		TestSupport.edt(f::dispose);
		MainFrame g = TestSupport.startMainFrame();
		assertEquals("Open...", g.getJMenuBar().getMenu(0).getItem(0).getText());
		assertEquals("Remove sessions", g.getJMenuBar().getMenu(0).getItem(2).getText());
		EventQueue.invokeLater(item(g.getJMenuBar().getMenu(0), "Italian")::doClick);
		// Waits for and dismisses the confirmation message.
		TestSupport.message();
		assertEquals("it", DanasPreferences.getPrefLanguage());
	}

	@AfterAll
	static void italian() {
		DanasPreferences.setPrefLanguage("it");
	}

	/** The menu item of m, or of its submenus, with the text. */
	static JMenuItem item(JMenu m, String text) {
		for (Component c : m.getMenuComponents()) {
			JMenuItem i = c instanceof JMenu ? item((JMenu) c, text) : null;
			if (i != null)
				return i;
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		}
		return null;
	}
}
