package i2m.DataStructure.sessionViewer;

import javax.swing.table.DefaultTableModel;

/**
 * Modello delle tabelle del session viewer: celle in sola lettura, scritte dal programma.
 */
public class TableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public TableModel(Object[][] data, String[] columnNames) {
		super(data, columnNames);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// This stops editing from the table only; setValueAt from code still changes cells.
		return false;
	}
}
