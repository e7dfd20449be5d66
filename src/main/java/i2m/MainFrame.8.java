package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.DanasCalibration;
import i2m.Dialog.FilterDialog;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.MathDialog;
import i2m.Dialog.OffsetDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.Dialog.RitardoVideo;
import i2m.Dialog.SettingsDasy4;
import i2m.Dialog.SettingsDasy6;
import i2m.Dialog.SettingsDasyX;
import i2m.Dialog.SettingsDialog;
import i2m.Dialog.TraguardiManualiDialog;
import i2m.export.DanasExportDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.onLine.ChromeCircuitDialog;
import i2m.onLine.CircuitDialog;
import i2m.onLine.DaeDialog;
import i2m.onLine.DownloadDialog;
import i2m.onLine.OnLineDialog;
import i2m.onLine.UnknownPortException;
import i2m.traguardi.Circuit;
import i2m.traguardi.CircuitSplitDialog;
import i2m.traguardi.SalvaCircuitoDialog;
import i2m.traguardi.SceltaCircuitoDialog;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.media.ControllerListener;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener,InternalFrameListener,ActionListener,ItemListener, KeyListener, ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener{
	
	SincronizzatoreMappaGraficoVideo multiSincro;

	ContenitoreGrafico graficoTabbed; //sessioni su grafico;
	ContenitoreMappa mappaTabbed; // sessioni su mappa;

	DanasDataStructure ds;
	JRadioButtonMenuItem sessioniGraficorbMenuItem;	
	JRadioButtonMenuItem giriMapparbMenuItem;
	JRadioButtonMenuItem sessioniMapparbMenuItem;	

	JButton mappaSelectnodeB;
	JButton mappaFinishB;
	JButton mappaSplitInB;
	JButton mappaSplitOutB;
	JButton mappaMoveB;
	JButton mappaViewPB;
	JButton mappaViewMB;
	JButton mappaViewFB;
	
	JButton graficoSelectnodeB;
	JButton fastMoveB;
	JButton graficoMoveB;
	JButton graficoViewPB;
	JButton graficoViewMB;
	JButton graficoViewFB;
	
	Mappa2D mappaGPS;
	
	String chosenPortName = null;
	
	private GraficoXYDialog dialogXY;

	private Thread sceltaPortaThread;

	int sessioniIniziali=0;//utilizzato per verificare se ci sono state aperture di file
	private OpenSessionDialog d = null;	

	// il modo 7 della mappa e del grafico corrisponde alla selezione del nodo
	private void selezionaTastoMappa(int tasto) {
		requestFocus();
		
		mappaSelectnodeB.setBackground(null);
		mappaFinishB.setBackground(null);
		mappaSplitInB.setBackground(null);
		mappaSplitOutB.setBackground(null);
		mappaMoveB.setBackground(null);
		mappaViewPB.setBackground(null);
		mappaViewMB.setBackground(null);
		mappaViewFB.setBackground(null);
		
		// Mode 7 is node selection. The cursor is hidden only when the map leaves selection mode
		// while the chart is not in it too, because otherwise the chart still needs the shared
		// cursor.
		if(mappaGPS.getMode() == 7 && tasto != 1 && graficoTabbed.getMode() != 7)
			multiSincro.setPosizioneCursore(0.0); // faccio sparire il riferimento del grafico
		
		switch (tasto) {
		case 1:
			// Pressing selection again while already in mode 7 changes nothing. The background
			// reset above has already cleared the highlight, though, so the button ends up
			// unhighlighted.
			if(mappaGPS.getMode() == 7)
				break;//se hai schiacciato sul tasto di selezione nodo, esci
			mappaGPS.setMode(7);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaSelectnodeB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			// When both the map and the chart are in selection mode, the map view is made
			// consistent with the chart radio item. Chart by laps forces the map to laps, and
			// chart by sessions forces the map to sessions.
			if(graficoTabbed.getMode() == 7){
				if(!sessioniGraficorbMenuItem.isSelected()){
					if(!giriMapparbMenuItem.isSelected()){
						giriMapparbMenuItem.setSelected(true);
						setMappaGiri(false);
					}
					break;
				}			
				if(giriMapparbMenuItem.isSelected()){
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}
			}
			break;

		case 2:
			mappaGPS.setMode(10);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaFinishB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 3:
			mappaGPS.setMode(1);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaSplitInB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;
		case 4:
			mappaGPS.setMode(6);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaSplitOutB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 5:
			mappaGPS.setMode(5);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaMoveB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 6:

			mappaGPS.setMode(3);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaViewPB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 7:

			mappaGPS.setMode(4);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaViewMB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 8:
			mappaGPS.setMode(2);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);			
			mappaGPS.refresh();
			mappaViewFB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		default:
			break;
		}

	}
	
	public void selezionaTastoGrafico(int tasto) {
		requestFocus();
		
		graficoSelectnodeB.setBackground(null);
		graficoMoveB.setBackground(null);
		fastMoveB.setBackground(null);
		graficoViewPB.setBackground(null);
		graficoViewMB.setBackground(null);
		graficoViewFB.setBackground(null);
		

		// Leaving chart selection mode stops video syncing. The shared cursor is kept if the map
		// is still selecting nodes.
		if(graficoTabbed.getMode() == 7 && tasto != 1){
			multiSincro.setAggiornaVideo(false);
			if( mappaGPS.getMode() != 7 )
				multiSincro.setPosizioneCursore(0.0); // faccio sparire il riferimento sulla mappa
		}

		switch (tasto) {
		case 1:
			// In this branch the mode stays 7 and video sync is not turned back on. Only the
			// highlight, which the reset above cleared, is restored.
			if(graficoTabbed.getMode() == 7){
				graficoSelectnodeB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
				break;
			}
			multiSincro.setAggiornaVideo(true);
			// This aligns the map view with the chart radio item, mirroring what
			// selezionaTastoMappa does. It runs before setMode(7), while the chart mode still
			// holds its old value.
			if(mappaGPS.getMode() == 7){
				if(!sessioniGraficorbMenuItem.isSelected()){
					if(!giriMapparbMenuItem.isSelected()){
						giriMapparbMenuItem.setSelected(true);
						setMappaGiri(false);
					}
				}else{		
					if(giriMapparbMenuItem.isSelected()){
						sessioniMapparbMenuItem.setSelected(true);
						setMappaGiri(true);
					}
				}
			}

			graficoTabbed.setMode(7);
			graficoSelectnodeB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 2:
			// The XY dialog may not exist yet, so it only receives the same mode as the chart when
			// it is open.
			if(dialogXY!=null)
				dialogXY.setMode(3);
			graficoTabbed.setMode(3);
			graficoViewPB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 3:
			if(dialogXY!=null)
				dialogXY.setMode(4);
			graficoTabbed.setMode(4);
			graficoViewMB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 4:
			if(dialogXY!=null)
				dialogXY.setMode(2);
			graficoTabbed.setMode(2);
			graficoViewFB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 5:
			if(dialogXY!=null)
				dialogXY.setMode(5);
			graficoTabbed.setMode(5);
			graficoMoveB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;
		case 6:
			if(dialogXY!=null)
				dialogXY.setMode(8);
			graficoTabbed.setMode(8);
			fastMoveB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;
		default:
			break;
		}

	}

	abstract class MyItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		MyItemAction(String name) {
			setName(name);
		}

		void setName(String name) {
			putValue(AbstractAction.NAME, name);
		}
	}

	/* mostra la finestra di scelta della porta COM in un thread separato
	 * 
	 */	
	public void doCOM(){
		
		// The COM selection dialog runs on its own thread rather than the caller's. The thread is
		// kept in a field, and each call replaces the reference.
		sceltaPortaThread = new Thread(){
			@Override
			public void run(){
				showComDialog();
			}
		};
		sceltaPortaThread.start();

	}

	public void showOffsetDialog(){
		OffsetDialog d = new OffsetDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showMathDialog(){
		MathDialog d = new MathDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showFiltriDialog(){
		FilterDialog d = new FilterDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showRitardoDialog(){
		RitardoVideo d = new RitardoVideo(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
		
	/** Scarico le sessioni memorizzate sul danas/dae*/
	public void doDownload() {
		chosenPortName = DanasPreferences.getPrefCom();
			try{
				DownloadDialog d = new DownloadDialog(this,chosenPortName);
				d.setLocationRelativeTo(null);
				d.setVisible(true);
				// Nothing is loaded unless data was actually downloaded. When it was saved to a
				// file, the user can decline loading it, and the data stays on disk only.
				if (d.isDataDownloaded()){
					if (d.isSavedOnFile()) {
						int risposta1 = JOptionPane.showConfirmDialog(
								this, Language.string("Vuoi caricare i nuovi dati?"), 
								Language.string("Info"),JOptionPane.YES_NO_OPTION);
						// Closing the confirmation window counts as a refusal, the same as No.
						if (   risposta1 == JOptionPane.CLOSED_OPTION
								||  risposta1 == JOptionPane.NO_OPTION) 			
							return;
					}
					OpenSessionDialog d1 = null;
					// This records the session count before opening the downloaded file, so later
					// code can tell whether new sessions were added.
					sessioniIniziali = DanasDataStructure.getInstance().getNSessions();//memorizzo lo stato iniziale delle sessioni
					doApriSessioni(false,true,new File(d.getFileName()));	
				}
			}catch(UnknownPortException e1){
				JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);			
			}		

	}

	/**Configura il MINI*/
	public void  doConfiguraMini() {
		chosenPortName = DanasPreferences.getPrefCom();
		try{
			//per controllare se la porta esiste
			CircuitDialog d = new CircuitDialog(this,chosenPortName);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}catch(UnknownPortException e1){
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);			
		}		

	}

	/**Configura del CHROME*/
	public void doConfiguraChrome() {
		ChromeCircuitDialog d = new ChromeCircuitDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);

	}
	
	/**Configura del DAE*/
	public void  doConfiguraDae() {
		chosenPortName = DanasPreferences.getPrefCom();
		try{
			//per controllare se la porta esiste
			DaeDialog d = new DaeDialog(this,chosenPortName);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}catch(UnknownPortException e1){
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);			
		}		

	}
	
	/**Configura il DASY*/
	public void  doConfiguraDasy() {
		chosenPortName = DanasPreferences.getPrefCom();
		try{
			OnLineDialog d = new OnLineDialog(this, chosenPortName);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!."), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);			
		}	
	}

	/** crea l'oggetto CircuitSplitDialog e lo visualizza*/
	public void doLista(){
		CircuitSplitDialog d = new CircuitSplitDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	/** crea l'oggetto TraguardiManualiDialog e lo visualizza*/
	public void doGiriManuale() {
		TraguardiManualiDialog d = new TraguardiManualiDialog(this);
		d.setMultisincro(multiSincro);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	/** carica da file un circuito */
	public void doCaricaCircuito(){
		SceltaCircuitoDialog d = new SceltaCircuitoDialog (this,mappaGPS);
		d.setLocationRelativeTo(null);
		mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
		d.setVisible(true);	
	}

	public void doSalvaCircuito(){
		Circuit circuito = mappaGPS.esportaTraguardi();
		SalvaCircuitoDialog d = new SalvaCircuitoDialog(this,circuito);
		mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}	

	/** crea l'oggetto SettingsDialog e lo visualizza*/
	public void doImpostaSettaggi() {
		SettingsDialog d = new SettingsDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);

	}

	public void apriModificaSettaggi(File f) {
		SettingsDialog d = new SettingsDialog(this);
		d.setLocationRelativeTo(null);
		//file di default(./defaultSettings.cfg)
		if( f.getName().equals("Default") )
			d.caricaSettaggi( new File("./defaultSettings.cfg") );
		else
			d.caricaSettaggi( f );
		
		d.setVisible(true);		
	}

	
	/** crea l'oggetto DanasCalibration e lo visualizza*/
	public void doCalibrazione() {
		DanasCalibration dc = new DanasCalibration(this);
		dc.showDialog();

	}

	/** mostra i settaggi per DASY4 */
	public void doSettaggiDasy4(){
		SettingsDasy4 sett = new SettingsDasy4(this);
		sett.setLocationRelativeTo(null);
		sett.setVisible(true);
	}	
	
	/** mostra i settaggi per DASY6 */
	public void doSettaggiDasy6(){
		SettingsDasy6 sett = new SettingsDasy6(this);
		sett.setLocationRelativeTo(null);
		sett.setVisible(true);
	}
	
	/** mostra i settaggi per DASyX */
	public void doSettaggiDasyX(){
		SettingsDasyX sett = new SettingsDasyX(this);
		sett.setLocationRelativeTo(null);
		sett.setVisible(true);
	}
	
	public void doRimuoviTutto() {
		int risposta1 = JOptionPane.showConfirmDialog(
				this, Language.string("Rimuovere tutte le sessioni?"), 
				Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
		if (   risposta1 == JOptionPane.CLOSED_OPTION
				||  risposta1 == JOptionPane.NO_OPTION) 			
			return;
		ds.removeAllSessions();
		System.out.println("refresh all table 5");
		TableWindow.refreshAll();	
		SessionViewer.refreshAll();
	}

	public void chiudi() {
		int conferma = JOptionPane.showConfirmDialog(this,Language.string("Sei sicuro di voler uscire ?"),Language.string("ATTENZIONE"),JOptionPane.YES_NO_OPTION);
		if(conferma == JOptionPane.CLOSED_OPTION || conferma ==  JOptionPane.NO_OPTION)
			return;
		this.dispose();
	}


	/** rimuove le sessioni selezionate, aggiorna le sessioni attive e  le relative finestre aperte
	 * 
	 */
	public void doCancellaSelezionate() {

		int risposta1 = JOptionPane.showConfirmDialog(
				this, Language.string("Rimuovere le sessioni selezionate?"), 
				Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
		if (   risposta1 == JOptionPane.CLOSED_OPTION
				||  risposta1 == JOptionPane.NO_OPTION) 			
			return;
		Vector<Integer> elencoSessioniSelezionate = new Vector<Integer>(); // id delle sessioni selezionate
		Integer defaultId = ds.getDefaultSession().getSessionID();
		// Notifications stay off until every removal and default fix-up is done, so listeners
		// never see a half-updated structure. Any early return added between here and
		// enableNotifier would leave them off.
		DanasDataStructure.getInstance().disableNotifier();//disabilito i notifier durante il remove delle sessioni per evitare fastidiosi refresh intermedi
		// Session indices run from 1 to getNSessions() inclusive, so the stored values are 1-based
		// positions. The default-session check below compares them with getSessionID(), so the
		// rule relies on IDs and positions matching.
		for (int i = 1; i<=ds.getNSessions(); i++){
			if (ds.getSession(i).isSelected()){
				elencoSessioniSelezionate.add(i);
			}
		}
		ds.removeSession(elencoSessioniSelezionate);
		
//		Controllo se è stata rimossa la sessione di default e, in caso, ne imposta la prima in lista
		if(elencoSessioniSelezionate.contains(defaultId)) {
			ds.setDefaultSession(ds.getSession(1));
		}

//		se rimuovo la sessione in cui è il lap di default, azzero il lap di default e lo aggiorno
		if(ds.getDefaultLap()!=null && elencoSessioniSelezionate.contains(ds.getDefaultLap().getSession().getSessionID())){
			ds.setDefaultLapNull();
			ds.aggiornaDefaultLap();
		}

		DanasDataStructure.getInstance().enableNotifier();//riabilito i notifier
		System.out.println("refresh all table 6");
		TableWindow.refreshAll();			
		SessionViewer.refreshAll();
		SessionViewerGiri.refreshAll();
		// The change event is raised only after the notifiers are turned back on and the windows
		// refreshed, so listeners see the final state.
		DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.REMOVE_SESSION);
	}
	/**Salva tutte le sessioni su file*/

	public void doSalvaTutto() {
		FileDialog fd = new FileDialog(this,Language.string("Salva sessioni"), FileDialog.SAVE);
		fd.setFile("*.dat");
		fd.setVisible(true);
		// A null name means the user cancelled the file dialog, so nothing is saved.
		if (fd.getFile() == null) return;
		File f = new File(fd.getDirectory(), fd.getFile());
		// Relative paths are made absolute so that getParentFile() below returns a real directory.
		if (!f.isAbsolute())  f = new File(f.getAbsolutePath());
		// The file is created ahead of time only when the parent directory exists and is writable.
		// An existing read-only file stops the save, but an IOException on create is only printed
		// and the save still goes ahead.
		if ((!f.exists()) && (f.getParentFile().exists()) && (f.getParentFile().isDirectory()) && (f.getParentFile().canWrite()))
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} else if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);

				return;
			}
		// The second argument is false here, and doSalvaSelezionate passes true, so this flag is
		// the only thing that separates saving all sessions from saving the selected ones.
		ds.saveDataStructure(f,false);
	}

	public void esportaPref() {
		FileDialog fd = new FileDialog(this, Language.string("Esporta preferenze"), FileDialog.SAVE);
		fd.setFile("*.xml");
		fd.setVisible(true);
		if (fd.getFile() == null) return;
		
		/* Creazione file in cui esportare */
		File f = new File(fd.getDirectory(), fd.getFile());
		
		if (!f.isAbsolute())  f = new File(f.getAbsolutePath());
		
		// The file checks here match the ones in doSalvaTutto. The success message is always shown
		// once esporta returns.
		if ((!f.exists()) && (f.getParentFile().exists()) && (f.getParentFile().isDirectory()) && (f.getParentFile().canWrite()))
			try {
				f.createNewFile();
			} catch (IOException ex) {
				
				ex.printStackTrace();
			} 
		else if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(null, Language.string("Nome del file o percorso non valido"),
											  Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		
		/* Esporto */
		DanasPreferences.esporta(f);
		JOptionPane.showMessageDialog(null, Language.string("Preferenze esportate"), Language.string("Info"), JOptionPane.INFORMATION_MESSAGE);

	}

	/**Salva su file le sessioni selezionate*/
	public void doSalvaSelezionate() {
		FileDialog fd = new FileDialog(this,Language.string("Salva sessioni"), FileDialog.SAVE);
		fd.setFile("*.dat");
		fd.setVisible(true);
		if (fd.getFile() == null) return;
		File f = new File(fd.getDirectory(), fd.getFile());
		if (!f.isAbsolute())  f = new File(f.getAbsolutePath());
		if ((!f.exists()) && (f.getParentFile().exists()) && (f.getParentFile().isDirectory()) && (f.getParentFile().canWrite()))
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} else if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);

				return;
			}
		ds.saveDataStructure(f,true);
	}


	/**metodo che aggiorna i canali matematici nel grafico*/
	public void aggiornaCanaliMatematici() {
		graficoTabbed.aggiornaCanaliMatematici();
	}

	public void doEsporta() {
		DanasExportDialog d = new DanasExportDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	//metodo che genera il nome del file in cui vengono salvati i settaggi per un file dato
	public String  getNomeSettaggi(String nomeFile){
		String  nome = "nome";
		String data = "data";
		String data1 = "data";
		String t =null;
		
		// Splits on "_" and uses the first and third tokens. For "pista_x_0312.dat" the result is
		// "pista_Settaggi_0312Danas.cfg", because only the part of the third token before the
		// first "." is kept. With fewer than three tokens the fixed name "noSettaggiFile.tst"
		// comes back. An empty or all-underscore name makes nextToken throw NoSuchElementException
		// before any check runs.
		StringTokenizer st = new StringTokenizer( nomeFile, "_"); 
		t = st.nextToken();
		if(t!=null)
			nome = t;

		if( st.hasMoreTokens() ){

			// The second token is read only to skip it. Its value never reaches the result.
			t = st.nextToken();
			if(st.hasMoreTokens()){
				
				t = st.nextToken();	
				if(t!=null)
					data1 = t;

				StringTokenizer st1 = new StringTokenizer( data1, ".");
				if( st1.hasMoreTokens() )
					data = st1.nextToken();
				String settaggi = nome + "_Settaggi_" + data + "Danas.cfg"; 	
				return settaggi;
			}else	
				return "noSettaggiFile.tst"; 	

		}	
		else
			return "noSettaggiFile.tst"; 

	}
}
