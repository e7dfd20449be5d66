/*
 * Shows a transposed table in which each added column is a source and each row a field, with the
 * registered field numbers plus three as rows. Fields must be registered with addCampo before
 * columns are added, because each column array is sized when it is created while the row count is
 * read live. The first column holds only white colour cells. In every later column, cell 0 holds
 * the name, which also serves as the header, and the other cells stay null until setValore fills
 * them.
 */
package i2m.grafico;

import i2m.ColorRenderer;
import i2m.Language;
import i2m.MainFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

public class InfoNewDialog extends JDialog{
	private static final long serialVersionUID = 1L;
	JMyTable table;
	MyTableModel model;
	JScrollPane scrollPane;
	
	Vector<String> elencoColonne = new Vector<String>();
	JPanel tablePanel;
	MainFrame padre;
	
	//numeri di canali da mostrare
	ArrayList<Integer> listaCampi = new ArrayList<Integer>();
	
	public InfoNewDialog(MainFrame owner) {
		super(owner,"Info [n]");
		padre = owner;

		setDefaultCloseOperation(0); // do nothing for windowClosing event
		setLocationRelativeTo(null);
		listaCampi.clear();
		model = new MyTableModel();
	    table = new JMyTable(model);
	    table.setFillsViewportHeight(false);

	    table.setDefaultRenderer(Color.class, new ColorRenderer(true));

	    tablePanel = new JPanel();
	    tablePanel.setLayout (new BoxLayout (tablePanel, BoxLayout.Y_AXIS));
	    tablePanel.add(table);
	    

	    scrollPane = new JScrollPane(tablePanel);
	    add(scrollPane);
	    pack();
	    setFocusableWindowState(false);

	}
	public void aggiorna(){
		model.fireTableDataChanged();
	}
	public Container getContenuto(){
		return getContentPane();
	}
	
	public ArrayList<Integer> getListaCampi(){	
		return listaCampi;
	}
	
	public void svuotaListaCampi(){
		listaCampi.clear();
	}
	
	public void addCampo(Integer numeroCampo){
		listaCampi.add(numeroCampo);
		
	}

	public void addColonna(String colonna){
		model.addColumn(colonna);
		elencoColonne.add(colonna);
		// The model's structure change rebuilds the table columns and drops earlier widths, so
		// widths are set again after each added column. The first column is pinned at 30 pixels.
		if (table.getColumnCount() == 1){
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			table.getColumnModel().getColumn(0).setWidth(30);
			table.getColumnModel().getColumn(0).setMaxWidth(30);
		}
		else
			table.getColumnModel().getColumn(table.getColumnCount()-1).setPreferredWidth(60);
		refresh();
	}
	public void rimuoviTutto(){
		model.rimuoviTutto();
		elencoColonne.clear();
		// Clearing the field list too brings the row count back to three.
		listaCampi.clear();
		
		setSize(new Dimension(300,200));
	}
	public Vector<String> getElencoColonne(){
		return elencoColonne;
	}
	
	/**
	 * The arguments are swapped for the model: campo selects the row and indiceColonna selects the
	 * column.
	 */
	public void setValore(int indiceColonna, int campo, Object valore){
		model.setValueAt(valore, campo, indiceColonna);
	}
	
	public void refresh(){
		aggiorna();
		//rimuovo la scrollbar
		remove(scrollPane);
		tablePanel = new JPanel();
	    tablePanel.setLayout (new BoxLayout (tablePanel, BoxLayout.Y_AXIS));
	    if (table.getColumnCount() >= 1){
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			table.getColumnModel().getColumn(0).setWidth(30);
			table.getColumnModel().getColumn(0).setMaxWidth(30);
		}
	    tablePanel.add(table);
		scrollPane = new JScrollPane(tablePanel);
		add(scrollPane);
		pack();
	}
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public MyTableModel(){
		}
		private ArrayList<Object[]> listaDati = new ArrayList<Object[]>();

		public int getColumnCount() {
			return listaDati.size();
		}
		
		public int getRowCount() {
			// With two registered fields there are five rows, so every column array must hold at
			// least five cells.
			return listaCampi.size()+3;
		}
		
		public String getColumnName(int col) {
			if (col == 0)
				return Language.string("Colore");
		    return (String) listaDati.get(col)[0];
		}
		
		public Object getValueAt(int row, int col) {
		    return listaDati.get(col)[row];
		}
		
		public Class<?> getColumnClass(int c) {
			if (c == 0)
				return Color.class;
			else
				return String.class;
		}
		
		public void addColumn(String nome){
			Object[] colonna = new Object[listaCampi.size()+3];
			// The very first column becomes the colour column, with every cell white. Its header
			// comes from the col 0 case in getColumnName, so nome is not stored.
			if (listaDati.size() == 0){
				for (int i = 0; i < listaCampi.size()+3; i++){
					colonna[i] = Color.WHITE;
				}
			}
			else{
				colonna[0] = nome;
			}
			listaDati.add(colonna);
			fireTableStructureChanged();
		}
		public boolean isCellEditable(int row, int col) {
		    return false;
		}

		public void setValueAt(Object value, int row, int col) {
			 listaDati.get(col)[row] = value;
		    fireTableCellUpdated(row, col);
		}
		public void rimuoviTutto(){
			listaDati.clear();
			fireTableStructureChanged();
		}
		
	}
	public static void main(String[] args) {
		InfoDialog i = new InfoDialog(null);
		i.setVisible(true);
	}
}
