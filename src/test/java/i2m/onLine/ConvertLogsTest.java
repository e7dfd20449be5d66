/*
 * Opens logs through the main frame and checks that Dasy6, Chrome and DasyX files are rewritten in
 * place in the plain session format before they load. A plain session file must be left byte for
 * byte as it was. Each test builds its inputs from the session-file helper in its own temporary
 * folder. It counts the sessions in the shared data structure before and after.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

/** Every opened file passes the Dasy6, Chrome and DasyX converters before it loads. */
class ConvertLogsTest {
	static MainFrame f;

	@BeforeAll
	static void avvia() throws Exception {
		f = startMainFrame();
	}

	static int sessioni() {
		return DanasDataStructure.getInstance().getNSessions();
	}

	@Test
	void aDasy6LogIsConvertedOnlyAfterConfirmationThenLoads(@TempDir Path dir) throws Exception {
		List<String> danas = Files.readAllLines(sessionFile(dir, "danas.txt", 1).toPath()), dasy6 = new ArrayList<>();
		dasy6.add("$DASY6");
		// Dasy6 order: tempo,an3,an4,v1,v2,rpm,n1,n2,an1,an2,an5,an6
		for (String l : danas)
			dasy6.add(l.startsWith("$VALUE") ? l + ",300,700" : l);
		File file = dir.resolve("dasy6.txt").toFile();
		Files.write(file.toPath(), dasy6);
		int prima = sessioni();

		// On the first open the conversion is refused, so the file must stay unchanged and no
		// session may load; the second open accepts it.
		EventQueue.invokeLater(() -> f.doApriSessioni(false, true, file));
		answer(JOptionPane.NO_OPTION);
		idle();
		assertEquals(dasy6, Files.readAllLines(file.toPath()));
		assertEquals(prima, sessioni());

		EventQueue.invokeLater(() -> f.doApriSessioni(false, true, file));
		answer(JOptionPane.YES_OPTION);
		until(() -> sessioni() == prima + 1);
		((Thread) field(f, "apriFile")).join(60000);
		List<String> convertito = Files.readAllLines(file.toPath());
		// The converted file has the source's line count, one fewer than the Dasy6 file, so the
		// header line was dropped.
		assertEquals(danas.size(), convertito.size());
		String[] v = dasy6.stream().filter(l -> l.startsWith("$VALUE")).findFirst().get().split(",");
		// Danas order: tempo,an5,an2,v1,v2,rpm,n1,n2,an3,an1,an6,an4
		assertEquals(String.join(",", v[0], v[1], v[11], v[10], v[4], v[5], v[6], v[7], v[8], v[2], v[9], v[12], v[3]) + ",",
				convertito.stream().filter(l -> l.startsWith("$VALUE")).findFirst().get());
		assertFalse(convertiDasy6.isFileDasy6(file.getPath()));
	}

	@Test
	void chromeAndDasyXLogsAreConvertedThenLoad_otherFilesAreLeftAlone(@TempDir Path dir) throws Exception {
		File danas = sessionFile(dir, "danas.txt", 1);
		List<String> righe = Files.readAllLines(danas.toPath()), chrome = new ArrayList<>(), dasyx = new ArrayList<>();
		chrome.add("$CHROME");
		righe.forEach(l -> chrome.add(l.replace(',', ';')));
		dasyx.add("$DASYX");
		dasyx.addAll(righe);
		File c = dir.resolve("chrome.txt").toFile(), x = dir.resolve("dasyx.txt").toFile();
		Files.write(c.toPath(), chrome);
		Files.write(x.toPath(), dasyx);
		byte[] originale = Files.readAllBytes(danas.toPath());
		int prima = sessioni();

		// Once opened, the Chrome file (commas turned into semicolons) and the DasyX file must
		// both read back as the plain lines, and three sessions must be added.
		for (File file : new File[] { c, x, danas })
			open(f, file);
		assertEquals(righe, Files.readAllLines(c.toPath()));
		assertEquals(righe, Files.readAllLines(x.toPath()));
		assertArrayEquals(originale, Files.readAllBytes(danas.toPath()));
		assertEquals(prima + 3, sessioni());
	}
}
