/*
 * A table model holding fixed 25-column rows of strings for the session viewer, with settable
 * column titles and per-column peak tracking. Rows are appended with addRow and read back as-is;
 * calcolaEstremi then scans every row to fill the maximum and minimum arrays returned by the two
 * getters. Every cell is read-only through the table.
 */
package i2m.DataStructure.sessionViewer;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Modello tabella dati session viewer.
 */
class MyTableModel extends AbstractTableModel{

	private static final long serialVersionUID = 1L;
	/**
	 * Each row is a String array indexed by column, expected to hold at least 25 entries.
	 */
	private ArrayList<String[]> listaDati = new ArrayList<String[]>();
	String columnNames2[] = new String[25];
	String piccoMassimo[] = new String[25];
	String piccoMinimo[] = new String[25];
	
	
	public int getColumnCount() {
		return 25;
	}
	public void addRow(String[] riga) {
		listaDati.add(riga);
	}
	public int getRowCount() {
		return listaDati.size();
	}
	@Override
	public String getColumnName(int col) {
		return columnNames2[col];
	}

	public void setColunmName(String name, int col){
		// Column indexes of 25 or more are ignored; the structure event makes the table redraw its
		// header with the new title.
		if (col >= columnNames2.length) return;
		columnNames2[col] = name;
		try {
			this.fireTableStructureChanged();
		} catch (Exception e) {
			System.out.println("Errore aggiornamento tabella session Viewer");
		}
	}

	public Object getValueAt(int row, int col) {
		return listaDati.get(row)[col];
	}
	public Class<? extends Object> getColumnClass(int c){
		// The class is read from row 0, so it needs at least one row.
		return getValueAt(0, c).getClass();
	}
	public boolean isCellEditable(int row, int col){
			return false;
	}
	public void setValueAt(String value, int row, int col){
		listaDati.get(row)[col]=value;
	}

	public void svuotaTabella()	{
		listaDati.clear();
		this.fireTableStructureChanged();
	}

	/**
	 * Peaks are compared as floats but stored as the original cell text, e.g. "3.5" and "-1" give
	 * maximum "3.5" and minimum "-1". Column 0 is skipped and keeps "-Infinity"/"Infinity", as
	 * does every column when there are no rows.
	 */
	public void calcolaEstremi(){
		for(int i=0; i<25; i++) {
			piccoMassimo[i]=Float.toString(Float.NEGATIVE_INFINITY);
			piccoMinimo[i]=Float.toString(Float.POSITIVE_INFINITY);
		}
		for(int i=0; i<listaDati.size(); i++){
			for(int j=1; j<25; j++){
				if( (Float.parseFloat(listaDati.get(i)[j]) > Float.parseFloat(piccoMassimo[j])) )
					piccoMassimo[j]=listaDati.get(i)[j];
				if( (Float.parseFloat(listaDati.get(i)[j]) < Float.parseFloat(piccoMinimo[j])) )
					piccoMinimo[j]=listaDati.get(i)[j];
			}
		}
		fireTableStructureChanged();
	}

	/**
	 * Returns the model's own array, so changes by the caller show up here.
	 */
	public String[] getPicchiMassimo(){
		return piccoMassimo;
	}

	public String[] getPicchiMinimi(){
		return piccoMinimo;
	}
}
