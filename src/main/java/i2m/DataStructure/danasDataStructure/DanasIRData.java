package i2m.DataStructure.danasDataStructure;

/**
 * Passaggio sul traguardo a infrarossi ($IR): tempo di telemetria in centesimi di secondo.
 */
public class DanasIRData {

	/**
	 * Zero until setTelemetry is called.
	 */
	private double telemetry;

	public DanasIRData() {
	}

	public void setTelemetry(double telemetry) {
		this.telemetry = telemetry;
	}

	public double getTelemetry() {
		return telemetry;
	}
}
