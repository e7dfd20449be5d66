package i2m;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

/** Shared by the tests: session files written in the test's folder, and the main window. */
public final class TestSupport {
	private TestSupport() {}

	/**
	 * Writes sessions of three 30 s laps on a circular track near 45°30'N 9°12'E: GPS and values
	 * every 1/10 s, an $IR mark at each lap start; session s runs its speed curve shifted by s.
	 */
	public static File sessionFile(Path dir, String name, int sessions) throws IOException {
		List<String> l = new ArrayList<>();
		int lap = 3000;
		for (int s = 0; s < sessions; s++) {
			l.add("$NEW SESSION");
			l.add("$DATE,0703" + (24 + s));
			for (int t = 0; t <= 3 * lap; t += 10) {
				double ph = 2 * Math.PI * (t % lap) / lap;
				double lat = 45 * 60 + 30 + 0.25 * Math.sin(ph), lon = 9 * 60 + 12.5 + 0.35 * Math.cos(ph);
				double kmh = 60 + 30 * Math.sin(2 * ph + s);
				double sec = 36000 + t / 100.0;
				l.add(String.format(Locale.US, "$GPS,%d,A,%02d%07.4f,N,%03d%07.4f,E,%.1f,%02d%02d%06.3f,120.0", t,
						(int) (lat / 60), lat % 60, (int) (lon / 60), lon % 60, kmh / 1.852,
						(int) (sec / 3600), (int) (sec % 3600 / 60), sec % 60));
				int v = (int) (274218.75 / kmh), rpm = (int) (60000000 / (1.6 * (6000 + 5000 * Math.sin(2 * ph + s))));
				int a1 = (int) (512 + 400 * Math.sin(ph)), a2 = (int) (512 + 300 * Math.cos(3 * ph));
				l.add(String.format(Locale.US, "$VALUE,%d,%d,%d,%d,%d,%d,25.%d,80.%d,%d,%d", t + 5, a1, a2, v, v, rpm, s, s, a1, a2));
				if (t % lap == 0) l.add("$IR," + t);
			}
		}
		File f = dir.resolve(name).toFile();
		Files.write(f.toPath(), l);
		return f;
	}

	/** Creates the main window as MainFrame.main does (without the splash) and waits for its start-up. */
	public static MainFrame startMainFrame() throws Exception {
		MainFrame[] f = new MainFrame[1];
		EventQueue.invokeAndWait(() -> {
			f[0] = new MainFrame();
			f[0].setVisible(true);
		});
		DanasDataStructure.setOffsetGps(0);
		Thread.sleep(4000);
		idle();
		return f[0];
	}

	/** Opens every session of a file through the program's own loading path and waits for it. */
	public static void open(MainFrame f, File file) throws Exception {
		EventQueue.invokeAndWait(() -> f.doApriSessioni(false, true, file));
		Field t = MainFrame.class.getDeclaredField("apriFile");
		t.setAccessible(true);
		((Thread) t.get(f)).join(60000);
		Thread.sleep(1500);
		idle();
	}

	/** Runs on the event thread and waits. */
	public static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** Waits until the events queued so far have run. */
	public static void idle() throws Exception {
		EventQueue.invokeAndWait(() -> {});
	}
}
