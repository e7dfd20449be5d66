package i2m;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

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
		// Times are in hundredths of a second: a lap of 3000 is 30 s, and samples come every 10.
		int lap = 3000;
		for (int s = 0; s < sessions; s++) {
			l.add("$NEW SESSION");
			l.add("$DATE,0703" + (24 + s));
			// The end is inclusive, so the last sample at 9000 also gets an $IR that closes the
			// third lap. That gives 901 samples per session.
			for (int t = 0; t <= 3 * lap; t += 10) {
				double ph = 2 * Math.PI * (t % lap) / lap;
				// Latitude and longitude in minutes, circling by 0.25' and 0.35' around 45°30' and
				// 9°12.5'.
				double lat = 45 * 60 + 30 + 0.25 * Math.sin(ph), lon = 9 * 60 + 12.5 + 0.35 * Math.cos(ph);
				double kmh = 60 + 30 * Math.sin(2 * ph + s);
				// Time of day in seconds, starting at 36000, which is 10:00:00.
				double sec = 36000 + t / 100.0;
				// Locale.US keeps the dot as decimal separator. Positions are degrees plus
				// minutes, speed is in knots (km/h / 1.852), and time is hhmmss.sss.
				l.add(String.format(Locale.US, "$GPS,%d,A,%02d%07.4f,N,%03d%07.4f,E,%.1f,%02d%02d%06.3f,120.0", t,
						(int) (lat / 60), lat % 60, (int) (lon / 60), lon % 60, kmh / 1.852,
						(int) (sec / 3600), (int) (sec % 3600 / 60), sec % 60));
				int v = (int) (274218.75 / kmh), rpm = (int) (60000000 / (1.6 * (6000 + 5000 * Math.sin(2 * ph + s))));
				int a1 = (int) (512 + 400 * Math.sin(ph)), a2 = (int) (512 + 300 * Math.cos(3 * ph));
				// Values are stamped 5 hundredths after their GPS fix. a1 spans 112–912 and a2
				// spans 212–812.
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
		// A fixed wait for start-up work off the event queue, then a drain of what that work
		// queued.
		Thread.sleep(4000);
		idle();
		return f[0];
	}

	/** Opens every session of a file through the program's own loading path and waits for it. */
	public static void open(MainFrame f, File file) throws Exception {
		EventQueue.invokeAndWait(() -> f.doApriSessioni(false, true, file));
		// The open leaves its worker thread in the private apriFile field, which is read only
		// after invokeAndWait has returned.
		Field t = MainFrame.class.getDeclaredField("apriFile");
		t.setAccessible(true);
		((Thread) t.get(f)).join(60000);
		// join gives up after 60 s without failing. The pause and the drain cover what loading
		// hands to the event thread.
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

	/** The first showing window of the type that matches, waited for up to 10 s. */
	public static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) throws Exception {
		// Windows are listed on the event thread. The list carries the result out and keeps only
		// the first match.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			List<T> w = new ArrayList<>();
			edt(() -> {
				for (Window x : Window.getWindows())
					if (w.isEmpty() && type.isInstance(x) && x.isShowing() && p.test(type.cast(x)))
						w.add(type.cast(x));
			});
			if (!w.isEmpty())
				return w.get(0);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** The first component of the type inside c that matches, or null. */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && p.test(type.cast(x)))
				return type.cast(x);
			T t = x instanceof Container ? find((Container) x, type, p) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** Presses the button of c that shows the text (the program's own string) later on the event thread. */
	public static void press(Container c, String text) {
		JButton b = find(c, JButton.class, x -> x.getText().equals(Language.string(text)));
		// Clicked later, so a modal dialog the button opens does not block the caller.
		EventQueue.invokeLater(b::doClick);
	}

	/** Waits for a JOptionPane message, closes it and returns its text. */
	public static String message() throws Exception {
		// a ProgressMonitor's pane (its message is an array) is not a message
		JDialog d = waitWindow(JDialog.class, x -> find(x, JOptionPane.class, o -> !(o.getMessage() instanceof Object[])) != null);
		String[] m = new String[1];
		edt(() -> {
			m[0] = String.valueOf(find(d, JOptionPane.class, o -> true).getMessage());
			// Disposed without any answer being chosen.
			d.dispose();
		});
		return m[0];
	}

	/** Waits for a JOptionPane question, answers it with option (e.g. JOptionPane.YES_OPTION) and returns its text. */
	public static String answer(int option) throws Exception {
		JDialog d = waitWindow(JDialog.class, x -> find(x, JOptionPane.class, o -> !(o.getMessage() instanceof Object[])) != null);
		String[] m = new String[1];
		edt(() -> {
			JOptionPane o = find(d, JOptionPane.class, x -> true);
			m[0] = String.valueOf(o.getMessage());
			// Setting the value closes the pane's dialog with that answer.
			o.setValue(option);
		});
		return m[0];
	}

	/** Waits for a file chooser and chooses the file in it. */
	public static void choose(File f) throws Exception {
		JDialog d = waitWindow(JDialog.class, x -> find(x, JFileChooser.class, o -> true) != null);
		edt(() -> {
			JFileChooser fc = find(d, JFileChooser.class, o -> true);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	/**
	 * Starts a pty pair (socat) in dir with the stand-in logger on one end, and chooses the other
	 * end as the program's port. Stop the returned processes when done.
	 */
	public static List<Process> startLogger(Path dir) throws Exception {
		Path app = dir.resolve("app-pty"), dev = dir.resolve("dev-pty"), log = dir.resolve("logger.log");
		List<Process> p = new ArrayList<>();
		// Two linked ptys: the app end and the device end.
		p.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + app, "pty,raw,echo=0,link=" + dev).start());
		// Waits up to 5 s for socat to create both links.
		for (int i = 0; i < 100 && !(Files.exists(app) && Files.exists(dev)); i++)
			Thread.sleep(50);
		// A child JVM with the same java binary, run from the code source of LoggerStandIn, with
		// its output sent to the log.
		p.add(new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp",
				Path.of(i2m.stub.LoggerStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
				"i2m.stub.LoggerStandIn", dev.toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start());
		// Waits up to 10 s for the line "in ascolto" in the log. Neither wait fails on timeout;
		// the loops just end.
		for (int i = 0; i < 200 && !(Files.exists(log) && Files.readString(log).contains("in ascolto")); i++)
			Thread.sleep(50);
		// Only now is the app end made the program's port.
		DanasPreferences.setPrefCom(app.toString());
		return p;
	}

	/** The class path of this JVM and of the loader of the tests, for a child JVM. */
	public static String classpath() throws Exception {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		// On current JDKs the application loader is not a URLClassLoader, and then only
		// java.class.path counts.
		if (TestSupport.class.getClassLoader() instanceof URLClassLoader)
			for (URL u : ((URLClassLoader) TestSupport.class.getClassLoader()).getURLs())
				cp.append(File.pathSeparator).append(Path.of(u.toURI()));
		return cp.toString();
	}

	/** The item of a menu of the main window, both named by the program's own strings. */
	public static JMenuItem menuItem(MainFrame f, String menu, String item) {
		JMenuBar b = f.getJMenuBar();
		// Only the direct items of each menu are searched, not submenus.
		for (int i = 0; i < b.getMenuCount(); i++)
			if (b.getMenu(i).getText().equals(Language.string(menu)))
				for (Component c : b.getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(Language.string(item)))
						return (JMenuItem) c;
		throw new AssertionError(menu + " > " + item);
	}

	/** The value of a field of o, whatever its visibility (declared in o's class or a superclass). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// Walks up to Object, and the last NoSuchFieldException is rethrown.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
			try {
				Field x = c.getDeclaredField(name);
				x.setAccessible(true);
				return (T) x.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	public static void until(BooleanSupplier c) throws Exception {
		boolean[] ok = new boolean[1];
		// Checks every 50 ms for up to 20 s. An exception thrown by the condition ends the wait at
		// once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !ok[0]; Thread.sleep(50))
			edt(() -> ok[0] = c.getAsBoolean());
		if (!ok[0])
			throw new AssertionError("timed out");
	}

	/** For a test class to extend: the main window with the stand-in logger (startLogger) as its port. */
	public abstract static class WithLogger {
		@TempDir
		protected static Path dir;
		/**
		 * Destroyed after all tests of the class; the window stays open.
		 */
		private static List<Process> logger;
		protected static MainFrame f;

		@BeforeAll
		protected static void startLoggerAndWindow() throws Exception {
			logger = startLogger(dir);
			f = startMainFrame();
		}

		@AfterAll
		protected static void stopLogger() {
			logger.forEach(Process::destroy);
		}
	}
}
