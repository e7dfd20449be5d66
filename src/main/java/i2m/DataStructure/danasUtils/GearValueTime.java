package i2m.DataStructure.danasUtils;

/**
 * Rapporto di marcia candidato (value) e numero di campioni in cui e' stato visto (time).
 */
public class GearValueTime {

	public double value;
	/**
	 * Starts at 1 because the constructor counts the first sighting.
	 */
	public int time = 1;

	public GearValueTime(double gear) {
		this.value = gear;
	}

	public void increase() {
		time++;
	}

	public double getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use only value, never the count.
		return (o instanceof GearValueTime) && ((GearValueTime) o).value == value;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
}
