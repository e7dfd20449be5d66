package i2m.grafico;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * JTable che sceglie il renderer di ogni cella dalla classe del valore contenuto, non dalla classe
 * della colonna: InfoNewDialog scrive oggetti Color (il colore della sessione o del giro) in
 * colonne dichiarate String.
 */
public class JMyTable extends JTable {

	private static final long serialVersionUID = 1L;

	public JMyTable(AbstractTableModel model) {
		super(model);
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Example: a Color written in a String column gets the Color renderer instead of the text
		// one.
		Object valore = getValueAt(row, column);
		if (valore != null)
			return getDefaultRenderer(valore.getClass());
		// An empty cell falls back to the column's renderer.
		return super.getCellRenderer(row, column);
	}
}
