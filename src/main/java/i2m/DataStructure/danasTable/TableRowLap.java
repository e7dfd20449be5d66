/*
 * Holds the values of one lap row. Each field has a getter and setter pair, and MyTableModelLap
 * reads and writes through these by column.
 */
package i2m.DataStructure.danasTable;

import java.awt.Color;
import java.util.Vector;

/**
 * Plain value holder for one lap row in MyTableModelLap; the key is "sessionID-lapID".
 */
public class TableRowLap {
	private boolean sel;
	private String sessionLap;
	private String time;
	private String distance;
	private Vector<String> splits;
	private Color color;

	/**
	 * The constructor goes through the setters, so a null splits vector becomes empty here as
	 * well.
	 */
	public TableRowLap(boolean sel, String sessionLap, String time, String distance, Vector<String> splits, Color color) {
		setSel(sel);
		setSessionLap(sessionLap);
		setTime(time);
		setDistance(distance);
		setSplits(splits);
		setCol(color);
	}

	/**
	 * The value is returned boxed because the model declares the selection column as
	 * Boolean.class.
	 */
	public Boolean getSel() {
		return sel;
	}
	public void setSel(boolean sel) {
		this.sel = sel;
	}
	public Color getCol() {
		return color;
	}
	public void setCol(Color col) {
		this.color = col;
	}
	public String getSessionLap() {
		return sessionLap;
	}
	public void setSessionLap(String sessionLap) {
		this.sessionLap = sessionLap;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/** tempi parziali, uno per colonna SplitN (N da 1) */
	public Vector<String> getSplits() {
		// This returns the held vector itself, not a copy; MyTableModelLap.setValueAt and
		// remAllSplits change it in place.
		return splits;
	}
	public void setSplits(Vector<String> splits) {
		// Null becomes an empty vector, so the model can call size() and clear() without checks.
		this.splits = (splits == null) ? new Vector<String>() : splits;
	}
}
