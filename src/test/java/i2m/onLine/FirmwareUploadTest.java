/*
 * Sends a 1000-byte firmware file through "Aggiorna firmware" to the logger, which checks its size
 * and byte sum. It then checks that a missing file is reported with its path and that no uploader
 * window opens for it. The Random seed 7 gives the same bytes on every run.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import i2m.Language;

/** Online > Aggiorna firmware DasyX against the stand-in logger on a pty, which checks size and byte sum. */
class FirmwareUploadTest extends WithLogger {
	@Test
	void chosenFirmwareFileIsSentAndAMissingOneReported() throws Exception {
		byte[] b = new byte[1000];
		new Random(7).nextBytes(b);
		File fw = dir.resolve("dasyx.bin").toFile();
		Files.write(fw.toPath(), b);
		EventQueue.invokeLater(f::doAggiornaFirmware);
		choose(fw);
		FirmwareUpLoader2 d = waitWindow(FirmwareUpLoader2.class, x -> true);
		press(d, "Invia");
		assertEquals(Language.string("Firmware aggiornato"), message());
		edt(d::dispose);

		File manca = dir.resolve("manca.bin").toFile();
		EventQueue.invokeLater(f::doAggiornaFirmware);
		choose(manca);
		// The message ends with a space and the missing file's path.
		assertEquals(Language.string("File del firmware inesistente o illeggibile:") + " " + manca, message());
		idle();
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FirmwareUpLoader2 && w.isShowing()));
	}
}
