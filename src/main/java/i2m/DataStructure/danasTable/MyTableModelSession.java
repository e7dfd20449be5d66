/*
 * Table model for the session list. Each row is a TableRowSession held in a Vector, and the SEL to
 * IMPOS constants are the column indices shared by columnNames, getValueAt, getColumnClass and
 * setValueAt. Reads map a column index to the row's getter. Writes cast the value to that column's
 * type, store it and fire a single-cell update. Rows are appended through addRow, which turns
 * TableWindow.table1's automatic row sorter off around the insert and back on afterwards, so
 * table1 must exist before any row is added; clear removes every row at once.
 */
package i2m.DataStructure.danasTable;

import i2m.Language;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class MyTableModelSession extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * These column indices must match the order of columnNames and the types in getColumnClass.
	 * For example, SESSION is 2, the column DefaultCellRenderer reads for the session id.
	 */
	public static final int SEL=0;
	public static final int COLOR=1;
	public static final int SESSION=2;
	public static final int FILENAME=3;
	public static final int DATE=4;
	public static final int START=5;
	public static final int ELAPSED=6;
	public static final int DISTANCE=7;
	public static final int LAPS=8;
	public static final int BEST=9;
	public static final int VIDEO=10;
	public static final int IMPOS=11;

	/**
	 * The headers are looked up through Language once, when the model is built; the unlocalized
	 * ones stay fixed.
	 */
	protected String[] columnNames = {"Sel.",Language.string("Color"),Language.string("Session"),"Filename",Language.string("Date"),"Start",Language.string("Elapsed"),Language.string("Distance(Km)"),Language.string("Laps"),"Best","Video",Language.string("Settings")};
	Vector<TableRowSession> vector = new Vector<TableRowSession>();

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return vector.size();
	}

	public String getColumnName(int column) {
		// Indices outside the twelve columns give an empty name rather than an exception.
		if (column >=0 && column < columnNames.length)
			return columnNames[column];
		return "";
	}


	public Object getValueAt(int row, int col) {
		Object temp = null;
		// Out-of-range rows and unknown columns yield a new Object instead of null.
		if (row >=0 && row < vector.size()) {
			TableRowSession tr = vector.get(row);

			switch (col) {
			case SEL :  temp = tr.getSel(); break;
			case COLOR : temp = tr.getCol(); break;
			case SESSION : temp = tr.getSession();break;
			case FILENAME : temp = tr.getFile();break;
			case DATE : temp = tr.getDate();break;
			case START : temp = tr.getStart();break;
			case ELAPSED : temp = tr.getElapsed();break;
			case DISTANCE : temp = tr.getDistance();break;
			case LAPS : temp = tr.getLaps();break;
			case BEST : temp = tr.getBest();break;
			case VIDEO : temp = tr.getVideo();break;
			case  IMPOS : temp = tr.getImpos();break;
			default : temp = new Object();
			}
		} else {
			return new Object();
		}
		return temp;
	}

	/**
	 * DISTANCE reports Double although the row stores a primitive double, which getValueAt
	 * autoboxes.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case SEL : return Boolean.class;
		case COLOR : return Color.class;
		case SESSION : return Integer.class;
		case FILENAME : return String.class;
		case DATE :return String.class;
		case START : return String.class;
		case ELAPSED :return String.class;
		case DISTANCE : return Double.class;
		case LAPS : return Integer.class;
		case BEST : return String.class;
		case VIDEO : return ImageIcon.class;
		case IMPOS : return ImageIcon.class;
		default : return Object.class;
		}
	}

	/**
	 * Only columns 0, 1, 10 and 11 (selection, colour, video and settings) are editable. For
	 * example, col 9 passes both bounds and is read-only, while col 10 fails col<10 and is
	 * editable.
	 */
	public boolean isCellEditable(int row, int col) {

		//rende editabile solo selezione colore e video
		if((col>1 && col<10) )
			return false;
		else
			return true; 
	}

	public void setValueAt(Object value, int row, int col) {
		// The row is fetched without a range check, so an invalid row makes Vector.get throw. Each
		// case casts value to its column's class, so a value of the wrong type throws
		// ClassCastException before anything is stored.
		TableRowSession tr = vector.get(row);
		switch (col) {
		case SEL :
			tr.setSel((Boolean)value); 
			fireTableCellUpdated(row, col); 
			break;
		case COLOR : 
			// The row's own session id is passed along with the new colour.
			tr.setCol((Color)value,tr.getSession());
			fireTableCellUpdated(row, col); 
			break;
		case SESSION :
			tr.setSession((Integer)value);	
			fireTableCellUpdated(row, col); 
			break;
		case FILENAME :
			tr.setFile((String)value);	
			fireTableCellUpdated(row, col); 
			break;
		case DATE :
			tr.setDate((String)value);	
			fireTableCellUpdated(row, col); 
			break;
		case START :
			tr.setStart((String)value);	
			fireTableCellUpdated(row, col); 
			break;
		case ELAPSED :
			tr.setElapsed((String)value);	
			fireTableCellUpdated(row, col); 
			break;
		case DISTANCE :
			tr.setDistance((Double) value);	
			fireTableCellUpdated(row, col); 
			break;
		case LAPS :
			tr.setLaps((Integer)value);	
			fireTableCellUpdated(row, col); 
			break;
		case BEST :
			tr.setBest((String)value);	
			fireTableCellUpdated(row, col); 
			break;
		case VIDEO :
			tr.setVideo((ImageIcon)value);	
			fireTableCellUpdated(row, col); 
			break;
		case IMPOS :
			tr.setImpos((ImageIcon)value);	
			fireTableCellUpdated(row, col); 
			break;
		default : System.out.println("Danas:invalid index:setValueAt metod(MyTableModelSession)");

		}
	}

	

	private void printDebugData() {
		int numRows = getRowCount();

		for (int i=0; i < numRows; i++) {
			System.out.print("    row " + i + ":");
			System.out.println(vector.get(i).toString());
			System.out.println();
		}
		System.out.println("--------------------------");
	}

	public void addRow (TableRowSession tr){
		// Turning the flag back on makes JTable install a new row sorter over the model after each
		// insert, so any sort the user applied is reset.
		i2m.DataStructure.danasTable.TableWindow.table1.setAutoCreateRowSorter(false);
		vector.add(tr);
		// The new row is always the last index, so only that index is reported.
		fireTableRowsInserted(vector.size()-1,vector.size()-1);
		i2m.DataStructure.danasTable.TableWindow.table1.setAutoCreateRowSorter(true);
	}
	
	public void addRow (Boolean b,Integer ses,String file, String date, String start, String elaps,long dis, Integer laps, String best, Color col,ImageIcon video,ImageIcon impos){
		i2m.DataStructure.danasTable.TableWindow.table1.setAutoCreateRowSorter(false);
		// The long distance widens to the row constructor's double parameter.
		vector.add(new TableRowSession(b,ses,file, date, start, elaps, dis, laps, best, col,video,impos));
		fireTableRowsInserted(vector.size()-1,vector.size()-1);
		i2m.DataStructure.danasTable.TableWindow.table1.setAutoCreateRowSorter(true);
	}
	
	public void clear() {
        int siz = vector.size();
        vector.removeAllElements();
        // Firing only for a non-empty list avoids reporting the range 0 to -1; three rows give
        // fireTableRowsDeleted(0, 2).
        if (siz != 0) {
            fireTableRowsDeleted(0, siz - 1);
        }
    }

	/**
	 * This overload lets the row constructor fill in the selection, a random colour and the
	 * settings icon.
	 */
	public void addRow (Integer ses,String file,  String date, String start, String elaps,long dis, Integer laps, String best){
		i2m.DataStructure.danasTable.TableWindow.table1.setAutoCreateRowSorter(false);
		vector.add(new TableRowSession(ses,file, date, start, elaps, dis, laps, best));
		fireTableRowsInserted(vector.size()-1,vector.size()-1);
		i2m.DataStructure.danasTable.TableWindow.table1.setAutoCreateRowSorter(true);

	}
}
