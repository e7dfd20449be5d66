/*
 * Starts the main window and checks that it shows with ten menus in its bar. It then opens a
 * generated two-session file and checks that both sessions were loaded.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

class StartTest {
	@Test
	void mainWindowOpensASessionFile(@TempDir Path dir) throws Exception {
		MainFrame f = TestSupport.startMainFrame();
		assertTrue(f.isShowing());
		assertEquals(10, f.getJMenuBar().getMenuCount());
		TestSupport.open(f, TestSupport.sessionFile(dir, "two.txt", 2));
		assertEquals(2, DanasDataStructure.getInstance().getNSessions());
	}
}
