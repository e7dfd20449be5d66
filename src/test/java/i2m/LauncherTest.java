/*
 * Runs i2m.Launcher in a child JVM from a temporary folder and checks that it starts the program
 * in a further JVM with its memory options. The folder gets symbolic links to this JVM's class
 * path entries, so the launcher's class path built from its folder resolves. The test polls the
 * launcher until it exits, remembering its first descendant process, then checks exit code, output
 * and log. It kills that process and removes the links whatever the outcome.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {
	/**
	 * Launcher.main builds its class path from the folder it runs in, so the test runs it in a folder
	 * that links this JVM's class path entries (folders one level down, jars in the folder itself).
	 */
	@Test
	void launcherStartsTheProgramInAChildJvm(@TempDir Path dir) throws Exception {
		String cp = TestSupport.classpath();
		int n = 0;
		for (String e : cp.split(File.pathSeparator)) {
			Path p = Path.of(e).toAbsolutePath();
			// One counter n names both kinds of link, so no two links share a name.
			if (Files.isDirectory(p))
				Files.createSymbolicLink(dir.resolve("d" + n++), p);
			else if (e.endsWith(".jar") && Files.exists(p))
				Files.createSymbolicLink(dir.resolve("j" + n++ + ".jar"), p);
		}
		// Uses the same java executable as this JVM, falling back to "java" when it is unknown.
		ProcessBuilder pb = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp", cp, "i2m.Launcher")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile());
		// JAVA_TOOL_OPTIONS is read by the launcher JVM and by the JVM it starts, so both keep
		// their preferences under dir.
		pb.environment().put("JAVA_TOOL_OPTIONS", "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"));
		Process launcher = pb.start();
		Optional<ProcessHandle> app = Optional.empty();
		// Checks every 50 ms, and records the first descendant while the launcher is alive, since
		// it can no longer be reached from the launcher after it exits.
		while (launcher.isAlive()) {
			if (app.isEmpty())
				app = launcher.descendants().findFirst();
			Thread.sleep(50);
		}
		try {
			assertEquals(0, launcher.exitValue());
			assertTrue(Files.readString(dir.resolve("out.txt")).contains("Application successfully started"));
			String log = Files.readString(dir.resolve("launch_test.log"));
			// The launch log must show the memory options and i2m.MainFrame as the main class.
			assertTrue(log.contains("-Xmx1400M -Xms128M") && log.contains(" i2m.MainFrame"), log);
			assertTrue(app.isPresent() && app.get().isAlive(), "the program's JVM accepted its options and runs");
		} finally {
			app.ifPresent(ProcessHandle::destroyForcibly);
			// Files.delete removes a link itself, not the folder or jar it points to.
			for (File l : dir.toFile().listFiles())
				if (Files.isSymbolicLink(l.toPath()))
					Files.delete(l.toPath());
		}
	}
}
