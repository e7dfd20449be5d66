/*
 * Checks the gear ratios that the settings dialog's Calcola computes on the default session. A
 * generated file with six fixed-ratio stretches is opened, and the confirmation is answered. The
 * dialog's six private text fields are then read by reflection. Finally calculateGears is called
 * again with the speed source switched to SPEED2.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedTypeGear;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Dialog.SettingsDialog;

class GearDetectionTest {
	@Test
	void calcolaFindsTheSixGearsOfTheDefaultSession(@TempDir Path dir) throws Exception {
		// Six stretches of 60 samples, each at one gear: ratio = 16 * speed1 / rpm (raw values);
		// speed2 reads half as much again as speed1.
		double[] m = { 2.1, 2.7, 3.3, 4.1, 5.3, 6.7 };
		List<String> l = new ArrayList<>(List.of("$NEW SESSION"));
		int t = 0;
		for (double k : m)
			for (int i = 0; i < 60; i++, t += 10) {
				int v = 4000 - 20 * i;
				// After the time come two 512s, speed1 v, speed2 v * 3 / 2 (exact, since v is
				// even) and rpm v * k. The ratio 16 * v / (v * k) is 16 / k, so k = 2.1 gives
				// 7.619.
				l.add("$VALUE," + t + ",512,512," + v + "," + v * 3 / 2 + "," + Math.round(v * k) + ",25.0,80.0,512,512");
			}
		File f = dir.resolve("gears.txt").toFile();
		Files.write(f.toPath(), l);
		MainFrame w = TestSupport.startMainFrame();
		TestSupport.open(w, f);

		// invokeLater, so the test thread goes on to find the dialog while the event thread shows
		// it.
		EventQueue.invokeLater(w::doImpostaSettaggi);
		SettingsDialog d = TestSupport.waitWindow(SettingsDialog.class, x -> true);
		TestSupport.press(d, "Calcola");
		assertEquals(Language.string("Le marce verranno calcolate sulla sessione di default. Proseguire?"),
				TestSupport.answer(JOptionPane.YES_OPTION));
		List<String> gears = new ArrayList<>();
		TestSupport.edt(() -> {
			try {
				for (int i = 1; i <= 6; i++) {
					Field x = SettingsDialog.class.getDeclaredField("gears" + i + "TF");
					x.setAccessible(true);
					gears.add(((JTextField) x.get(d)).getText());
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			d.dispose();
		});
		// Figures are cut, not rounded, to three decimals: 16 / 2.7 = 5.9259 gives 5.925; the
		// highest ratio comes first.
		assertEquals(List.of("7.619", "5.925", "4.848", "3.902", "3.018", "2.388"), gears);

		// with the gears read on speed2 the ratios are half as much again
		DanasSession s = DanasDataStructure.getInstance().getDefaultSession();
		s.getSessionSettings().setSpeedTypeGear(SpeedTypeGear.SPEED2);
		// 24 / 2.1 = 11.4286 gives 11.428.
		assertEquals(List.of(11.428, 8.888, 7.272, 5.853, 4.528, 3.582), s.calculateGears());
	}
}
