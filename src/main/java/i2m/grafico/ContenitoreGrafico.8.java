package i2m.grafico;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

public class ContenitoreGrafico extends JTabbedPane implements ActionListener, ChangeListener, TableModelListener,
		WindowListener {


	private DefaultListModel elencoGrafici;  // elenco dei grafici

	private JTable table;  // tabella

	private int numeroGrafici = 1;      // numero dei grafici

	private SincronizzatoreGrafico sincro; // sincronizzatore
	private boolean modoSpazio = false;   // tempo, spazio

	private SincronizzatoreMappaGraficoVideo multiSincro = null; // nuovo sincronizzatore grafico		

	private boolean sessioni = true; // sessioni o giri

	private InfoNewDialog infoNewD = null;

	public void aggiornaInfoNew(){  // aggiorna l'info new

		int indiceGPS = 0;
		int indiceValue = 0;
		double time = 0;
		
		if(infoNewD == null) return;
		if(multiSincro== null) return;
		
		time = multiSincro.getPosizioneCursore();
		Double spazio = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
		
		Vector<String> elencoColonne = infoNewD.getElencoColonne();
		
		// The first two columns are not data columns; with only those present there is nothing to
		// fill.
		if(elencoColonne.size() == 2) return;
		
		if(sessioni){
			//colonne sono le sessioni
			for(int i=2;i<elencoColonne.size();i++){
				// Column headers are split on '-': element 1 is the session number, and in lap
				// mode element 2 is the lap number.
				String[] ID = elencoColonne.get(i).split("-");
				DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(ID[1]));
				
				// sync tempo-spazio
				if(modoSpazio){
					indiceGPS = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
					indiceValue = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
				}else{
					indiceGPS = sess.indexOfNearestGPStoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
					indiceValue = sess.indexOfNearestValuetoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
				}
				
				for(int campo=0;campo<infoNewD.getListaCampi().size();campo++){
					Double valore;
					// Field ids 0, 12 and 38 are read at the GPS index; every other field is read
					// at the value index, since the two streams are indexed separately.
					if((Integer) infoNewD.getListaCampi().get(campo) != 0 && (Integer) infoNewD.getListaCampi().get(campo) != 12 && (Integer) infoNewD.getListaCampi().get(campo) != 38)						
						valore = sess.getDato(ValueType.values()[(Integer) infoNewD.getListaCampi().get(campo)], indiceValue);
					else{
						// A session with no GPS samples shows 0 for the GPS fields instead of
						// indexing an empty list.
						if(sess.getAllGpsData().size() != 0)
							valore = sess.getDato(ValueType.values()[(Integer) infoNewD.getListaCampi().get(campo)], indiceGPS);
						else
							valore = Double.valueOf(0);
					}
						
					// Values are written from column 2 on, matching field position plus two; the
					// column after the last field holds the cursor time or space.
					if(usaDecimali((Integer) infoNewD.getListaCampi().get(campo)))
						infoNewD.setValore(i,campo+2, String.format("%.2f", valore));
					else
						infoNewD.setValore(i,campo+2, String.format("%.0f", valore));
				}
				// Column 1 holds the session colour.
				infoNewD.setValore(i,1,sess.getColor());
				
				if(modoSpazio){
					Double val = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
					infoNewD.setValore(i, infoNewD.getListaCampi().size()+2, String.format("%.2f", val));
				}else{
					Double val = Double.valueOf(time);
					infoNewD.setValore(i, infoNewD.getListaCampi().size()+2, Grafico2D.stampaSpazioTempo(val,0));	
				}
				
			}
		}else{
			//colonne sono i giri
			for(int i=2;i<elencoColonne.size();i++){
				String[] ID = elencoColonne.get(i).split("-");
				
				// A header without a lap part ends the whole update, so later columns and
				// aggiorna() are skipped.
				if(ID.length<3) return;
				
				DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(ID[1]));
				DanasLap lap = sess.getLap(Integer.valueOf(ID[2]));
				
				// sync tempo-spazio
				if(modoSpazio){
					// In space mode the lap-relative index from the lap is shifted by the session
					// index of the lap start, giving a session-wide index.
					int indiceStartGPS = sess.indexOfNearestGPStoTTime(lap.getStart(), BoundLap.NEXT);
					indiceGPS = lap.indexOfNearestGPStoToSpace(spazio, BoundLap.NEAREST);
					int indiceStartValue = sess.indexOfNearestValuetoTTime(lap.getStart(), BoundLap.NEXT);
					indiceValue = lap.indexOfNearestValuetoToSpace(spazio, BoundLap.NEAREST);
					indiceGPS += indiceStartGPS;
					indiceValue += indiceStartValue;
				}else{
					// Cursor time is lap-relative: the lap offset is removed and the lap start
					// added to reach session time.
					indiceGPS = sess.indexOfNearestGPStoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
					indiceValue = sess.indexOfNearestValuetoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
					
					int indiceEndGPS = sess.indexOfNearestGPStoTTime(lap.getEnd(), BoundLap.NEXT);
					int indiceStartGPS = sess.indexOfNearestGPStoTTime(lap.getStart(), BoundLap.NEXT);
					int indiceEndValue = sess.indexOfNearestValuetoTTime(lap.getEnd(), BoundLap.NEXT);
					int indiceStartValue = sess.indexOfNearestValuetoTTime(lap.getStart(), BoundLap.NEXT);
					// Clamps the index inside the lap, e.g. with end index 500 any index above 499
					// becomes 498, and anything below the start index becomes the start index.
					if(indiceGPS > indiceEndGPS - 1) indiceGPS = indiceEndGPS - 2;
					if(indiceValue > indiceEndValue - 1) indiceValue = indiceEndValue - 2;
					if(indiceGPS < indiceStartGPS ) indiceGPS = indiceStartGPS;
					if(indiceValue < indiceStartValue ) indiceValue = indiceStartValue;
				}
				
				for(int campo=0;campo<infoNewD.getListaCampi().size();campo++){
					Double valore;
					if((Integer) infoNewD.getListaCampi().get(campo) != 0 && (Integer) infoNewD.getListaCampi().get(campo) != 12 && (Integer) infoNewD.getListaCampi().get(campo) != 38)
						valore = sess.getDato(ValueType.values()[(Integer) infoNewD.getListaCampi().get(campo)], indiceValue);
					else	
						valore = sess.getDato(ValueType.values()[(Integer) infoNewD.getListaCampi().get(campo)], indiceGPS);
					
					if(usaDecimali((Integer) infoNewD.getListaCampi().get(campo)))
						infoNewD.setValore(i,campo+2, String.format("%.2f", valore));
					else
						infoNewD.setValore(i,campo+2, String.format("%.0f", valore));
				}
				infoNewD.setValore(i,1,lap.getColor());

				//Tempo Spazio
				if(modoSpazio){
					Double val = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
					infoNewD.setValore(i, infoNewD.getListaCampi().size()+2, String.format("%.2f", val));
				}else{
					Double val = time;
					infoNewD.setValore(i, infoNewD.getListaCampi().size()+2, Grafico2D.stampaSpazioTempo(val,0));	
				}
				
			}
		}

		infoNewD.aggiorna();
	}
	
	private boolean usaDecimali(int campo){
		
		// With no default session the type stays 8, which shows decimals for every field except 1.
		int tipo = 8;
		
		if(campo == 1)
			return false;

		if(DanasDataStructure.getInstance().getDefaultSession() != null)
		    tipo = DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getTipoMoto();

		
		switch(tipo){
			case 8:
				return true;
			// For type 44 the listed fields are shown as whole numbers; all other types use two
			// decimals.
			case 44:
				switch(campo){ 
					case 1:
					case 28: 
					case 29:
					case 31:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
						return false;
					default: return true;
				}
				
			default: return true;
		}	
				
	}
	
	private void refreshAll(){  // aggiorna tutto

		// Graph indices 0 and 1 are refreshed directly; from index 2 on, graph i is refreshed only
		// if table row i-2 is checked in column 2.
		if(numeroGrafici == 1){
			((Grafico2D) elencoGrafici.elementAt(0)).refresh();
		}else if(numeroGrafici == 2){
			((Grafico2D) elencoGrafici.elementAt(0)).refresh();
			((Grafico2D) elencoGrafici.elementAt(1)).refresh();
		}else if(numeroGrafici >2){
			// Assumes the list holds graphs up to index 40, one per table row 0..39.
			for(int i=2;i<41;i++){
				if((Boolean)(table.getValueAt(i-2, 2)) == true){  // mostra solo le selezionate
					((Grafico2D) elencoGrafici.elementAt(i)).refresh();
				}
			}
		}
	}
	
	private boolean isCampoSelected(int campo){  // e' selezionato il campo??
		// Only rows 0..39 exist in the table; other values count as not selected.
		if(campo>=0 && campo<=39)
			return (Boolean) table.getValueAt(campo, 2);  //  2 = indice colonna checkbox
		return false;
	}
	
	private static JDialog frame;
	/**
	 * Rebuilds the shared static dialog on each call; it starts hidden and is shown through
	 * setVisibleB.
	 */
	private static void createAndShowGUI() {
         frame = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "Data analysis");
        
		// Closing from the window frame is disabled, so the dialog is hidden only by code.
		frame.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        frame.setResizable(false);
        frame.setLocationRelativeTo(null);
        frame.setResizable(false);
        JComponent newContentPane = new progressBar1();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
        frame.pack();
        frame.setAlwaysOnTop(true);
        frame.setVisible(false);
    }

    private static class progressBar1 extends JPanel {

    private static final long serialVersionUID = 1L;
		
	private progressBar1() {
            super(new BorderLayout());
            //Create a progress bar
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JProgressBar progressBar = new JProgressBar(0, 100);
            //Initialize progress property.
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            // Indeterminate, so the 0..100 range and value are not shown as progress.
            progressBar.setIndeterminate(true);
            
            JPanel panel = new JPanel();

            panel.setLayout(new GridLayout(2,1));
            panel.add(new JLabel(Language.string("Caricamento in corso..")));
            panel.add(progressBar);
            add(panel, BorderLayout.PAGE_START);
            setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        }

        /**
         * Acts on the static dialog, so createAndShowGUI must have run first.
         */
        public static void setVisibleB(boolean b) {
        	frame.setVisible(b);
        }
    }

    private void azzeraCanale(int analog){
    	double zero = 0;
    	DanasSession sess = null;

    	// The cursor value becomes the new zero: min and max are both shifted by it, e.g. min 0,
    	// max 100, cursor 20 give -20 and 80.
    	zero = getValoreCursore(analog);//value
    	
    	// The settings changed belong to the default session, or to the session of the default lap
    	// in lap mode; with neither set nothing changes.
    	if(sessioni){ 
    		if(DanasDataStructure.getInstance().getDefaultSession() == null)
    			return;
    		sess = DanasDataStructure.getInstance().getDefaultSession();
    	}else{
    		if(DanasDataStructure.getInstance().getDefaultLap() == null)
    			return;
    		sess = DanasDataStructure.getInstance().getDefaultLap().getSession();
    	}
		
    	double min = sess.getSessionSettings().getAnalogSetting(analog).getMin();
    	double max = sess.getSessionSettings().getAnalogSetting(analog).getMax();
    	min = min - zero;
    	max = max - zero;
    	sess.getSessionSettings().getAnalogSetting(analog).setMin(min);
    	sess.getSessionSettings().getAnalogSetting(analog).setMax(max);
    	// The shifted range is saved and then every view reloads its settings.
    	sess.getSessionSettings().salvaSettaggiAnalog();
    	DanasDataStructure.getInstance().refreshSettings(); 
    }
    
    private Thread aggiornaThread = null;
    public void aggiornaCanaliMatematici(){

    	aggiornaNomiCanali();
    	
    	// Channel names are always refreshed; recomputing the curves happens only while simulation
    	// is active.
    	if(!DanasDataStructure.getInstance().getSimulazioneMarcieAttiva()) return;
    	

    	// A still running update is stopped before a new one starts, so only one recomputation
    	// runs at a time.
    	if(aggiornaThread != null && aggiornaThread.isAlive()){
    		aggiornaThread.stop();
    	}
    	if(frame != null)
    		frame.setVisible(false);
    	
    	aggiornaThread = new Thread(){
    		 
            public void run(){

            	createAndShowGUI();
            	progressBar1.setVisibleB(true);
            	// Sessions are numbered from 1 to getNSessions(), inclusive; each is marked so its
            	// simulated arrays are rebuilt.
            	for(int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++){
            		DanasDataStructure.getInstance().getSession(i).setArraySimuNotCreated();
            	}
            	
            	aggiornaCurve();
            	frame.setVisible(false);

            }
    	};
        
        // avvio del thread
        aggiornaThread.start();

    }
}
