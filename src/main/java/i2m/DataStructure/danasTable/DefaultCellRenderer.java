/*
 * Renders cells of the session and lap tables, colouring rows and styling times from data in the
 * DanasDataStructure singleton. Column 2 identifies the row: when its header is the localized
 * "Session-Lap" it holds a "session-lap" string such as "12-3", and when it is "Session" it holds
 * an Integer id. Boolean cells become a new centred JCheckBox. Every other cell reuses the label
 * from the superclass, has its background and tooltip reset, and is then restyled for the Time
 * column, SplitN columns, the default or traslabile lap, zero or negative splits, and the default
 * session.
 */
package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
    /** renderizzazione del bordo quando la cella non è selezionata */
    Border unselectedBorder = null;
    /** renderizazione del bordo quando la cella è selezionata */
    Border selectedBorder = null;
    /** determina se si deve o meno disegnare il bordo della cella */
    boolean isBordered = true;
    
    public DefaultCellRenderer(boolean isBordered) {
    super();
    this.isBordered = isBordered;
    setOpaque(true); //MUST do this for background to show up.
    }
    
    public Component getTableCellRendererComponent(
    		JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column){

	// DefaultTableCellRenderer returns itself, so original and this are the same label. The super
	// call also resets the font and colours on every call, which keeps bold or italic from one
	// cell out of the next.
	Component original = super.getTableCellRendererComponent(table,
			value, isSelected, hasFocus, row, column);
			
	//comportamento di default per cella bool
	if(value != null && value.getClass().equals(Boolean.class)){
		Boolean checked = (Boolean)value;
		// A new checkbox is built on each call, so no state carries over from another cell; its
		// background is chosen below.
		JCheckBox jc = new JCheckBox();
		jc.setSelected(checked);
		jc.setHorizontalAlignment(JLabel.CENTER);

		if(isSelected){
			jc.setBackground(table.getSelectionBackground());
		}
		else{
			jc.setBackground(Color.WHITE);
		}
		
		//calcolo sessione giro da colonna
		int sid1=0, lid1=0;
		if(table.getColumnCount()>=3 && 
				table.getColumnName(2).equals(Language.string("Session-Lap"))){
			
			// Splits at the last '-': "12-3" gives sid1 12 and lid1 3. A value with no '-' makes
			// lastIndexOf return -1, and subSequence then throws.
			String val1 = (String) table.getValueAt(row, 2);
			sid1 = Integer.parseInt((String) val1.subSequence(0,val1.lastIndexOf("-")));
			lid1 = Integer.parseInt((String) val1.subSequence(val1.lastIndexOf("-")+1,val1.length()));
			
			// Laps are looked up only when the session has laps; the default lap's checkbox is
			// shaded light grey.
			if(DanasDataStructure.getInstance().getSession(sid1).getNumberOfLaps()>0){
				//segna ultimo giro
				if(DanasDataStructure.getInstance().getDefaultLap()!=null && 
						DanasDataStructure.getInstance().getDefaultLap().equals(DanasDataStructure.getInstance().getSession(sid1).getLap(lid1))){
					jc.setBackground(Color.LIGHT_GRAY);
				}
				//segna giro traslabile
				if(DanasDataStructure.getInstance().getSession(sid1).getLap(lid1).getTraslabile())
					original.setBackground(Color.GREEN);
			}
		}	
		
//		calcolo sessione giro da colonna
		Integer sid2=0;
		if(table.getColumnCount()>=3 && 
				table.getColumnName(2).equals(Language.string("Session"))){
			try{
				// If reading the id fails, the error is printed and sid2 keeps 0.
				sid2 = (Integer)table.getValueAt(row, 2);
			}catch(Exception e){e.printStackTrace();}
			
			//segna ultima sessione 
			if(sid2!=null && DanasDataStructure.getInstance().getSession(sid2)!=null)
			if(DanasDataStructure.getInstance().getSession(sid2).equals(DanasDataStructure.getInstance().getDefaultSession())){
				jc.setBackground(Color.LIGHT_GRAY);
			}
		}
		return jc;
	}
	else{
		//comportamento di default per selezione
		if(isSelected){
			// Unselected plain cells are painted white rather than in the table's own background.
			original.setBackground(table.getSelectionBackground());
		}
		else{
			original.setBackground(Color.WHITE);
		}
	}
	
	
	
	//colora tempo giro
	this.setToolTipText("");
	if(table.getColumnName(column).equals(Language.string("Time"))){ 
		
		String val = (String) table.getValueAt(row, 2);
		int diff=0;
		
		int indice = val.lastIndexOf("-");
		// Only rows whose column 2 holds a "session-lap" string get a time comparison; other rows
		// return unchanged.
		if(indice==-1)return original;
		
		 int sid = Integer.parseInt((String) val.subSequence(0,val.lastIndexOf("-")));
		 int lid = Integer.parseInt((String) val.subSequence(val.lastIndexOf("-")+1,val.length()));

		Integer time = (int)DanasDataStructure.getInstance().getSession(sid).getLap(lid).getDuration();
		
		if(time==null)return original;
		
		Font font = new Font("sansserif", Font.BOLD, 12);

		if(DanasDataStructure.getInstance().getBestLap(DanasDataStructureConstants.SelectionFlag.ALL)!=null)
		{
			// The tooltip shows this lap's duration minus the overall best, e.g. 9350 - 9100 gives
			// 250, formatted by MeasuresUtil. The cell turns bold when its text equals the best
			// time's formatted text.
			int best = (int)DanasDataStructure.getInstance().getBestLap(DanasDataStructureConstants.SelectionFlag.ALL).getDuration();

			String sbest = MeasuresUtil.timeToHumanReadable(best);
			diff = time-best;
			this.setToolTipText(MeasuresUtil.timeToHumanReadable(diff));
		
			if(table.getValueAt(row, column).equals(sbest)){
				this.setFont(font);
			}
		}
	}
	//colora split
	if (table.getColumnName(column).startsWith("Split")){

		// A column named "Split4" gives split number 4, taken from the characters after the fifth.
		int numeroSplit=Integer.valueOf(table.getColumnName(column).substring(5));
		String val = (String) table.getValueAt(row, 2);
		double diff=0;
		// diffSelected starts at 1, so the italic test below fails when no selected lap has a best
		// for this split.
		double diffSelected=1;

		int indice = val.lastIndexOf("-");
		if(indice==-1)return original;
		 int sid = Integer.parseInt((String) val.subSequence(0,val.lastIndexOf("-")));	           
		 int lid = Integer.parseInt((String) val.subSequence(val.lastIndexOf("-")+1,val.length()));

		Double time = (DanasDataStructure.getInstance().getSession(sid).getLap(lid).getSplitTime(numeroSplit));

		if(time!=null && DanasDataStructure.getInstance().getBestLapSplit(numeroSplit, DanasDataStructureConstants.SelectionFlag.ALL)!=null)
			{
				Double bestSplit = DanasDataStructure.getInstance().getBestLapSplit(numeroSplit, DanasDataStructureConstants.SelectionFlag.ALL).
						getSplitTime(numeroSplit);
				DanasLap lapSel = DanasDataStructure.getInstance().getBestLapSplit(numeroSplit, DanasDataStructureConstants.SelectionFlag.SELECTED);
				Double bestSplitSel =null;
				if (lapSel!=null){
					bestSplitSel = lapSel.
						getSplitTime(numeroSplit);
				}
				diff = time-bestSplit;   
				if (bestSplitSel != null){
					diffSelected = time-bestSplitSel;  // differenza col migliore split selezionato
				}
				// The difference is cast to int and then multiplied by 10 before formatting.
				this.setToolTipText(MeasuresUtil.timeToHumanReadable((int)diff*10));      // differenza con il migliore giro 
				

				// Bold is applied after italic, so a split that is both the best among selected
				// laps and the best overall ends up bold. A zero split gets neither.
				Font font = new Font("sansserif", Font.ITALIC, 12);
				
			
				// caso di confronto output con split di cell... evidenziato con corsivo
				if((diffSelected == 0) && (time != 0))
						this.setFont(font);
			
				font = new Font("sansserif", Font.BOLD, 12);

				// caso di confronto output con best di cell... evidenziato con grassetto
				if((diff == 0) && (time != 0))
						this.setFont(font);
				
			}
	}
	
	//evidenzia tempo giro selezionato
	int sid1=0, lid1=0;
	if(table.getColumnCount()>=3 && 
			table.getColumnName(2).equals(Language.string("Session-Lap"))){
		
		String val1 = (String) table.getValueAt(row, 2);
		sid1 = Integer.parseInt((String) val1.subSequence(0,val1.lastIndexOf("-")));
		lid1 = Integer.parseInt((String) val1.subSequence(val1.lastIndexOf("-")+1,val1.length()));
		
		// These flags record the row's highlights, so that the error colour below can choose a
		// darker red when the background is already marked.
		boolean defaultLap = false;
		boolean traslabile = false;
		//segna ultimo giro
		if(DanasDataStructure.getInstance().getDefaultLap()!=null && 
				DanasDataStructure.getInstance().getDefaultLap().equals(DanasDataStructure.getInstance().getSession(sid1).getLap(lid1))){
			defaultLap = true;
			original.setBackground(Color.LIGHT_GRAY);
		}
		//segna giro traslabile
		if(DanasDataStructure.getInstance().getSession(sid1).getLap(lid1).getTraslabile()){
			traslabile = true;
			original.setBackground(Color.GREEN);
		}
		
		//colora split negativo
		if (table.getColumnName(column).startsWith("Split")){
			//calcola numero split
			int numeroSplit=Integer.valueOf(table.getColumnName(column).substring(5));
			//recupero valore split
			double time = DanasDataStructure.getInstance().getSession(sid1).getLap(lid1).getSplitTime(numeroSplit);
			//setta messaggio
			if(time==0||time<0){
				this.setToolTipText(Language.string("ERRORE!"));
				if(defaultLap || isSelected || traslabile)
					original.setBackground(Color.getHSBColor(0.0f, 1.0f, .65f));
				else
					original.setBackground(Color.RED);
			}
		}
	}
	
//	evidenzia sessione
	int sid2=0;
	if(table.getColumnCount()>=3 && 
			table.getColumnName(2).equals(Language.string("Session"))){
		// In a session table, the default session's row is shaded light grey in every non-checkbox
		// column.
		sid2 = (Integer)table.getValueAt(row, 2);
		
		//segna ultima sessione 
		if(DanasDataStructure.getInstance().getSession(sid2).equals(DanasDataStructure.getInstance().getDefaultSession())){
			original.setBackground(Color.LIGHT_GRAY);
		}
	}
	
	return original;
	}
}
