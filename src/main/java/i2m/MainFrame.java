package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.Dialog.StechioDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.onLine.FirmwareUpLoader2;
import i2m.video.Player;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import javax.media.ControllerListener;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

/**
 * Main window of the application. It registers itself as the listener for its own window, menus,
 * keys and the data structure, so every UI event arrives through this one object.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener,
							ActionListener,
							ItemListener, KeyListener,
							ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener{
	
	//azione di menu con il nome impostato alla creazione
	abstract class MyItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		MyItemAction(String name) {
			setName(name);
		}

		void setName(String name) {
			// "Name" is the string value of Action.NAME, so this is the text Swing shows on any
			// component bound to the action.
			putValue("Name", name);
		}
	}

	private static final long serialVersionUID = 1L;
	JTextArea output;
    JScrollPane scrollPane;
    String newline = "\n";
	JToolBar infoBar;
	JLabel infoText;
	JProgressBar progressBar;
	TableWindow tabellaDati;
	
	JSplitPane splitPaneSuGiu, splitPaneSxDx, splitPaneInfo;
	

	
	//icone varie
	ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
	ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
	
	
	
	//icone Spessori Linee
	ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
	ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
	ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
	
	//icone stili linee
	ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
	ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
	ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));

	//icone Loghi
	ImageIcon i2mGrande = new ImageIcon(getClass().getResource("/pix/I2M_bianco.png"));
	


    //pulsanti barraIcone
	JButton mappaB;
	JButton tabellaB;
	JButton graficoB;
	JButton videoB;
	JButton openB;
	JButton saveB;
	JButton mostraVideoB;
	JButton coloreSfondoGrafico;
	JButton nextLapB;
	JButton prevLapB;
	JButton bestLapB;
	JButton cursore2B;
	JButton maxB;
	JButton salvaModoB;
	
	JDialog frameMappa=null;
	JDialog frameTabella=null;
	JDialog frameInfo=null;
	Player frameVideo=null;

	JInternalFrame mappa, tabella, info;
	SessionViewer sessionViewr;
	SessionViewerGiri sessionViewrGiri;
	JDesktopPane desktopMappa;
	JDesktopPane desktopTabella;
	JDesktopPane desktopInfo;

	
	//voci di menù su menuVisualizza
	
	JCheckBoxMenuItem cbMenuItemDefault;
	JCheckBoxMenuItem cbMenuItemAggiorna;
	JCheckBoxMenuItem cbMenuApriPrima;
	JCheckBoxMenuItem cbMenuTastiUniti;
	JCheckBoxMenuItem cbMenuDebug;
	JCheckBoxMenuItem cbMenuItemChiudiGiro;
	JCheckBoxMenuItem cbBlocca;
	JCheckBoxMenuItem cbMenuItemMappa;
	JCheckBoxMenuItem cbMenuItemTabella;
	JCheckBoxMenuItem cbMenuXY;
	JCheckBoxMenuItem cbMenuStechio;
	JCheckBoxMenuItem cbMenuItemVideo;
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem cbMenuItemInfoSelezionati;
	JCheckBoxMenuItem cbMenuItemBarraStato;
	JCheckBoxMenuItem cbMenuItemIcone;
	JCheckBoxMenuItem loopItem;
	JCheckBoxMenuItem cbMenuItemTraguardo;
	JCheckBoxMenuItem cbSettaggi;
	JCheckBoxMenuItem cbALarmWater;
	JCheckBoxMenuItem cbAlarmBattery;
	
	
	JMenuItem comMenuItem;
	JMenuItem miniMenuItem;
	JMenuItem downloadMenuItem;
	JMenuItem resetMenuItem;
	JMenuItem salvaModoItem;
	JMenuItem applyAlarmItem;
	JMenuItem configureAlarmItem;
	JMenuItem alarm1Item;
	JMenuItem alarm2Item;
	JMenuItem nomeMenuItem;
	JMenuItem x1rbMenuItem;
	JMenuItem x05rbMenuItem;
	JMenuItem x025rbMenuItem;
	JMenuItem fullMenuItem;
	JMenuItem showBarItem;
	JMenuItem showCtrlItem;
	JMenuItem  ritardoMenuItem;
	
	
	
	SincronizzatoreMappaGraficoVideo multiSincro;
	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;
	JTextField coloreGrafico;
	
	DanasDataStructure ds;
	DanasParser dp;
	
	JRadioButtonMenuItem rbMenuItemTest;
	JRadioButtonMenuItem singleRbMenuItem;
	JRadioButtonMenuItem doubleRbMenuItem;
	JRadioButtonMenuItem multiRbMenuItem;
	JRadioButtonMenuItem tempoRbMenuItem;
	JRadioButtonMenuItem spazioRbMenuItem;
	JRadioButtonMenuItem giriGraficorbMenuItem;
	JRadioButtonMenuItem bloccaMenuItem;
	JRadioButtonMenuItem sessioniGraficorbMenuItem;
	JRadioButtonMenuItem giriMapparbMenuItem;
	JRadioButtonMenuItem sessioniMapparbMenuItem;
	JRadioButtonMenuItem x1ZoomItem;
	JRadioButtonMenuItem x05ZoomItem;
	JRadioButtonMenuItem menuItem90;
	JRadioButtonMenuItem menuItem180;
	JRadioButtonMenuItem menuItem270;
	JRadioButtonMenuItem menuItem0;
	JRadioButtonMenuItem menuItemInterno;
	JRadioButtonMenuItem menuItemEsterno;
	JRadioButtonMenuItem menuItemDefault;
	
	JButton singleB;
	JButton doubleB;
	JButton multiB;
	
	JButton playB;
	JButton pauseB;
	JButton stopB;
	
	
	JButton fitAllB;
	JButton fitVertB;
	JButton graficoGiriSessioniB;
	JButton mappaGiriSessioniB;
	JButton bloccaB;
	JButton mappaSelectnodeB;
	JButton mappaFinishB;
	JButton mappaSplitInB;
	JButton mappaSplitOutB;
	JButton mappaMoveB;
	JButton mappaViewPB;
	JButton mappaViewMB;
	JButton mappaViewFB;
	JButton mappaFitAllB;
	
	JButton bottone;
	JButton oraB;
	
	JButton graficoSelectnodeB;
	JButton fastMoveB;
	JButton graficoMoveB;
	JButton graficoViewPB;
	JButton graficoViewMB;
	JButton graficoViewFB;
	JButton graficoFitAllB;
	JButton fitOrizB;
	
	Mappa2D mappaGPS;
	
	
	
	JToolBar barraIcone;
	JToolBar barraStato;
	JPanel contentPane;
	JTabbedPane tabPrincipale;
	boolean mappaNelloSplit=false;
	boolean tabellaNelloSplit=false;
	boolean infoNelloSplit=false;
	
	InfoNewDialog infoDialogMain;
	
	int altezzaMappa=400;
	int larghezzaMappa=400;
	
	
	//connessione seriale
	String chosenPortName =null;
	
	private StechioDialog stechio;
	private GraficoXYDialog dialogXY;
	
	
	final int ALTEZZA_MAPPA_FRAME=300;
	final int LARGHEZZA_MAPPA_FRAME=300;
	final int ALTEZZA_TABELLA_FRAME=300;
	final int LARGHEZZA_TABELLA_FRAME=400;
	final int ALTEZZA_VIDEO_FRAME=240;
	final int LARGHEZZA_VIDEO_FRAME=320;
	private boolean stop;
	private Thread sceltaPortaThread;
	private Thread allarmiMonitorThread;
	private Thread testAlarmThread;

	private Thread aggiornaThread = null;

	private Thread apriFile;

	private File fileDaCaricare;

	private MyItemAction sceltaCOM;

	private MyItemAction download;

	private MyItemAction configuraMini;

	private MyItemAction configuraChrome;

	private MyItemAction listaCircuiti;

	private MyItemAction caricaCircuito;

	private MyItemAction salvaCircuito;

	private MyItemAction impostaSettaggi;

	private MyItemAction settaggiDasy6;

	private MyItemAction aggiornamentoDasyX;

	private MyItemAction settaggiDasyX;

	private MyItemAction opzioniMappa;

	private MyItemAction opzioniGrafico;

	private MyItemAction configuraDae;

	private MyItemAction configuraDasy;

	private MyItemAction apriSessione;

	private MyItemAction apriAllSessioni;

	private MyItemAction salvaSelezionate;

	private MyItemAction configuraMath;

	private MyItemAction caricaVideo;

	private MyItemAction startVideo;

	private MyItemAction pausaVideo;



	private MyItemAction stopVideo;

	private MyItemAction salvaSessioni;

	private MyItemAction cancellaSessioni;

	private MyItemAction mappaCursore;

	private MyItemAction help;

	private MyItemAction setRitardoVideo;

	private MyItemAction mappaZoomIn;

	private MyItemAction mappaZoomOut;

	private MyItemAction mappaZoomFinestra;

	private MyItemAction mappaPan;

	private MyItemAction righello;

	private MyItemAction fittaMappa;

	private MyItemAction mostraGiri;

	private MyItemAction mostraSessioni;

	private MyItemAction rimuoviSplit;

	private MyItemAction aggiungiSplit;

	private MyItemAction aggiungiTraguardo;

	private MyItemAction rimuoviTutto;

	private MyItemAction aggiungiVerso;



	private MyItemAction settaggiDasy4;


	private MyItemAction autocalibrazioneDasy4;

	private MyItemAction eliminaPunto;

	private MyItemAction cancellaOpzioni;

	private MyItemAction graficoZoomIn;

	private MyItemAction graficoZoomOut;

	private MyItemAction graficoZoomFinestra;

	private MyItemAction graficoPan;

	private MyItemAction graficoTrasla;

	private MyItemAction setOffset;

	private MyItemAction esporta;

	private MyItemAction esci;

	private MyItemAction cancellaSelezionate;

	private MyItemAction setFiltri;

	private MyItemAction importaPreferenze;

	private MyItemAction esportaPreferenze;

	private MyItemAction graficoSemplice;

	private MyItemAction graficoDoppio;

	private MyItemAction graficoMulti;

	private MyItemAction tempoSpazio;

	private MyItemAction spazioTempo;

	private MyItemAction mostraGiriGrafico;

	private MyItemAction mostraSessioniGrafico;

	private MyItemAction graficoCursore;

	private MyItemAction loop;

	private MyItemAction italianoAction;

	private MyItemAction ingleseAction;

	private MyItemAction fittaVerticaleGrafico;

	private MyItemAction fittaGrafico;

	private MyItemAction x1Zoom;

	private MyItemAction x05Zoom;

	private MyItemAction fullScreen;

	private MyItemAction showCtrl;
	
	int percentualeApertura;
	
	private final int CURSORE_MAPPA =1;
	private final int TRAGUARDO=2;
	private final int SPLIT_PIU=3;
	private final int SPLIT_MENO=4;
	private final int MUOVI_MAPPA=5;
	private final int ZOOM_IN_MAPPA=6;
	private final int ZOOM_OUT_MAPPA=7;
	private final int ZOOM_FINESTRA_MAPPA=8;
	public final int CURSORE_GRAFICO=1;
	public final int ZOOM_IN_GRAFICO=2;
	public final int ZOOM_OUT_GRAFICO=3;
	public final int ZOOM_FINESTRA_GRAFICO=4;
	public final int MUOVI_GRAFICO=5;
	public final int TRASLA_GRAFICO=6;
	
	int sessioniIniziali=0;
    private static final boolean DEBUG = false;

	private static PrintStream aPrintStream;
   
    
    
		private JMenuBar barraMenu;
		private JMenu menuMappa;
		private JMenu menuFile;
		private JMenu menuOnline;
		private JMenu menuGrafico;
		private JMenu menuOpzioni;
		private JMenu menuSettaggi;
		private JMenu menuVisualizza;
		private JMenu menuAllarmi;
		private JMenu menuVideo;
		private JMenu menuHelp;
		
		
		
		static File fileLista;
		
		private String linguaggio = DanasPreferences.getPrefLanguage();
		private MemoryWatcher visoreMemoria = new MemoryWatcher();
		private boolean conversioneFinita = false;
		private String path;
		private OpenSessionDialog d = null;
		private File fileDaAprire;
		private int numeroGrafici = 1;
		private JComboBox comboMode;
		private boolean cursore2Attivo = false;
		private boolean maxAttivo = false;
		private boolean avvio = false;
		private int modoAttuale = 1;
		private boolean modoImpostato = false;
		DanasSessionSettings settaggiImportati = new DanasSessionSettings();
		boolean caricaSettings = true;
		int posizioneSplit = 0;
		private boolean mostraMappaSplit = true;
		private boolean mostraTabellaSplit = true;
		private boolean mostraInfoSplit = true;
		private boolean aggiornaDimensioniInfo = false;
		private MyItemAction creaGiriManuale;
		private boolean tastiUniti = false;
		private boolean aggiornamentoSettaggiInCorso = false;
		private int percentualeTest = 0;
		private boolean testAllarmiInCorso = false;
		private long tempoTest = 0L;
		FirmwareUpLoader2 firmUpDialog;
		private static JDialog frame;
		
	     public MainFrame() {
	   		// The flag is the inverse of the debug preference. It is true when debug is off, and
	   		// that value is handed to FilteredStream.
	   		boolean debug= !DanasPreferences.getPrefDebug();
			//senza debug attivo l'output viene scritto nel file di log
		    aPrintStream = new PrintStream(
					new FilteredStream(
							new ByteArrayOutputStream(),"danas2.log",debug));
			// Stdout and stderr are redirected to the filtered stream only when the debug
			// preference is on. With it off, the console streams are left unchanged.
			if(!debug){
				  System.setOut(aPrintStream);
				  System.setErr(aPrintStream);
			}
			
			System.out.println("Apertura Danas2");
			
			//settaggi language prima degli altri
			Language.setCurrentLanguage(linguaggio);
	
			// The data structure is a single shared instance. Registering this frame on it lets
			// other code reach the main window through getInstance().getMainFrame(), as the
			// startup thread does.
			ds = DanasDataStructure.getInstance();
			ds.setMainFrame(this);

			// The parser is built on the same shared data structure, so what it parses lands where
			// the frame reads from.
			dp = new DanasParser(ds);
			
			ds.addChangeListener(this);
			DanasDataStructure.setOffsetGps(DanasPreferences.getPrefOffsetGPS());
			
			
			tabellaDati = new TableWindow();
			tabellaDati.addKeyListener(this);
			// The table takes its data through a static setter, so every TableWindow shares this
			// one data structure.
			TableWindow.setDataStructure(ds);
			System.out.println("Log:Creata tabella");
			
			// Closing the window with the title bar does nothing by itself. Exit has to go through
			// the frame's own WindowListener handling, registered below.
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			setTitle(getTitolo());
			this.barraMenu = createMenuBar();
			this.setJMenuBar(barraMenu);

			setContentPane(createContentPane());
			// The size comes from the saved preferences. The startup thread later resizes the
			// frame one pixel smaller to force a fresh layout.
			this.setSize(new Dimension(DanasPreferences.getPrefWidth(),DanasPreferences.getPrefHeight()));
			this.addKeyListener(this);
			this.setFocusable(true);
			this.requestFocus();
			
			System.out.println("Log:richiesta fuoco");
			
			//setta il default al modo1
			this.singleRbMenuItem.setSelected(true);
			
			// The single-chart button gets the highlight colour. Clearing the others with null
			// restores their default background.
			this.singleB.setBackground(new Color(.72f, .81f, .89f, 1f));
			doubleB.setBackground(null);
			multiB.setBackground(null);
			
			this.addWindowListener(this);
			
			// This item is created with no label. It does not appear to be added to any menu here.
			rbMenuItemTest = new JRadioButtonMenuItem();
			this.impostaModo(1);
			try {
				// This reads spazioRbMenuItem just for logging. The try/catch keeps a failure
				// while reading it from stopping the constructor.
				System.out.println("Log:Inizio set modo con numero grafici="+numeroGrafici+" spazio selezionato="+this.spazioRbMenuItem.isSelected());
			}catch (Exception e) {
				System.out.println("Errore setting modo iniziale 1");
			}
			
			System.out.println("Log:Creo thread");
			//completa l'avvio in differita: shortcut, settaggi, dimensioni e pannello info
			Thread t = new Thread(){
				public void run(){
					int posizione=0;
					int posizioneOld=0;
					
					while(true){
						try {
							while(avvio){
								System.out.println("Log:sono in avvio");
								Thread.sleep(1000);
								// Shortcuts and saved settings are restored only after a 1 s
								// delay. This lets the menus and content pane built in the
								// constructor exist first.
								generaShortCut();
								System.out.println("Log:genero shortcut");
								ripristinaSettaggi();
								System.out.println("Log:ripristinato settaggi");
								System.out.println("Log:impostato modo1");
								try {
									System.out.println("Log:set modo con numero grafici="+numeroGrafici+" spazio selezionato="+spazioRbMenuItem.isSelected());
								} catch (Exception e) {
									System.out.println("Errore setting modo iniziale");
								}
								System.out.println("Log:settato grafico");
								
								Thread.sleep(1000);
								System.out.println("Log:fine attesa due secondi");
								
								// The frame is resized one pixel smaller than the saved size to
								// trigger a fresh layout. For example, 1024x768 becomes 1023x767.
								// The check for values greater than 1 keeps both results at 1 or
								// more.
								if(DanasPreferences.getPrefWidth()>1 &&DanasPreferences.getPrefHeight() >1){
									System.out.println("Log:ridisegno");
									DanasDataStructure.getInstance().getMainFrame().
									setSize(new Dimension(DanasPreferences.getPrefWidth()-1,DanasPreferences.getPrefHeight()-1));
									System.out.println("Log:ridisegnato");
								}
								
								Thread.sleep(500);
								System.out.println("Log:fine seconda attesa due secondi");
								// The selected-info dialog is reopened only when the preference
								// says it was visible. It is restored at its saved screen
								// position.
								cbMenuItemInfoSelezionati.setSelected(DanasPreferences.getInfoSVisibile());
								System.out.println("Log:selezionato CB");
								if(cbMenuItemInfoSelezionati.isSelected()){
									System.out.println("Log:verifico selezione CB");
									graficoTabbed.mostraDialogInfo(MainFrame.this,true);
									graficoTabbed.aggiornaCanaliInfo();
									graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(),DanasPreferences.getPosizioneInfoSY());
								}
								
								// Clearing the flag ends this pass. Setting avvio back to true
								// would run the whole startup sequence again.
								avvio=false;
								System.out.println("Log:fine avvio");
							}
							Thread.sleep(100);
						} catch (InterruptedException e) {
							System.out.println("Errore thread iniziale");
							e.printStackTrace();
						}
					}
					
				}
			};
			// The thread starts before avvio is set to true. Its first pass therefore begins on
			// one of its next 100 ms polls.
			t.start();
			avvio=true;
			// This marks the mode as not yet confirmed by the startup pass. It is reset alongside
			// the avvio flag.
			modoImpostato=false;
			System.out.println("Log:parte l'avvio");
	     }
	     
	     
	     public String getTitolo(){
	    	 // This title, with its version and Beta suffix, is what setTitle shows in the window
	    	 // bar.
	    	 return "Data ANAlisys Software 2.26.34"+" Beta";
	     }
	    
	     public void disabilito(){
	    	 
	    	 // Disabling the frame blocks user input to the whole main window. It stays blocked
	    	 // until setEnabled(true) is called elsewhere.
	    	 setEnabled(false);
	     }

}
