/*
 * Shows one table row per entry in a small dialog that never takes focus. Each TableRowInfo passed
 * to addRiga goes into both elencoRighe and the model's own list, so the setValore overloads edit
 * the same row objects the table displays, chosen by index. The setters fire no table event, so
 * the caller must call aggiorna or refresh before the changes show. Closing the window notifies
 * the owning MainFrame through chiusaInfoDialog and then disposes the dialog.
 */
package i2m.grafico;

import i2m.ColorRenderer;
import i2m.Language;
import i2m.MainFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class InfoDialog extends JDialog implements WindowListener{
	private static final long serialVersionUID = 1L;
	JTable table;
	MyTableModel model;
	JScrollPane scrollPane;
	
	/**
	 * Rows are kept in the same order as the model's datiInfo, because addRiga appends to both. An
	 * index given to setValore therefore names the same row in each.
	 */
	Vector<TableRowInfo> elencoRighe = new Vector<TableRowInfo>();
	JPanel tablePanel;
	MainFrame padre;
	public InfoDialog(MainFrame owner) {
		super(owner,"Info [s]");
		padre = owner;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		model = new MyTableModel();
	    table = new JTable(model);
	    table.setFillsViewportHeight(false);
	    table.setDefaultRenderer(Color.class, new ColorRenderer(true));
	    // Widths are set for the first seven of the model's ten columns. The rest keep the JTable
	    // default.
	    table.getColumnModel().getColumn(0).setPreferredWidth(22);
	    table.getColumnModel().getColumn(1).setPreferredWidth(60);
	    table.getColumnModel().getColumn(2).setPreferredWidth(70);
	    table.getColumnModel().getColumn(3).setPreferredWidth(80);
	    table.getColumnModel().getColumn(4).setPreferredWidth(80);
	    table.getColumnModel().getColumn(5).setPreferredWidth(80);
	    table.getColumnModel().getColumn(6).setPreferredWidth(80);
	    tablePanel = new JPanel();
	    tablePanel.setLayout (new BoxLayout (tablePanel, BoxLayout.Y_AXIS));
	    // The table sits in a BoxLayout panel instead of being the scroll pane's view, so JTable
	    // does not install its header itself. Until refresh adds the header by hand, the dialog
	    // shows no header.
	    tablePanel.add(table);
	    scrollPane = new JScrollPane(tablePanel);
	    add(scrollPane);
	    addWindowListener(this);
	    pack();
	    // The dialog cannot take keyboard focus, so typing stays with the owner frame while it is
	    // open.
	    setFocusableWindowState(false);

	}
	public void aggiorna(){
		model.fireTableDataChanged();
	}
	public Container getContenuto(){
		return getContentPane();
	}
	public void addRiga(TableRowInfo riga){
		model.addRow(riga);
		elencoRighe.add(riga);
		refresh();
	}
	public void rimuoviTutto(){
		model.rimuoviTutto();
		elencoRighe.clear();
		
		// The dialog is shrunk to width 200 and no height. The pack in a later refresh resizes it
		// to fit the rows.
		setSize(new Dimension(200,0));
	}
	public Vector<TableRowInfo> getElencoRighe(){
		return elencoRighe;
	}
	public void setValore(int indiceRiga, String valore){
		elencoRighe.get(indiceRiga).setValore(valore);
	}
	public void setValore(int indiceRiga, String valore, String valore2){
		elencoRighe.get(indiceRiga).setValore(valore);
		elencoRighe.get(indiceRiga).setValore2(valore2);
	}
	public void setValore(int indiceRiga, String valore, String valore2, String valore3, String valore4){
		elencoRighe.get(indiceRiga).setValore(valore);
		elencoRighe.get(indiceRiga).setValore2(valore2);
		elencoRighe.get(indiceRiga).setDelta(valore3);
		elencoRighe.get(indiceRiga).setMedia(valore4);
	}
	public void setValore(int indiceRiga, String valore, String valore2, String valore3, String valore4,String valore5, String valore6, String valore7){
		elencoRighe.get(indiceRiga).setValore(valore);
		elencoRighe.get(indiceRiga).setValore2(valore2);
		elencoRighe.get(indiceRiga).setDelta(valore3);
		elencoRighe.get(indiceRiga).setMedia(valore4);
		elencoRighe.get(indiceRiga).setMin(valore5);
		elencoRighe.get(indiceRiga).setMax(valore6);
		elencoRighe.get(indiceRiga).setDerivata(valore7);
	}
	public void setValore(int indiceRiga, String valore, String valore2, String valore3){
		elencoRighe.get(indiceRiga).setValore(valore);
		elencoRighe.get(indiceRiga).setValore2(valore2);
		elencoRighe.get(indiceRiga).setDelta(valore3);
	}
	/**
	 * Rebuilds the panel around the same table, with its header on top, then packs so the dialog's
	 * size follows the row count.
	 */
	public void refresh(){
		aggiorna();
		//rimuovo la scrollbar
		remove(scrollPane);
		tablePanel = new JPanel();
	    tablePanel.setLayout (new BoxLayout (tablePanel, BoxLayout.Y_AXIS));
	    tablePanel.add(table.getTableHeader());
	    tablePanel.add(table);
		scrollPane = new JScrollPane(tablePanel);
		add(scrollPane);
		pack();
	}
	class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public MyTableModel(){
		}
		Vector<String> columnNames = new Vector<String>();
		{			
			columnNames.add("");
		    columnNames.add(Language.string("Canale"));
		    columnNames.add(Language.string("Nome"));
		    columnNames.add(Language.string("Valore"));      
		    columnNames.add(Language.string("Valore2"));      
		    columnNames.add(Language.string("Delta"));
		    columnNames.add(Language.string("Media"));
		    columnNames.add(Language.string("Min"));
		    columnNames.add(Language.string("Max"));
		    columnNames.add(Language.string("Derivata"));
	    }
		
	    private Vector<TableRowInfo> datiInfo = new Vector<TableRowInfo>();

		public int getColumnCount() {
			return columnNames.size();
		}
		
		public int getRowCount() {
			return datiInfo.size();
		}
		
		public String getColumnName(int col) {
		    return columnNames.get(col);
		}
		
		public Object getValueAt(int row, int col) {
		    // Each column index asks the row for its field at that position through getCampo. The
		    // header order here must follow that field order.
		    return datiInfo.get(row).getCampo(col);
		}
		
		public Class<? extends Object> getColumnClass(int c) {
		    // Column types come from the first row's values. This is how Color cells reach the
		    // ColorRenderer registered in the constructor.
		    return getValueAt(0, c).getClass();
		}
		
		public boolean isCellEditable(int row, int col) {
		    return false;
		}

		public void setValueAt(Object value, int row, int col) {
			datiInfo.get(row).setCampo(value, col);
		    fireTableCellUpdated(row, col);
		}
		public void addRow(TableRowInfo riga){
			datiInfo.add(riga);
		}
		public TableRowInfo getRow(int indice){
			return datiInfo.get(indice);
		}
		public void rimuoviTutto(){
			datiInfo.clear();
		}
	}
	public static void main(String[] args) {
		InfoDialog i = new InfoDialog(null);
		i.setVisible(true);
	}
	@Override
	public void windowActivated(WindowEvent arg0) {
		
	}
	@Override
	public void windowClosed(WindowEvent arg0) {
		
	}
	@Override
	public void windowClosing(WindowEvent arg0) {
		padre.chiusaInfoDialog();
		this.dispose();
		
	}
	@Override
	public void windowDeactivated(WindowEvent arg0) {
		
	}
	@Override
	public void windowDeiconified(WindowEvent arg0) {
		
	}
	@Override
	public void windowIconified(WindowEvent arg0) {
		
	}
	@Override
	public void windowOpened(WindowEvent arg0) {
		
	}

}
