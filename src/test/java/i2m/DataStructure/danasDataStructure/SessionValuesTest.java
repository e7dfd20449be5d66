/*
 * Builds one file of two sessions, opens it in a started MainFrame and checks values that the
 * shared DanasDataStructure singleton derives from it. Session 1 has a sample every 10 time units
 * (0.1 s), with its fields built from kmh(i) and from 4000 + 20 i. Session 2 has a fix every 100
 * units, with a sample 5 units after each. The last test cuts laps on both sessions.
 */
package i2m.DataStructure.danasDataStructure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.TestSupport;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;

/**
 * What a session computes from its samples. Session 1 has no GPS, a speed 1 sensor that never
 * reads and a rising rpm; session 2 goes round a circle of 100 m radius at 72 km/h, a fix a second.
 */
class SessionValuesTest {
	@TempDir
	static Path dir;
	static DanasDataStructure ds = DanasDataStructure.getInstance();
	static final double R = 100, LAT = 45 * 600000 + 30 * 10000, LON = 9 * 600000 + 12.5 * 10000;

	/**
	 * Speed of sample i in km/h, swinging between 30 and 90 around 60.
	 */
	static double kmh(int i) {
		return 60 + 30 * Math.sin(i / 20.0);
	}

	@BeforeAll
	static void load() throws Exception {
		List<String> l = new ArrayList<>(List.of("$NEW SESSION"));
		for (int i = 0; i < 200; i++)
			l.add("$VALUE," + 10 * i + ",512,512,65535," + (int) (274218.75 / kmh(i)) + "," + (int) (60000000 / (1.6 * (4000 + 20 * i))) + ",25.0,80.0,512,512");
		l.add("$NEW SESSION");
		for (int t = 0; t <= 10000; t += 100) {
			// Phase grows by 20/R radians per 100 units, so the point moves 20 m/s (72 km/h).
			// Dividing by 1852 turns metres into minutes of latitude. Longitude is also divided by
			// cos 45.5° because a minute of longitude is shorter at that latitude.
			double ph = 20 * t / 100.0 / R, lat = 45 * 60 + 30 + R * Math.sin(ph) / 1852;
			double lon = 9 * 60 + 12.5 + R * Math.cos(ph) / (1852 * Math.cos(Math.toRadians(45.5)));
			// Speed is written in knots, 72 / 1.852 ≈ 38.9, and the time field's minutes and
			// seconds come from t.
			l.add(String.format(Locale.US, "$GPS,%d,A,%02d%07.4f,N,%03d%07.4f,E,%.2f,10%02d%02d.000,120.0", t, (int) (lat / 60), lat % 60,
					(int) (lon / 60), lon % 60, 72 / 1.852, t / 6000, t / 100 % 60));
			l.add("$VALUE," + (t + 5) + ",512,512,3808,3808,5000,25.0,80.0,512,512");
		}
		File f = dir.resolve("v.txt").toFile();
		Files.write(f.toPath(), l);
		TestSupport.open(TestSupport.startMainFrame(), f);
	}

	@Test
	void leanAngleIsTheArcTangentOfVSquaredOverGTimesTheRadius() {
		DanasSession s = ds.getSession(2);
		s.calcolaRaggi();
		// At 20 m/s on a 100 m radius this is atan(400 / 981) ≈ 22.2 degrees.
		double atteso = Math.toDegrees(Math.atan(20 * 20 / (9.81 * R)));
		for (int i : new int[] { 10, 40, 80 })
			assertEquals(atteso, Math.abs(s.getAllGpsData().get(i).getAngle()), 1);
	}

	@Test
	void withoutGpsTheDistanceComesFromTheSpeedSensorThatReads() throws Exception {
		DanasSession s = ds.getSession(1);
		// the session viewer's analysis, which a change of tab starts, finds the sensor that reads
		ds.forzaAggiornamentoViewer();
		// Waits for the background analysis, taking a nonzero SPEED2 maximum as the sign that it
		// has run.
		TestSupport.until(() -> s.getMaxGenericData(ValueType.SPEED2) > 0);
		double atteso = 0;
		// Sums speed in m/s (km/h / 3.6) times 0.1 s over the 199 intervals; the tolerance is 1%.
		for (int i = 0; i < 199; i++)
			atteso += kmh(i) / 3.6 * 0.1;
		assertEquals(atteso, s.getDistanceCovered(null, DataType.VALUE), atteso / 100);
	}

	@Test
	void aMathFormulaReadsTheDerivativesOfTheChannels() {
		DanasSession s = ds.getSession(1);
		ds.setMath1("drpm");
		double d = s.getDatoDerivata(ValueType.dRPM, 100);
		assertTrue(d > 0);
		assertEquals(d, s.getDato(ValueType.MATH1, 100), 1e-9);
	}

	@Test
	void closingTheLastLapPassesOverASessionWithoutGps() {
		ds.setChiudiGiro(true);
		// R / 1852 * 10000 puts the line on the north point of session 2's circle, in the
		// ten-thousandths of a minute that LAT uses.
		ds.calcolaGiri(LAT + R / 1852 * 10000, LON, 200, -1, 0);
		ds.setChiudiGiro(false);
		// Session 1 has no fixes and gets no laps, yet session 2 after it is still cut, and
		// closing the last lap adds a third.
		assertEquals(0, ds.getSession(1).getNumberOfLaps());
		assertEquals(3, ds.getSession(2).getNumberOfLaps());
	}
}
