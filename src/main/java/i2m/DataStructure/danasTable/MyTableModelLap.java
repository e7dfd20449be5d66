package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.Language;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the lap list: Sel., colour, "Session-Lap", time, distance, then one column
 * "SplitN" for each split, as many as the row with the most splits. The renderer finds the
 * columns by these names and takes N from "SplitN".
 */
public class MyTableModelLap extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Model column indexes. Split columns start at SPLIT, so column SPLIT+k shows split k+1.
	 */
	public static final int SEL=0;
	public static final int COLOR=1;
	public static final int SESSIONLAP=2;
	public static final int TIME=3;
	public static final int DISTANCE=4;
	public static final int SPLIT=5;

	protected String[] columnNames = {"Sel.",Language.string("Color"),Language.string("Session-Lap"),Language.string("Time"),Language.string("Distance(Km)")};
	Vector<TableRowLap> vector = new Vector<TableRowLap>();
	/** numero di colonne split mostrate */
	private int nSplit = 0;

	public int getColumnCount() {
		// Five fixed columns plus the split columns: with 3 splits there are 8 columns.
		return SPLIT + nSplit;
	}

	public int getRowCount() {
		return vector.size();
	}

	public String getColumnName(int column) {
		if (column >= 0 && column < SPLIT)
			return columnNames[column];
		if (column >= SPLIT && column < getColumnCount())
			return "Split" + (column - SPLIT + 1);
		// A column out of range gets an empty name.
		return "";
	}

	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= vector.size())
			return new Object();
		TableRowLap tr = vector.get(row);
		switch (col) {
		case SEL : return tr.getSel();
		case COLOR : return tr.getCol();
		case SESSIONLAP : return tr.getSessionLap();
		case TIME : return tr.getTime();
		case DISTANCE : return tr.getDistance();
		default :
			// a lap with fewer splits than the widest row shows empty cells
			if (col >= SPLIT && col - SPLIT < tr.getSplits().size())
				return tr.getSplits().get(col - SPLIT);
			return "";
		}
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case SEL : return Boolean.class;
		case COLOR : return Color.class;
		default : return String.class;
		}
	}

	/** solo selezione e colore sono editabili */
	public boolean isCellEditable(int row, int col) {
		return col == SEL || col == COLOR;
	}

	public void setValueAt(Object value, int row, int col) {
		TableRowLap tr = vector.get(row);
		switch (col) {
		case SEL : tr.setSel((Boolean) value); break;
		case COLOR : tr.setCol((Color) value); break;
		case SESSIONLAP : tr.setSessionLap((String) value); break;
		case TIME : tr.setTime((String) value); break;
		case DISTANCE : tr.setDistance((String) value); break;
		default :
			// Writing a split column beyond this row's splits is rejected and fires no event.
			if (col >= SPLIT && col - SPLIT < tr.getSplits().size())
				tr.getSplits().set(col - SPLIT, (String) value);
			else {
				System.out.println("Danas:invalid index:setValueAt metod(MyTableModelLap)");
				return;
			}
		}
		fireTableCellUpdated(row, col);
	}

	public void addRow(TableRowLap tr) {
		vector.add(tr);
		if (tr.getSplits().size() > nSplit) {
			// the row brings more splits than there are columns: add the columns
			nSplit = tr.getSplits().size();
			// The structure change also covers the new row, so no insert event follows. A JTable
			// that creates its columns automatically rebuilds them on this event.
			fireTableStructureChanged();
		} else {
			fireTableRowsInserted(vector.size()-1, vector.size()-1);
		}
	}

	public void clear() {
		int siz = vector.size();
		vector.removeAllElements();
		// If split columns exist, one structure change also brings the table back to five columns.
		// Otherwise a delete event fires only when there were rows, since the range 0..-1 is not
		// valid.
		if (nSplit > 0) {
			nSplit = 0;
			fireTableStructureChanged();
		} else if (siz != 0) {
			fireTableRowsDeleted(0, siz - 1);
		}
	}

	/** rimuove tutti i tempi parziali associati ai lap, dai dati e dalla tabella */
	public void remAllSplits() {
		// Order matters: the data goes first, then the rows and columns, then the change notice.
		// Listeners therefore find no splits anywhere.
		DanasDataStructure.getInstance().rimuoviAllSplit();
		for (TableRowLap tr : vector)
			tr.getSplits().clear();
		nSplit = 0;
		fireTableStructureChanged();
		// il grafico ricalcola distanze e linee degli intertempi
		DanasDataStructure.getInstance().setChange(ChangeType.REMOVE_SPLIT);
	}
}
