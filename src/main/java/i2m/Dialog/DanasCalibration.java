/*
 * Wheel calibration for the default session. It pairs each GPS sample above 20 km/h with the
 * nearest later wheel-speed sample and sums both speeds. It then scales wheel 1's set
 * circumference by the ratio of the two sums. If no pairs are found, it shows a warning instead.
 */
package i2m.Dialog;

import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasSpeedSetting;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.awt.Frame;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dasy4 auto-calibration: compares the GPS speed of the default session with the speed of wheel
 * sensor 1 and gives the wheel circumference that makes them agree.
 */
public class DanasCalibration {
	private final Frame owner;

	public DanasCalibration(Frame owner) {
		this.owner = owner;
	}

	public void showDialog() {
		DanasSession s = DanasDataStructure.getInstance().getDefaultSession();
		// These are running totals of GPS and wheel speed over the same matched samples, so their
		// ratio is an average speed ratio.
		double sommaGps = 0, sommaRuota = 0;
		int campioni = 0;
		if (s != null) {
			List<DanasValueData> valori = s.getAllValueData();
			int j = 0;
			// The value index j only moves forward. The pairing works when both lists rise in
			// telemetry time, making the scan linear overall.
			for (DanasGPSData g : s.getAllGpsData()) {
				// The GPS speed is converted to km/h: 10 knots gives 18.52 km/h.
				double kmh = g.getSpeed() * 1.852; // knots
				if (kmh < 20 || valori.isEmpty())
					continue;
				// This stops at the first value sample not earlier than the GPS time, or at the
				// last sample.
				while (j < valori.size() - 1 && valori.get(j).getTelemetryTime() < g.getTelemetry_time())
					j++;
				if (valori.get(j).getSpeed1() == 65535)
					continue;
				sommaGps += kmh;
				// The wheel reading is converted with the session's settings, so both sums are in
				// the same unit.
				sommaRuota += MeasuresUtil.doubleToVel1(valori.get(j).getSpeed1(), s.getSessionID());
				campioni++;
			}
		}
		// No pairs also covers a missing default session, so s is not null past this point.
		if (campioni == 0) {
			JOptionPane.showMessageDialog(owner, Language.string("Aprire una sessione con dati GPS e velocità ruota (sopra 20 km/h)"),
					Language.string("Autocalibrazione Dasy4"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		DanasSpeedSetting vel1 = s.getSessionSettings().getSpeedsSettings().get(0);
		// Worked example: a set circumference of 1000 mm with a GPS sum of 1100 and a wheel sum of
		// 1000 gives 1100 mm.
		long calcolata = Math.round(vel1.getWheelCirconference() * sommaGps / sommaRuota);
		JOptionPane.showMessageDialog(owner, Language.string("Circonferenza ruota 1 impostata:") + " " + vel1.getWheelCirconference() + " mm\n"
				+ Language.string("Circonferenza calcolata dal GPS:") + " " + calcolata + " mm (" + campioni + " " + Language.string("campioni") + ")",
				Language.string("Autocalibrazione Dasy4"), JOptionPane.INFORMATION_MESSAGE);
	}
}
