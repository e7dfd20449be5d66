/*
 * Holds the settings of one analog channel (an id, a name, a min/max range and a MobileAverage
 * value) and formats them as an indented text block for dumps.
 */
package i2m.DataStructure.danasDataStructure;

public class DanasAnalogSetting {

	private String Name;
	private double Min;
	private double Max;
	private int MobileAverage;
	private int Id;

	public DanasAnalogSetting() {

	}

	/**
	 * The int bounds are stored as doubles; Id and MobileAverage stay 0 until set.
	 */
	public DanasAnalogSetting(String name, int min, int max) {
		this.Name = name;
		this.Min = min;
		this.Max = max;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getName() {
		return Name;
	}

	public void setMin(double min) {
		Min = min;
	}

	public double getMin() {
		return Min;
	}

	public void setMax(double max) {
		Max = max;
	}

	public double getMax() {
		return Max;
	}

	public void setMobileAverage(int mobileAverage) {
		MobileAverage = mobileAverage;
	}

	public int getMobileAverage() {
		return MobileAverage;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getId() {
		return Id;
	}
	
	@Override
	public String toString()
	{
		// Each line gets two leading tabs and the block ends with a blank line, so consecutive
		// settings print as separate indented blocks.
		String d = "\t\tANALOG ID: " + this.getId() + "\n" +
		"\t\tANALOG NAME: " + this.getName() + "\n" +
		"\t\tMIN: " + this.getMin() + "\n" +
		"\t\tMAX: " + this.getMax() + "\n" +
		"\t\tMOBILE AVERAGE: " + this.getMobileAverage() + "\n\n";
		
		return d;
	}

}
