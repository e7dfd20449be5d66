package i2m.onLine;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import i2m.TestSupport;

/**
 * Test support for the logger link: the stand-in logger on a pty pair (TestSupport.startLogger),
 * what it logged, and the look-ups the tests of this package share.
 */
final class OnlineStandIn implements AutoCloseable {
	final String port;
	private final Path log;
	private final List<Process> p;

	OnlineStandIn(Path dir) throws Exception {
		Files.createDirectories(dir);
		p = TestSupport.startLogger(dir);
		port = dir.resolve("app-pty").toString();
		log = dir.resolve("logger.log");
	}

	/** The last reply the stand-in gave that starts with the tag (e.g. "$VALUE"), or null. */
	String risposta(String tag) {
		String r = null;
		for (String l : righe())
			if (l.contains("-> " + tag))
				r = l.substring(l.indexOf("-> ") + 3).trim();
		return r;
	}

	long comandi(String cmd) {
		return righe().stream().filter(l -> l.startsWith("<- " + cmd)).count();
	}

	private List<String> righe() {
		try {
			return Files.readAllLines(log);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/** Stops the logger; the pty pair stays, so the program's port is still there. */
	void spegni() throws InterruptedException {
		p.get(1).destroy();
		p.get(1).waitFor();
	}

	@Override
	public void close() throws Exception {
		for (Process x : p) {
			x.destroy();
			x.waitFor();
		}
	}

	static void waitFor(BooleanSupplier c, String what) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
	}

	/** Waits for a JOptionPane, answers it with the option and returns its message. */
	static String rispondi(int option) throws Exception {
		JDialog d = TestSupport.waitWindow(JDialog.class, x -> TestSupport.find(x, JOptionPane.class, o -> true) != null);
		JOptionPane o = TestSupport.find(d, JOptionPane.class, x -> true);
		TestSupport.edt(() -> o.setValue(option));
		return String.valueOf(o.getMessage());
	}

	@SuppressWarnings("unchecked")
	static <T> T campo(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
