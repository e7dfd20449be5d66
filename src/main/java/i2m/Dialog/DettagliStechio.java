/*
 * Lists, in a dialog that never takes focus, one row per data sample whose table position equals a
 * given cell, drawn from each selected session or from each selected lap of it. The owner first
 * sets the lambda, tps and rpm value types, then calls inserisciValori, which clears the model and
 * has analizzaSessione fill rows and track lambda extremes for the footer label. Ticking the first
 * column writes the use flag back to the sample and asks the owner to refresh; clicking a row
 * moves the shared chart cursor to that sample.
 */
package i2m.Dialog;

import i2m.ColorRenderer;
import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasTable.DefaultCellRenderer;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.SincronizzatoreGrafico;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class DettagliStechio extends JDialog implements ActionListener,WindowListener, TableModelListener, MouseListener{

	private static final long serialVersionUID = 1L;
	JTable table;	
	MyTableModel model;
	JScrollPane scrollPane;
	Vector<Object> elencoColonne = new Vector<Object>();
	JPanel tablePanel;
	StechioDialog padre;
	JPanel pannelloPrincipale;
	DettagliStechioCellRenderer render;
	boolean mostra = false;
	DanasDataStructureConstants.ValueType tps;
	DanasDataStructureConstants.ValueType lambda;
	DanasDataStructureConstants.ValueType rpm;
	/**
	 * Set while analizzaSessione fills rows, so tableChanged ignores the events raised by its own
	 * checkbox writes, which would otherwise be written back to the samples.
	 */
	boolean aggiornamentoTabella = false;
	
	JLabel massimiMinimi;
	/**
	 * Lambda extremes over flagged rows (max, min) and over all rows (the Assoluto pair);
	 * inserisciValori resets these start values and compares against them to tell whether anything
	 * was seen.
	 */
	double max = Double.MIN_VALUE;
	double min = Double.MAX_VALUE;
	double maxAssoluto= Double.MIN_VALUE;
	double minAssoluto = Double.MAX_VALUE;
	
	SincronizzatoreMappaGraficoVideo multiSincro= null;
	private SincronizzatoreGrafico sincro= null;
	private ContenitoreGrafico contGrafico = null;
	
	/**
	 * Whether the last fill covered whole sessions or selected laps; mouseClicked picks the time
	 * origin from it.
	 */
	boolean sessioni = true;
	
	public DettagliStechio (StechioDialog _padre){
		super(_padre,"Stechio table ");
		
		padre = _padre;
		
		setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
		
		model = new MyTableModel();
		table = new JTable(model);
		
		table.setFillsViewportHeight(false);
		table.setDefaultRenderer(Color.class, new ColorRenderer(true));
		Font font = new Font("sansserif", Font.PLAIN, 10);
		table.setFont(font);
		
		// getColumnClass reports String for every column but the first, so this renderer draws
		// columns 1 to 4.
		render = new DettagliStechioCellRenderer(true);
		table.setDefaultRenderer(Double.class, render);
		table.setDefaultRenderer(Integer.class, render);
		table.setDefaultRenderer(String.class, render);
		table.setDefaultRenderer(Boolean.class, new DefaultCellRenderer(true));
		table.setRowHeight(15);
		
		table.getTableHeader().setReorderingAllowed (true);
		model.addTableModelListener (this);	
		table.addMouseListener(this);
		
		tablePanel = new JPanel ();
		tablePanel.setLayout(new BoxLayout(tablePanel,BoxLayout.Y_AXIS));
		tablePanel.add(table);
		scrollPane = new JScrollPane(tablePanel); 
		
		JPanel pannelloTabella = new JPanel(new BorderLayout());
		JPanel pannelloEstremi = new JPanel();
		
		massimiMinimi = new JLabel(" Min-Max(---): --");
		pannelloEstremi.add(massimiMinimi);
		
		// The table is inside a plain panel, not the scroll pane's viewport view, so its header is
		// not installed automatically and is placed above by hand.
		pannelloTabella.add(table.getTableHeader(), BorderLayout.NORTH);
		pannelloTabella.add(scrollPane, BorderLayout.CENTER);
		pannelloTabella.add(pannelloEstremi, BorderLayout.SOUTH);
		
		aggiustaColonne();
		
		add (pannelloTabella);
		
		addWindowListener(this);
		
		setSize(270,460);
		setFocusableWindowState(false);
		
	}
	
	public void setMultiSincro(SincronizzatoreMappaGraficoVideo multi){
		multiSincro = multi;
	}
	public void setSincro(SincronizzatoreGrafico sync){
		sincro = sync;
	}
	public void setContenitoreGrafico(ContenitoreGrafico cont){
		contGrafico = cont;
	}

	/**
	 * Applies widths of 20, 25, 15, 25 and 40 px and caps the checkbox column at 20. Must run
	 * after each structure change, since that makes the JTable rebuild its columns and drop these
	 * widths.
	 */
	public void aggiustaColonne() {
		int larghezza = 20;
		for (int i=0;i<table.getColumnCount();i++){
			switch (i){
			case 0:
				larghezza = 20;
				break;
			case 1:
				larghezza = 25;
				break;
			case 2:
				larghezza = 15;
				break;
			case 3:
				larghezza = 25;
				break;
			case 4:
				larghezza = 40;
				break;
			default:
				break;
			}
			table.getColumnModel().getColumn(i).setPreferredWidth(larghezza);
			table.getColumnModel().getColumn(i).setWidth(larghezza);
		}
		
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		
	}
	
	public void setValueTps (DanasDataStructureConstants.ValueType tipo){
		tps = tipo;
	}
	public void setValueLambda (DanasDataStructureConstants.ValueType tipo){
		lambda = tipo;
	}
	public void setValueRpm (DanasDataStructureConstants.ValueType tipo){
		rpm = tipo;
	}
	
	/**
	 * Clears rows and extremes, then scans the selected sessions among 1 to getNSessions: whole,
	 * from index 0 to getNumeroValue, when _sessioni is true, otherwise only the index range of
	 * each selected lap. The label then shows both ranges, only the absolute one when no flagged
	 * row was seen, or the placeholder.
	 */
	public void inserisciValori (boolean _sessioni, int posizione){
		// bisogna prendere tutte le sessioni visto che sono riportate le sessioni con le indicazioni stechio
	
		sessioni = _sessioni;
		model.rimuoviTutto();
		max = Double.MIN_VALUE;
		min = Double.MAX_VALUE;
		maxAssoluto = Double.MIN_VALUE;
		minAssoluto = Double.MAX_VALUE;
		
		for (int i=1;i<=DanasDataStructure.getInstance().getNSessions();i++){
			if (DanasDataStructure.getInstance().getSession(i).isSelected()){
					DanasSession s = DanasDataStructure.getInstance().getSession(i);
					if (!sessioni){
						// analizza ogni singolo giro
						Vector<DanasLap> laps = s.getLaps();
						for (int j=0;j<laps.size();j++){
							DanasLap l = laps.get(j);
							if (l.getSelected()){
								analizzaSessione (s,l.getStartIndex(),l.getEndIndex(),posizione);
							}
						}
					} else {
						
						analizzaSessione (s,0,s.getNumeroValue(),posizione);
						// prendere tutta la sessione
						
					}
				}
		}
		
		aggiustaColonne();
		table.setAutoCreateRowSorter(true);
		
		if (max != Double.MIN_VALUE && min != Double.MAX_VALUE){
			massimiMinimi.setText(String.format("Min-Max (%.2f-%.2f):  %.2f-%.2f",minAssoluto,maxAssoluto,min,max));
		} else if (maxAssoluto != Double.MIN_VALUE && minAssoluto != Double.MAX_VALUE){
			massimiMinimi.setText(String.format("Min-Max (%.2f-%.2f):  ----",minAssoluto,maxAssoluto));
		} else {
			massimiMinimi.setText(" Min-Max(---): --");
		}
		
		
	}
	/**
	 * Adds a row for each sample in [start, end), bounded also by the data size, whose
	 * getPosizioneTabella equals posizione. Visible cells hold the flag and two-decimal
	 * English-locale strings; hidden slots 5 and 6 keep the sample index and session id that
	 * tableChanged and mouseClicked use to find the sample again.
	 */
	public void analizzaSessione (DanasSession s, int start, int end, int posizione){
		aggiornamentoTabella = true;
		// only the values of the range analysed (the whole session, or one selected lap)
		for (int j=start;j<end && j<s.getAllValueData().size();j++){
			if (((DanasValueData) s.getAllValueData().get(j)).getPosizioneTabella() == posizione){
				//aggiungere alla tabella
				DanasValueData v = (DanasValueData) s.getAllValueData().get(j);
				int n = model.getRowCount();
				model.addRow();
				
				table.setValueAt(v.getUsaInStechio(), n, 0);
				Double valore =(Double) s.getDatoSingolo(lambda, j);
				
				table.setValueAt(String.format(Locale.ENGLISH,"%2.2f",valore), n, 1);
				table.setValueAt(String.format(Locale.ENGLISH,"%.2f",s.getDatoSingolo(tps, j)), n, 2);
			
				table.setValueAt(String.format(Locale.ENGLISH,"%.2f",s.getDatoSingolo(rpm, j)), n, 3);
			
				// Time is shown divided by 100, so 12345 becomes "123.45"; mouseClicked multiplies
				// it back.
				table.setValueAt(String.format(Locale.ENGLISH,"%.2f",v.getTelemetryTime()/100.), n, 4);
				model.setValueAt(j, n, 5);
				model.setValueAt(s.getSessionID(), n, 6);
				//serve poi al cursore per posizionarsi
				// qui scrivere anche le righe nascoste per l'operazione inversa
				// analizzare solo se in stechio
				if (valore > max && v.getUsaInStechio()){
					max = valore;
				}
				if (valore < min && v.getUsaInStechio()){
					min = valore;
				}
				if (valore > maxAssoluto){
					maxAssoluto = valore;
				}
				if (valore < minAssoluto){
					minAssoluto = valore;
				}
				
			}
		}
		aggiornamentoTabella = false;
	}
	
	/**
	 * Returns the session's start telemetry time, or the start of a lap whose [start, end] holds
	 * tempo, with the last match winning. E.g. laps 0-5000 and 5000-9000 with tempo 6000 give
	 * 5000, so the cursor value becomes 1000.
	 */
	public double trovaOffset (int sessionId, double tempo){
		double offset = 0.;
		DanasSession s = DanasDataStructure.getInstance().getSession(sessionId);
		offset = s.getStartTelemetryTime();
		Vector<DanasLap> laps = s.getLaps();
		for (int j=0;j<laps.size();j++){
			DanasLap l = laps.get(j);
			if (tempo >= l.getStart() && tempo <= l.getEnd()){
				offset = l.getStart();
			}
		}
		return offset;
	}
	
	
	
	
	/**
	 * Each row is an array of numeroColonne + 2 slots; only five are exposed as columns, and the
	 * two extra ones hold hidden indices.
	 */
	class MyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private ArrayList<Object []> elencoRighe = new ArrayList<Object []>();   
    private int numeroColonne = 5;
    
    public MyTableModel() {
    
    }
    
    public int getColumnCount() {
        return numeroColonne;
    }
    
    public int getRowCount() {
       return elencoRighe.size();
    }
    
    public String getColumnName (int col){
    	switch (col){
    	case 0:
    		return " ";
    	case 1 : return "Lambda";
    	case 2 : return "Tps";
    	case 3 : return "Rpm";
    	case 4 : return "Tempo";
    	case 5 : return "";
    	case 6 : return "";
    	default: return "";
    	}
    }
    
   public Object getValueAt (int row, int col){
    	return elencoRighe.get(row)[col];
    }
    
    public Class<?> getColumnClass (int c){
    	if (c==0)
    		return Boolean.class;
    	else	
    	    	return String.class;
    }
    
    public void addRow (){
    	Object [] riga = new Object[numeroColonne+2];
    	elencoRighe.add(riga);
    	fireTableStructureChanged();
    }
    
    public boolean isCellEditable (int row, int col){
    	if (col==0)
    		return true;
    	else
    	    	return false;
    		
    }
    
    /**
     * Only visible columns fire an event, so hidden-slot writes reach neither the view nor
     * tableChanged.
     */
    public void setValueAt(Object value, int row, int col) {
    	elencoRighe.get(row)[col] = value;
    	if(col<numeroColonne){
    		fireTableCellUpdated(row, col);
    	}
    }
    
  
    
    public void setIndiceSessione (int value, int row, int col){
    	elencoRighe.get(row)[col] = value;
    }
    
    public void rimuoviTutto (){
    	elencoRighe.clear();
    	fireTableStructureChanged();
    }
}	

	
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Saves the screen position to preferences, then tells the owner the details window closed.
	 */
	public void windowClosing(WindowEvent e) {
		DanasPreferences.setPosizioneDettagliX(getLocationOnScreen().x);
		DanasPreferences.setPosizioneDettagliY(getLocationOnScreen().y);
		padre.chiusaDettagli();
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void actionPerformed(ActionEvent e) {}
	
	public static void main (String [] arg){
		DettagliStechio i = new DettagliStechio(null);
		i.setVisible(true);
		
	}
	
	/**
	 * Acts only on checkbox edits; structure events report ALL_COLUMNS and are skipped. Hidden
	 * slots 6 and 5 locate the session and sample, whose use flag takes the new checkbox value
	 * before the owner refreshes.
	 */
	public void tableChanged(TableModelEvent e) {
		if (aggiornamentoTabella){
			return;
		}
		
		if (e.getColumn()==0){
			MyTableModel ms = (MyTableModel)e.getSource();
			int indice = e.getFirstRow();
			if ( (boolean) ms.getValueAt(indice, 0)){
				((DanasValueData) DanasDataStructure.getInstance().getSession((int)ms.getValueAt(indice, 6)).getAllValueData().get((int)ms.getValueAt(indice, 5))).setUsaInStechio(true);
			} else {
				((DanasValueData) DanasDataStructure.getInstance().getSession((int)ms.getValueAt(indice, 6)).getAllValueData().get((int)ms.getValueAt(indice, 5))).setUsaInStechio(false);
			}
			padre.aggiorna();
			
		}
	}
	/**
	 * Moves the cursor to the clicked row's sample: the shown time is scaled back by 100, made
	 * relative to the session start or, for lap fills, to the lap start from trovaOffset, then
	 * converted to distance when the chart is in space mode.
	 */
	public void mouseClicked(MouseEvent e) {
		int riga = table.getSelectedRow();
		if (riga == -1)
		return;
		// la tabella può essere ordinata: si lavora sull'indice del modello
		riga = table.convertRowIndexToModel(riga);
		
		double tempoIniziale = DanasDataStructure.getInstance().getSession((int)model.getValueAt(riga, 6)).getStartTelemetryTime();
		double tempo = Double.valueOf((String)model.getValueAt(riga, 4))*100;
		double valore = 0;
		if (sessioni){
			// sessione
			valore = tempo-tempoIniziale;
		} else {
			valore = tempo-trovaOffset((int)model.getValueAt(riga, 6),tempo);
			
		}
		double valoreAsse = 0;
		if (contGrafico.getModoSpazio()){
			valoreAsse = contGrafico.convertiTempoInSpazio(valore);
		}else{
			valoreAsse = valore;
		}
		// Controllo se siamo sopra gli estremi del grafico e in tal caso segue il video, pardon lo fa il mouse.
		if (valoreAsse < sincro.getMin()){
			// Metti il cursore al centro e basta.
			double delta = sincro.getMax() - sincro.getMin();
			double newMin = valoreAsse- delta/2;
			double newMax = newMin + delta;
			sincro.setMin(newMin);
			sincro.setMax(newMax);
			sincro.setAggiornaAsse(true);
		}
		// As with the lower bound, a value past the visible range keeps the range's width and
		// re-centres it on the value; e.g. range 0-100 and value 150 give delta 100 and range
		// 100-200.
		if (valoreAsse > sincro.getMax()){
			double delta = sincro.getMax() - sincro.getMin();
			double newMin = valoreAsse- delta/2;
			double newMax = newMin + delta;
			sincro.setMin(newMin);
			sincro.setMax(newMax);
			sincro.setAggiornaAsse(true);
		}
		// The cursor gets the time-based value, not the axis value.
		multiSincro.setPosizioneCursore(valore);
		multiSincro.setAggiornaPosizioneCursore(true);
		
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

}
