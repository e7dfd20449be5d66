package i2m.onLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import i2m.MainFrame;
import i2m.TestSupport;

/**
 * Test support for the logger link: the stand-in logger on a pty pair (TestSupport.startLogger),
 * what it logged, and the setup the tests of this package share.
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
		// The last matching line wins, so this is the latest reply.
		String r = null;
		for (String l : righe())
			if (l.contains("-> " + tag))
				r = l.substring(l.indexOf("-> ") + 3).trim();
		return r;
	}

	long comandi(String cmd) {
		// A prefix match, so "$GET" also counts "$GETVALUE" and the other $GET commands.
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
		// waitFor makes sure each process has ended before the test goes on.
		for (Process x : p) {
			x.destroy();
			x.waitFor();
		}
	}

	/** For a test class to extend: the main window, a stand-in logger and a stopped one (its port still there). */
	abstract static class AccesoESpento {
		@TempDir
		static Path dir;
		static OnlineStandIn logger, spento;
		static MainFrame f;

		@BeforeAll
		static void avvia() throws Exception {
			// Separate folders, so the two loggers get their own pty links and logs.
			logger = new OnlineStandIn(dir.resolve("on"));
			spento = new OnlineStandIn(dir.resolve("off"));
			spento.spegni();
			f = TestSupport.startMainFrame();
		}

		@AfterAll
		static void ferma() throws Exception {
			logger.close();
			spento.close();
		}
	}
}
