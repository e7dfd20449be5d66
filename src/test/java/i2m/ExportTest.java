/*
 * Opens a two-session file in a shared MainFrame, with only session 1 selected, and checks CSV and
 * KML files written through the export dialog. apri opens the dialog from the File menu and sets
 * format, scope, "selected only" and channel boxes. export then presses Esporta, picks dir/name in
 * the file chooser, waits for the completion message and reads the file back with the extension
 * the exporter added. The tests depend on this selection state, and the lap test restores any lap
 * selection it changes.
 */
package i2m;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.export.DanasExportDialog;

/** File > Esporta...: CSV and KML of the loaded sessions or laps (two sessions of three laps). */
class ExportTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static DanasDataStructure ds = DanasDataStructure.getInstance();

	@BeforeAll
	static void start() throws Exception {
		f = startMainFrame();
		open(f, sessionFile(dir, "two.txt", 2));
		edt(() -> {
			ds.getSession(1).select();
			ds.getSession(2).deselect();
		});
	}

	/** Opens the export dialog and sets module (0 CSV, 1 KML), sessions or laps, selected only and boxes. */
	static DanasExportDialog apri(int module, boolean giri, boolean solo, String... boxes) throws Exception {
		// Clicked through invokeLater, so the test thread is free to wait for the dialog window.
		EventQueue.invokeLater(menuItem(f, "File", "Esporta...")::doClick);
		DanasExportDialog d = waitWindow(DanasExportDialog.class, x -> true);
		edt(() -> {
			find(d, JComboBox.class, x -> true).setSelectedIndex(module);
			// Scope labels go through Language.string, but the channel box texts below are matched
			// as given.
			find(d, JRadioButton.class, x -> x.getText().equals(Language.string(giri ? "Giri" : "Sessioni"))).setSelected(true);
			find(d, JCheckBox.class, x -> x.getText().equals(Language.string("Solo selezionati"))).setSelected(solo);
			for (String b : boxes)
				find(d, JCheckBox.class, x -> x.getText().equals(b)).setSelected(true);
		});
		return d;
	}

	/** Exports through the dialog (module 0 CSV, 1 KML) into dir/name and returns the file's lines. */
	static List<String> export(int module, boolean giri, boolean solo, String name, String... boxes) throws Exception {
		DanasExportDialog d = apri(module, giri, solo, boxes);
		press(d, "Esporta");
		choose(dir.resolve(name).toFile());
		assertEquals(Language.string("Esportazione completata"), message());
		edt(d::dispose);
		// The name is passed without an extension, and the exporter appends .csv or .kml according
		// to the module.
		return Files.readAllLines(dir.resolve(name + (module == 0 ? ".csv" : ".kml")));
	}

	@Test
	void esportaWritesCsvOfTheSelectedSessionsAndKmlOfAllLaps() throws Exception {
		List<String> csv = export(0, false, true, "sessions", "GPS Coordinates", "RPM");
		DanasSession s = ds.getSession(1);
		assertEquals("Telemetry Time,GPS Longitude,GPS Latitude,Elevation,RPM,", csv.get(0));
		// One row per GPS sample plus one per value sample, all from session 1, because session 2
		// is deselected and only selected sessions are exported.
		assertEquals(1 + s.getAllGpsData().size() + s.getAllValueData().size(), csv.size(), "every sample of session 1 only");
		// The limit -1 keeps trailing empty fields, so empty columns still count.
		String[] gps = csv.get(1).split(",", -1), value = csv.get(2).split(",", -1);
		assertEquals(0.0, Double.parseDouble(gps[0]));
		assertEquals((9 * 60 + 12.85) / 60, Double.parseDouble(gps[1]), 1e-9);
		assertEquals(45.5, Double.parseDouble(gps[2]), 1e-9);
		assertEquals(5.0, Double.parseDouble(value[0]));
		assertEquals(60000000 / (6250 * 1.6), Double.parseDouble(value[4]), 1e-9);
		assertEquals("9005.0", csv.get(csv.size() - 1).split(",")[0], "the last sample");

		// Laps without "selected only", so all six laps of both sessions are written.
		List<String> kml = export(1, true, false, "laps");
		int laps = 0, points = 0;
		for (int i = 1; i <= 2; i++)
			for (DanasLap l : ds.getSession(i).getLaps()) {
				laps++;
				points += l.getAllGPSData().size();
			}
		assertEquals(6, laps);
		assertEquals(laps, kml.stream().filter(x -> x.startsWith("<Placemark>")).count());
		// Each coordinate triple sits on its own line, and the first of a placemark carries the
		// opening tag, so the count equals the GPS points of all laps.
		assertEquals(points, kml.stream().filter(x -> x.matches("(<coordinates>)?9\\.\\d+,45\\.\\d+,0")).count());
	}

	@Test
	void csvValuesStandUnderTheirTitles() throws Exception {
		List<String> csv = export(0, false, true, "all", "GPS Coordinates", "GPS Speed", "RPM", "Vel1", "GEARS", "Gps Angle");
		List<String> head = Arrays.asList(csv.get(0).split(",", -1));
		// "ANGLE " with its trailing space is the exact header text.
		int speed = head.indexOf("GPS Speed (kph)"), rpm = head.indexOf("RPM"), angle = head.indexOf("ANGLE ");
		for (String row : csv.subList(1, csv.size())) {
			String[] v = row.split(",", -1);
			// Every row has as many fields as the header. A GPS row fills longitude, speed and
			// angle and leaves RPM empty, and a value row does the opposite.
			assertEquals(head.size(), v.length, row);
			boolean isGps = !v[1].isEmpty();
			assertEquals(isGps, !v[speed].isEmpty() && !v[angle].isEmpty(), row);
			assertEquals(!isGps, !v[rpm].isEmpty(), row);
		}
		// The first row is a GPS sample, and its speed column holds the expected value multiplied
		// by 1.852.
		assertEquals(32.4 * 1.852, Double.parseDouble(csv.get(1).split(",")[speed]), 1e-9);
		assertTrue(csv.stream().skip(1).map(r -> r.split(",", -1)[angle]).anyMatch(a -> !a.isEmpty() && Double.parseDouble(a) != 0), "angles of a curving track");
	}

	@Test
	void lapExportHoldsTheSamplesOfTheSelectedLapOnly() throws Exception {
		DanasLap lap = ds.getSession(1).getLap(2);
		// Lap 2 is selected only for this export and deselected right after, so the other tests
		// see no selected lap.
		edt(() -> lap.setSelected(true));
		List<String> csv = export(0, true, true, "lap", "GPS Coordinates", "RPM");
		edt(() -> lap.setSelected(false));
		assertEquals(1 + lap.getAllGPSData().size() + lap.getAllValueData().size(), csv.size());
		// The first data row is whichever of the lap's first GPS sample and first value sample
		// comes earlier.
		double first = Math.min(lap.getAllGPSData().get(0).getTelemetry_time(), lap.getAllValueData().get(0).getTelemetryTime());
		assertEquals(first, Double.parseDouble(csv.get(1).split(",")[0]));
	}

	@Test
	void aClosedOverwriteQuestionOrACancelledChooserWritesNothing() throws Exception {
		Path vecchio = dir.resolve("vecchio.csv");
		File nuovo = dir.resolve("nuovo.kml").toFile();
		Files.writeString(vecchio, "vecchio");
		DanasExportDialog d = apri(0, false, true, "RPM");
		JButton esporta = find(d, JButton.class, x -> x.getText().equals(Language.string("Esporta")));
		press(d, "Esporta");
		choose(vecchio.toFile());
		assertEquals(Language.string("Sovrascrivere il file esistente?"), answer(JOptionPane.CLOSED_OPTION));
		until(esporta::isEnabled);
		assertEquals("vecchio", Files.readString(vecchio));

		// Switching to KML means a wrongly written file would appear as nuovo.kml, which the last
		// check looks for.
		edt(() -> find(d, JComboBox.class, x -> true).setSelectedIndex(1));
		press(d, "Esporta");
		JDialog c = waitWindow(JDialog.class, x -> find(x, JFileChooser.class, o -> true) != null);
		edt(() -> {
			JFileChooser fc = find(c, JFileChooser.class, o -> true);
			fc.setSelectedFile(nuovo);
			fc.cancelSelection();
		});
		until(esporta::isEnabled);
		edt(d::dispose);
		assertFalse(nuovo.exists());
	}
}
