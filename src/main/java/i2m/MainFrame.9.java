package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.Mappa2D;
import i2m.mappa.PuntoTraguardo;
import i2m.onLine.ConvertiDasyX;
import i2m.onLine.convertiChrome;
import i2m.onLine.convertiDasy6;
import i2m.traguardi.Circuit;
import i2m.traguardi.SceltaCircuitoDialog;
import i2m.video.Player;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import javax.media.ControllerListener;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Classe di creazione della finestra principale.
 */

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener{
    
    
    
  
    JProgressBar progressBar;
    Player frameVideo=null;
 
    
    JCheckBoxMenuItem cbMenuXY, cbMenuStechio, cbMenuItemTraguardo; 
    
    ContenitoreGrafico graficoTabbed;
    DanasDataStructure  ds;
    DanasParser dp;
    
    
    JRadioButtonMenuItem spazioRbMenuItem;
       
  
    JButton  graficoGiriSessioniB;
  
    Mappa2D mappaGPS;
       
    private GraficoXYDialog dialogXY;
  
    private Thread apriFile;
    
    private File fileDaCaricare;

    int sessioniIniziali = 0;
    
    private boolean conversioneFinita = false;

    
    private String path;
    
    private OpenSessionDialog d = null; 

	private File fileDaAprire;

	private int numeroGrafici = 1;
	
	private int modoAttuale = 1; 
	private boolean modoImpostato = false;
	
	DanasSessionSettings settaggiImportati = new DanasSessionSettings();
	boolean caricaSettings = true;
	
    /**
     * Imports sessions either from a user-chosen file or, when downloadData is true, from
     * fileDownlaod without showing the chooser. New sessions are appended after those already
     * loaded.
     */
    public void doApriSessioni(boolean openAll,boolean downloadData, File fileDownlaod) { 
      
      	
      // The chart mode is applied to graficoTabbed only on the first call. Later calls keep
      // whatever mode the user has set since.
      if (!modoImpostato) {
      	graficoTabbed.setModo(modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
      	modoImpostato = true;
      }
      
      // Reset on every call so that values left by an earlier import do not leak into this one.
      sessioniIniziali = 0;
      caricaSettings = true;
      
      String s;  
      File f = null;
    	JFileChooser fileChooser; 
      fileChooser = new JFileChooser ();
      fileChooser.setFileFilter(new FileNameExtensionFilter("Sessioni","txt","dat"));
      
      s = DanasPreferences.getPrefDirectory("openSessioni");
      if(s != null)
        fileChooser.setCurrentDirectory (new File (s));
      // Preset to APPROVE_OPTION so the download path, which never opens the chooser, passes the
      // check below.
      int res = JFileChooser.APPROVE_OPTION;
      if (!downloadData) {
    	  res = fileChooser.showOpenDialog (this);
    	  DanasPreferences.setPrefDirectory("openSessioni", fileChooser.getCurrentDirectory().toString());

      } 
      
    	   
      if (res == JFileChooser.APPROVE_OPTION || downloadData) {    	   


          if (!downloadData) {    
          	f = fileChooser.getSelectedFile();
          	path = f.getAbsolutePath();
          	
          	//controlla per vedere se esiste un file di settings
          	s = DanasPreferences.getPrefDirectory("openSessioni");
          	 // The settings file is looked up in the remembered directory under a name derived
          	 // from the chosen file. Settings are imported only when that file exists and
          	 // getTipoSettaggi() returns 1.
          	 File fileSettaggi = new File(s+File.separator+getNomeSettaggi(f.getName()));
          	 
          	 System.out.println("file="+s+File.separator+getNomeSettaggi(f.getName()));
          	 if (fileSettaggi.exists()) {
          		 System.out.println("Esiste");
          		 if(getTipoSettaggi()==1){
          			settaggiImportati.setSettingsFileName(fileSettaggi.getAbsolutePath());
          		 } else {
          			caricaSettings = false;
          		 }
              }  else {
            	  caricaSettings = false;
              }
          	 
          	 fileDaAprire = f;
          } else {
        	// Downloaded data never imports a settings file. It always takes the single-file path,
        	// because openAll is forced to false here.
        	caricaSettings = false;  
        	f = fileDownlaod;
      		fileDaAprire = f;
      		openAll = false;

          }
          
         
          // Snapshot of the session count before importing. Every index from this value up to the
          // new count belongs to sessions added by this call. For example, with 2 sessions before
          // and 5 after, the new ones are array indices 2, 3 and 4.
          sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
          
          try {
        	// Converting a Dasy6 file rewrites it, so the user must confirm first. Closing the
        	// dialog counts as a refusal. If the format check throws IOException, the import
        	// carries on without asking.
        	if (convertiDasy6.isFileDasy6(f.getAbsolutePath())) {
        		int risposta1 = JOptionPane.showConfirmDialog(this, Language.string("ATTENZIONE: Se il file è su chiavetta USB la conversione lo renderà illegibile alla Dasy6."+"Continuare?"), Language.string("Conferma"), JOptionPane.YES_NO_OPTION);
				if ((risposta1 == JOptionPane.CLOSED_OPTION) || (risposta1 == JOptionPane.NO_OPTION)) {
					return;
				}
        	} 
          } catch (IOException e1) {
			e1.printStackTrace();
          }
          
          if (openAll) {
        	  
        	  // The frame is disabled while the wait dialog is built, and re-enabled right after
        	  // the worker thread starts. Both threads then run while the frame accepts input.
        	  setEnabled(false);

        	  // This flag is the only link between the two threads. The wait dialog polls it every
        	  // 100 ms and closes once the converter thread sets it to true.
        	  this.conversioneFinita = false;
        	  System.out.println("Setto conversione non finita prima del thread");
        	  
        	  
        	  (new Thread() {
                  public void run() {
                	  JDialog f = new JDialog(MainFrame.this, Language.string("ATTENZIONE!") );
                	  JPanel panel = new JPanel();
                	  panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));

                      panel.add(new JLabel("      "));
                      panel.add(new JLabel("      "));
                	  panel.add(new JLabel("<html>"+Language.string("Il sistema sta convertendo i dati..")+".<br>"+Language.string("L'operazione potrebbe richiedere qualche minuto")+"<br></html>"));    
                      panel.add(new JLabel("      "));
                   // sistema il contenuto del titolo (getContentPane)
                      JPanel pannelloCentrale = new JPanel();
                      pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale,BoxLayout.Y_AXIS));

                      f.setContentPane(pannelloCentrale); 
              
                      
                      pannelloCentrale.add(new JLabel("    ")); 
                      pannelloCentrale.add(panel);
                      pannelloCentrale.add(new JLabel("    "));

                      // barra di caricamento
                   
                      JProgressBar progressBar = new JProgressBar( 0, 100);
                      progressBar.setIndeterminate(true);
                      progressBar.setMaximumSize(new Dimension(330,40));
                     
                      pannelloCentrale.add(progressBar);
                      pannelloCentrale.add(new JLabel("    "));
                      
                      f.pack();
                      f.setLocationRelativeTo(null);
                      f.setAlwaysOnTop(true);
                      f.setVisible(true);
                      f.setResizable(false);
                      // Busy-wait instead of a listener. The dialog stays up until
                      // conversioneFinita turns true, even if every converter has thrown.
                      while(!conversioneFinita){
              			   try {
              				Thread.sleep(100);
              				} catch (InterruptedException e) {
              					e.printStackTrace();
              				}
              			 }
                      f.dispose();
        			  
                  }                                                                        
               }).start();
        	  
        	  
               
            	
    	    	 apriFile = new Thread() {

    	    		public void run() {
              	  // Change notifications stay off until all derived values are computed, so
              	  // listeners never see a half-built session. They are re-enabled below, followed
              	  // by a single NEW_DATA change.
              	  DanasDataStructure.getInstance().disableNotifier();
              	//Converte i file se necessario
              		
              	
              	conversioneFinita = false;
              	System.out.println("Setto conversione non finita prima della conv");

              	// The three converters run in turn, each in its own try. A failure in one is only
              	// printed, and the others still run.
              	try {
          			new convertiDasy6(path);               		
          		} catch (Exception e) {
          			e.printStackTrace();
          		}
          		try {
          			new convertiChrome(path);               		
          		} catch (Exception e) {
          			e.printStackTrace();
          		}
               	try {
          			new ConvertiDasyX(path);               		
          		} catch (Exception e) {
          			e.printStackTrace();
          		}
               	// Set before the session dialog opens, so the wait dialog is gone by the time the
               	// user has to choose sessions.
               	conversioneFinita = true;
               	System.out.println("Setto finita conversione");
          	
            		  // In this branch the OpenSessionDialog does the actual loading. The session
            		  // count is compared with the snapshot only after the dialog has closed.
            		  d = new OpenSessionDialog(MainFrame.this, fileDaAprire, dp);	
            		  d.setLocationRelativeTo(null);
            		  d.setVisible(true);
            		  
            		  
            		  // If the count did not change, nothing was imported. All lap and split
            		  // computation is then skipped, but notifications are still re-enabled.
            		  if (DanasDataStructure.getInstance().getNSessions() != sessioniIniziali) {
        	          	   //sono state correttamente importate sessioni
        	          	   //quindi verifica se ci sono settings da tenere:
        	               
        	              if (caricaSettings) {
        	          	  //ricerca ed importa settings per tutte queste sessioni
        	          	
        	            	  for (int numSess = sessioniIniziali;numSess<DanasDataStructure.getInstance().getNSessions();numSess++) {
        	            		  //numSess si riferisce alla parte dell'array, +1 e' il sessionID (DANAS ID)
        	            		  settaggiImportati.setSessionID(numSess+1);
        	            		  // The loop index is a 0-based array position, and session IDs
        	            		  // are 1-based. Index 2 therefore refreshes the settings of
        	            		  // session ID 3.
        	            		  settaggiImportati.refreshSettings();
        	            	  }
        		            
        	              
        	      	   } //fine if esiste file settaggi            	     	  
        		       // Step order matters. Distances along each session come first. Laps and
        		       // splits are then cut from them, and lap lengths and lap values are
        		       // computed last from those laps.
        		       DanasDataStructure.getInstance().calcolaSpaziPercorsiSessioni(sessioniIniziali);
        		       
        		       
        		       //calcola posizioni giri e giri
        		       calcolaNuoviGiri(sessioniIniziali);
        
        		       // The circuit is looked up from the first GPS point only when the menu
        		       // option is on and no finish line exists yet. A finish line the user has
        		       // already placed is never replaced.
        		       if (cbMenuItemTraguardo.isSelected() && !mappaGPS.esisteTraguardo()) {
        		       	//Riconosce il circuito solo se non esiste ancora un traguardo
        		       	DanasDataStructure dati = DanasDataStructure.getInstance();
        					if (dati.getPrimoPuntoGPS() != null) {
        						Circuit c = SceltaCircuitoDialog.trovaCircuito(dati.getPrimoPuntoGPS().getLat(),dati.getPrimoPuntoGPS().getLon());
        						if (c!=null) {
        							mappaGPS.importaTraguardi(c);
        						}
        					}
        		       	
        		       }
        		       
        		       
        		       //calcola lunghezze lap
        		       DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
        		       
        		       //calcola velocita medie, etc dei lap
        		       System.out.println("Ricalcola valorigiri 1");
        		       DanasDataStructure.getInstance().ricalcolaValoriGiri();

        		   
        		   }
            		  DanasDataStructure.getInstance().enableNotifier();
                      DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);
    	    		} 
               	};
              	 // Must be assigned before start(), because caricaFile() in the other branch reads
              	 // fileDaCaricare from the worker thread.
              	 fileDaCaricare = f;
              	   apriFile.start();
              	   setEnabled(true);
              	                          	   
          } else {
        	  // Single-file path. It is the same as the branch above, except that the file is
        	  // parsed directly by caricaFile() instead of through OpenSessionDialog.
        	  setEnabled(false);
        	  this.conversioneFinita = false;
        	  System.out.println("Setto conversione non finita prima del thread");
        	  
        	  
        	  
        	  (new Thread() {
                  public void run() {
                	  JDialog f = new JDialog(MainFrame.this, Language.string("ATTENZIONE!") );
                	  JPanel panel = new JPanel();
                	  panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));

                      panel.add(new JLabel("      "));
                      panel.add(new JLabel("      "));
                	  panel.add(new JLabel("<html>"+Language.string("Il sistema sta convertendo i dati..")+".<br>"+Language.string("L'operazione potrebbe richiedere qualche minuto")+"<br></html>"));    
                      panel.add(new JLabel("      "));
                   // sistema il contenuto del titolo (getContentPane)
                      JPanel pannelloCentrale = new JPanel();
                      pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale,BoxLayout.Y_AXIS));

                      f.setContentPane(pannelloCentrale); 
              
                      
                      pannelloCentrale.add(new JLabel("    ")); 
                      pannelloCentrale.add(panel);
                      pannelloCentrale.add(new JLabel("    "));

                      // barra di caricamento
                   
                      JProgressBar progressBar = new JProgressBar( 0, 100);
                      progressBar.setIndeterminate(true);
                      progressBar.setMaximumSize(new Dimension(330,40));
                     
                      pannelloCentrale.add(progressBar);
                      pannelloCentrale.add(new JLabel("    "));
                      
                      f.pack();
                      f.setLocationRelativeTo(null);
                      f.setAlwaysOnTop(true);
                      f.setVisible(true);
                      f.setResizable(false);
                      while(!conversioneFinita){
              			   try {
              				Thread.sleep(100);
              				} catch (InterruptedException e) {
              					e.printStackTrace();
              				}
              			 }
                      f.dispose();
        			  
                  }                                                                        
               }).start();
        	  
        	  
               
            	
    	    	 apriFile = new Thread() {

    	    		public void run() {
	              	  DanasDataStructure.getInstance().disableNotifier();
	              	//Converte i file se necessario
	              		
	              	
	              	conversioneFinita = false;
	              	System.out.println("Setto conversione non finita prima del thread conversione");

	              	try {
	          			new convertiDasy6(path);               		
	          		} catch (Exception e) {
	          			e.printStackTrace();
	          		}
	          		try {
	          			new convertiChrome(path);               		
	          		} catch (Exception e) {
	          			e.printStackTrace();
	          		}
	               	try {
	          			new ConvertiDasyX(path);               		
	          		} catch (Exception e) {
	          			e.printStackTrace();
	          		}
	               	conversioneFinita = true;
	               	System.out.println("Conversione  finita ");
	               	
  	    			   // Loads fileDaCaricare on this worker thread. caricaFile() disables the
  	    			   // frame until parsing ends.
  	    			   caricaFile();
	               	
  	    			  if (DanasDataStructure.getInstance().getNSessions() != sessioniIniziali) {
	  		          	   //sono state correttamente importate sessioni
	  		          	   //quindi verifica se ci sono settings da tenere:
	  		          	     	   	  
	  	              
	  		              if (caricaSettings) {
	    		          	  //ricerca ed importa settings per tutte queste sessioni
	    		          	
	    		            	  for (int numSess = sessioniIniziali;numSess<DanasDataStructure.getInstance().getNSessions();numSess++) {
	    		            		  //numSess si riferisce alla parte dell'array, +1 e' il sessionID (DANAS ID)
	    		            		  settaggiImportati.setSessionID(numSess+1);
	    		            		  settaggiImportati.refreshSettings();
	    		            	  }
	    		            
	    		              
	    		      	   } //fine if esiste file settaggi            	     	  
	  		       	     DanasDataStructure.getInstance().calcolaSpaziPercorsiSessioni(sessioniIniziali);
	  		       
                 	      //calcola posizioni giri e giri
                 	       calcolaNuoviGiri(sessioniIniziali);
	  		       
                 	       if (cbMenuItemTraguardo.isSelected() && !mappaGPS.esisteTraguardo()) {
                 	       	//Riconosce il circuito solo se non esiste ancora un traguardo
                 	       	DanasDataStructure dati = DanasDataStructure.getInstance();
                 				if (dati.getPrimoPuntoGPS() != null) {
                 					Circuit c = SceltaCircuitoDialog.trovaCircuito(dati.getPrimoPuntoGPS().getLat(),dati.getPrimoPuntoGPS().getLon());
                 					if (c!=null) {
                 						mappaGPS.importaTraguardi(c);
                 					}
                 				}
                 	       	
                 	       }
                 	       
                 	       
                    	   //calcola lunghezze lap

	  		       
	  		       DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
	  		       
	  		       	    
	  		       //calcola velocita medie, etc dei lap
	  		       System.out.println("Ricalcola valorigiri 2");
	  		       DanasDataStructure.getInstance().ricalcolaValoriGiri();
	
	  		   
	  		   }
	            		  
	            		  DanasDataStructure.getInstance().enableNotifier();
                     DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);
    	    		} 
               	};
               	 fileDaCaricare = f;
               	   apriFile.start();
               	   setEnabled(true);
               	   
          }
          
          
          
    } 

      
      System.out.println ("Fine caricamento dati");
     
  }
    
  //Sistema tutti i grafici con le sessioni
  public void refreshStruttura () {
	System.out.println("refresh all table 7");
    TableWindow.refreshAll();
    SessionViewer.refreshAll();
    SessionViewerGiri.refreshAll();

  }
  
  /**
   * Locking sets every lap of the selected sessions back to zero time offset and makes it
   * non-shiftable. Unlocking only selects the default lap and keeps it fixed, so it acts as the
   * reference for the other laps.
   */
  public void bloccaCurve(boolean blocca) {
	DanasDataStructure.getInstance().setModTraslazione(!blocca);
	if (blocca) {
		// Session and lap numbers here are 1-based, running from 1 to the count inclusive.
		for (int i=1;i<=DanasDataStructure.getInstance().getNSessions();i++){
			DanasSession sess = DanasDataStructure.getInstance().getSession(i);
			if (sess.isSelected()) {
				for (int giro=1;giro<=sess.getNumberOfLaps();giro++) {
					sess.getLap(giro).setOffsetTempo(0);
					sess.getLap(giro).setTraslabile(false);
				}
			}
		}
	} else {
		if (DanasDataStructure.getInstance().getDefaultLap() != null) {
			DanasDataStructure.getInstance().getDefaultLap().setSelected(true);
			DanasDataStructure.getInstance().getDefaultLap().setTraslabile(false);
		}
	}
      
      graficoTabbed.aggiornaCurve();
      System.out.println("refresh all table 8");
      TableWindow.refreshAll();
      
  }
  
 
  
 
  /**
   * Shows or hides the XY dialog to match the menu checkbox. It is built once and reused
   * afterwards, and size and position are reloaded from preferences on every show. Hiding also
   * turns off its synchronisation.
   */
  private void mostraDialogXy() {
      
       //dialog con Grafico XY
    if(cbMenuXY.isSelected() ){       
      if (dialogXY == null) {
        dialogXY = new GraficoXYDialog(this); 
        dialogXY.addWindowListener(this);
        dialogXY.setSize(DanasPreferences.getlLarghezzaXY(), DanasPreferences.getAltezzaXY());           
        dialogXY.setLocation(DanasPreferences.getPosizioneXXY(),DanasPreferences.getPosizioneYXY());           
        dialogXY.setVisible(true);           
        dialogXY.aggiornaNomi();    
        dialogXY.setSincronizzazione(true);    
        dialogXY.caricaPreferenze(0);
        dialogXY.aggiornaCurve();   
      } else {
        dialogXY.setSize(DanasPreferences.getlLarghezzaXY(), DanasPreferences.getAltezzaXY());         
        dialogXY.setLocation(DanasPreferences.getPosizioneXXY(),DanasPreferences.getPosizioneYXY());           
        dialogXY.setVisible(true);       
        dialogXY.setSincronizzazione(true);    
        dialogXY.aggiornaNomi();      
        dialogXY.caricaPreferenze(0);
        dialogXY.aggiornaCurve();       
      }
      // Applied on every show so the dialog follows the current mode of the main charts.
      dialogXY.setMode(graficoTabbed.getMode());
    } else if(dialogXY != null) {
        dialogXY.setVisible(false); 
        dialogXY.setSincronizzazione(false);
    }
      
  }
  
  // calcola giri e split delle sessioni a partire da startingSession
  
  public void calcolaNuoviGiri(int startingSession) {
	  
	setEnabled (false);
     
    // Map point 0 is the finish line, and points 1 through getNSplit() are the split lines.
    // Without a finish line no laps are computed, but splits still are.
    if(mappaGPS.esisteTraguardo()){
      PuntoTraguardo p = mappaGPS.getPuntoTraguardo(0);
      double x0 = p.getX();
      double y0 = p.getY();
      long verso = p.getVerso();
      DanasDataStructure.getInstance().calcolaGiri (y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, verso,startingSession);
    }
    
    
    int numeroSplit = mappaGPS.getNSplit();
    for(int i=1; i<=numeroSplit; i++){
      PuntoTraguardo p = mappaGPS.getPuntoTraguardo(i);
      
      double x0 = p.getX();
      double y0 = p.getY();
      long verso = p.getVerso();
      DanasDataStructure.getInstance().calcolaSplit(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, verso,startingSession);
    }
   setEnabled (true);  
   
   
  }  
  
  
  public void aggiornaTabellaTempi(){
	System.out.println("refresh all table 10");
    TableWindow.refreshAll();   
  }
  
  /**
   * Fills in the crossing direction of any finish or split line whose direction is still -1,
   * taking it from the given session. It returns true when at least one direction could not be
   * determined.
   */
  public boolean calcolaVersoAttraversamenti(int numeroSessione, int velocitaMinima){
    double verso = 0;
    boolean versoNonTrovato=false;  // se uguale a vero vuol dire che ne mancherà qualcuno all'appello
    
    if(mappaGPS.esisteTraguardo()){
      PuntoTraguardo p = mappaGPS.getPuntoTraguardo(0);
      double x0 = p.getX();
      double y0 = p.getY();
      double versoOrigine = p.getVerso();
      
      // -1 marks a direction that has not been set, so directions the user already chose are left
      // alone.
      if (versoOrigine == -1  ){
        verso = ds.calcolaVersoAutomatico(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo,velocitaMinima,numeroSessione);
        if (verso == -1){
          versoNonTrovato = true;
        }  
        // The stored value may itself be -1 when no crossing above velocitaMinima was found, so a
        // later call will try again.
        p.setVerso((long)verso);
      }
      
      // verso keeps its last computed value, so this prints the value from an earlier line when
      // this one was already set.
      System.out.println("verso traguardo="+verso);
    }
    
    
    int numeroSplit = mappaGPS.getNSplit();
    for(int i=1; i<=numeroSplit; i++){
      PuntoTraguardo p = mappaGPS.getPuntoTraguardo(i);
      
      double x0 = p.getX();
      double y0 = p.getY();
      double versoOrigine = p.getVerso();
      
      if (versoOrigine == -1  ){
        verso = ds.calcolaVersoAutomatico(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, velocitaMinima,numeroSessione);
        if (verso == -1){
          versoNonTrovato = true;
        }  
        p.setVerso((long)verso);      
      }  
      
      System.out.println("verso split"+i+"="+verso);
    }
    
    return versoNonTrovato;
  }  
  
  
  
  
   
  // Carica i dati da un file
  public void caricaFile(){ 
 
  	setVisible(true);
    setEnabled(false);

    
    System.out.println("CaricaFile:lancio il FillDsFromFile");
    dp.FillDsFromFile(fileDaCaricare);
        
    // Mancano controllo errori di fine importazione file e aggiornamento barra status

    setEnabled(true);
    
      
    setVisible(true);
    
  }
  
  
  // Apre la finestra di dialogo di Help
  public void doMostraHelp() {
  	HelpDialog d = new HelpDialog(this);
  	d.setAlwaysOnTop(true);
  	d.setLocationRelativeTo(null); 
  	d.setVisible(true); 
  	
  }
  
  
  //FUNZIONI DI CONTROLLO VIDEO
  // Carica un video
  public void doCaricaVideo(){
    if(frameVideo != null){
      frameVideo.apriVideo();
    } 
  }
 
  // Fa partire il video
  public void doStartVideo(){
    if(frameVideo != null){
       frameVideo.playVideo();
    }  
  }
  // Mette il video in pausa
  public void doPausaVideo(){
    if(frameVideo != null){
      frameVideo.pausaVideo();
    }  
  }

  // Ferma il video
  public void doStopVideo(){
    if(frameVideo != null){
      frameVideo.stopVideo();
    }  
  }

  public void doFullVideo() {
      if(frameVideo != null)
          frameVideo.setZoom("full");
  }

  /**
   * Switches the charts between whole-session and per-lap display, then refits the horizontal axis
   * and resyncs the video. The button is tinted only in lap mode.
   */
  public void setGraficoGiri (boolean sessioni) {
	  graficoTabbed.setModoVisualizzazione(sessioni);
      graficoTabbed.aggiornaCurve(); 
      graficoTabbed.fittaOrizzontale();
      aggiornaFileVideo();
      
      if (sessioni) {
    	 graficoGiriSessioniB.setBackground(null);
      } else {
    	 graficoGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
      }
	  
  }
  
  /**
   * Only unticks the menu item. It is meant for use after the related window has been closed.
   */
  public void setStechioChiusa(){
    cbMenuStechio.setSelected(false);
  }
  
public void setXYChiusa(){
    cbMenuXY.setSelected(false);
  }
}
