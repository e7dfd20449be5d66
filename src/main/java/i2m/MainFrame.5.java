package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.StechioDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.Mappa2D;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.media.ControllerListener;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame
implements WindowListener, InternalFrameListener,ActionListener,ItemListener, KeyListener, ChangeListener,ControllerListener, AncestorListener, PropertyChangeListener{
	
	JSplitPane splitPaneSuGiu;
	
	
	
	JCheckBoxMenuItem cbBlocca;
	
	JCheckBoxMenuItem cbMenuXY;

	
	SincronizzatoreMappaGraficoVideo multiSincro;

	ContenitoreGrafico graficoTabbed;

	DanasDataStructure ds;


	

	JRadioButtonMenuItem singleRbMenuItem, doubleRbMenuItem, multiRbMenuItem, tempoRbMenuItem, 
		spazioRbMenuItem, giriGraficorbMenuItem, sessioniGraficorbMenuItem, 
		giriMapparbMenuItem, sessioniMapparbMenuItem;
	
	JButton singleB, doubleB, multiB, oraB;

	Mappa2D mappaGPS;

	private StechioDialog stechio;
	
	private GraficoXYDialog dialogXY;
	
	private MyItemAction opzioniGrafico, configuraMath, eliminaPunto;

	//classe per Action (pulsanti,menu,toolbar)
	abstract class MyItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		MyItemAction(String name) {
			 setName(name);
		 }

	void setName(String name) {
		putValue(Action.NAME, name);
		}
	}

	
	
	private MyItemAction
	graficoZoomIn, graficoZoomOut, graficoZoomFinestra,graficoPan, graficoTrasla,
	setFiltri,
	graficoSemplice, graficoDoppio, graficoMulti,
	tempoSpazio, spazioTempo,
	mostraGiriGrafico, mostraSessioniGrafico, 
	

	graficoCursore, 
	fittaVerticaleGrafico, fittaGrafico;
	
	private int numeroGrafici = 1;
	
	private int modoAttuale = 1;

	private boolean tastiUniti = false;

	public JMenu createGraficoMenu() {
		graficoZoomIn = new MyItemAction("Zoom In") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// selezionaTastoGrafico codes used by these actions: 1 cursor, 2 zoom in, 3 zoom
				// out, 4 zoom window, 5 pan, 6 shift curves.
				selezionaTastoGrafico(2);	
			}		
		};
		
		
		graficoZoomOut = new MyItemAction("Zoom out") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(3);				
			}	
		};

		
		
		graficoZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(4);	
			}	
		};

		
		graficoPan = new MyItemAction(Language.string("Muovi")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(5);	
		    }		
		};
		
		
		graficoTrasla = new MyItemAction(Language.string("Disallinea curve con sx-dx")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(6);	
		    }		
		};
		

		opzioniGrafico = new MyItemAction(Language.string("Opzioni Grafico")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {				
				graficoTabbed.setSelectedIndex(1); 	
			}	
		};
		
		graficoSemplice = new MyItemAction(Language.string("Grafico semplice")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(1);
				// The light blue background marks the active toolbar button. The other two are
				// cleared so that exactly one stays highlighted, matching the radio group.
				singleB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
		        doubleB.setBackground(null);
		        multiB.setBackground(null);
		        numeroGrafici = 1;
		        graficoTabbed.setAbilitaForzaAssi(true);
		        // Deferred to a later event-dispatch turn so that the bottom pane height is read
		        // after setNumeroGrafici has had a chance to lay out again.
		        SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(splitPaneSuGiu.getBottomComponent().getHeight(),false);
					}
				});
			}	
		};
		
		
		graficoDoppio = new MyItemAction(Language.string("Grafico doppio")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(2);
					singleB.setBackground(null);
					doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
		            multiB.setBackground(null);
		            numeroGrafici = 2;
		            graficoTabbed.setAbilitaForzaAssi(true);
		            SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							graficoTabbed.forzaRefreshAssiY(splitPaneSuGiu.getBottomComponent().getHeight(),false);
						}
					});
			}	
		};
		

		graficoMulti = new MyItemAction(Language.string("Grafico multiplo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(3);
				singleB.setBackground(null);
		        doubleB.setBackground(null);
		        multiB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
		        numeroGrafici = 3;
		        graficoTabbed.setAbilitaForzaAssi(true);
		        SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// With three graphs the axes are refreshed with height 0 and the flag
						// true, instead of the bottom pane height used for one or two graphs.
						graficoTabbed.forzaRefreshAssiY(0,true);
					}
				});
			}	
		};
		
		
		
		mostraGiriGrafico = new MyItemAction(Language.string("Giri")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setGraficoGiri(false);
				// The map follows the graph's laps/sessions choice only when both are in mode 7.
				// Otherwise only the graph changes.
				if(graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7){
					giriMapparbMenuItem.setSelected(true);
					setMappaGiri(false);
				}
			}	
		};
			
		
		mostraSessioniGrafico = new MyItemAction(Language.string("Sessioni")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setGraficoGiri(true);
				if(graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7){
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}
			}
		};
		
		//a Spazio sulla X
		tempoSpazio= new MyItemAction(Language.string("Spazio")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {	
				graficoTabbed.setModoSpazio(true);	
				oraB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
			}	
		};
		
		//a Tempo sulla X
		spazioTempo= new MyItemAction(Language.string("Tempo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {		
				graficoTabbed.setModoSpazio(false);
				oraB.setBackground(null);
			}	
		};	
		
	
		
		
		graficoCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(1);	
				// When the graph and map tools are linked, adding a cursor on the graph also
				// selects cursor mode on the map.
				if(tastiUniti){
					selezionaTastoMappa(1);
				}			
		    }		
		};
		
		
		
		fittaGrafico = new MyItemAction(Language.string("Fitta")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.fitta();
		    }		
		};
		
		
		
		fittaVerticaleGrafico = new MyItemAction(Language.string("Fitta verticale")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.fittaVerticale(true);
		    }		
		};	
		
		
		
		setFiltri = new MyItemAction(Language.string("Configura filtri..")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showFiltriDialog();
			}

			
		};	
		
		
		eliminaPunto  = new MyItemAction(Language.string("Elimina punto selezionato")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				//esclude dallo stechio il punto sotto il cursore in ogni sessione (o giro) selezionata
				if(graficoTabbed.getMode()==7){
					double time = multiSincro.getPosizioneCursore();
					// Both the time and the space value are worked out from one cursor position.
					// Which of the two is used depends on the Spazio/Tempo radio button.
					double spazio = graficoTabbed.convertiTempoInSpazio(multiSincro.getPosizioneCursore());
					// Sessions are counted from 1 up to getNSessions() inclusive, unlike the laps
					// vector below, which is indexed from 0.
					for(int i=1; i<=DanasDataStructure.getInstance().getNSessions(); i++){
						if(DanasDataStructure.getInstance().getSession(i).isSelected()){
							DanasSession s = DanasDataStructure.getInstance().getSession(i); 
							if(giriGraficorbMenuItem.isSelected()){
								Vector<DanasLap> laps = s.getLaps();
								for(int j=0; j<laps.size(); j++){
									DanasLap l = (DanasLap)laps.get(j);
									if(l.getSelected()){
										int indiceValue=0;
										if(spazioRbMenuItem.isSelected()){
											// indexOfNearestValuetoToSpace on a lap gives an index
											// relative to the lap, so getStartIndex() is added to
											// reach the session-wide index used with
											// getAllValueData().
											indiceValue = l.getStartIndex()+
											l.indexOfNearestValuetoToSpace(spazio, DanasDataStructureConstants.BoundLap.NEAREST);							
										} else {
											// The cursor time is relative to the lap after its
											// offset, so it is moved back by getOffsetTempo() and
											// forward by the lap start to get a session time. For
											// example, with time 12.0, offset 2.0 and start 100.0,
											// the lookup time is 110.0.
											indiceValue = s.indexOfNearestValuetoTTime(time-l.getOffsetTempo()+l.getStart(), DanasDataStructureConstants.BoundLap.NEAREST);
										}
										((DanasValueData)s.getAllValueData().get(indiceValue)).setUsaInStechio(false);
									}
								}
							} else {
								int indiceValue=0;
								if(spazioRbMenuItem.isSelected()){ 
									indiceValue = s.indexOfNearestValuetoToSpace(spazio,DanasDataStructureConstants.BoundLap.NEAREST);
								} else {
									// In session view the cursor time is relative to the start of
									// the telemetry, so getStartTelemetryTime() is added before
									// the search.
									indiceValue = s.indexOfNearestValuetoTTime(time+s.getStartTelemetryTime(), DanasDataStructureConstants.BoundLap.NEAREST);
								}
								System.out.println("spazio="+spazio+" tempo="+time+ " indice="+indiceValue+
										" valore RPM=" + ((DanasValueData)s.getAllValueData().get(indiceValue)).getAnalogs(1));
								((DanasValueData)s.getAllValueData().get(indiceValue)).setUsaInStechio(false);
							}
						}
					}
					// The stechio dialog may not have been created yet, so it is refreshed only
					// when it exists. The curves are always redrawn so the removed point
					// disappears.
					if(stechio!=null) stechio.aggiorna();
			        graficoTabbed.aggiornaCurve();
				}
			}	
		};	
		
		
		
		configuraMath = new MyItemAction(Language.string("Configura canali matematici")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showMathDialog();
				
			}
		
		};	
		
		
		JMenu menu = new JMenu(Language.string("Grafico"));
        JMenuItem menuItem;
        menuItem = new JMenuItem(graficoZoomIn);       
        // Accelerators are plain typed characters with no modifier.
        menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(graficoZoomOut);       
        menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(graficoZoomFinestra);       
        menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(graficoPan);       
        menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(graficoTrasla);       
        menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(fittaGrafico);       
        menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(fittaVerticaleGrafico);     
        menu.add(menuItem);
    
        menu.addSeparator();
     
  
        //numero di grafici
        ButtonGroup group = new ButtonGroup();
        singleRbMenuItem = new JRadioButtonMenuItem(graficoSemplice);
        singleRbMenuItem.setSelected(true);
        group.add(singleRbMenuItem); 
        // The frame also listens to these radio items, so actionPerformed in this class runs in
        // addition to the attached action.
        singleRbMenuItem.addActionListener(this);
        menu.add(singleRbMenuItem);
        
        doubleRbMenuItem = new JRadioButtonMenuItem(graficoDoppio);
        group.add(doubleRbMenuItem);
        doubleRbMenuItem.addActionListener(this);
        menu.add(doubleRbMenuItem);
        
        multiRbMenuItem = new JRadioButtonMenuItem(graficoMulti);
        group.add(multiRbMenuItem);
        multiRbMenuItem.addActionListener(this);
        menu.add(multiRbMenuItem);
        
        menu.addSeparator();
        
        //spazio/tempo
        group = new ButtonGroup();
        // Time is selected by default. impostaModo later sets the buttons from the preferences of
        // the mode.
        tempoRbMenuItem = new JRadioButtonMenuItem(spazioTempo);
        tempoRbMenuItem.setSelected(true);
        group.add(tempoRbMenuItem); 
        menu.add(tempoRbMenuItem);
        spazioRbMenuItem = new JRadioButtonMenuItem(tempoSpazio);
        group.add(spazioRbMenuItem); 
        menu.add(spazioRbMenuItem);
       
        menu.addSeparator();
        
        //blocca curve
        cbBlocca = new JCheckBoxMenuItem(Language.string("Blocca/Sblocca curve"));
        cbBlocca.setSelected(false);
        cbBlocca.addActionListener(this);
        menu.add(cbBlocca);
        
        menu.addSeparator();
        
        //giri/sessioni
        group = new ButtonGroup();
        giriGraficorbMenuItem = new JRadioButtonMenuItem(mostraGiriGrafico);
        group.add(giriGraficorbMenuItem); 
        menu.add(giriGraficorbMenuItem);
        sessioniGraficorbMenuItem= new JRadioButtonMenuItem(mostraSessioniGrafico);
        group.add(sessioniGraficorbMenuItem);
        // Sessions view is the default, so eliminaPunto works on whole sessions until Giri is
        // chosen.
        sessioniGraficorbMenuItem.setSelected(true);
        menu.add(sessioniGraficorbMenuItem);
        
        menu.addSeparator();
 
        menuItem = new JMenuItem(graficoCursore);       
        menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
        menu.add(menuItem);
        
        menu.addSeparator();
        

        menuItem = new JMenuItem(opzioniGrafico);  
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menu.addSeparator();

        menuItem = new JMenuItem(setFiltri);  
        menu.add(menuItem);
        
        menu.addSeparator();
        
        menuItem = new JMenuItem(configuraMath);       	 
        menu.add(menuItem);
        
        menu.addSeparator();
       
        menuItem = new JMenuItem(eliminaPunto);       	 
        menuItem.setAccelerator(KeyStroke.getKeyStroke('r'));
        menu.add(menuItem);
        
      

		return menu;
	}
	
	
	/**
	 * Applies the stored preferences of mode m to math channel names, the time/space axis, the
	 * number of graphs, the XY dialog, math channel use and gear simulation, then refreshes the
	 * channel menus.
	 */
	public void impostaModo(int m){		
		//imposta la gestione matematica dei canali interni
		DanasDataStructure.getInstance()
			.setMath1Name(DanasPreferences.getMathName(m, 1));
		DanasDataStructure.getInstance()
			.setMath2Name(DanasPreferences.getMathName(m, 2));
		
		//imposta la gestione del tempo e dello spazio
		if(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, m)){
			oraB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
			// Only the radio state is set here. The graph's own setModoSpazio is not called.
			tempoRbMenuItem.setSelected(false);
			spazioRbMenuItem.setSelected(true);
		}else{
			tempoRbMenuItem.setSelected(true);
			spazioRbMenuItem.setSelected(false);
			oraB.setBackground(null);
		}
		
		
		//imposta la gestione del numero di grafici
		if(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, m)){
			singleRbMenuItem.setSelected(true);
			singleB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
            doubleB.setBackground(null);
            multiB.setBackground(null);
            // Only the menu, buttons and counter are updated here. graficoTabbed.setNumeroGrafici
            // is not called.
            numeroGrafici = 1;
		}
		if(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, m)){
			doubleRbMenuItem.setSelected(true);
            doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
            singleB.setBackground(null);
            multiB.setBackground(null);
            numeroGrafici = 2;
		}
		if(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, m)){
			 multiRbMenuItem.setSelected(true);
	         multiB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
	         doubleB.setBackground(null);
	         singleB.setBackground(null);
	         numeroGrafici = 3;
		}
		
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				if(DanasPreferences.getPrefXyVisibile(modoAttuale)){
					cbMenuXY.setSelected(true);
					// mostraDialogXy is called in both branches. It is expected to show or hide
					// the dialog according to cbMenuXY, so the checkbox is set first.
					mostraDialogXy();
					// setModoVisibile is called after mostraDialogXy, which is relied on to have
					// created dialogXY.
					dialogXY.setModoVisibile(DanasPreferences.getPrefModoXy(modoAttuale));
				} else {
					cbMenuXY.setSelected(false);
					mostraDialogXy();
				}
			}
		});

		
		//imposta l'utilizzo dei canali matematici
		ds.setMath1(DanasPreferences.getMathModo(m, 1));
		ds.setMath2(DanasPreferences.getMathModo(m, 2));
		
		//imposta l'utilizzo delle simulazioni di marcia
		DanasDataStructure.getInstance().setSimulazioneMarcieAttiva(DanasPreferences.getPreferenzaSimulazione(m));

		aggiornaCanaliMatematici();
		controllaSpuntaCanaliSimulazioni();
		// Focus is returned to the frame so that its key listener gets the next keystrokes.
		requestFocus();
	}
	
}
