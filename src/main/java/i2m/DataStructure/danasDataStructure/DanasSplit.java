package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasUtils.MeasuresUtil;

/**
 * Tempo parziale di un giro: intervallo [start, end] in tempi di telemetria (centesimi di secondo).
 */
public class DanasSplit {

	private double startTime;
	private double endTime;

	public DanasSplit(double start, double end) {
		this.startTime = start;
		this.endTime = end;
	}

	public double getStartTime() {
		return startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	/**
	 * Only the end can move; the start is fixed at construction.
	 */
	public void setEndTime(double end) {
		this.endTime = end;
	}

	/** Durata in centesimi di secondo. */
	public double getDuration() {
		return endTime - startTime;
	}

	@Override
	public String toString() {
		// Hundredths times 10 gives thousandths, so a duration of 1234.56 becomes 12345. The cast
		// drops the fraction.
		return MeasuresUtil.timeToHumanReadable((long) (getDuration() * 10));
	}
}
