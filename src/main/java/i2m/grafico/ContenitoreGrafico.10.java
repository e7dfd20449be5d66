package i2m.grafico;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;

@SuppressWarnings("deprecation")
public class ContenitoreGrafico extends JTabbedPane implements ActionListener, 
ChangeListener, TableModelListener, WindowListener
{	

	private DefaultListModel elencoGrafici; // Elenco di tutti i grafici
	
	private JTextField minimoAsseX; // minimo asse x
	private JTextField massimoAsseX; // massimo asse x
		
	private JTable table;	//Tabella con la lista ed i colori delle curve
	
	private JCheckBox bloccaX;
	private JCheckBox bloccaY;
	
	private int numeroGrafici = 1;		//Numero di grafici attivi
				
	private JSplitPane splitGrafici; // Split tra piu grafici
				
	
	private boolean letturaDatiAssi = false;
	
	private SincronizzatoreGrafico sincro; // Gestore dei rapporti tra i vari grafici attivi
	
	private boolean inseritiNuoviGrafici = false;
	
	private boolean modoSpazio = false;
	
	private SincronizzatoreMappaGraficoVideo multiSincro = null;
	private double posizioneCursore = 0;
	
	private boolean autofit = true;
	private boolean sessioni = true;
	 
	
	private DanasDataStructure dati = DanasDataStructure.getInstance();
	
	private static JDialog frame;
	
	private Thread aggiornaThread = null; 
	
	private boolean aggiornamentoTabella = true;
	
	int rowT;
	TableModel model1;
	
	private static class progressBar1  extends JPanel 
	{

		private static final long serialVersionUID = 1L;

		private progressBar1() {
	        super(new BorderLayout());
	        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ));
	
	        JProgressBar progressBar = new JProgressBar( 0, 100);
	        progressBar.setValue(0);
	        progressBar.setStringPainted(true);
	        progressBar.setIndeterminate(true);
	
	        // Pannello con l'etichetta sopra la barra
	        JPanel topPanel = new JPanel();
	        topPanel.setLayout(new GridLayout(2, 1));  
	        topPanel.add(new JLabel(Language.string("Caricamento in corso..")));
	        topPanel.add(progressBar);
	
	        add(topPanel, BorderLayout.PAGE_START);
	        
	        setBorder(BorderFactory.createEmptyBorder(
	                                        10, 20, 20, 20));
	    }
		
		public static void setVisibleB(boolean b){
			frame.setVisible(b);
		}
	}
	
	
	@Override
	public void stateChanged(ChangeEvent evento)
	{
		// One handler serves four sources: the tabs themselves, the graph synchroniser, the data
		// structure and the video map synchroniser. Their blocks are independent ifs, so an early
		// return in one skips all later ones.
		if (evento.getSource().equals(this))
		{
			// Tab 1 frees tab 0 by setting its component to null; returning to tab 0 rebuilds the
			// graph and restores the X range from the text fields.
			if (getSelectedIndex() == 1){
				this.setComponentAt(0,null);
				aggiornaValoriMinMax();
			}
			
			
			if (getSelectedIndex() == 0){
					
				this.setComponentAt(0,getGrafico());
				
				refreshAll();
			
				aggiornaCanaliInfo();
				aggiornaCanaliInfoNew();
				
				if (modoSpazio){
					sincro.setMin(Double.valueOf(minimoAsseX.getText()));
					sincro.setMax(Double.valueOf(massimoAsseX.getText()));
				}
				else{
					// In time mode the fields hold human readable times; the parsed value is
					// divided by 10 to match the synchroniser's units.
					sincro.setMin(parseHumanTime(minimoAsseX.getText())/10);
					sincro.setMax(parseHumanTime(massimoAsseX.getText())/10);	
				}
			
				//Aggiorna l'asse in base alla finestra in cui mi trovo
				if (inseritiNuoviGrafici)
				{
					sincro.setLarghezza(this.getWidth());
					sincro.setAggiornaFuturoAsse(true);
				}
				else
					sincro.setAggiornaAsse(true);
				
			}
			
			
		}
		
		if (evento.getSource().equals(sincro))
		{
			// Evento scaturito dallo spostamento dell'asse
			if (sincro.getTipoEvento() == 0 )
			{
				
				if (modoSpazio){
					
					minimoAsseX.setText(String.format("%.2f", (Double.valueOf(sincro.getMin()))));
					massimoAsseX.setText(String.format("%.2f", (Double.valueOf(sincro.getMax()))));
					
				}
				else{
					
					minimoAsseX.setText(Grafico2D.stampaSpazioTempo(sincro.getMin(), 0));
					massimoAsseX.setText(Grafico2D.stampaSpazioTempo(sincro.getMax(), 0));
					
				}
				
			}			
			
			// Evento scaturito dal cambiamendto della retta di riferimento del tempo
			
			if (sincro.getTipoEvento() == 5 )
			{
							
				aggiornaInfo();
								
			}
			
			// Evento scaturito dal cambiamendto della posizione cursore
			if (sincro.getTipoEvento() == 1 )
			{
			
				// Without a video synchroniser cursor moves are not forwarded; the return also
				// skips the data and video blocks below.
				if (multiSincro == null)
					return;
				
				if (!modoSpazio)
				{
					if (multiSincro.getAggionrnaMappaGrafico())
						multiSincro.setPosizioneCursore(sincro.getPosizioneCursore());
					
				}
				else{
					
					if (multiSincro.getAggionrnaMappaGrafico())
						multiSincro.setPosizioneCursore(convertiSpazioInTempo(sincro.getPosizioneCursore())); 
					
				}
				
				// Storing the position lets the multiSincro branch recognise this same value
				// coming back and avoid echoing it.
				posizioneCursore = multiSincro.getPosizioneCursore();
				multiSincro.setAggiornaPosizioneCursore(true);
					
			} 
			
			//evento scaturito dal traslamento della singola sessione 
			if (sincro.getTipoEvento() == 3 && !modoSpazio && !sessioni
					&& DanasDataStructure.getInstance().getModTraslazione())
			{
				
				for (int i = 1; i<= DanasDataStructure.getInstance().getNSessions();i++)
				{
					DanasSession sess = DanasDataStructure.getInstance().getSession(i);
					
					if (sess.isSelected())
					{
						for (int giro = 1; giro<=sess.getNumberOfLaps();giro++)
						{
							if (sess.getLap(giro).getSelected() && sess.getLap(giro).getTraslabile())
							{
								sess.getLap(giro).setOffsetTempo(sincro.getOffesetAttuale());
							}
						}
					}
				}	
				
				aggiornaCurve();	
					
			}
			
			//evento scaturito dal traslamento di piu sessioni a uno stesso tempo
			if (sincro.getTipoEvento() == 4 && !modoSpazio && !sessioni
					&& DanasDataStructure.getInstance().getModTraslazione())
			{
				
				for (int i = 1; i<= DanasDataStructure.getInstance().getNSessions();i++)
				{
					DanasSession sess = DanasDataStructure.getInstance().getSession(i);
					
					if (sess.isSelected())
					{
						for (int giro = 1; giro<=sess.getNumberOfLaps();giro++)
						{
							if (sess.getLap(giro).getSelected() && sess.getLap(giro).getTraslabile())
							{
								sess.getLap(giro).setOffsetTempo(sess.getLap(giro).getOffsetTempo()+ sincro.getOffesetAttualeRapido());
							}
						}
					}
				}	
				
				aggiornaCurve();	
					
			}
			
		}
		// Evento scaturato dalla variazione nell'elenco dati
				
		if (evento.getSource().equals(DanasDataStructure.getInstance()))
		{
			
			System.out.println("Contenitore grafico: change listener="+dati.getChange());
			
			// Se e' stato cambiato uno split si prova comunque a ricalcolare tutto 
			if ((dati.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_LAP && dati.getDefaultLap()!= null) ||
				(dati.getChange() == DanasDataStructureConstants.ChangeType.ADD_SPLIT ) ||
				 (dati.getChange() == DanasDataStructureConstants.ChangeType.REMOVE_SPLIT) ||
				 (dati.getChange() == DanasDataStructureConstants.ChangeType.REFRESH_ALL) ||
				 (dati.getChange() == DanasDataStructureConstants.ChangeType.SET_GOAL) ||	
				 (dati.getChange() == DanasDataStructureConstants.ChangeType.NEW_DATA) )
			{
				DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
				aggiornaLineeIntertempo();
			}
				
			
			// In session mode session selections add or remove curves; lap events listed in the
			// empty branch are ignored. In lap mode the roles are swapped.
			if (sessioni)
			{
				if (dati.getChange() == DanasDataStructureConstants.ChangeType.SEL_SESSION)
				{
					aggiungiCurva(dati.getChangeParameter());
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
				}
				else if (dati.getChange() == DanasDataStructureConstants.ChangeType.DESEL_SESSION)
				{
					rimuoviCurva(dati.getChangeParameter());
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
				}
				else if (dati.getChange() == DanasDataStructureConstants.ChangeType.REMOVE_DATA)
				{
					rimuoviTutto();
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
				}
				else if ((dati.getChange() == DanasDataStructureConstants.ChangeType.SEL_LAP) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.DESEL_LAP) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.SEL_ALL_LAP) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.DESEL_ALL_LAP) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.REMOVE_DATA)  ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.NOTES) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_LAP)  ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.LAP_COLOR)
					)
				{
					
				}
				else
				{
					DanasDataStructure.getInstance().setNomiMulti();
					aggiornaCurvaDefault();
					aggiornaCurve();
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
					aggiornaNomiCanali();	
				}	
				
			}
			else
			{
				if (dati.getChange() == DanasDataStructureConstants.ChangeType.SEL_LAP)
				{
					aggiungiCurva(dati.getChangeParameter());
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
				}
				else if (dati.getChange() == DanasDataStructureConstants.ChangeType.DESEL_LAP)
				{
					rimuoviCurva(dati.getChangeParameter());
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
				}
				else if (dati.getChange() == DanasDataStructureConstants.ChangeType.REMOVE_DATA)
				{
					rimuoviTutto();
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
				}
				else if ((dati.getChange() == DanasDataStructureConstants.ChangeType.SEL_SESSION) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.SEL_ALL_SESSION) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.NOTES) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.REMOVE_DATA) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.SESSION_COLOR)
					)
					{
						
					}
				else{
					
					// Clearing the reference lap needs no redraw in lap mode.
					if (dati.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_LAP && dati.getDefaultLap() == null)
						return;
											
					if (dati.getDefaultLap()!= null)
					{
						// The video offset is the reference lap start minus its session's
						// telemetry start; multiSincro must be non null here.
						multiSincro.setOffsetVideo(dati.getDefaultLap().getStart()- dati.getDefaultLap().getSession().getStartTelemetryTime());
					}
						
				
					DanasDataStructure.getInstance().setNomiMulti();
					aggiornaCurvaDefault();
					aggiornaCurve();
					aggiornaCanaliInfo();
					aggiornaCanaliInfoNew();
					aggiornaInfo();
					aggiornaInfoNew();
					aggiornaNomiCanali();
				}
			}
			
			if ((dati.getChange() == DanasDataStructureConstants.ChangeType.DESEL_SESSION) ||
					(dati.getChange() == DanasDataStructureConstants.ChangeType.DESEL_LAP)	)
			{
				// After removing curves a garbage collection is requested later on the event
				// thread, once the current update is done.
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
				    	
				    	System.out.println("Forzo svuotamento garbage collector:"+System.currentTimeMillis());
				        System.gc();
				        System.out.println("Fine svuotamento garbage collector:"+System.currentTimeMillis());
				    }
				});
			}
			 
			
		}
		
		if (evento.getSource().equals(multiSincro))
		{
			//Aggiorna le info sui laps
			aggiornaInfo();
			aggiornaInfoNew();
			
			// Ignores the position this class just sent and any update outside mode 7, avoiding a
			// feedback loop between the two synchronisers.
			if (posizioneCursore == multiSincro.getPosizioneCursore() || getMode() != 7)
				return;
			
			if (!modoSpazio)
				sincro.setPosizioneCursore(multiSincro.getPosizioneCursore());
			else
				sincro.setPosizioneCursore(convertiTempoInSpazio(multiSincro.getPosizioneCursore()));
			
			sincro.setAggiornaCursore(true);
			
				
		}
	}

	ContenitoreGrafico contenitore = this;
	
	@Override
	public void tableChanged(TableModelEvent evento)
	{
		
		// Set to false while the table is filled from code, so programmatic edits do not trigger
		// graph updates.
		if (!aggiornamentoTabella)
			return;
		
		int col = evento.getColumn();
		int row = evento.getFirstRow();
		
		TableModel model = (TableModel)evento.getSource();		
		
		switch(col)
		{
		case 0:
			// E' stato selezionato il grafico parallelo
			
			// Se non ho due graifici esco
			if (numeroGrafici != 2)
				return;
			
			Object data = model.getValueAt(row, 2);
			Object data2 = model.getValueAt(row, 1);
			
			
			if ((Boolean)data)
			{
				if (numeroGrafici == 2)
				{
					// Preleva tutte le curve
					
					DefaultListModel lista = new DefaultListModel();
					
					// Index 1 of elencoGrafici is the upper graph and index 0 the lower one. The
					// curves of this row are collected from both scenes, both scenes are emptied
					// and hidden, and the curves are then re-added to the scene of the graph
					// getGraficoCampo(row) selects, so each curve ends up in exactly one place.
					Grafico2D gSopra = (Grafico2D)elencoGrafici.elementAt(1);
					Grafico2D gSotto = (Grafico2D)elencoGrafici.elementAt(0);
					
					GScene s1,s2;
					
					s1 = gSopra.getScene(row);
					
					lista.clear();
					
					int numeroCurve = s1.getNChildren();
					for (int j= 0; j< numeroCurve;j++)	
						lista.addElement(s1.getChild(j));
						
					s1.removeAll();
					gSopra.setScenaVisibile(row, false);
					gSopra.mostraAsse(row, false);
					
					//Grafico 2
					
					s2 = gSotto.getScene(row);
					
					numeroCurve = s2.getNChildren();
						
					for (int j= 0; j< numeroCurve;j++)	
						lista.addElement(s2.getChild(j));
					
					s2.removeAll();
					gSotto.setScenaVisibile(row, false);
					gSotto.mostraAsse(row, false);
					
					// inserisce le curve nello scen attiva
					
					getGraficoCampo(row).setScenaVisibile(row, true);
					
					if ((Boolean)data2)
					{
						getGraficoCampo(row).mostraAsse(row, true);
					}
					else
					{
						getGraficoCampo(row).mostraAsse(row, false);
					}
					
					
					int numeroTotaleCurve = lista.size();
					for (int j= 0; j< numeroTotaleCurve;j++)
					{
						
						getGraficoCampo(row).getScene(row).add((GObject)lista.getElementAt(j));
						
					}
					
					// The left margin is recomputed before the Y axis is set, so the axis labels
					// of the new graph line up with the others.
					setMargineLeft();
					
					getGraficoCampo(row).setAsseY(getRealMin(row), getRealMax(row), row,true);
					
					
				}
				
	
			}
			
			
			break;
		case 1:
		
			data = model.getValueAt(row, col);
			
			if ((Boolean)data)
				getGraficoCampo(row).mostraAsse(row, true);
			else
				getGraficoCampo(row).mostraAsse(row, false);
			
			
			if (numeroGrafici != 1)
				setMargineLeft();
			
			break;
		case 2:	
			
			// Abilita la canale
								
			if (aggiornaThread != null && aggiornaThread.isAlive())
				aggiornaThread.stop();
			
			if (frame != null)
				frame.setVisible(false);
			
			//Costruisco la schermata di attesa e i contenitori di valori
			
			rowT = row;
			model1 = model;
			
			
			// Column 3 mirrors column 2 before the work starts; setting it fires tableChanged
			// again with column 3, which refreshes the channel info.
			if ((Boolean)table.getValueAt(row, 2))
				table.setValueAt(true, row, 3);
			else
				table.setValueAt(false, row, 3);
						
			// The table stays disabled until the loading thread finishes, so the user cannot start
			// another change meanwhile; if the thread is stopped early the table is re-enabled
			// only by the next run.
			table.setEnabled(false);
			
			aggiornaThread = new Thread() {
	            public void run() {
	                //Create and show the GUI.
	            
	            	createAndShowGUI();
	            	
	            	progressBar1.setVisibleB(true);
	            	
	            	// Reads row and model from the fields rowT and model1, not from the event, so
	            	// a second column-2 edit that starts before this thread reads them changes
	            	// which row is processed.
	            	Object data = model1.getValueAt(rowT, 2);
	        		Object data2 = model1.getValueAt(rowT, 1);
	            	
	            	if ((Boolean)data)
	    			{
	            		
	            		Grafico2D graph;
	            		
	            		
	    				//Ricerca il grafico attivo 
	    				graph = (Grafico2D)getGraficoCampo(rowT);
	    				
	    				graph.setAsseY(getRealMin(rowT), getRealMax(rowT), rowT,true);
	    				graph.setScenaVisibile(rowT, true);
	    					
	    				contenitore.aggiornaCurveCanale(rowT);
	    					
	    				//Adatta la scala verticale al canale se l'asse Y non e' bloccato
	    					 
	    				if (autofit && !bloccaY.isSelected())
	    				{
	    					contenitore.fittaScenaVerticale(rowT, false);
	    				}
	    				
	    				if (!(Boolean)data2)
						{
							getGraficoCampo(rowT).mostraAsse(rowT, false);
						}
	    				
	    				//Calcola quante curve sono visualizzate
						int numeroCurve = 0;
						// Assumes the table has at least 39 rows; fewer rows make getValueAt fail.
						// The count decides whether this is the first visible curve, the only case
						// in which the X axis is fitted automatically.
						for (int i = 0; i< 39; i++)
						{
							if ((Boolean) (table.getValueAt(i, 2)))
								numeroCurve++;
						}
						
	    				if ( numeroCurve == 1 && !bloccaX.isSelected())
	    					contenitore.fittaOrizzontale();

	    			}
	    			else
	    			{
	    				getGraficoCampo(rowT).setScenaVisibile(rowT, false);
	    			}
	    			
	    			if (numeroGrafici > 2)
				    {
	    				splitGrafici = getDivisioneMulti();
	    				
	    				setMargineLeft();
	    				
	    				if ((Boolean)data)
	    				{
	    					getGraficoCampo(rowT).aggiungiSincronizzatore(sincro);
	    					
	    					
	    				}
	    				else
	    				{	
					
	    					getGraficoCampo(rowT).rimuoviSincronizzatore();
	    					
	    				}
	    				
	    				sincro.setLarghezza(contenitore.getWidth()-5);				
			    		sincro.setAggiornaFuturoAsse(true);
			    		inseritiNuoviGrafici = true;
			    		
			    		sincro.setAggiornaCursore(true);
			    		sincro.setAggiornaCursore2(true);
			    		
			    		setAbilitaForzaAssi(true);
			    		forzaRefreshAssiY(getAltezza()+2, true);
				    }
	            	
	            	frame.setVisible(false);
	    			
	            	table.setEnabled(true);
	    			
	    			
	            }
	        };
	        
	        aggiornaThread.start();
			
			
			break;
			
		case 3:
			
			aggiornaCanaliInfoNew();
			
			break;
			
		case 6:
			
			model = (TableModel)evento.getSource();
			data = model.getValueAt(row, col);
			
			getGraficoCampo(row).setColore(row, (Color) data);
			
			break;
			
		case 7:	
			
			getGraficoCampo(row).setSpessore(row, getValoreSpessore(row));
				
			break;
			
		case 8:	
			
			getGraficoCampo(row).setStile(row, getValoreStile(row));
			
			break;
		
		case 9:	
			
			// Columns 9 to 12 hold the axis bounds; while they are being loaded from the axes
			// (letturaDatiAssi) the axis is not set again, which would otherwise feed the values
			// back in a loop.
			if (!letturaDatiAssi)
				getGraficoCampo(row).setAsseY(getRealMin(row), getRealMax(row), row, true);
				
			break;
			
		case 10:	
			
			if (!letturaDatiAssi)
				getGraficoCampo(row).setAsseY(getRealMin(row), getRealMax(row),row, true);
			
			break;
			
		case 11:	
				
			if (!letturaDatiAssi)
				getGraficoCampo(row).setAsseY(getRealMin(row), getRealMax(row), row, true);
			
			break;
		
		case 12:	
			
			if (!letturaDatiAssi)
				getGraficoCampo(row).setAsseY(getRealMin(row), getRealMax(row), row, true);
			
			break;	
			
		case 13:	
			
			// Columns 13 and 14 both reapply the reference line, always reading the value from
			// column 14, whichever of the two changed.
			getGraficoCampo(row).setRef(row, getModoRef(row), (Double) table.getValueAt(row, 14));
			
			break;
				
		case 14:	
			
			getGraficoCampo(row).setRef(row, getModoRef(row), (Double) table.getValueAt(row, 14));
			
			break;
		}
		
	}
	
	@Override
	public void windowActivated(WindowEvent arg0) {
		
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
		
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
	
		//Non fa niente
	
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
