/*
 * Builds and runs the application's main window: the menu bar, the icon toolbar, the status bar
 * and three tabs. The Overview tab splits the screen into the GPS map, the lap table, the chart
 * and an info pane. Menu actions, toolbar buttons, keys, check-box changes, divider moves and
 * media-player events all arrive at this one object. It forwards them to the shared
 * DanasDataStructure singleton, the map (Mappa2D inside ContenitoreMappa), the chart container and
 * a SincronizzatoreMappaGraficoVideo that keeps the cursor aligned across views. Startup happens
 * in stages: the constructor builds the widgets, then a background thread restores saved layout
 * once the avvio flag is set. Session loading runs on worker threads that convert, parse, import
 * settings and compute laps, while closing the main window saves layout and option state to
 * DanasPreferences before exiting.
 */
package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.AllarmiDialog;
import i2m.Dialog.DanasCalibration;
import i2m.Dialog.FilterDialog;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.InserisciNomeDanas;
import i2m.Dialog.MathDialog;
import i2m.Dialog.OffsetDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.Dialog.RitardoVideo;
import i2m.Dialog.SettingsDasy4;
import i2m.Dialog.SettingsDasy6;
import i2m.Dialog.SettingsDasyX;
import i2m.Dialog.SettingsDialog;
import i2m.Dialog.StechioDialog;
import i2m.Dialog.TraguardiManualiDialog;
import i2m.export.DanasExportDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.DanasInternalFrame;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.mappa.PuntoTraguardo;
import i2m.onLine.COMDialog;
import i2m.onLine.ChromeCircuitDialog;
import i2m.onLine.CircuitDialog;
import i2m.onLine.ConvertiDasyX;
import i2m.onLine.DaeDialog;
import i2m.onLine.DownloadDialog;
import i2m.onLine.FirmwareUpLoader2;
import i2m.onLine.OnLineDialog;
import i2m.onLine.SerialConnection;
import i2m.onLine.UnknownPortException;
import i2m.onLine.convertiChrome;
import i2m.onLine.convertiDasy6;
import i2m.traguardi.Circuit;
import i2m.traguardi.CircuitSplitDialog;
import i2m.traguardi.SalvaCircuitoDialog;
import i2m.traguardi.SceltaCircuitoDialog;
import i2m.video.Player;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * One instance serves as the listener for every interface listed here, and each handler tells
 * events apart by comparing the event source with a field. Adding a control therefore needs two
 * steps: register this frame as its listener, and add a matching branch in actionPerformed,
 * itemStateChanged, windowClosing or internalFrame* as appropriate.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener,
							ActionListener,
							ItemListener, KeyListener,
							ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener{
	
	//azione di menu con il nome impostato alla creazione
	abstract class MyItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * Base for menu actions: the label is stored under the Action "Name" key, which JMenuItem
		 * and JRadioButtonMenuItem read as their text, so subclasses only supply actionPerformed.
		 * One action can back several items, and setEnabled on the action greys all of them, which
		 * setPlay, setStop and the other video state methods rely on.
		 */
		MyItemAction(String name) {
			setName(name);
		}

		/**
		 * "Name" is the same key as Action.NAME, so calling this after items exist relabels every
		 * item bound to the action.
		 */
		void setName(String name) {
			putValue("Name", name);
		}
	}

	private static final long serialVersionUID = 1L;
	JTextArea output;
    JScrollPane scrollPane;
    String newline = "\n";
	JToolBar infoBar;
	JLabel infoText;
	/**
	 * Status-bar progress bar driven by setStatusBar; createInfoBar gives it a starting value of
	 * 100.
	 */
	JProgressBar progressBar;
	TableWindow tabellaDati;
	
	/**
	 * Overview layout: splitPaneSuGiu holds splitPaneSxDx on top (map desktop left, table desktop
	 * right) and splitPaneInfo below (chart desktop left, info frame right).
	 */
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
	/**
	 * Toolbar buttons. actionPerformed identifies each one by equals() against e.getSource(), so
	 * these fields must keep referring to the instances that were actually added to the toolbar.
	 */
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
	
	/**
	 * Floating windows used when a pane is detached from the split. frameMappa and frameTabella
	 * are created by rimuoviMappa and rimuoviTabella and disposed when the pane is docked again;
	 * frameVideo is the media player window and exists only while video display is turned on.
	 */
	JDialog frameMappa=null;
	JDialog frameTabella=null;
	JDialog frameInfo=null;
	Player frameVideo=null;

	/**
	 * Internal frames that hold the map, table and info inside the split panes. A new one is built
	 * on every docking, and closing or iconifying it is reported to internalFrameClosed and
	 * internalFrameIconified.
	 */
	JInternalFrame mappa, tabella, info;
	SessionViewer sessionViewr;
	SessionViewerGiri sessionViewrGiri;
	JDesktopPane desktopMappa;
	JDesktopPane desktopTabella;
	JDesktopPane desktopInfo;

	
	//voci di menù su menuVisualizza
	
	JCheckBoxMenuItem cbMenuItemDefault;
	/**
	 * Check-box items handled in itemStateChanged. A programmatic setSelected that changes the
	 * state fires the same handler as a click, so restoring a preference here also performs the
	 * show or hide it controls.
	 */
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
	
	
	/**
	 * Plain menu items that register this frame as their ActionListener; actionPerformed matches
	 * them by reference.
	 */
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
	
	
	
	/**
	 * Cursor synchronizer shared by chart, map, video player, XY and stechio dialogs; changing its
	 * cursor position, as the arrow keys and the point-removal action do, is seen by all of them.
	 */
	SincronizzatoreMappaGraficoVideo multiSincro;
	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;
	JTextField coloreGrafico;
	
	/**
	 * Same object as DanasDataStructure.getInstance(); the constructor registers this frame as its
	 * main frame and as a change listener. dp parses files into it when caricaFile runs.
	 */
	DanasDataStructure ds;
	DanasParser dp;
	
	/**
	 * Radio items that hold the current view choices. tempo/spazio picks the chart X axis, the
	 * giri/sessioni pairs pick lap or whole-session display for chart and map, and many methods
	 * read isSelected() on them instead of keeping separate flags.
	 */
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
	
	/**
	 * Chart-count buttons: the selected one gets the highlight colour and the others a null
	 * background, kept in step with the three radio items.
	 */
	JButton singleB;
	JButton doubleB;
	JButton multiB;
	
	/**
	 * Player buttons are wired to actionPerformed but never placed on the toolbar.
	 */
	JButton playB;
	JButton pauseB;
	JButton stopB;
	
	
	/**
	 * Chart and map tool buttons; the highlighted background marks the active tool and is cleared
	 * for the whole group by selezionaTastoGrafico and selezionaTastoMappa.
	 */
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
	
	/**
	 * Map view component, created in createContentPane and wrapped by mappaTabbed; its mode number
	 * decides what a mouse click on the map does.
	 */
	Mappa2D mappaGPS;
	
	
	
	JToolBar barraIcone;
	JToolBar barraStato;
	JPanel contentPane;
	JTabbedPane tabPrincipale;
	/**
	 * True while the pane is docked in a split. The insert and remove methods test these first, so
	 * a repeated call does nothing.
	 */
	boolean mappaNelloSplit=false;
	boolean tabellaNelloSplit=false;
	boolean infoNelloSplit=false;
	
	InfoNewDialog infoDialogMain;
	
	/**
	 * Starting divider positions in pixels for the top row height and the map column width.
	 */
	int altezzaMappa=400;
	int larghezzaMappa=400;
	
	
	//connessione seriale
	String chosenPortName =null;
	
	/**
	 * Created on the first selection of cbMenuStechio and reused afterwards; only hidden when
	 * deselected.
	 */
	private StechioDialog stechio;
	private GraficoXYDialog dialogXY;
	
	
	/**
	 * Default detached-window sizes in pixels.
	 */
	final int ALTEZZA_MAPPA_FRAME=300;
	final int LARGHEZZA_MAPPA_FRAME=300;
	final int ALTEZZA_TABELLA_FRAME=300;
	final int LARGHEZZA_TABELLA_FRAME=400;
	final int ALTEZZA_VIDEO_FRAME=240;
	final int LARGHEZZA_VIDEO_FRAME=320;
	/**
	 * Set by doStopVideo so that the next StopByRequestEvent in controllerUpdate counts as a stop
	 * rather than a pause; cleared after that event.
	 */
	private boolean stop;
	/**
	 * sceltaPortaThread runs the port scan; the two alarm threads run the test and its progress
	 * monitor, and each sets its own field back to null when it ends.
	 */
	private Thread sceltaPortaThread;
	private Thread allarmiMonitorThread;
	private Thread testAlarmThread;

	private Thread aggiornaThread = null;

	/**
	 * Loader thread started by doApriSessioni; a new instance is created for every open.
	 */
	private Thread apriFile;

	/**
	 * File parsed by caricaFile; assigned in doApriSessioni when the loader is started.
	 */
	private File fileDaCaricare;

	/**
	 * Menu actions; each is created by its menu's create method, so they are null until
	 * createMenuBar has run.
	 */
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
	
	/**
	 * Tool codes matching the case labels of selezionaTastoMappa (first group) and
	 * selezionaTastoGrafico (second group). Those methods and their callers pass literal numbers.
	 * These codes are not the mode numbers given to mappaGPS.setMode or graficoTabbed.setMode.
	 */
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
	
	/**
	 * Session count taken before a load. Sessions at 0-based positions from this value up to
	 * getNSessions()-1 are the new ones that get settings, distances and laps.
	 */
	int sessioniIniziali=0;
    private static final boolean DEBUG = false;

	/**
	 * Stream built in the constructor and installed as System.out and System.err only when the
	 * debug preference is on.
	 */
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
		
		/**
		 * Initialized before the constructor body runs, so Language.setCurrentLanguage there sees
		 * the saved language.
		 */
		private String linguaggio = DanasPreferences.getPrefLanguage();
		/**
		 * Memory usage panel shown in the status bar.
		 */
		private MemoryWatcher visoreMemoria = new MemoryWatcher();
		/**
		 * Written by the loader thread and polled every 100 ms by the wait-dialog thread; becoming
		 * true closes the wait dialog.
		 */
		private boolean conversioneFinita = false;
		private String path;
		/**
		 * Session chooser for the openAll path of doApriSessioni; a new one is made on every load.
		 */
		private OpenSessionDialog sceltaSessioniDialog = null;
		private File fileDaAprire;
		/**
		 * Chart count: 1 single, 2 double, 3 multi. Passed to graficoTabbed.setModo and
		 * ricalcolaTutto.
		 */
		private int numeroGrafici = 1;
		/**
		 * Editable combo with 20 named modes; index i means mode i+1.
		 */
		private JComboBox comboMode;
		/**
		 * Toggle states of the reference-cursor and min/max toolbar buttons.
		 */
		private boolean cursore2Attivo = false;
		private boolean maxAttivo = false;
		/**
		 * Set at the end of the constructor to let the startup thread run its one-time restore;
		 * that thread sets it back to false.
		 */
		private boolean avvio = false;
		/**
		 * Current mode, 1-based; the combo index is always modoAttuale - 1.
		 */
		private int modoAttuale = 1;
		/**
		 * False until the chart first receives graficoTabbed.setModo, which doApriSessioni does on
		 * the first load.
		 */
		private boolean modoImpostato = false;
		/**
		 * One settings object reused for every new session. doApriSessioni sets its file name, and
		 * the loader sets its session id per session before refreshing.
		 */
		DanasSessionSettings settaggiImportati = new DanasSessionSettings();
		/**
		 * True only when an external settings file next to the opened file should be applied to
		 * the new sessions.
		 */
		boolean caricaSettings = true;
		int posizioneSplit = 0;
		/**
		 * True means the pane goes into the split when shown; false means it lives in its floating
		 * window.
		 */
		private boolean mostraMappaSplit = true;
		private boolean mostraTabellaSplit = true;
		private boolean mostraInfoSplit = true;
		/**
		 * Set when the info pane is detached; no code in this class reads it.
		 */
		private boolean aggiornaDimensioniInfo = false;
		private MyItemAction creaGiriManuale;
		/**
		 * When true, picking the cursor tool on map or chart also picks it on the other, and the
		 * giri/sessioni buttons change both views.
		 */
		private boolean tastiUniti = false;
		/**
		 * True while ripristinaSettaggi is setting check boxes, so the status-bar handler in
		 * itemStateChanged skips its work.
		 */
		private boolean aggiornamentoSettaggiInCorso = false;
		/**
		 * Alarm test progress 0..100, written by controllaAllarmi and read by monitorAllarmi on
		 * another thread.
		 */
		private int percentualeTest = 0;
		/**
		 * Set by controllaAllarmi at the start; monitorAllarmi clears it on cancel, which stops
		 * the scan loop and suppresses the success message.
		 */
		private boolean testAllarmiInCorso = false;
		/**
		 * Epoch milliseconds of the last mode selection made through the combo.
		 */
		private long tempoTest = 0L;
		/**
		 * Firmware upload dialog; a new one is made on each request.
		 */
		FirmwareUpLoader2 firmUpDialog;
		/**
		 * Static wait dialog shown during a mode change; rebuilt by each call to createAndShowGUI.
		 */
		private static JDialog frame;
		
	     /**
	      * Builds the whole window on the calling thread and leaves the restore of saved layout to
	      * a background thread. Order matters: the data structure must exist before the table, map
	      * and chart are created. createMenuBar must run before createContentPane and impostaModo,
	      * because they read the radio and check-box items it creates. createIconToolBar, called
	      * from createContentPane, creates singleB and oraB, which impostaModo also uses.
	      */
	     public MainFrame() {
	   		// Standard streams are replaced only when the debug preference is on; otherwise the
	   		// stream is built but not installed here.
	   		boolean debugSpento= !DanasPreferences.getPrefDebug();
			//senza debug attivo l'output viene scritto nel file di log
		    aPrintStream = new PrintStream(
					new FilteredStream(
							new ByteArrayOutputStream(),"danas2.log",debugSpento));
			if(!debugSpento){
				  System.setOut(aPrintStream);
				  System.setErr(aPrintStream);
			}
			
			System.out.println("Apertura Danas2");
			
			//settaggi language prima degli altri
			Language.setCurrentLanguage(linguaggio);
	
			// Registering the frame on the singleton lets other classes reach it through
			// getMainFrame(), as createAndShowGUI and the startup thread do.
			ds = DanasDataStructure.getInstance();
			ds.setMainFrame(this);

			dp = new DanasParser(ds);
			
			// Data-structure changes come back through stateChanged, which reopens the video when
			// the reference session or lap changes.
			ds.addChangeListener(this);
			DanasDataStructure.setOffsetGps(DanasPreferences.getPrefOffsetGPS());
			
			
			// The table is created before the content pane because inserisciTabella puts it in the
			// split, and the static setDataStructure gives every TableWindow the same data.
			tabellaDati = new TableWindow();
			tabellaDati.addKeyListener(this);
			TableWindow.setDataStructure(ds);
			System.out.println("Log:Creata tabella");
			
			// The window never closes by itself; windowClosing asks for confirmation, saves
			// preferences and calls System.exit.
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			setTitle(getTitolo());
			this.barraMenu = createMenuBar();
			this.setJMenuBar(barraMenu);

			setContentPane(createContentPane());
			this.setSize(new Dimension(DanasPreferences.getPrefWidth(),DanasPreferences.getPrefHeight()));
			this.addKeyListener(this);
			this.setFocusable(true);
			this.requestFocus();
			
			System.out.println("Log:richiesta fuoco");
			
			//setta il default al modo1
			this.singleRbMenuItem.setSelected(true);
			
			// The colour (0.72, 0.81, 0.89) marks the active toolbar button everywhere in this
			// class; a null background restores the default look.
			this.singleB.setBackground(new Color(.72f, .81f, .89f, 1f));
			doubleB.setBackground(null);
			multiB.setBackground(null);
			
			this.addWindowListener(this);
			
			rbMenuItemTest = new JRadioButtonMenuItem();
			// Applies mode 1's saved options, which may move the chart-count highlight just set on
			// singleB to another button.
			this.impostaModo(1);
			try {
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
								
								// Setting the size one pixel below the saved size changes the
								// frame size, which makes Swing lay out the content again; the
								// step is skipped when the saved width or height is not above 1.
								if(DanasPreferences.getPrefWidth()>1 &&DanasPreferences.getPrefHeight() >1){
									System.out.println("Log:ridisegno");
									DanasDataStructure.getInstance().getMainFrame().
									setSize(new Dimension(DanasPreferences.getPrefWidth()-1,DanasPreferences.getPrefHeight()-1));
									System.out.println("Log:ridisegnato");
								}
								
								Thread.sleep(500);
								System.out.println("Log:fine seconda attesa due secondi");
								// ripristinaSettaggi forced this item off; selecting it here fires
								// itemStateChanged, which shows the dialog, and the block below
								// shows and positions it again.
								cbMenuItemInfoSelezionati.setSelected(DanasPreferences.getInfoSVisibile());
								System.out.println("Log:selezionato CB");
								if(cbMenuItemInfoSelezionati.isSelected()){
									System.out.println("Log:verifico selezione CB");
									graficoTabbed.mostraDialogInfo(MainFrame.this,true);
									graficoTabbed.aggiornaCanaliInfo();
									graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(),DanasPreferences.getPosizioneInfoSY());
								}
								
								// Clearing the flag makes the restore run once; setting avvio to
								// true again would repeat it.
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
			// Setting avvio after start is enough, because the thread keeps polling until it sees
			// the flag.
			t.start();
			avvio=true;
			modoImpostato=false;
			System.out.println("Log:parte l'avvio");
	     }
	     
	     
	     /**
	      * Window title shown by the frame.
	      */
	     public String getTitolo(){
	    	 return "Data ANAlisys Software 2.26.34"+" Beta";
	     }
	    
	     /**
	      * Goes through the overridden setEnabled, so only the mode combo box is disabled.
	      */
	     public void disabilito(){
	    	 
	    	 setEnabled(false);
	     }

        
       
	/**
	 * Builds the three tabs plus toolbar and status bar. desktopMappa and desktopTabella are
	 * created first because inserisciMappa and inserisciTabella add the internal frames to them.
	 * mappaGPS has to exist before the map container that wraps it.
	 */
	private Container createContentPane() {
		
        // Create the content-pane-to-be.
        contentPane = new JPanel(new BorderLayout());
        contentPane.setOpaque(true);

        barraIcone = createIconToolBar();
        contentPane.add(barraIcone, BorderLayout.NORTH);
        
        // create the tabbed pane
        tabPrincipale = new JTabbedPane();
	   // Tab changes arrive in stateChanged, which refreshes the viewer tabs at indexes 1 and 2
	   // when the data structure asks for it.
	   tabPrincipale.addChangeListener(this);
        
	   tabellaB = new JButton(Language.string(" Tabella Tempi"));
	   videoB = new JButton("Video");
	   // create desktop (mappa+table)
        desktopTabella = new JDesktopPane();
	   desktopTabella.addKeyListener(this);
        desktopMappa = new JDesktopPane();
	
	desktopInfo=new JDesktopPane();

	
	// One synchronizer is shared by chart and map here, and later by the video player and the
	// dialogs.
	multiSincro= new SincronizzatoreMappaGraficoVideo();
	graficoTabbed=new ContenitoreGrafico();
	graficoTabbed.addKeyListener(this);
	graficoTabbed.aggiungiSincronizzazione(multiSincro);
	// Resize weight 0.4 gives the map side 40% of any extra width when the window grows.
	splitPaneSxDx=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	splitPaneSxDx.setResizeWeight(0.4);
	// The chart sits in a maximized internal frame on its own desktop, so it fills the left side
	// of splitPaneInfo.
	DanasInternalFrame finestraGrafico = new DanasInternalFrame();
   	finestraGrafico.setContentPane(graficoTabbed);
   	finestraGrafico.setBorder(javax.swing.BorderFactory.createEmptyBorder());
    	JDesktopPane desktop = new JDesktopPane();
    	desktop.add(finestraGrafico);
    	desktop.setBackground(new Color(238,238,238));
    	desktop.setForeground(new Color(238,238,238));
    	finestraGrafico.setBackground(new Color(238,238,238));
    	finestraGrafico.setForeground(new Color(238,238,238));
    


	// The right side starts empty; inserisciInfo adds the info frame when the info pane is shown
	// docked.
	splitPaneInfo=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,desktop,null);

	splitPaneInfo.setOneTouchExpandable(true);
	splitPaneInfo.setFocusable(true);

        splitPaneSuGiu=new JSplitPane(JSplitPane.VERTICAL_SPLIT,splitPaneSxDx,splitPaneInfo);
	// Extra height is shared evenly between the top row and the charts.
	splitPaneSuGiu.setResizeWeight(0.5);

	splitPaneSuGiu.setOneTouchExpandable(true);
	splitPaneSxDx.setOneTouchExpandable(true);

	// Starting dividers are 400 px; inserisciMappa and inserisciTabella then apply saved
	// positions.
	splitPaneSxDx.setDividerLocation(larghezzaMappa);
	splitPaneSuGiu.setDividerLocation(altezzaMappa);
	try{
	finestraGrafico.setMaximum(true);
	}
	catch(PropertyVetoException e){
		e.printStackTrace();
	}

	finestraGrafico.setVisible(true);
	
	splitPaneSuGiu.setFocusable(false);
	// Dragging this divider calls propertyChange, which resizes the chart Y axes to the new lower
	// height.
	splitPaneSuGiu.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,this);

	splitPaneSxDx.setFocusable(false);
    // The map takes this frame and the data structure, so it is created only after both exist.
    mappaGPS=new Mappa2D(ds,this);


	mappaGPS.aggiungiSincronizzazione(multiSincro);
	// The map and the table are then docked, which sets mappaNelloSplit and tabellaNelloSplit to
	// true.
	mappaTabbed=new ContenitoreMappa(mappaGPS);
	mappaTabbed.addKeyListener(this);
        // put everything in panel and split panes
        inserisciMappa(mappaTabbed);
	inserisciTabella(tabellaDati);
	
	sessionViewr=new SessionViewer();
	sessionViewrGiri=new SessionViewerGiri();
	sessionViewr.setDataStructure(ds);
	sessionViewrGiri.setDataStructure(ds);
	// add the tabs to the tabbed pane
	tabPrincipale.addTab("Overview",splitPaneSuGiu);
	// Tab order fixes the indexes 1 and 2 that stateChanged checks for the two viewers.
	tabPrincipale.addTab("Session viewer",sessionViewr);
	tabPrincipale.addTab("Laps Analysis",sessionViewrGiri);
	// add tabbed pane in the middle
	contentPane.add(tabPrincipale, BorderLayout.CENTER);
	
	// Status bar at the bottom; its label text is changed by setStatusInfo.
	barraStato = createInfoBar();
	contentPane.add(barraStato, BorderLayout.SOUTH);


	// The info dialog starts hidden. Its content panel is moved into the split by inserisciInfo,
	// or shown in this dialog when the info pane is detached.
	infoDialogMain=new InfoNewDialog(this);
	infoDialogMain.setLocationRelativeTo(null);
        infoDialogMain.setVisible(false);
	return contentPane;
    }

    /**
     * True while any top-level menu is open, i.e. its popup is showing.
     */
    public boolean isMenuSelected(){
		if(menuFile.isSelected())return true;
		if(menuOnline.isSelected())return true;
		if(menuMappa.isSelected())return true;
		if(menuGrafico.isSelected())return true;
		if(menuOpzioni.isSelected())return true;
		if(menuSettaggi.isSelected())return true;
		if(menuVideo.isSelected())return true;
		if(menuVisualizza.isSelected())return true;
		if(menuHelp.isSelected())return true;
		if(menuAllarmi.isSelected())return true;
		return false;
	}

	/**
	 * The popup opens 10 px to the right of the given point.
	 */
	public void mostraPopup(int x,int y){
		graficoTabbed.mostraPopup(x+10,y);
	}

    /**
     * Creation order is the order in the bar. Each create method also fills the item and action
     * fields used elsewhere, so this must run before any code that reads them. The Video menu
     * starts disabled and is enabled while the player exists.
     */
    public JMenuBar createMenuBar() {
	final JMenuBar menuBar = new JMenuBar();
	menuFile=createFileMenu();
	menuBar.add(menuFile);
	menuOnline=createOnLineMenu();
	menuBar.add(menuOnline);
	menuMappa=createMappaMenu();
	menuBar.add(menuMappa);
	menuGrafico=createGraficoMenu();
	menuBar.add(menuGrafico);
	menuOpzioni=createOpzioniMenu();
	menuBar.add(menuOpzioni);
	menuSettaggi=createSettaggiMenu();
	menuBar.add(menuSettaggi);
	menuVideo=createVideoMenu();
	menuBar.add(menuVideo);
	menuVideo.setEnabled(false);
	menuAllarmi=createAllarmiMenu();
	menuBar.add(menuAllarmi);
	menuVisualizza=createVisualizzaMenu();
	menuBar.add(menuVisualizza);
	menuHelp=createHelpMenu();
	menuBar.add(menuHelp);
	
	return menuBar;
 }

 

	/**
	 * Plain-letter accelerators for the visibility items, set by the startup thread. 'l' is also
	 * the pause accelerator in the Video menu, and keyPressed reacts to several of the same keys.
	 */
	public void generaShortCut(){
	cbMenuItemMappa.setAccelerator(KeyStroke.getKeyStroke('g'));
	cbMenuItemTabella.setAccelerator(KeyStroke.getKeyStroke('l'));
	cbMenuItemInfo.setAccelerator(KeyStroke.getKeyStroke('n'));
	cbMenuItemInfoSelezionati.setAccelerator(KeyStroke.getKeyStroke('s'));
	cbMenuStechio.setAccelerator(KeyStroke.getKeyStroke('d'));
	cbMenuXY.setAccelerator(KeyStroke.getKeyStroke('x'));
	}
	

	/**
	 * Creates every toolbar button and registers this frame as its listener, in map, chart and lap
	 * groups. Buttons are later told apart only by reference, so the same icon file can serve both
	 * a map and a chart button.
	 */
	public JToolBar createIconToolBar() {
		JToolBar topToolBar = new JToolBar(Language.string("Barra icone"));
		java.net.URL ImgUrl;
		
        ImgUrl = getClass().getResource("/pix/open.png");
		openB = new JButton(new ImageIcon(ImgUrl));
		openB.addActionListener(this);
		openB.setToolTipText(Language.string("Apri sessione..."));
		
        ImgUrl = getClass().getResource("/pix/filesave.png");
		saveB = new JButton(new ImageIcon(ImgUrl));
		saveB.addActionListener(this);
		saveB.setToolTipText(Language.string("Salva sessioni..."));

   //      ----------- MAPPA ------------
		ImgUrl = getClass().getResource("/pix/selectnodes.png");
		mappaSelectnodeB = new JButton(new ImageIcon(ImgUrl));
		mappaSelectnodeB.addActionListener(this);
		mappaSelectnodeB.setToolTipText(Language.string("Cursore mappa"));
		topToolBar.add(mappaSelectnodeB);

		ImgUrl = getClass().getResource("/pix/traguardo.png");
		mappaFinishB = new JButton(new ImageIcon(ImgUrl));
		mappaFinishB.addActionListener(this);
		mappaFinishB.setToolTipText(Language.string("Aggiungi traguardo"));
		topToolBar.add(mappaFinishB);

		ImgUrl = getClass().getResource("/pix/splitAggiungi.png");
		mappaSplitInB = new JButton(new ImageIcon(ImgUrl));
		mappaSplitInB.addActionListener(this);
		mappaSplitInB.setToolTipText(Language.string("Aggiungi split"));
		topToolBar.add(mappaSplitInB);

		ImgUrl = getClass().getResource("/pix/splitRimuovi.png");
		mappaSplitOutB = new JButton(new ImageIcon(ImgUrl));
		mappaSplitOutB.addActionListener(this);
		mappaSplitOutB.setToolTipText(Language.string("Rimuovi split"));
		topToolBar.add(mappaSplitOutB);

		ImgUrl = getClass().getResource("/pix/move.png");
		mappaMoveB = new JButton(new ImageIcon(ImgUrl));
		mappaMoveB.addActionListener(this);
		mappaMoveB.setToolTipText(Language.string("Muovi mappa"));
		topToolBar.add(mappaMoveB);

		ImgUrl = getClass().getResource("/pix/viewmag+.png");
		mappaViewPB = new JButton(new ImageIcon(ImgUrl));
		mappaViewPB.addActionListener(this);
		mappaViewPB.setToolTipText(Language.string("Zoom In mappa"));
		topToolBar.add(mappaViewPB);

		ImgUrl = getClass().getResource("/pix/viewmag-.png");
		mappaViewMB = new JButton(new ImageIcon(ImgUrl));
		mappaViewMB.addActionListener(this);
		mappaViewMB.setToolTipText(Language.string("Zoom Out mappa"));
		topToolBar.add(mappaViewMB);

		ImgUrl = getClass().getResource("/pix/viewmagfit.png");
		mappaViewFB = new JButton(new ImageIcon(ImgUrl));
		mappaViewFB.addActionListener(this);
		mappaViewFB.setToolTipText(Language.string("Zoom a finestra mappa"));
		topToolBar.add(mappaViewFB);

		ImgUrl = getClass().getResource("/pix/fit_all.png");
		mappaFitAllB = new JButton(new ImageIcon(ImgUrl));
		mappaFitAllB.addActionListener(this);
		mappaFitAllB.setToolTipText(Language.string("Fitta mappa"));
		topToolBar.add(mappaFitAllB);

		ImgUrl = getClass().getResource("/pix/giriSessioni.png");
		mappaGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
		mappaGiriSessioniB.addActionListener(this);
		mappaGiriSessioniB.setToolTipText(Language.string("Mappa Giri/Sessioni"));
		topToolBar.add(mappaGiriSessioniB);
		topToolBar.addSeparator();
		topToolBar.addSeparator();

		//----------GRAFICI ----------
		ImgUrl = getClass().getResource("/pix/kalarm.png");
		oraB = new JButton(new ImageIcon(ImgUrl));
		oraB.addActionListener(this);
		oraB.setToolTipText(Language.string("Asse tempo/Spazio"));
		topToolBar.add(oraB);
		
		
		ImgUrl = getClass().getResource("/pix/single.png");
		singleB = new JButton(new ImageIcon(ImgUrl));
		singleB.addActionListener(this);
		singleB.setToolTipText(Language.string("Singolo grafico"));
		topToolBar.add(singleB);
		
		ImgUrl = getClass().getResource("/pix/double.png");
		doubleB = new JButton(new ImageIcon(ImgUrl));
		doubleB.addActionListener(this);
		doubleB.setToolTipText(Language.string("Grafico doppio"));
		topToolBar.add(doubleB);
		
		ImgUrl = getClass().getResource("/pix/multi.png");
		multiB = new JButton(new ImageIcon(ImgUrl));
		multiB.addActionListener(this);
		multiB.setToolTipText(Language.string("Grafico multiplo"));
		topToolBar.add(multiB);

		ImgUrl = getClass().getResource("/pix/selectnodes.png");
		graficoSelectnodeB = new JButton(new ImageIcon(ImgUrl));
		graficoSelectnodeB.addActionListener(this);
		graficoSelectnodeB.setToolTipText(Language.string("Cursore grafico"));
		topToolBar.add(graficoSelectnodeB);

		ImgUrl = getClass().getResource("/pix/cursore_2.png");
		cursore2B = new JButton(new ImageIcon(ImgUrl));
		cursore2B.addActionListener(this);
		cursore2B.setToolTipText(Language.string("Cursore riferimento"));
		topToolBar.add(cursore2B);

		ImgUrl = getClass().getResource("/pix/move.png");
		graficoMoveB = new JButton(new ImageIcon(ImgUrl));
		graficoMoveB.addActionListener(this);
		graficoMoveB.setToolTipText(Language.string("Muovi grafico"));
		topToolBar.add(graficoMoveB);

		ImgUrl = getClass().getResource("/pix/max.png");
		maxB = new JButton(new ImageIcon(ImgUrl));
		maxB.addActionListener(this);
		maxB.setToolTipText(Language.string("Mostra massimi minimi"));
		topToolBar.add(maxB);

		ImgUrl = getClass().getResource("/pix/viewmag+.png");
		graficoViewPB = new JButton(new ImageIcon(ImgUrl));
		graficoViewPB.addActionListener(this);
		graficoViewPB.setToolTipText(Language.string("Zoom In grafico"));
		topToolBar.add(graficoViewPB);

		ImgUrl = getClass().getResource("/pix/viewmag-.png");
		graficoViewMB = new JButton(new ImageIcon(ImgUrl));
		graficoViewMB.addActionListener(this);
		graficoViewMB.setToolTipText(Language.string("Zoom Out grafico"));
		topToolBar.add(graficoViewMB);

		ImgUrl = getClass().getResource("/pix/viewmagfit.png");
		graficoViewFB = new JButton(new ImageIcon(ImgUrl));
		graficoViewFB.addActionListener(this);
		graficoViewFB.setToolTipText(Language.string("Zoom a finestra grafico"));
		topToolBar.add(graficoViewFB);

		ImgUrl = getClass().getResource("/pix/fit_all.png");
		graficoFitAllB = new JButton(new ImageIcon(ImgUrl));
		graficoFitAllB.addActionListener(this);
		graficoFitAllB.setToolTipText(Language.string("Fitta grafico"));
		topToolBar.add(graficoFitAllB);

		ImgUrl = getClass().getResource("/pix/fit_vert.png");
		fitVertB = new JButton(new ImageIcon(ImgUrl));
		fitVertB.addActionListener(this);
		fitVertB.setToolTipText(Language.string("Fit verticale grafico"));
		topToolBar.add(fitVertB);

		ImgUrl = getClass().getResource("/pix/fit_oriz.png");
		fitOrizB = new JButton(new ImageIcon(ImgUrl));
		fitOrizB.addActionListener(this);
		fitOrizB.setToolTipText(Language.string("Fit orizzontale grafico"));
		topToolBar.add(fitOrizB);

		ImgUrl = getClass().getResource("/pix/giriSessioni.png");
		graficoGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
		graficoGiriSessioniB.addActionListener(this);
		graficoGiriSessioniB.setToolTipText(Language.string("Grafico Giri/Sessioni"));
		topToolBar.add(graficoGiriSessioniB);

		topToolBar.addSeparator();

		//--------TABELLA-------------------
		
		ImgUrl = getClass().getResource("/pix/sx.png");
		prevLapB = new JButton(new ImageIcon(ImgUrl));
		prevLapB.addActionListener(this);
		prevLapB.setToolTipText(Language.string("Giro precedente"));
		topToolBar.add(prevLapB);
		
		ImgUrl = getClass().getResource("/pix/best.png");
		bestLapB = new JButton(new ImageIcon(ImgUrl));
		bestLapB.addActionListener(this);
		bestLapB.setToolTipText(Language.string("Best Lap"));
		topToolBar.add(bestLapB);
		
		ImgUrl = getClass().getResource("/pix/dx.png");
		nextLapB = new JButton(new ImageIcon(ImgUrl));
		nextLapB.addActionListener(this);
		nextLapB.setToolTipText(Language.string("Giro successivo"));
		topToolBar.add(nextLapB);

		topToolBar.addSeparator();

		ImgUrl = getClass().getResource("/pix/copy.png");
		fastMoveB = new JButton(new ImageIcon(ImgUrl));
		fastMoveB.addActionListener(this);
		fastMoveB.setToolTipText(Language.string("Disallinea con tasto sx-dx"));
		topToolBar.add(fastMoveB);

        ImgUrl = getClass().getResource("/pix/encrypted.png");
		bloccaB = new JButton(new ImageIcon(ImgUrl));
		bloccaB.addActionListener(this);
		bloccaB.setToolTipText(Language.string("Blocca/Sblocca curve"));
		topToolBar.add(bloccaB);

		// the player and video buttons are created but not placed on the toolbar
		ImgUrl = getClass().getResource("/pix/player_play.png");
		playB = new JButton(new ImageIcon(ImgUrl));
		playB.addActionListener(this);
		playB.setToolTipText("Play");

		ImgUrl = getClass().getResource("/pix/player_pause.png");
		pauseB = new JButton(new ImageIcon(ImgUrl));
		pauseB.addActionListener(this);
		pauseB.setToolTipText(Language.string("Pausa"));

		ImgUrl = getClass().getResource("/pix/player_stop.png");
		stopB = new JButton(new ImageIcon(ImgUrl));
		stopB.addActionListener(this);
		stopB.setToolTipText(Language.string("Stop"));
        
		ImgUrl = getClass().getResource("/pix/video.png");
		mostraVideoB = new JButton(new ImageIcon(ImgUrl));
		mostraVideoB.addActionListener(this);
		mostraVideoB.setToolTipText(Language.string("Apri video..."));

		topToolBar.addSeparator();
		topToolBar.addSeparator();
		// aggiornaComboModo fills the 20 names before this frame is attached as listener, so
		// filling does not trigger a mode change. The fixed 123x33 size keeps the editable combo
		// from stretching across the toolbar.
		comboMode=new JComboBox();
		aggiornaComboModo();
		comboMode.setEditable(true);
		comboMode.setPreferredSize(new java.awt.Dimension(123, 33));
		comboMode.setMinimumSize(new java.awt.Dimension(123, 33));
		comboMode.setMaximumSize(new java.awt.Dimension(123, 33));
		comboMode.addActionListener(this);
		topToolBar.add(comboMode);

		topToolBar.addSeparator();
		// Saves the current view setup as the mode shown in the combo; handled in actionPerformed.
		salvaModoB = new JButton(Language.string("Salva opzioni"));
		salvaModoB.setPreferredSize(new java.awt.Dimension(90, 33));
		salvaModoB.setMinimumSize(new java.awt.Dimension(120, 33));
		salvaModoB.setMaximumSize(new java.awt.Dimension(120, 33));
		salvaModoB.addActionListener(this);
		salvaModoB.setToolTipText(Language.string("Salva modo grafico"));
		topToolBar.add(salvaModoB);
		topToolBar.addSeparator();

		return topToolBar;
	}

    /**
     * Overrides the frame-level switch so it enables or disables only the mode combo box. Every
     * setEnabled(false)/setEnabled(true) pair in this class therefore locks just that control
     * while work runs, and the rest of the window stays usable.
     */
    @Override
    public void setEnabled(boolean abilita) {
        this.comboMode.setEnabled(abilita);
    }

    /**
     * Epoch milliseconds stored when a mode was last chosen in the combo.
     */
    public long getTempoTest() {
        return tempoTest;
    }

    /**
     * Current width in pixels of the chart container.
     */
    public int getLarghezzaGrafico() {
        return graficoTabbed.getWidth();
    }

    /**
     * Runs on testAlarmThread and scans the selected sessions point by point. Water and battery
     * limits are checked on the MULTI and MULTI3 channels, and two user tests each compare one or
     * two channels with thresholds. Progress goes to percentualeTest for monitorAllarmi, and
     * clearing testAllarmiInCorso from that monitor stops the scan. At the end a dialog lists the
     * failures, or reports success when the test was not cancelled.
     */
    public void controllaAllarmi() {
        System.out.println("Inizio controllo Allarmi");
        long inizio = System.currentTimeMillis();
        boolean error = false;
        boolean ALARM_WATER = false;
        boolean ALARM_BATTERY = false;
        boolean ALARM_TEST_1 = false;
        boolean ALARM_TEST_2 = false;
        boolean ALARM_TEST = false;
        boolean testWater = cbALarmWater.isSelected();
        boolean testBattery = cbAlarmBattery.isSelected();
        boolean testAlarm1 = alarm1Item.isSelected();
        boolean testAlarm2 = alarm2Item.isSelected();
        double limitWater = DanasPreferences.getPrefAllarmeAcqua();
        double limitBattery = DanasPreferences.getPrefAllarmeBatteria();
        int numeroTotalePunti = 0;
        int numeroPuntiEsaminati = 0;
        boolean ALARM_TEST_TEMP_1 = false;
        boolean ALARM_TEST_TEMP_2 = false;
        // Stored channel numbers are used directly as ValueType ordinals, so a value outside the
        // enum range throws ArrayIndexOutOfBoundsException here.
        DanasDataStructureConstants.ValueType canale1 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(0)];
        DanasDataStructureConstants.ValueType canale2 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(1)];
        DanasDataStructureConstants.ValueType canale3 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(2)];
        DanasDataStructureConstants.ValueType canale4 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(3)];
        boolean valido1;
        // Channel number 0 means "none". If the first channel of a test is 0, the test never
        // fires; if its second channel is 0, the test uses only the first.
        if (DanasPreferences.getPrefCanaleAllarme(0) > 0) {
            valido1 = true;
        } else {
            valido1 = false;
        }
        boolean valido2;
        if (DanasPreferences.getPrefCanaleAllarme(1) > 0) {
            valido2 = true;
        } else {
            valido2 = false;
        }
        boolean valido3;
        if (DanasPreferences.getPrefCanaleAllarme(2) > 0) {
            valido3 = true;
        } else {
            valido3 = false;
        }
        boolean valido4;
        if (DanasPreferences.getPrefCanaleAllarme(3) > 0) {
            valido4 = true;
        } else {
            valido4 = false;
        }
        double soglia1 = DanasPreferences.getPrefValoreAllarme(0);
        double soglia2 = DanasPreferences.getPrefValoreAllarme(1);
        double soglia3 = DanasPreferences.getPrefValoreAllarme(2);
        double soglia4 = DanasPreferences.getPrefValoreAllarme(3);
        boolean usaEntrambi = DanasPreferences.getPrefAndAllarmi();
        boolean maggiore1;
        // Direction 0 means the alarm condition is "value above threshold"; any other value means
        // "below threshold".
        if (DanasPreferences.getPrefVersoAllarme(0) == 0) {
            maggiore1 = true;
        } else {
            maggiore1 = false;
        }
        boolean maggiore2;
        if (DanasPreferences.getPrefVersoAllarme(1) == 0) {
            maggiore2 = true;
        } else {
            maggiore2 = false;
        }
        boolean maggiore3;
        if (DanasPreferences.getPrefVersoAllarme(2) == 0) {
            maggiore3 = true;
        } else {
            maggiore3 = false;
        }
        boolean maggiore4;
        if (DanasPreferences.getPrefVersoAllarme(3) == 0) {
            maggiore4 = true;
        } else {
            maggiore4 = false;
        }
        // correzione usa entrambi
        if (!testAlarm1 || !testAlarm2) {
            // The AND of the two tests applies only when both are checked; with one unchecked,
            // each test reports on its own.
            usaEntrambi = false;
        }
        // Set before scanning so that the loop condition and the final success message know the
        // test has not been cancelled.
        testAllarmiInCorso = true;
        System.out.println("Fine caricamento preferenze:" + (System.currentTimeMillis() - inizio));
        // valutazione numero punti
        for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions();
                i++) {
            DanasSession sess = DanasDataStructure.getInstance().getSession(
                    i);
            // The denominator counts every point of every selected session, including sessions
            // under 22 points and the edge and low-RPM points the scan skips.
            if (sess.isSelected()) {
                numeroTotalePunti += sess.getAllValueData().size();
            }
        }
        System.out.println("Fine valutazione punti:" + (System.currentTimeMillis() - inizio));
        for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions();
                i++) {
            DanasSession sess = DanasDataStructure.getInstance().getSession(
                    i);
            // Sessions under 22 points are skipped. In the others the first and last 10 points are
            // left out; for example, 30 points scan indexes 10 to 19.
            if (sess.getAllValueData().size() < 22) {
                continue;
            }
            List<DanasValueData> elementi = sess.getAllValueData();
            if (sess.isSelected()) {
                // Once the test is cancelled, the else branch below leaves the session loop.
                if (testAllarmiInCorso) {
                    for (int index = 10; index < (elementi.size() - 10)
                            && testAllarmiInCorso; index++) {
                        DanasValueData val = elementi.get(index);
                        // Samples whose converted RPM is below 1000 are ignored, so idle or
                        // stopped stretches never raise an alarm. A NaN RPM is still checked,
                        // since NaN < 1000 is false.
                        if (!(MeasuresUtil.GenericDataConverter(val.getRPM(),
                                DanasDataStructureConstants.ValueType.RPM, i) < 1000.0)) {
                            if (testWater) {
                                double waterCurr = sess.getDato(DanasDataStructureConstants.ValueType.MULTI,
                                        index);
                                if (waterCurr > limitWater) {
                                    ALARM_WATER = true;
                                }
                            }
                            if (testBattery) {
                                double bateryCurr = sess.getDato(DanasDataStructureConstants.ValueType.MULTI3,
                                        index);
                                if (bateryCurr < limitBattery) {
                                    ALARM_BATTERY = true;
                                }
                            }
                            // Flags for the current sample only, reset every sample, so the
                            // combined test needs both tests to fail on the same sample.
                            ALARM_TEST_TEMP_1 = false;
                            ALARM_TEST_TEMP_2 = false;
                            // 1** codifica
                            if (testAlarm1) {
                                // parziale2 starts true so that a test without a valid second
                                // channel depends only on the first channel.
                                boolean parziale1 = false;
                                boolean parziale2 = true;
                                if (valido1) {
                                    double valore1 = sess.getDato(canale1, index);
                                    if (maggiore1) {
                                        if (valore1 > soglia1) {
                                            parziale1 = true;
                                        }
                                    } else // minore 1 
                                    if (valore1 < soglia1) {
                                        parziale1 = true;
                                    }
                                    if (valido2) {
                                        if (parziale1) {
                                            // valgo il valore del secondo canale solo se il primo ha superato la soglia
                                            double valore2 = sess.getDato(canale2, index);
                                            if (maggiore2) {
                                                if (valore2 > soglia2) {
                                                    parziale2 = true;
                                                } else {
                                                    parziale2 = false;
                                                }
                                            } else // minore2
                                            {
                                                if (valore2 < soglia2) {
                                                    parziale2 = true;
                                                } else {
                                                    parziale2 = false;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Example: channel 1 "above 120" and channel 2 "below 50", with
                                // sample values 130 and 40, make both partial flags true and mark
                                // test 1 as failed.
                                if (parziale1 && parziale2) {
                                    ALARM_TEST_1 = true;
                                    ALARM_TEST_TEMP_1 = true;
                                }
                            }
                            // 2** codifica
                            if (testAlarm2) {
                                // Same evaluation as test 1, using channels 3 and 4 with
                                // thresholds 3 and 4.
                                boolean parziale1 = false;
                                boolean parziale2 = true;
                                if (valido3) {
                                    double valore1 = sess.getDato(canale3, index);
                                    if (maggiore3) {
                                        if (valore1 > soglia3) {
                                            parziale1 = true;
                                        }
                                    } else // minore 1 
                                    if (valore1 < soglia3) {
                                        parziale1 = true;
                                    }
                                    if (valido4) {
                                        if (parziale1) {
                                            // valgo il valore del secondo canale solo se il primo ha superato la soglia
                                            double valore2 = sess.getDato(canale4, index);
                                            if (maggiore4) {
                                                if (valore2 > soglia4) {
                                                    parziale2 = true;
                                                } else {
                                                    parziale2 = false;
                                                }
                                            } else // minore2
                                            {
                                                if (valore2 < soglia4) {
                                                    parziale2 = true;
                                                } else {
                                                    parziale2 = false;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (parziale1 && parziale2) {
                                    ALARM_TEST_2 = true;
                                    ALARM_TEST_TEMP_2 = true;
                                }
                            }
                            // The combined alarm needs both tests to fail at one sample; failures
                            // at different samples do not count.
                            if (ALARM_TEST_TEMP_1 && ALARM_TEST_TEMP_2) {
                                ALARM_TEST = true;
                            }
                            numeroPuntiEsaminati++;
                            // Integer percentage: 450 examined of 1000 total gives 45. Skipped
                            // points are never counted as examined.
                            percentualeTest = numeroPuntiEsaminati * 100 / numeroTotalePunti;
                        }
                    }
                } else {
                    break;
                }
            }
        }
        // With usaEntrambi only the combined result counts for the two tests; otherwise either
        // test alone, water or battery is enough to fail.
        if (ALARM_WATER || ALARM_BATTERY || (ALARM_TEST_2 && !usaEntrambi) || (ALARM_TEST_1 && !usaEntrambi) || (ALARM_TEST && usaEntrambi)) {
            error = true;
        }
        // Clearing the single-test flags leaves only the combined failure in the message.
        if (usaEntrambi) {
            ALARM_TEST_1 = false;
            ALARM_TEST_2 = false;
        }
        // Skipped points (edges, under 1000 rpm) keep the percentage below 100: end the monitor here.
        percentualeTest = 100;
        if (error) {
            String line = "";
            if (ALARM_WATER) {
                line += "- ATTENZIONE acqua    sopra il limite    \n";
            }
            if (ALARM_BATTERY) {
                line += "- ATTENZIONE batteria sotto il limite   \n";
            }
            if (ALARM_TEST_1) {
                line += "- ATTENZIONE test " + DanasPreferences.getPrefNomeAllarme(0) + " non superato   \n";
            }
            if (ALARM_TEST_2) {
                line += "- ATTENZIONE test " + DanasPreferences.getPrefNomeAllarme(1) + " non superato   \n";
            }
            if (ALARM_TEST) {
                line += "- ATTENZIONE test allarmi combinati non superato   \n";
            }
            JOptionPane.showMessageDialog(this, "Esito test: \n" + line, "Error",
                    JOptionPane.ERROR_MESSAGE);
        } else if (testAllarmiInCorso) {
            // controllo nel caso sia stato annullato quindi uscito
            JOptionPane.showMessageDialog(this, "Test superato", "Info",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        // Clearing these lets a new test start cleanly. The monitor sees percentualeTest at 100
        // and ends its loop.
        testAlarmThread = null;
        testAllarmiInCorso = false;
    }

    /**
     * Refills the combo with mode names 1 to 20 from preferences and reselects modoAttuale.
     * Refilling fires action events when this frame is attached as listener, so the salvaModoB
     * branch detaches it first.
     */
    public void aggiornaComboModo() {
        comboMode.removeAllItems();
        for (int i = 1; i < 21; i++) {
            comboMode.addItem(DanasPreferences.getModoName(i));
        }
        comboMode.setSelectedIndex(modoAttuale - 1);
    }

    /**
     * Status bar with the info label and the memory watcher panel. The progress bar used by
     * setStatusBar is also created here.
     */
    public JToolBar createInfoBar() {
        infoBar = new JToolBar();
        infoBar.setLayout(new BoxLayout(infoBar, BoxLayout.X_AXIS));
        infoBar.setFloatable(false);
        infoBar.setOrientation(JToolBar.HORIZONTAL);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        infoText = new JLabel();
        infoText.setText(" www.datalogger.example");
        infoPanel.add(infoText, BorderLayout.CENTER);
        infoBar.add(infoPanel);
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BorderLayout());
        progressPanel.setMaximumSize(new Dimension(200, 20));
        progressPanel.setMinimumSize(new Dimension(50, 20));
        progressPanel.setPreferredSize(new Dimension(200, 20));
        progressBar = new JProgressBar();
        progressBar.setValue(100);
        progressBar.setStringPainted(true);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        infoBar.add(visoreMemoria.getPanel());
        return infoBar;
    }

    public void setStatusInfo(String text) {
        infoText.setText(text);
    }

    public void setStatusBar(int value) {
        progressBar.setValue(value);
    }

    public JMenu createFileMenu() {
        // file menu
        apriSessione = new MyItemAction(Language.string("Apri e scegli...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // openAll true: the user picks sessions from the file in OpenSessionDialog.
                doApriSessioni(true, false, null);
            }
        };
        salvaSessioni = new MyItemAction(Language.string("Salva Sessioni...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doSalvaTutto();
            }
        };
        salvaSelezionate = new MyItemAction(Language.string("Salva sessioni selezionate...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doSalvaSelezionate();
            }
        };
        cancellaSessioni = new MyItemAction(Language.string("Rimuovi sessioni")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doRimuoviTutto();
            }
        };
        cancellaSelezionate = new MyItemAction(Language.string("Rimuovi sessioni selezionate")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doCancellaSelezionate();
            }
        };
        apriAllSessioni = new MyItemAction(Language.string("Apri...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // openAll false: caricaFile parses the whole file without a selection dialog.
                doApriSessioni(false, false, null);
            }
        };
        italianoAction = new MyItemAction(Language.string("Italiano")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the preference is stored; strings already built keep the current language
                // until the next start.
                DanasPreferences.setPrefLanguage("it");
                JOptionPane.showMessageDialog(null, Language.string("Lingua cambiata.Il cambiamento sarà attivo al prossimo riavvio"), Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
            }
        };
        ingleseAction = new MyItemAction(Language.string("Inglese")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                DanasPreferences.setPrefLanguage("en");
                JOptionPane.showMessageDialog(null, Language.string("Lingua cambiata.Il cambiamento sarà attivo al prossimo riavvio"), Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
            }
        };
        esporta = new MyItemAction(Language.string("Esporta...")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doEsporta();
            }
        };
        esci = new MyItemAction(Language.string("Esci ")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                chiudi();
            }
        };
        JMenu menu = new JMenu("File");
        JMenuItem menuItem = new JMenuItem(apriAllSessioni);
        menu.add(menuItem);
        menuItem = new JMenuItem(apriSessione);
        menu.add(menuItem);
        menuItem = new JMenuItem(cancellaSessioni);
        menu.add(menuItem);
        menuItem = new JMenuItem(cancellaSelezionate);
        menu.add(menuItem);
        menuItem = new JMenuItem(salvaSelezionate);
        menu.add(menuItem);
        menuItem = new JMenuItem(salvaSessioni);
        menu.add(menuItem);
        menu.addSeparator();
        // Import submenu built here; the names submenu and menuItem are reassigned for the
        // following entries.
        JMenu submenu = new JMenu(Language.string("Importa"));
        menuItem = new JMenuItem("Excell..");
        menuItem.addActionListener(this);
        menuItem = new JMenuItem(esporta);

        menu.add(menuItem);
        menu.addSeparator();

        // settaggi
        submenu = new JMenu(Language.string("Lingua"));
        // The group keeps the two language items exclusive. The item matching the saved language
        // starts selected; with any other saved value neither is selected.
        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(italianoAction);

        if (DanasPreferences.getPrefLanguage().equals("it")) {
            rbMenuItem.setSelected(true);
        }
        rbMenuItem.addActionListener(this);
        group.add(rbMenuItem);
        submenu.add(rbMenuItem);
        rbMenuItem = new JRadioButtonMenuItem(ingleseAction);
        group.add(rbMenuItem);
        if (DanasPreferences.getPrefLanguage().equals("en")) {
            rbMenuItem.setSelected(true);
        }
        rbMenuItem.addActionListener(this);
        nomeMenuItem = new JMenuItem(Language.string("Nome Danas..."));
        nomeMenuItem.addActionListener(this);
        submenu.add(rbMenuItem);

        menu.add(submenu);

        menu.addSeparator();
        menu.add(nomeMenuItem);

        menu.addSeparator();
        menuItem = new JMenuItem(esci);
        menu.add(menuItem);
        return menu;
    }

    /**
     * Online actions; the device dialogs read the serial port from preferences at the moment of
     * the click.
     */
    public JMenu createOnLineMenu() {
        sceltaCOM = new MyItemAction(Language.string("Scelta COM...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doCOM();
            }
        };
        download = new MyItemAction(Language.string("Download dati...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doDownload();
            }
        };
        configuraMini = new MyItemAction(Language.string("Configura circuiti miniLAP...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doConfiguraMini();
            }
        };
        configuraChrome = new MyItemAction(Language.string("Configura circuiti Chrome...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doConfiguraChrome();
            }
        };
        configuraDae = new MyItemAction(Language.string("Configura DAE...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doConfiguraDae();
            }
        };
        configuraDasy = new MyItemAction(Language.string("Dasy Online...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doConfiguraDasy();
            }
        };
        aggiornamentoDasyX = new MyItemAction(Language.string("Aggiorna firmware DasyX...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                doAggiornaFirmware();
            }
        };
        JMenu menu = new JMenu("Online");
        JMenuItem menuItem = new JMenuItem(sceltaCOM);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(download);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(configuraMini);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(configuraChrome);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(configuraDae);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem(configuraDasy);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();

        menuItem = new JMenuItem(aggiornamentoDasyX);
        menu.add(menuItem);
        return menu;
    }

	/**
	 * Most map actions call selezionaTastoMappa with a tool code so the toolbar highlighting stays
	 * in step. Zoom finestra, Righello and Aggiungi/modifica verso instead set map modes 2, 8 and
	 * 9 directly and leave the buttons untouched.
	 */
	public JMenu createMappaMenu() {
		listaCircuiti = new MyItemAction(Language.string("Lista traguardi...")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doLista();
			}
		};
		// creo il campi principale con le funzioni mouse link ingrandisci, diminusici, muovi
		mappaZoomIn = new MyItemAction("Zoom in") {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(6);
			}
		};
		mappaZoomOut = new MyItemAction("Zoom out") {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(7);
			}
		};
		mappaZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Mode 2 is the same mode selezionaTastoMappa sets for window zoom, but no button
				// is highlighted on this path.
				mappaGPS.setMode(2);
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		fittaMappa = new MyItemAction(Language.string("Fitta")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaGPS.centraMappa();
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		mappaPan = new MyItemAction(Language.string("Muovi")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(5);
			}
		};
		aggiungiTraguardo = new MyItemAction(Language.string("Aggiungi traguardo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(2);
			}
		};
		aggiungiSplit = new MyItemAction(Language.string("Aggiungi intertempo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(3);
			}
		};
		rimuoviSplit = new MyItemAction(Language.string("Rimuovi intertempo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(4);
			}
		};
		rimuoviTutto = new MyItemAction(Language.string("Rimuovi tutti i marker")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaGPS.rimuoviTuttiTraguardi();
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		aggiungiVerso = new MyItemAction(Language.string("Aggiungi/modifica verso")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaGPS.setMode(9);
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		righello = new MyItemAction(Language.string("Righello")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaGPS.setMode(8);
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		caricaCircuito = new MyItemAction(Language.string("Carica traguardi...")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doCaricaCircuito();
			}
		};
		creaGiriManuale = new MyItemAction(Language.string("Crea giri manualmente...")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doGiriManuale();
			}
		};
		salvaCircuito = new MyItemAction(Language.string("Salva traguardi...")) {

			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doSalvaCircuito();
			}
		};
		mappaCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {

			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(1);
				// With tastiUniti the chart also switches to its cursor tool.
				if (tastiUniti) {
					selezionaTastoGrafico(1);
				}
			}
		};

		opzioniMappa = new MyItemAction(Language.string("Opzioni mappa")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaTabbed.setSelectedIndex(1);
			}
		};
		mostraGiri = new MyItemAction(Language.string("Giri")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				setMappaGiri(false);

				// Mode 7 is cursor selection on both views. Only when both are in it does the lap
				// or session choice also pass to the chart.
				if (graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) {
					giriGraficorbMenuItem.setSelected(true);
					setGraficoGiri(false);
				}
			}
		};
		mostraSessioni = new MyItemAction(Language.string("Sessioni")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				setMappaGiri(true);

				if (graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) {
					sessioniGraficorbMenuItem.setSelected(true);
					setGraficoGiri(true);
				}
			}
		};

		String txt = Language.string("Mappa");
		JMenu menu = new JMenu(txt);
		JMenuItem menuItem;

		menuItem = new JMenuItem(mappaZoomIn);
		// The chart menu binds the same letters i, o, w, m, f and c.
		menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
		menu.add(menuItem);

		menuItem = new JMenuItem(mappaZoomOut);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
		menu.add(menuItem);

		menuItem = new JMenuItem(mappaZoomFinestra);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
		menu.add(menuItem);
		menuItem = new JMenuItem(mappaPan);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
		menu.add(menuItem);

		menu.add(menuItem);
		menuItem = new JMenuItem(fittaMappa);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(aggiungiTraguardo);
		menu.add(menuItem);
		menuItem = new JMenuItem(aggiungiSplit);
		menu.add(menuItem);
		menuItem = new JMenuItem(rimuoviSplit);
		menu.add(menuItem);
		menuItem = new JMenuItem(rimuoviTutto);
		menu.add(menuItem);
		menuItem = new JMenuItem(aggiungiVerso);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(caricaCircuito);
		menu.add(menuItem);

		menuItem = new JMenuItem(salvaCircuito);
		menu.add(menuItem);
		menuItem = new JMenuItem(listaCircuiti);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(creaGiriManuale);
		menu.add(menuItem);
		menu.addSeparator();

		// When checked, a load tries to recognise the circuit from the first GPS point, but only
		// if the map has no finish line yet.
		cbMenuItemTraguardo = new JCheckBoxMenuItem(Language.string("Trova traguardo"));
		cbMenuItemTraguardo.addItemListener(this);
		menu.add(cbMenuItemTraguardo);
		menu.addSeparator();

		ButtonGroup buttonGroup = new ButtonGroup();

		giriMapparbMenuItem = new JRadioButtonMenuItem(mostraGiri);
		buttonGroup.add(giriMapparbMenuItem);
		menu.add(giriMapparbMenuItem);

		sessioniMapparbMenuItem = new JRadioButtonMenuItem(mostraSessioni);
		buttonGroup.add(sessioniMapparbMenuItem);
		sessioniMapparbMenuItem.setSelected(true);
		menu.add(sessioniMapparbMenuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(righello);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();
		menuItem = new JMenuItem(mappaCursore);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
		menu.add(menuItem);

		menu.addSeparator();
		menuItem = new JMenuItem(opzioniMappa);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();
		buttonGroup = new ButtonGroup();

		// Rotation items are handled in actionPerformed: 0, 90, 180 and -90 degrees, each followed
		// by a map refresh.
		menuItem0 = new JRadioButtonMenuItem(Language.string("Ruota 0 gradi"));
		menuItem0.setSelected(true);
		menuItem90 = new JRadioButtonMenuItem(Language.string("Ruota 90 gradi"));
		menuItem180 = new JRadioButtonMenuItem(Language.string("Ruota 180 gradi"));
		menuItem270 = new JRadioButtonMenuItem(Language.string("Ruota -90 gradi"));
		buttonGroup.add(menuItem0);
		buttonGroup.add(menuItem90);
		buttonGroup.add(menuItem180);
		buttonGroup.add(menuItem270);
		menuItem0.addActionListener(this);
		menuItem90.addActionListener(this);
		menuItem180.addActionListener(this);
		menuItem270.addActionListener(this);

		JMenu menuItemRuota = new JMenu("Ruota mappa");
		menuItemRuota.add(menuItem0);
		menuItemRuota.add(menuItem90);
		menuItemRuota.add(menuItem180);
		menuItemRuota.add(menuItem270);

		menu.add(menuItemRuota);

		return menu;
	}

	public void controllaSpuntaCanaliSimulazioni() {
		graficoTabbed.controllaSpuntaCanaliSimulazioni();
	}

	public void aggiornaCurveMappa() {
		mappaGPS.aggiornaTracciati();
	}

	/**
	 * Removes all split markers from the map and repaints it.
	 */
	public void rimuoviTuttiSplit() {
		mappaGPS.rimuoviTuttiSplit();
		mappaGPS.refresh();
	}

	/**
	 * Chart actions call selezionaTastoGrafico with tool codes 1 to 6. The chart-count, axis and
	 * lap/session items mirror the toolbar and share its state fields.
	 */
	public JMenu createGraficoMenu() {
		graficoZoomIn = new MyItemAction("Zoom In") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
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
				// The Y-axis refresh is queued with invokeLater so it runs after the current
				// event. Single and double charts use the current height of the lower split; multi
				// passes 0 with the flag true.
				graficoTabbed.setNumeroGrafici(1);
				singleB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
		        doubleB.setBackground(null);
		        multiB.setBackground(null);
		        numeroGrafici = 1;
		        graficoTabbed.setAbilitaForzaAssi(true);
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
						// Multi-chart layout refreshes with height 0 and the flag set, the same
						// call propertyChange makes for the chart container's own split.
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
					// The cursor position is a time. spazio is the same position converted to
					// distance, used when the X axis shows space.
					double time = multiSincro.getPosizioneCursore();
					double spazio = graficoTabbed.convertiTempoInSpazio(multiSincro.getPosizioneCursore());
					for(int i=1; i<=DanasDataStructure.getInstance().getNSessions(); i++){
						if(DanasDataStructure.getInstance().getSession(i).isSelected()){
							DanasSession s = DanasDataStructure.getInstance().getSession(i); 
							if(giriGraficorbMenuItem.isSelected()){
								Vector<DanasLap> laps = s.getLaps();
								for(int j=0; j<laps.size(); j++){
									DanasLap l = (DanasLap)laps.get(j);
									if(l.getSelected()){
										int indiceValue=0;
										// In lap view the search runs inside the lap and adds the
										// lap's start index. In time mode the chart time is
										// shifted by the lap's offset and start: cursor 12.0 s,
										// offset 0 and lap start 95.0 s search session time 107.0
										// s.
										if(spazioRbMenuItem.isSelected()){
											indiceValue = l.getStartIndex()+
											l.indexOfNearestValuetoToSpace(spazio, DanasDataStructureConstants.BoundLap.NEAREST);							
										} else {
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
									// In session view the chart time counts from telemetry start,
									// so that start is added back before searching.
									indiceValue = s.indexOfNearestValuetoTTime(time+s.getStartTelemetryTime(), DanasDataStructureConstants.BoundLap.NEAREST);
								}
								System.out.println("spazio="+spazio+" tempo="+time+ " indice="+indiceValue+
										" valore RPM=" + ((DanasValueData)s.getAllValueData().get(indiceValue)).getAnalogs(1));
								((DanasValueData)s.getAllValueData().get(indiceValue)).setUsaInStechio(false);
							}
						}
					}
					// The stechio dialog and the curves are refreshed once, after every selected
					// session and lap has been marked.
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
        // Chart-count radio items; their actions do the same work as the singleB, doubleB and
        // multiB buttons.
        singleRbMenuItem = new JRadioButtonMenuItem(graficoSemplice);
        singleRbMenuItem.setSelected(true);
        group.add(singleRbMenuItem); 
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
        // X-axis group: tempo starts selected. The action bound to tempoRbMenuItem is spazioTempo
        // and the one bound to spazioRbMenuItem is tempoSpazio.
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
	 * Applies saved mode m: math channel names and flags, X axis, chart count, the XY dialog and
	 * the simulation flag. It sets only widget state and numeroGrafici; the chart is rebuilt by
	 * graficoTabbed.setModo, which callers run separately. If none of SINGLE, DOUBLLE and MULTI is
	 * set, the previous chart count stays.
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
            numeroGrafici = 1;
		}
		// If several count flags are true, the last check wins: MULTI beats DOUBLLE, which beats
		// SINGLE.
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
		
		// Runs later on the event queue and reads modoAttuale, not m. Callers set modoAttuale
		// before calling, and the constructor passes 1 while modoAttuale is still 1.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				if(DanasPreferences.getPrefXyVisibile(modoAttuale)){
					cbMenuXY.setSelected(true);
					mostraDialogXy();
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
		// Focus returns to the frame so keyPressed keeps receiving shortcut keys.
		requestFocus();
	}

	/**
	 * Ritorna il menu delle opzioni
	 * 
	 * @return il menu delle opzioni
	 */
	public JMenu createOpzioniMenu() {
		/*
		 * ESPORTA IMPORTA PREFERENZE
		 */
		esportaPreferenze = new MyItemAction(Language.string("Esporta preferenze")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				esportaPref();
			}
		};
		
		// The directory is saved under the openSessioni key even when the chooser is cancelled;
		// res 0 is JFileChooser.APPROVE_OPTION.
		importaPreferenze = new MyItemAction(Language.string("Importa preferenze")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Preferenze", "xml");
				fileChooser.setFileFilter(filter);

				// Passing null as parent centres the chooser on screen.
				int res = fileChooser.showOpenDialog(null);

				// salva la dir corrente come preferenza
				DanasPreferences.setPrefDirectory("openSessioni", fileChooser
						.getCurrentDirectory().toString());

				if (res == 0) {
					File f = fileChooser.getSelectedFile();
					DanasPreferences.importa(f);
					JOptionPane.showMessageDialog(null, Language
							.string("Preferenze importate"), Language
							.string("Info"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		/*
		 * SET OFFSET
		 */
		setOffset = new MyItemAction("Offset GPS...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showOffsetDialog();
			}
		};

		/*
		 * RESET IMPOSTAZIONI
		 */
		cancellaOpzioni = new MyItemAction(Language.string("Cancella preferenze")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Closing the confirmation dialog counts as No.
				int res = JOptionPane.showConfirmDialog(null, Language
						.string("Tutte e preferenze verranno cancellate. Proseguire?"),
						Language.string("Attenzione"),
						JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.CLOSED_OPTION
						|| res == JOptionPane.NO_OPTION)
					return;
				else {
					DanasPreferences.resetAll();
					JOptionPane.showMessageDialog(null, Language
							.string("Preferenze cancellate"), Language
							.string("Info"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		JMenu menu = new JMenu(Language.string("Opzioni"));

		JMenuItem menuItem = new JMenuItem(setOffset);

		resetMenuItem = new JMenuItem(cancellaOpzioni);

		menu.add(menuItem);

		menu.addSeparator();
		menu.add(resetMenuItem);

		// Start values shown here. ripristinaSettaggi later overwrites aggiorna, apri prima, tasti
		// uniti and debug from preferences, while default and chiudi giro keep these values.
		// Selection is set before the listener is added, so no event fires now.
		cbMenuItemDefault = new JCheckBoxMenuItem(Language
				.string("Setta giro singolo come Default"));
		cbMenuItemDefault.setSelected(true);
		cbMenuItemDefault.addItemListener(this);

		cbMenuItemChiudiGiro = new JCheckBoxMenuItem(Language
				.string("Chiudi giro incompleto"));
		cbMenuItemChiudiGiro.setSelected(false);
		cbMenuItemChiudiGiro.addItemListener(this);

		cbMenuItemAggiorna = new JCheckBoxMenuItem(Language
				.string("Aggiorna Viewer in automatico"));
		cbMenuItemAggiorna.setSelected(true);
		cbMenuItemAggiorna.addItemListener(this);

		cbMenuApriPrima = new JCheckBoxMenuItem(Language
				.string("Seleziona prima sessione all'apertura"));
		cbMenuApriPrima.setSelected(true);
		cbMenuApriPrima.addItemListener(this);
		
		cbMenuTastiUniti = new JCheckBoxMenuItem(Language
				.string("Usa un solo tasto giri e cursori"));
		cbMenuTastiUniti.setSelected(true);
		cbMenuTastiUniti.addItemListener(this);

		cbMenuDebug = new JCheckBoxMenuItem(Language
				.string("Scrivi file di log"));
		cbMenuDebug.setSelected(false);
		cbMenuDebug.addItemListener(this);

		JMenuItem exportMenuItem = new JMenuItem(esportaPreferenze);
		JMenuItem importMenuItem = new JMenuItem(importaPreferenze);
		menu.add(exportMenuItem);
		menu.add(importMenuItem);

		menu.addSeparator();
		menu.add(cbMenuItemDefault);
		menu.add(cbMenuItemChiudiGiro);

		menu.addSeparator();
		menu.add(cbMenuItemAggiorna);
		menu.add(cbMenuApriPrima);

		menu.addSeparator();
		menu.add(cbMenuTastiUniti);
		
		menu.addSeparator();
		menu.add(cbMenuDebug);

		return menu;
	}

	/**
	 * Relabels the two named alarm items after their names change in preferences.
	 */
	public void aggiornaNomiAllarmi() {
		alarm1Item.setText(DanasPreferences.getPrefNomeAllarme(0));
		alarm2Item.setText(DanasPreferences.getPrefNomeAllarme(1));
	}

	//Impostazioni allarmi menu
	public JMenu createAllarmiMenu() {

		// Water, battery and the two named tests are check boxes that controllaAllarmi reads when
		// a test starts. Esegui test starts the monitor and test threads in actionPerformed.
		JMenu menu = new JMenu(Language.string("Allarmi"));

		cbALarmWater = new JCheckBoxMenuItem(Language.string("Allarme acqua"));
		cbALarmWater.addItemListener(this);

		menu.add(cbALarmWater);

		cbAlarmBattery = new JCheckBoxMenuItem(Language
				.string("Allarme batteria"));
		cbAlarmBattery.addItemListener(this);

		menu.add(cbAlarmBattery);

		alarm1Item = new JCheckBoxMenuItem(DanasPreferences
				.getPrefNomeAllarme(0));
		alarm1Item.addItemListener(this);
		menu.add(alarm1Item);

		alarm2Item = new JCheckBoxMenuItem(DanasPreferences
				.getPrefNomeAllarme(1));
		alarm2Item.addItemListener(this);
		menu.add(alarm2Item);

		menu.addSeparator();

		configureAlarmItem = new JMenuItem(Language.string("Configura allarmi"));
		configureAlarmItem.addActionListener(this);
		menu.add(configureAlarmItem);

		menu.addSeparator();

		applyAlarmItem = new JMenuItem(Language.string("Esegui test"));
		applyAlarmItem.addActionListener(this);
		menu.add(applyAlarmItem);

		return menu;
	}

	/**
	 * The map item is added first, then tabella, barra stato and icone. Icons and status bar start
	 * selected to match the initial layout.
	 */
	public JMenu createVisualizzaMenu() {
		JMenu menu = new JMenu(Language.string("Visualizza"));

		cbMenuItemMappa = new JCheckBoxMenuItem(Language.string("Mostra mappa"));
		cbMenuItemMappa.addItemListener(this);
		menu.add(cbMenuItemMappa);

		cbMenuItemTabella = new JCheckBoxMenuItem(Language
				.string("Mostra tabella tempi"));
		cbMenuItemTabella.addItemListener(this);
		
		cbMenuItemIcone = new JCheckBoxMenuItem(Language
				.string("Mostra barra icone"));
		cbMenuItemIcone.setSelected(true);
		cbMenuItemIcone.addItemListener(this);
		
		cbMenuItemBarraStato = new JCheckBoxMenuItem(Language
				.string("Mostra barra di stato"));
		cbMenuItemBarraStato.setSelected(true);
		cbMenuItemBarraStato.addItemListener(this);
		
		menu.add(cbMenuItemTabella);
		menu.add(cbMenuItemBarraStato);
		menu.add(cbMenuItemIcone);
		
		
		menu.addSeparator();
		cbMenuItemVideo = new JCheckBoxMenuItem(Language.string("Mostra video"));
		cbMenuItemVideo.addItemListener(this);
		menu.add(cbMenuItemVideo);
		
		menu.addSeparator();
		cbMenuItemInfo = new JCheckBoxMenuItem(Language.string("Mostra info"));
		cbMenuItemInfo.addItemListener(this);
		cbMenuItemInfoSelezionati = new JCheckBoxMenuItem(Language
				.string("Mostra info selezionate"));
		cbMenuItemInfoSelezionati.addItemListener(this);
		menu.add(cbMenuItemInfo);
		menu.add(cbMenuItemInfoSelezionati);

		menu.addSeparator();
		cbMenuStechio = new JCheckBoxMenuItem(Language
				.string("Mostra analisi carburazione"));
		cbMenuStechio.setSelected(false);
		cbMenuStechio.addItemListener(this);
		menu.add(cbMenuStechio);

		cbMenuXY = new JCheckBoxMenuItem(Language.string("Mostra grafico XY"));
		cbMenuXY.setSelected(false);
		cbMenuXY.addItemListener(this);
		menu.add(cbMenuXY);

		return menu;
	}

	public JMenu createHelpMenu() {
		help = new MyItemAction(Language.string("Mostra istruzioni")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doMostraHelp();
			}
		};
		JMenu menu = new JMenu("?");

		JMenuItem menuItem = new JMenuItem(help);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		return menu;
	}

	/**
	 * Besides the device settings dialogs this holds the "Usa settaggi" group, which
	 * getTipoSettaggi turns into 0, 1 or 2. Only 1 makes doApriSessioni use a settings file found
	 * next to the opened file.
	 */
	public JMenu createSettaggiMenu() {
		/*
		 * IMPOSTA SETTAGGI
		 */
		impostaSettaggi = new MyItemAction(Language.string("Imposta settaggi...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doImpostaSettaggi();
			}
		};
		/*
		 * SETTAGGI DASY4
		 */
		settaggiDasy4 = new MyItemAction(Language.string("Settaggi Dasy4...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doSettaggiDasy4();
			}
		};
		/*
		 * SETTAGGI DASY6
		 */
		settaggiDasy6 = new MyItemAction(Language.string("Settaggi Dasy6...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doSettaggiDasy6();
			}
		};
		/*
		 * SETTAGGI DASYX
		 */
		settaggiDasyX = new MyItemAction(Language.string("Settaggi DasyX...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doSettaggiDasyX();
			}
		};

		/*
		 * AUTOCALIBRAZIONE
		 */
		autocalibrazioneDasy4 = new MyItemAction(Language
				.string("Autocalibrazione Dasy4...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doCalibrazione();
			}
		};

		JMenu menu = new JMenu(Language.string("Settaggi"));

		JMenuItem menuItem = new JMenuItem(impostaSettaggi);
		menu.add(menuItem);

		menuItem = new JMenuItem(settaggiDasy4);
		menu.add(menuItem);

		menuItem = new JMenuItem(settaggiDasy6);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(settaggiDasyX);
		menu.add(menuItem);

		menuItem = new JMenuItem(autocalibrazioneDasy4);
		menu.add(menuItem);

		menu.addSeparator();

		ButtonGroup group = new ButtonGroup();

		menuItemInterno = new JRadioButtonMenuItem(Language
				.string("Interni al file"));
		menuItemEsterno = new JRadioButtonMenuItem(Language
				.string("Esportati dal Chrome"));
		menuItemDefault = new JRadioButtonMenuItem(Language.string("Default"));

		group.add(menuItemInterno);
		group.add(menuItemEsterno);
		group.add(menuItemDefault);

		// Three mutually exclusive choices; setTipoSettaggi below selects the saved one.
		JMenu usaSettaggi = new JMenu(Language.string("Usa settaggi:"));

		usaSettaggi.add(menuItemInterno);
		usaSettaggi.add(menuItemEsterno);
		usaSettaggi.add(menuItemDefault);

		menu.add(usaSettaggi);

		setTipoSettaggi(DanasPreferences.getOpzioneTipoSettaggi());

		return menu;
	}

	/**
	 * Returns 0 when nothing is selected, the same value as "Interni al file".
	 */
	public int getTipoSettaggi() {
		if (menuItemInterno.isSelected())
			return 0;

		if (menuItemEsterno.isSelected())
			return 1;
		
		if (menuItemDefault.isSelected())
			return 2;

		return 0;
	}

	/**
	 * Values other than 0, 1 and 2 leave the group as it is.
	 */
	public void setTipoSettaggi(int tipo) {
		if (tipo == 0)
			menuItemInterno.setSelected(true);

		if (tipo == 1)
			menuItemEsterno.setSelected(true);
		
		if (tipo == 2)
			menuItemDefault.setSelected(true);
	}
	
	/**
	 * Il menu Video
	 * 
	 * @return il menu Video
	 */
	public JMenu createVideoMenu() {
		/*
		 * CARICA VIDEO
		 */
		caricaVideo = new MyItemAction(Language.string("Carica video...")) {
			// Loading needs a player, which exists only while video display is turned on.
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doCaricaVideo();
			}
		};
		
		/*
		 * START VIDEO
		 */
		startVideo = new MyItemAction("Play") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doStartVideo();
			}
		};
		/*
		 * PAUSA VIDEO
		 */
		pausaVideo = new MyItemAction(Language.string("Pausa")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doPausaVideo();
			}
		};
		/*
		 * STOP VIDEO
		 */
		stopVideo = new MyItemAction("Stop") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doStopVideo();
			}
		};

		// The zoom strings "1:1", "1:2" and "full" are the values Player.setZoom receives from
		// this class.
		x1Zoom = new MyItemAction(Language.string("Dimensioni Originali")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				if (frameVideo != null)
					frameVideo.setZoom("1:1");
			}
		};

		x05Zoom = new MyItemAction(Language.string("Zoom 0.5x")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				if (frameVideo != null)
					frameVideo.setZoom("1:2");
			}
		};

		fullScreen = new MyItemAction(Language.string("FullScreen")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				doFullVideo();
			}
		};

		showCtrl = new MyItemAction(Language.string("Mostra Controlli")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				if (frameVideo != null)
					frameVideo.showControlli();
			}
		};
		
		loop = new MyItemAction(Language.string("Loop")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				if (frameVideo != null)
					frameVideo.setLoop(loopItem.getState());
			}
		};
		
		setRitardoVideo = new MyItemAction("Offset Video...") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				showRitardoDialog();
			}
		};
		
		JMenu menu = new JMenu("Video");
		JMenuItem menuItem = new JMenuItem(caricaVideo);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(startVideo);
		// p, l, a and t are also handled in keyPressed. 'l' is the table item's accelerator too,
		// and 't' is the chart translate accelerator.
		menuItem.setAccelerator(KeyStroke.getKeyStroke('p'));
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(pausaVideo);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('l'));
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(stopVideo);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('a'));
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menu.addSeparator();
		menuItem = new JMenuItem(fullScreen);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menu.addSeparator();
		ButtonGroup group = new ButtonGroup();
		x1ZoomItem = new JRadioButtonMenuItem(x1Zoom);
		group.add(x1ZoomItem);
		menu.add(x1ZoomItem);
		// Zoom, offset, controls and loop items start disabled; setApri enables them when the
		// player reports realize complete.
		x1ZoomItem.setEnabled(false);

		x05ZoomItem = new JRadioButtonMenuItem(x05Zoom);
		group.add(x05ZoomItem);
		menu.add(x05ZoomItem);
		x05ZoomItem.setEnabled(false);

		menu.addSeparator();
		ritardoMenuItem = new JMenuItem(setRitardoVideo);
		ritardoMenuItem.setEnabled(false);
		menu.add(ritardoMenuItem);

		menu.addSeparator();
		showCtrlItem = new JMenuItem(showCtrl);
		menu.add(showCtrlItem);
		showCtrlItem.setEnabled(false);

		loopItem = new JCheckBoxMenuItem(loop);
		menu.add(loopItem);
		loopItem.setEnabled(false);
		// Loop shows the saved preference, which each opened video applies.
		loopItem.setSelected(DanasPreferences.getVideoLoop());

		return menu;
	}
	
	/**
	 * Called on RealizeCompleteEvent. It enables Play and the per-video items; Pause and Stop stay
	 * as they were until playback starts.
	 */
	private void setApri() {
		startVideo.setEnabled(true);
		
		x1ZoomItem.setEnabled(true);
		x05ZoomItem.setEnabled(true);
		fullScreen.setEnabled(true);

		ritardoMenuItem.setEnabled(true);
		showCtrlItem.setEnabled(true);
		
		loopItem.setEnabled(true);
	}
	
	/**
	 * After a pause, Play and Stop are available.
	 */
	private void setPausa() {
		startVideo.setEnabled(true);
		pausaVideo.setEnabled(false);
		stopVideo.setEnabled(true);
	}
	
	/**
	 * After a stop, only Play is available.
	 */
	private void setStop() {
		startVideo.setEnabled(true);
		pausaVideo.setEnabled(false);
		stopVideo.setEnabled(false);
	}
	
	/**
	 * While playing, Play is disabled and Pause and Stop are enabled.
	 */
	private void setPlay() {
		startVideo.setEnabled(false);
		pausaVideo.setEnabled(true);
		stopVideo.setEnabled(true);

	}
	
	/**
	 * Before a video is realized, or after deallocation, every video action is disabled.
	 */
	private void setChiuso() {
		startVideo.setEnabled(false);
		pausaVideo.setEnabled(false);
		stopVideo.setEnabled(false);
		
		x1ZoomItem.setEnabled(false);
		x05ZoomItem.setEnabled(false);
		fullScreen.setEnabled(false);
		ritardoMenuItem.setEnabled(false);
		showCtrlItem.setEnabled(false);
		
		loopItem.setEnabled(false);
		
	}

	/**
	 * Turning video on builds a new Player, registers key, window and controller listeners,
	 * attaches the synchronizer and opens the file of the current reference session or lap.
	 * Turning it off detaches the synchronizer, closes and disposes the player and re-enables map
	 * and chart updating. The visibility is saved to preferences either way.
	 */
	public void visualizzaVideo(boolean vis,Container cont)
	{
		if(vis==true)
		{
			// Everything stays disabled until the new player reports that it is realized.
			this.setChiuso();

			frameVideo = new Player(false,this);
			frameVideo.addKeyListener(this);
			frameVideo.setLocationRelativeTo(null);
			frameVideo.addWindowListener(this);
			frameVideo.aggiungiSincronizzazione(multiSincro);
			frameVideo.setVisible(true);
			frameVideo.addListenerVideo(this);
			// aggiornaFileVideo returns at once unless the video item is selected, which holds
			// when this is reached from itemStateChanged.
			aggiornaFileVideo();
			frameVideo.pack();
		}
		else
		{
			frameVideo.rimuoviSincronizzatore(multiSincro);
			frameVideo.chiudiVideo();
			frameVideo.dispose();
			multiSincro.setAggionrnaMappaGrafico(true);
		}
		DanasPreferences.setPrefVisibleVideo(vis);
	}

	/**
	 * Docks the map: puts splitPaneSxDx back at the top of the vertical split, wraps the component
	 * in a new maximized internal frame on desktopMappa and places it on the left. Nothing happens
	 * if the map is already docked.
	 */
	public void inserisciMappa(Component comp)
	{
		if(mappaNelloSplit==false)
		{
			// Re-adding the top row matters when both map and table were detached, because the
			// remove methods then take splitPaneSxDx out of the vertical split.
			splitPaneSuGiu.add(splitPaneSxDx,JSplitPane.TOP);
			mappaNelloSplit=true;
			mappa = new JInternalFrame(Language.string("Mappa GPS [g]"), false, true, false,true);
			mappa.add(comp);
			mappa.addInternalFrameListener(this);

			mappaGPS.aggiungiSincronizzazione(multiSincro);
			mappa.setBorder(BorderFactory.createEmptyBorder());
			mappa.setVisible(true);
			desktopMappa.add(mappa);
			splitPaneSxDx.add(desktopMappa,JSplitPane.LEFT);
			splitPaneSxDx.setDividerLocation(DanasPreferences.getPrefSxDxSize());

			splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());;//posiziono perche` sono sicuro che c'e` almeno mappa o dati)
			try
			{
				mappa.setMaximum(true);//mostro il frame a tutto formato
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			// This final value, 400 px, replaces the saved position applied just above.
			splitPaneSuGiu.setDividerLocation(altezzaMappa);
		}
	}

	/**
	 * The dialog is shown only if its constructor found the firmware file without error.
	 */
	public void doAggiornaFirmware()
	{

		firmUpDialog = new FirmwareUpLoader2(this);

		firmUpDialog.setLocationRelativeTo(this);//e` il padre
		if (firmUpDialog.getErroreFile() == false)
		{
			firmUpDialog.setVisible(true);
		}

	}

/**
 * Divider between chart and info frame, in pixels from the left edge.
 */
public int getSplitPaneInfoDividerPosition()
{
return splitPaneInfo.getDividerLocation();
}

public void setSplitPaneInfoDividerPosition(int posizione)
{
splitPaneInfo.setDividerLocation(posizione);
}



	/**
	 * Docks the info content as a maximized internal frame on the right of splitPaneInfo, leaving
	 * 300 px for it. Nothing happens when it is already docked.
	 */
	public void inserisciInfo(Component comp)//contiene un jsplitpane con info e canali
	{
		if(infoNelloSplit==false)
		{
			infoNelloSplit=true;
			info = new JInternalFrame(Language.string("Info dati [n]"), false, true, false,true);
			info.add(comp);
			info.addInternalFrameListener(this);
			info.setBorder(BorderFactory.createEmptyBorder());
			info.setVisible(true);

			splitPaneInfo.add(info,JSplitPane.RIGHT);

			// Example: a split 1200 px wide puts the divider at 900.
			splitPaneInfo.setDividerLocation(splitPaneInfo.getWidth()-300);
			try
			{
				info.setMaximum(true);//mostro il frame a tutto formato
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			info.pack();

		}
	}

	/**
	 * Undocks info: removes the frame from the split, puts the content into infoDialogMain without
	 * showing it, and closes the internal frame. Callers show the dialog themselves.
	 */
	public void rimuoviInfo(Container cont)//mostra l'info nel container
	{
		if(infoNelloSplit==true)
		{
			infoNelloSplit=false;
			splitPaneInfo.remove(info);
			infoDialogMain.setContentPane(cont);
			infoDialogMain.addWindowListener(this);
			try
			{
				// Closing fires internalFrameClosed, which sets mostraInfoSplit to true; callers
				// that keep info detached set it to false after this call.
				info.setClosed(true);//chiudo l'internal frame
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undocks the map into a new 300x300 JDialog holding cont, centred but not shown; callers make
	 * it visible and may resize it. When the table is also out, the whole top row is removed so
	 * the charts take the full height.
	 */
	public void rimuoviMappa(Container cont)
	{
		if(mappaNelloSplit==true)
		{
			mappaNelloSplit=false;
			splitPaneSxDx.remove(desktopMappa);
			frameMappa = new JDialog(this,Language.string("Mappa GPS [g]"));

			frameMappa.setContentPane(cont);
			frameMappa.setSize(300, 300);
			frameMappa.setLocationRelativeTo(null);
			frameMappa.addWindowListener(this);
			// The dialog never takes keyboard focus, so key presses keep going to the main frame's
			// components.
			frameMappa.setFocusableWindowState(false);

			try
			{
				// Closing fires internalFrameClosed, which sets mostraMappaSplit to true; callers
				// that keep the map detached set it to false after this call.
				mappa.setClosed(true);//chiudo l'internal frame
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			// With the map gone and the table already detached, the top row has no content left.
			if(tabellaNelloSplit==false)
			{
				splitPaneSuGiu.setDividerLocation(0);//se non ho la tabella scompare
				splitPaneSuGiu.remove(splitPaneSxDx);//cosi` mostro tutto il grafico
			}
		}
	}

	/**
	 * Docks the table in a maximized internal frame on the right of splitPaneSxDx, re-adding the
	 * top row when needed, then applies the saved vertical divider.
	 */
	public void inserisciTabella(Component comp)
	{
		if(tabellaNelloSplit==false)
		{
			// Needed when both panes had been detached, since the top row was removed then.
			splitPaneSuGiu.add(splitPaneSxDx,JSplitPane.TOP);
			tabellaNelloSplit=true;
			tabella = new JInternalFrame(Language.string("Tabella tempi/sessioni [l]"), false, true, false,true);
			tabella.add(comp);
			tabella.addInternalFrameListener(this);
			tabella.setBorder(BorderFactory.createEmptyBorder());
			tabella.setVisible(true);
			desktopTabella.add(tabella);
			splitPaneSxDx.add(desktopTabella,JSplitPane.RIGHT);
			try
			{
				tabella.setMaximum(true);//mostro il frame a tutto formato
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());;//posiziono perche` sono sicuro che c'e` almeno mappa o dati)
		}
	}

	/**
	 * Undocks the table into a new 400x300 JDialog, centred and hidden. The internal frame close
	 * resets mostraTabellaSplit, and the top row is removed when the map is also out.
	 */
	public void rimuoviTabella(Container cont)
	{
		if(tabellaNelloSplit==true)
		{
			tabellaNelloSplit=false;
			splitPaneSxDx.remove(desktopTabella);
			frameTabella = new JDialog(this,Language.string("Tabella tempi/sessioni [l]"));

			frameTabella.setContentPane(cont);
			frameTabella.setSize(400, 300);
			frameTabella.setLocationRelativeTo(null);
			frameTabella.addWindowListener(this);
			frameTabella.setFocusableWindowState(false);

			try
			{
				tabella.setClosed(true);//chiudo l'internal frame
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			if(mappaNelloSplit==false)
			{
				splitPaneSuGiu.setDividerLocation(0);//se non ho la mappa scompare
				splitPaneSuGiu.remove(splitPaneSxDx);//cosi` mostro tutto il grafico
			}
		}
	}

	/**
	 * The chart's view flag; setGraficoGiri sets it to true for sessions and false for laps.
	 */
	public boolean getVisualizzazioneGrafico()
	{
		return graficoTabbed.getModoVisualizzazione();
	}

	/**
	 * Runs on sceltaPortaThread. It shows a wait dialog, runs the blocking port scan, disposes the
	 * dialog, shows a driver reminder, then opens COMDialog with the ports found or reports that
	 * there are none.
	 */
	public void showComDialog()
	{
		chosenPortName = null;
		JDialog f1 = new JDialog(this, Language.string("ATTENZIONE!"));

		URL ImgUrl = getClass().getResource("/pix/icon_warning.png");
		JButton icoB = new JButton(new ImageIcon(ImgUrl));

		JPanel panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.setLayout(boxLayout);
		panel.add(new JLabel("      "));
		panel.add(new JLabel(new ImageIcon(ImgUrl)));
		panel.add(new JLabel("      "));
		panel.add(new JLabel(
				"<html>" + Language.string("Il sistema sta verificando le porte COM disponibili") + ".<br>"
						+ Language.string("L'operazione potrebbe richiedere qualche minuto") + "<br></html>"));
		panel.add(new JLabel("      "));

		JPanel pannelloCentrale = new JPanel();
		BoxLayout boxLayout2 = new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS);
		pannelloCentrale.setLayout(boxLayout2);
		f1.setContentPane(pannelloCentrale);

		pannelloCentrale.add(new JLabel("    "));
		pannelloCentrale.add(panel);
		pannelloCentrale.add(new JLabel("    "));

		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		progressBar.setMaximumSize(new Dimension(330, 40));
		pannelloCentrale.add(progressBar);

		pannelloCentrale.add(new JLabel("    "));

		f1.pack();
		f1.setLocationRelativeTo(null);
		f1.setVisible(true);
		f1.setResizable(false);

		// Blocking call; the wait dialog stays on screen only while it runs.
		String[] portNames = SerialConnection.getAvailablePorts().toArray(new String[0]);

		f1.dispose();

		JOptionPane.showMessageDialog(this,
				Language.string(
						" Se si sta usando uncollegamento USB o USB/Seriale controllare che i driver siano stati installati "),
				Language.string("ATTENZIONE"), JOptionPane.INFORMATION_MESSAGE);
		// COMDialog opens only when at least one port was found.
		if (portNames.length == 0)
		{

			JOptionPane.showMessageDialog(this, Language.string("Nessuna porta disponibile"), Language.string("Errore"),
					JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			COMDialog comD = new COMDialog(this, portNames);

			comD.setLocationRelativeTo(null);
			comD.setVisible(true);
		}

	}

	/**
	 * Sets the Metal look and feel and ignores any failure. It shows the splash while the frame is
	 * constructed, keeps the splash 1.5 s longer, then shows the frame. The startup thread started
	 * in the constructor sleeps 1 s before restoring settings, so restoring can begin while the
	 * splash is still up.
	 */
	public static void main(String[] args)
	{
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		}   catch (UnsupportedLookAndFeelException e) {
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		
		// The splash stays visible while the constructor builds the window.
		Splash splash = new Splash();
		splash.setVisible(true);
		MainFrame f = new MainFrame();

		f.setLocationRelativeTo(null);
		try
		{
			Thread.sleep(1500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// The splash is closed before the frame is shown.
		splash.dispose();

		f.setVisible(true);
		
	}

	/**
	 * Builds a new hidden "wait" dialog owned by the main frame into the static frame field.
	 * actionPerformed shows it while a mode change is applied and hides it from the queued task;
	 * an earlier dialog is only hidden, not disposed.
	 */
	private static void createAndShowGUI()
	{
		// Create and set up the window.
		frame = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "  Attendere.. ");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		frame.setResizable(false);
		frame.setLocationRelativeTo(DanasDataStructure.getInstance().getMainFrame());
		frame.setResizable(false);
		JComponent newContentPane = new progressBar1();
		newContentPane.setOpaque(true);

		frame.setContentPane(newContentPane);
		frame.pack();
		frame.setAlwaysOnTop(true);
		frame.setVisible(false);
	}

	/**
	 * Content panel of the wait dialog: a wait cursor, the two message lines and a 10/20 px
	 * border.
	 */
	private static class progressBar1 extends JPanel
	{

		private static final long serialVersionUID = 1L;

		private progressBar1()
		{
			super(new BorderLayout());
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			JProgressBar progressBar = new JProgressBar(0, 100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);

			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(2, 1));

			panel.add(new JLabel(Language.string("      Il sistema sta elaborando i dati..    ")));
			panel.add(new JLabel(Language.string("(L'operazione potrebbe richiedere un minuto)")));
			add(panel, BorderLayout.PAGE_START);
			setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
		}

		/**
		 * Shows or hides the static wait dialog; createAndShowGUI must have run first.
		 */
		public static void setVisibleB(boolean b)
		{
			frame.setVisible(b);
		}

	}

	/**
	 * Runs once on the startup thread. Each check box is first forced to a known state and then
	 * set from preferences. Every change fires itemStateChanged, so applying a preference also
	 * docks, shows or hides the pane. Example: with the map preference off, the forced true finds
	 * the map docked already, then false detaches it into a floating window and disposes it.
	 */
	private void ripristinaSettaggi()
	{
		// Keeps the status-bar branch of itemStateChanged from acting until the end of this
		// method.
		aggiornamentoSettaggiInCorso = true;
		cbMenuItemMappa.setSelected(true);
		cbMenuItemTabella.setSelected(true);
		cbMenuItemVideo.setSelected(false);
		cbMenuItemInfoSelezionati.setSelected(false);
		cbMenuItemTraguardo.setSelected(false);
		cbMenuItemMappa.setSelected(DanasPreferences.getPrefVisibleMappa());
		cbMenuItemTabella.setSelected(DanasPreferences.getPrefVisibleTabella());
		cbMenuItemVideo.setSelected(DanasPreferences.getPrefVisibleVideo());
		cbMenuItemIcone.setSelected(DanasPreferences.getPrefVisibleIcone());
		cbMenuItemBarraStato.setSelected(DanasPreferences.getPrefVisibleBarraStato());
		cbMenuItemTraguardo.setSelected(DanasPreferences.getPrefTrovaTraguardi());
		cbMenuItemInfo.setSelected(DanasPreferences.getInfoVisibile());
		// The two zoom items are exclusive: the saved "original size" choice selects one or the
		// other.
		x1ZoomItem.setSelected(DanasPreferences.getVideoOriginal());
		x05ZoomItem.setSelected(!DanasPreferences.getVideoOriginal());
		
		cbAlarmBattery.setSelected(DanasPreferences.getPrefBatteryAlarm());
		cbALarmWater.setSelected(DanasPreferences.getPrefWaterAlarm());
		alarm1Item.setSelected(DanasPreferences.getPrefAlarm1());
		alarm2Item.setSelected(DanasPreferences.getPrefAlarm2());
		
		if(cbMenuItemInfoSelezionati.isSelected()==true )
		{
			graficoTabbed.mostraDialogInfo(this, true);
			graficoTabbed.aggiornaCanaliInfo();
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(), DanasPreferences.getPosizioneInfoSY());
		}

		// Detached info: the content moves out of the split and the dialog goes back to its saved
		// place. mostraInfoSplit false means the check box shows the dialog rather than docking
		// it.
		if(cbMenuItemInfo.isSelected() == true &&  DanasPreferences.getInfoFuori() == true)
		{
			rimuoviInfo(infoDialogMain.getContenuto());
			mostraInfoSplit = false;
			infoDialogMain.setVisible(true);
			aggiornaDimensioniInfo = true;
			infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(), DanasPreferences.getPosizioneInfoY());
		}

		// rimuoviMappa creates the dialog at 300x300 and centred; the saved size and position are
		// applied afterwards.
		if(cbMenuItemMappa.isSelected() == true &&  DanasPreferences.getPrefMappaFuori()==true)
		{
			rimuoviMappa(mappaTabbed);
			frameMappa.setVisible(true);//lo faccio visualizzare
			mostraMappaSplit=false;//non deve piu` apparire nello split
			// The saved size and position override the defaults rimuoviMappa set.
			frameMappa.setSize(DanasPreferences.getlLarghezzaMappa(),DanasPreferences.getAltezzaMappa());
			frameMappa.setLocation(DanasPreferences.getPosizioneMappaX(), DanasPreferences.getPosizioneMappaY());
		}
		// A detached table is restored even if its visibility preference is off, because the check
		// box is forced on first.
		if(DanasPreferences.getPrefTabellaFuori()==true)
		{
			cbMenuItemTabella.setSelected(true);//devo mostrare la tabella
			rimuoviTabella(tabellaDati);
			frameTabella.setVisible(true);//lo faccio visualizzare
			mostraTabellaSplit=false;//non deve piu` apparire nello split
			frameTabella.setSize(DanasPreferences.getlLarghezzaTabella(),DanasPreferences.getAltezzaTabella());
			frameTabella.setLocation(DanasPreferences.getPosizioneTabellaX(), DanasPreferences.getPosizioneTabellaY());
		}

		// Icon bar: the check-box event has already added or removed it, and this repeats that for
		// the current state.
		if(cbMenuItemIcone.isSelected())//mostro la barra icone
		{
			remove(contentPane);
			contentPane.add(barraIcone,BorderLayout.NORTH);
			setContentPane(contentPane);
			repaint();
		}
		else
		{
			remove(contentPane);
			contentPane.remove(barraIcone);
			setContentPane(contentPane);
			repaint();
		}
		// Status bar: its item event was skipped because aggiornamentoSettaggiInCorso is true, so
		// it is added or removed only here.
		if(cbMenuItemBarraStato.isSelected())//mostro la barra di stato
		{
			remove(contentPane);
			contentPane.add(barraStato,BorderLayout.SOUTH);
			setContentPane(contentPane);
			repaint();
		}
		else
		{
			remove(contentPane);
			contentPane.remove(barraStato);
			setContentPane(contentPane);
			repaint();
		}


		splitPaneSxDx.setDividerLocation(DanasPreferences.getPrefSxDxSize());
		splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());
		// Both move buttons start highlighted; the map and chart modes are not changed here.
		mappaMoveB.setBackground(new java.awt.Color(0.72f,0.81f,0.89f,1));
		graficoMoveB.setBackground(new java.awt.Color(0.72f,0.81f,0.89f,1));

		if(cbMenuItemInfo.isSelected() == true && DanasPreferences.getInfoFuori() == false)
		{
			// Leaves 300 px for a docked info pane, measured from the saved window width.
			splitPaneInfo.setDividerLocation(DanasPreferences.getPrefWidth() - 300);
		}
		cbMenuItemAggiorna.setSelected(DanasPreferences.getOpzioneAggiornaViewer());
		cbMenuApriPrima.setSelected(DanasPreferences.getOpzioneApriPrima());
		cbMenuTastiUniti.setSelected(DanasPreferences.getPrefTastiGiriUniti());
		cbMenuDebug.setSelected(DanasPreferences.getPrefDebug());
		// The restored options are passed on to the data structure as well as shown in the menu.
		DanasDataStructure.getInstance().setAggiornaViewerSempre(cbMenuItemAggiorna.isSelected());
		DanasDataStructure.getInstance().setApriPrimaSessione(cbMenuApriPrima.isSelected());
		tastiUniti = cbMenuTastiUniti.isSelected();
		aggiornamentoSettaggiInCorso = false;	
	}

	// il modo 7 della mappa e del grafico corrisponde alla selezione del nodo
	private void selezionaTastoMappa(int tasto) {
		// Selects a map tool by code: 1 cursor, 2 finish line, 3 add split, 4 remove split, 5
		// move, 6 zoom in, 7 zoom out, 8 window zoom. It clears every map button highlight, sets
		// the map mode and highlights the chosen button. Codes and modes differ: codes 1 to 8 set
		// modes 7, 10, 1, 6, 5, 3, 4 and 2.
		requestFocus();
		
		mappaSelectnodeB.setBackground(null);
		mappaFinishB.setBackground(null);
		mappaSplitInB.setBackground(null);
		mappaSplitOutB.setBackground(null);
		mappaMoveB.setBackground(null);
		mappaViewPB.setBackground(null);
		mappaViewMB.setBackground(null);
		mappaViewFB.setBackground(null);
		
		// Applies when the map is currently in mode 7, another tool is requested, and the chart is
		// not in mode 7.
		if(mappaGPS.getMode() == 7 && tasto != 1 && graficoTabbed.getMode() != 7)
			multiSincro.setPosizioneCursore(0.0); // faccio sparire il riferimento del grafico
		
		switch (tasto) {
		case 1:
			// Pressing cursor again while already in mode 7 leaves all map highlights cleared.
			if(mappaGPS.getMode() == 7)
				break;//se hai schiacciato sul tasto di selezione nodo, esci
			mappaGPS.setMode(7);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaSelectnodeB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			// When the chart is also in cursor mode, the map follows the chart's choice: chart in
			// laps forces map laps, chart in sessions forces map sessions.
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
			// Finish-line placement uses map mode 10.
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
	
	/**
	 * Chart version of selezionaTastoMappa. Codes: 1 cursor, 2 zoom in, 3 zoom out, 4 window zoom,
	 * 5 move, 6 translate. Codes 1 to 6 set chart modes 7, 3, 4, 2, 5 and 8, and an open XY dialog
	 * gets the same mode except for the cursor. The reference cursor button is not among the
	 * cleared highlights.
	 */
	public void selezionaTastoGrafico(int tasto) {
		requestFocus();
		
		graficoSelectnodeB.setBackground(null);
		graficoMoveB.setBackground(null);
		fastMoveB.setBackground(null);
		graficoViewPB.setBackground(null);
		graficoViewMB.setBackground(null);
		graficoViewFB.setBackground(null);
		

		// Leaving cursor mode stops video updates from the cursor. The shared cursor is reset to 0
		// only if the map is not in cursor mode either.
		if(graficoTabbed.getMode() == 7 && tasto != 1){
			multiSincro.setAggiornaVideo(false);
			if( mappaGPS.getMode() != 7 )
				multiSincro.setPosizioneCursore(0.0); // faccio sparire il riferimento sulla mappa
		}

		switch (tasto) {
		case 1:
			// Already in cursor mode: the button is highlighted again and nothing else changes.
			if(graficoTabbed.getMode() == 7){
				graficoSelectnodeB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
				break;
			}
			// The video follows the cursor only while the chart is in cursor mode.
			multiSincro.setAggiornaVideo(true);
			// When the map is also in cursor mode, the map's lap or session choice follows the
			// chart's.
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

			// Mode 7 is set only after the map has been aligned.
			graficoTabbed.setMode(7);
			graficoSelectnodeB.setBackground(new Color(0.72f,0.81f,0.89f,1.0f));
			break;

		case 2:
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

	/* mostra la finestra di scelta della porta COM in un thread separato
	 * 
	 */	
	public void doCOM(){
		
		// showComDialog blocks during the port scan, so it runs off the event thread; a new thread
		// is made on each call.
		sceltaPortaThread = new Thread(){
			@Override
			public void run(){
				showComDialog();
			}
		};
		sceltaPortaThread.start();

	}

	/**
	 * Each show method creates a new dialog owned by this frame and centres it on screen.
	 */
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
		// Reads the serial port from preferences; the dialog constructor throws
		// UnknownPortException for a missing or unknown port, and the catch below reports it.
		// After a download, data saved to a file first asks whether to load it. Loading goes
		// through doApriSessioni in download mode with the downloaded file name.
		chosenPortName = DanasPreferences.getPrefCom();
			try{
				DownloadDialog d = new DownloadDialog(this,chosenPortName);
				d.setLocationRelativeTo(null);
				d.setVisible(true);
				// Nothing is loaded when the dialog reports that no data was downloaded.
				if (d.isDataDownloaded()){
					if (d.isSavedOnFile()) {
						int risposta1 = JOptionPane.showConfirmDialog(
								this, Language.string("Vuoi caricare i nuovi dati?"), 
								Language.string("Info"),JOptionPane.YES_NO_OPTION);
						if (   risposta1 == JOptionPane.CLOSED_OPTION
								||  risposta1 == JOptionPane.NO_OPTION) 			
							return;
					}
					OpenSessionDialog d1 = null;
					sessioniIniziali = DanasDataStructure.getInstance().getNSessions();//memorizzo lo stato iniziale delle sessioni
					doApriSessioni(false,true,new File(d.getFileName()));	
				}
			}catch(UnknownPortException e1){
				JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);			
			}		

	}

	/**Configura il MINI*/
	public void  doConfiguraMini() {
		// The dialog constructor checks the port and throws UnknownPortException when it does not
		// exist.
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
		// Same port check as the other device dialogs; a bad port is reported by the catch below.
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
		// This dialog reports a bad port with IOException rather than UnknownPortException.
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
		// A damaged or missing circuits file comes out of the constructor as UncheckedIOException;
		// the user sees an error and no dialog opens.
		CircuitSplitDialog d;
		try {
			d = new CircuitSplitDialog(this);
		} catch (UncheckedIOException ex) {
			JOptionPane.showMessageDialog(this, Language.string("File dei circuiti corrotto o inesistente!"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	/** crea l'oggetto TraguardiManualiDialog e lo visualizza*/
	public void doGiriManuale() {
		// The dialog receives the map and the shared synchronizer before it is shown.
		TraguardiManualiDialog d = new TraguardiManualiDialog(this, mappaGPS);
		d.setMultisincro(multiSincro);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}

	/** carica da file un circuito */
	public void doCaricaCircuito(){
		// Switches the map container to the map view before the dialog opens.
		SceltaCircuitoDialog d = new SceltaCircuitoDialog (this,mappaGPS);
		d.setLocationRelativeTo(null);
		mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
		d.setVisible(true);	
	}

	public void doSalvaCircuito(){
		// Exports the current finish line and splits from the map as a Circuit and passes it to
		// the save dialog.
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

	/**
	 * A file named exactly "Default" is replaced by ./defaultSettings.cfg, resolved against the
	 * working directory; any other file is loaded as given.
	 */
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
		// The calibration dialog displays itself through showDialog.
		DanasCalibration dc = new DanasCalibration(this);
		dc.showDialog();

	}

	/** mostra i settaggi per DASY4 */
	public void doSettaggiDasy4(){
		// Each settings dialog is new and centred on screen.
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
	
	/**
	 * Closing the confirmation dialog cancels the same way No does.
	 */
	public void doRimuoviTutto() {
		int risposta1 = JOptionPane.showConfirmDialog(
				this, Language.string("Rimuovere tutte le sessioni?"), 
				Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
		if (   risposta1 == JOptionPane.CLOSED_OPTION
				||  risposta1 == JOptionPane.NO_OPTION) 			
			return;
		// Removes every session; the table and session viewer are refreshed right after.
		ds.removeAllSessions();
		System.out.println("refresh all table 5");
		TableWindow.refreshAll();	
		SessionViewer.refreshAll();
	}

	/** Esci: same path as closing the window (confirm, save the preferences, exit). */
	public void chiudi() {
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}


	/** rimuove le sessioni selezionate, aggiorna le sessioni attive e  le relative finestre aperte
	 * 
	 */
	public void doCancellaSelezionate() {

		// Closing the confirmation dialog cancels the same way No does.
		int risposta1 = JOptionPane.showConfirmDialog(
				this, Language.string("Rimuovere le sessioni selezionate?"), 
				Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
		if (   risposta1 == JOptionPane.CLOSED_OPTION
				||  risposta1 == JOptionPane.NO_OPTION) 			
			return;
		// Collects the 1-based positions of the selected sessions and removes them in one call, so
		// positions do not shift during the loop.
		Vector<Integer> elencoSessioniSelezionate = new Vector<Integer>(); // id delle sessioni selezionate
		// A default session must exist here, because its id is read before removal. Positions and
		// ids are compared directly, matching the loader's rule that id equals position plus one.
		Integer defaultId = ds.getDefaultSession().getSessionID();
		DanasDataStructure.getInstance().disableNotifier();//disabilito i notifier durante il remove delle sessioni per evitare fastidiosi refresh intermedi
		for (int i = 1; i<=ds.getNSessions(); i++){
			if (ds.getSession(i).isSelected()){
				elencoSessioniSelezionate.add(i);
			}
		}
		// Notifiers are off during removal, so views are not refreshed halfway through.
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

		// Notifiers come back on before the refreshes, and REMOVE_SESSION is set last so listeners
		// see the final state.
		DanasDataStructure.getInstance().enableNotifier();//riabilito i notifier
		System.out.println("refresh all table 6");
		TableWindow.refreshAll();			
		SessionViewer.refreshAll();
		SessionViewerGiri.refreshAll();
		DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.REMOVE_SESSION);
	}
	/**Salva tutte le sessioni su file*/

	public void doSalvaTutto() {
		// Native save dialog prefilled with *.dat; cancelling returns. A missing file is created
		// when its directory is writable, an existing read-only file stops with an error, and then
		// all sessions are written (false) rather than only the selected ones.
		FileDialog fd = new FileDialog(this,Language.string("Salva sessioni"), FileDialog.SAVE);
		fd.setFile("*.dat");
		fd.setVisible(true);
		if (fd.getFile() == null) return;
		File f = new File(fd.getDirectory(), fd.getFile());
		// Making the path absolute lets getParentFile() return the directory for the checks below.
		if (!f.isAbsolute())  f = new File(f.getAbsolutePath());
		// When creating the file fails, the error is printed and saving is still attempted.
		if ((!f.exists()) && (f.getParentFile().exists()) && (f.getParentFile().isDirectory()) && (f.getParentFile().canWrite()))
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			} else if (f.exists() && !f.canWrite()) {
				JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);

				return;
			}
		// false here versus true in doSalvaSelezionate chooses between all sessions and only the
		// selected ones.
		ds.saveDataStructure(f,false);
	}

	/**
	 * Same file checks as doSalvaTutto, with *.xml, then the preferences are exported and a
	 * confirmation is shown.
	 */
	public void esportaPref() {
		FileDialog fd = new FileDialog(this, Language.string("Esporta preferenze"), FileDialog.SAVE);
		fd.setFile("*.xml");
		fd.setVisible(true);
		if (fd.getFile() == null) return;
		
		/* Creazione file in cui esportare */
		File f = new File(fd.getDirectory(), fd.getFile());
		
		if (!f.isAbsolute())  f = new File(f.getAbsolutePath());
		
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
		// Same flow as doSalvaTutto, but only the selected sessions are written (true).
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
		// Splits the session file name on underscores: the first token is the name, and the third
		// token up to its first dot is the date. Example: "kart_track_0315.dat" gives
		// "kart_Settaggi_0315Danas.cfg". Names with fewer than three tokens give
		// "noSettaggiFile.tst". A name with no tokens at all makes the first nextToken throw
		// NoSuchElementException.
		String  nome = "nome";
		String data = "data";
		String data1 = "data";
		String t =null;
		
		StringTokenizer st = new StringTokenizer( nomeFile, "_"); 
		// StringTokenizer never returns null, so the following null checks always pass.
		t = st.nextToken();
		if(t!=null)
			nome = t;

		if( st.hasMoreTokens() ){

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
	
    /**
     * Starts a load from the file chooser, or with downloadData from a downloaded file. With
     * openAll the user picks sessions in OpenSessionDialog; otherwise caricaFile parses the whole
     * file. Both paths start a wait-dialog thread and a loader thread. The loader converts the
     * file in place, loads it, applies settings, computes distances, laps and splits, may
     * recognise the circuit and recomputes lap values. Notifiers stay off until it ends with a
     * NEW_DATA change, and this method returns as soon as the threads start.
     */
    public void doApriSessioni(boolean openAll,boolean downloadData, File fileDownlaod) { 
      
      	
      // The chart receives its mode on the first load, not at startup.
      if (!modoImpostato) {
      	graficoTabbed.setModo(modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
      	modoImpostato = true;
      }
      
      sessioniIniziali = 0;
      caricaSettings = true;
      
      String s;  
      File f = null;
    	JFileChooser fileChooser; 
      fileChooser = new JFileChooser ();
      fileChooser.setFileFilter(new FileNameExtensionFilter("Sessioni","txt","dat"));
      
      // Starts in the last session directory; the same key is updated with the chooser's directory
      // even when it is cancelled.
      s = DanasPreferences.getPrefDirectory("openSessioni");
      if(s != null)
        fileChooser.setCurrentDirectory (new File (s));
      int res = JFileChooser.APPROVE_OPTION;
      // Download mode skips the dialog: res keeps APPROVE_OPTION.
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
          	 // The settings file is looked up in the chooser's last directory under the name built
          	 // by getNomeSettaggi. It is applied only when it exists and the settings type is 1.
          	 File fileSettaggi = new File(s+File.separator+getNomeSettaggi(f.getName()));
          	 
          	 System.out.println("file="+s+File.separator+getNomeSettaggi(f.getName()));
          	 if (fileSettaggi.exists()) {
          		 System.out.println("Esiste");
          		 // Any type other than 1 ignores the file even when it exists.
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
        	// Downloaded files never get external settings, and all their sessions are loaded
        	// without the selection dialog.
        	caricaSettings = false;  
        	f = fileDownlaod;
        	path = f.getAbsolutePath();
      		fileDaAprire = f;
      		openAll = false;

          }
          
         
          // Count before loading; every session added after it gets settings, distances and laps.
          sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
          
          try {
        	// The question appears only for files recognised by convertiDasy6. An IOException
        	// during the check is printed and loading continues.
        	if (convertiDasy6.isFileDasy6(f.getAbsolutePath())) {
        		int risposta1 = JOptionPane.showConfirmDialog(this, Language.string("ATTENZIONE: Se il file è su chiavetta USB la conversione lo renderà illegibile alla Dasy6."+"Continuare?"), Language.string("Conferma"), JOptionPane.YES_NO_OPTION);
				if ((risposta1 == JOptionPane.CLOSED_OPTION) || (risposta1 == JOptionPane.NO_OPTION)) {
					return;
				}
        	} 
          } catch (IOException e1) {
			e1.printStackTrace();
          }
          
          // With openAll the user picks sessions in OpenSessionDialog; the else branch parses the
          // whole file through caricaFile.
          if (openAll) {
        	  
        	  // Only the mode combo is locked.
        	  setEnabled(false);

        	  this.conversioneFinita = false;
        	  System.out.println("Setto conversione non finita prima del thread");
        	  
        	  
        	  (new Thread() {
                  // Wait-dialog thread: it polls conversioneFinita every 100 ms and disposes the
                  // dialog when conversion ends, before the sessions are parsed.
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
                      // This loop ends only when the loader sets conversioneFinita to true after
                      // trying all three converters.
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
        	  
        	  
               
            	
    	    	 // Three converters are tried in turn on the same path. Each failure is printed
    	    	 // and ignored, so a file that none of them changes is loaded as it is.
    	    	 apriFile = new Thread() {

    	    		public void run() {
              	  // Notifiers stay off until the end, so intermediate steps do not refresh the
              	  // views.
              	  DanasDataStructure.getInstance().disableNotifier();
              	//Converte i file se necessario
              		
              	
              	conversioneFinita = false;
              	System.out.println("Setto conversione non finita prima della conv");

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
               	System.out.println("Setto finita conversione");
          	
            		  // After the dialog closes, a changed session count means sessions were
            		  // added.
            		  sceltaSessioniDialog = new OpenSessionDialog(MainFrame.this, fileDaAprire, dp);	
            		  sceltaSessioniDialog.setLocationRelativeTo(null);
            		  sceltaSessioniDialog.setVisible(true);
            		  
            		  
            		  // When nothing was added, only the notifiers are re-enabled and NEW_DATA is
            		  // still raised.
            		  if (DanasDataStructure.getInstance().getNSessions() != sessioniIniziali) {
        	          	   //sono state correttamente importate sessioni
        	          	   //quindi verifica se ci sono settings da tenere:
        	               
        	              if (caricaSettings) {
        	          	  //ricerca ed importa settings per tutte queste sessioni
        	          	
        	            	  for (int numSess = sessioniIniziali;numSess<DanasDataStructure.getInstance().getNSessions();numSess++) {
        	            		  //numSess si riferisce alla parte dell'array, +1 e' il sessionID (DANAS ID)
        	            		  settaggiImportati.setSessionID(numSess+1);
        	            		  // Example: 2 sessions before and 5 after give ids 3, 4 and 5,
        	            		  // each refreshed from the same settings file.
        	            		  settaggiImportati.refreshSettings();
        	            	  }
        		            
        	              
        	      	   } //fine if esiste file settaggi            	     	  
        		       // Order matters. Distances come first; then laps and splits from the
        		       // markers; then lap lengths; then lap values that depend on all of them.
        		       DanasDataStructure.getInstance().calcolaSpaziPercorsiSessioni(sessioniIniziali);
        		       
        		       
        		       //calcola posizioni giri e giri
        		       calcolaNuoviGiri(sessioniIniziali);
        
        		       // Circuit recognition runs only when the map has no finish line, and needs
        		       // a first GPS point.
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
            		  // Runs on every path out of this block, so views are refreshed once at the
            		  // end.
            		  DanasDataStructure.getInstance().enableNotifier();
                      DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);
    	    		} 
               	};
              	 fileDaCaricare = f;
              	   apriFile.start();
              	   // Re-enables the combo at once while the loader keeps running.
              	   setEnabled(true);
              	                          	   
          } else {
        	  // Same flow as the openAll branch, but the sessions are parsed by caricaFile instead
        	  // of the selection dialog.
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
	               	
  	    			   // Parses the whole file named by fileDaCaricare into the data structure.
  	    			   caricaFile();
	               	
  	    			  // Same post-processing chain as the openAll branch, applied to the new
  	    			  // sessions.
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

      
      // Printed once the threads have started, while loading may still be running.
      System.out.println ("Fine caricamento dati");
     
  }
    
  //Sistema tutti i grafici con le sessioni
  public void refreshStruttura () {
	// Refreshes every table, session viewer and laps viewer through their static refreshAll
	// methods.
	System.out.println("refresh all table 7");
    TableWindow.refreshAll();
    SessionViewer.refreshAll();
    SessionViewerGiri.refreshAll();

  }
  
  /**
   * Locking turns translation off, clears the synchronizer offsets, and sets every lap of each
   * selected session (1-based) to zero time offset and not translatable. Unlocking turns
   * translation on and keeps the default lap selected and not translatable. Curves and the table
   * are refreshed either way.
   */
  public void bloccaCurve(boolean blocca) {
	DanasDataStructure.getInstance().setModTraslazione(!blocca);
	// Only laps of selected sessions are reset; unselected sessions keep their offsets.
	if (blocca) {
		graficoTabbed.getSincro().azzeraOffset();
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
		// Without a default lap, unlocking only changes the translation mode.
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
   * Shows or hides the XY dialog to match cbMenuXY, creating it the first time. Each show restores
   * the saved size and position, reloads preference set 0 and copies the chart's current mode.
   * Hiding keeps the instance and turns off its synchronization.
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
      dialogXY.setMode(graficoTabbed.getMode());
    } else if(dialogXY != null) {
        dialogXY.setVisible(false); 
        dialogXY.setSincronizzazione(false);
    }
      
  }
  
  // calcola giri e split delle sessioni a partire da startingSession
  
  public void calcolaNuoviGiri(int startingSession) {
	  
	// Marker 0 is the finish line and markers 1 to getNSplit() are splits. Each marker's
	// coordinates go through Mappa2D.GeometricaToLatitudine and are passed with the marker size
	// and direction, starting at startingSession; 0 recomputes from the first session.
	setEnabled (false);
     
    // Laps are computed only when a finish line exists; splits are computed regardless.
    if(mappaGPS.esisteTraguardo()){
      PuntoTraguardo p = mappaGPS.getPuntoTraguardo(0);
      double x0 = p.getX();
      double y0 = p.getY();
      long verso = p.getVerso();
      DanasDataStructure.getInstance().calcolaGiri (y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, verso,startingSession);
    }
    
    
    // Split markers are numbered from 1; index 0 is the finish line.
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
  
  
  /**
   * Refreshes every TableWindow through its static refreshAll.
   */
  public void aggiornaTabellaTempi(){
	System.out.println("refresh all table 10");
    TableWindow.refreshAll();   
  }
  
  /**
   * For the finish line and each split whose direction is -1, asks the data structure to detect
   * the direction from one session, using velocitaMinima, and stores the result on the marker.
   * Returns true when any detection still gave -1. Markers with a known direction are left as they
   * are.
   */
  public boolean calcolaVersoAttraversamenti(int numeroSessione, int velocitaMinima){
    double verso = 0;
    boolean versoNonTrovato=false;  // se uguale a vero vuol dire che ne mancherà qualcuno all'appello
    
    if(mappaGPS.esisteTraguardo()){
      PuntoTraguardo p = mappaGPS.getPuntoTraguardo(0);
      double x0 = p.getX();
      double y0 = p.getY();
      double versoOrigine = p.getVerso();
      
      // -1 marks an unknown direction; the detected value is cast to long and stored even when it
      // is -1 again.
      if (versoOrigine == -1  ){
        verso = ds.calcolaVersoAutomatico(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo,velocitaMinima,numeroSessione);
        if (verso == -1){
          versoNonTrovato = true;
        }  
        p.setVerso((long)verso);
      }
      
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
    
    // True means at least one marker still has no direction.
    return versoNonTrovato;
  }  
  
  
  
  
   
  // Carica i dati da un file
  public void caricaFile(){ 
 
  	// Called from the loader thread to parse fileDaCaricare; the setEnabled calls lock and unlock
  	// only the mode combo.
  	setVisible(true);
    setEnabled(false);

    
    System.out.println("CaricaFile:lancio il FillDsFromFile");
    // No error reporting or status update follows the parse.
    dp.FillDsFromFile(fileDaCaricare);
        
    // Mancano controllo errori di fine importazione file e aggiornamento barra status

    setEnabled(true);
    
      
    setVisible(true);
    
  }
  
  
  // Apre la finestra di dialogo di Help
  public void doMostraHelp() {
  	// The help dialog is modal and always on top, so setVisible returns only after it is closed.
  	HelpDialog d = new HelpDialog(this);
  	d.setAlwaysOnTop(true);
  	d.setLocationRelativeTo(null); 
  	d.setVisible(true); 
  	
  }
  
  
  //FUNZIONI DI CONTROLLO VIDEO
  // Carica un video
  public void doCaricaVideo(){
    // The video controls do nothing when no player exists.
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
      // Marks the next StopByRequestEvent as a stop, so controllerUpdate disables Stop instead of
      // showing a pause.
      stop = true;
      frameVideo.stopVideo();
    }  
  }

  /**
   * "full" toggles full-screen; ESC in keyPressed calls it again only when the player reports full
   * screen.
   */
  public void doFullVideo() {
      if(frameVideo != null)
          frameVideo.setZoom("full");
  }

  /**
   * true shows whole sessions and false shows laps. After changing the chart it refits
   * horizontally and reopens the video for the new reference.
   */
  public void setGraficoGiri (boolean sessioni) {
	  graficoTabbed.setModoVisualizzazione(sessioni);
      graficoTabbed.aggiornaCurve(); 
      graficoTabbed.fittaOrizzontale();
      aggiornaFileVideo();
      
      // The button is highlighted in lap view and plain in session view.
      if (sessioni) {
    	 graficoGiriSessioniB.setBackground(null);
      } else {
    	 graficoGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f,1.0f));
      }
	  
  }
  
  /**
   * Called when the stechio dialog is closed from outside; deselecting fires itemStateChanged,
   * which hides it and stores its position.
   */
  public void setStechioChiusa(){
    cbMenuStechio.setSelected(false);
  }
  
public void setXYChiusa(){
    cbMenuXY.setSelected(false);
  }

  public SincronizzatoreMappaGraficoVideo getMultiSincro() {
    return multiSincro;
  }

  public ContenitoreGrafico getGraficoTabbed() {
    return graficoTabbed;
  }

	/**
	 * Switches the map container to its first tab. Sessions use display mode 1 with session
	 * colours and laps use mode 2; tracks are rebuilt before the repaint.
	 */
	public void setMappaGiri(boolean sessioni) {
		mappaTabbed.setSelectedIndex(0);

		// The button is highlighted in lap view, as with the chart button.
		if (sessioni) {
			mappaGiriSessioniB.setBackground(null);
			mappaTabbed.setModoColore();
			mappaGPS.setModoVisualizzazione(1);
		} else {
			mappaGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			mappaGPS.setModoVisualizzazione(2);
		}

		mappaGPS.aggiornaTracciati();
		mappaGPS.refresh();
	}

	public void aggiornaMassimiMinimi() {
		graficoTabbed.aggiornaValoriMinMax();
	}

	public void ricalcolaGrafici() {
		graficoTabbed.ricalcolaTutto(spazioRbMenuItem.isSelected(), numeroGrafici);
	}

	public void aggiornaCurveGrafici() {
		graficoTabbed.aggiornaCurve();
	}

	/**
	 * Keeps the check box in step with a dialog closed from outside; the item event then saves its
	 * position and hides it.
	 */
	public void chiusaInfoDialog() {
		cbMenuItemInfoSelezionati.setSelected(false);
	}

	/**
	 * Deselecting fires itemStateChanged, which undocks or hides the info pane.
	 */
	public void chiusaInfoNewDialog() {
		cbMenuItemInfo.setSelected(false);
	}

	/**
	 * Selected means unlocked: the check box shows the open-lock icon and calls
	 * bloccaCurve(false). Unselected shows the closed lock and locks the curves.
	 */
	public void bloccaCurve() {
		requestFocus();
		if (cbBlocca.isSelected()) {
			URL ImgUrl = getClass().getResource("/pix/decrypted.png");
			bloccaB.setIcon(new ImageIcon(ImgUrl));
			bloccaCurve(false);
		} else {
			URL ImgUrl = getClass().getResource("/pix/encrypted.png");
			bloccaB.setIcon(new ImageIcon(ImgUrl));
			bloccaCurve(true);
		}
	}

	/**
	 * Restituisce stato blocco curve.
	 * 
	 * @return true se attivo
	 */
	public boolean getCurveBloccate() {
		// Selected means unlocked, so this returns true while curves can be moved.
		return cbBlocca.isSelected();
	}

	/**
	 * Blocca le curve.
	 * 
	 * @param blocca
	 *            se true blocca curve
	 */
	public void setBloccaCurve(boolean blocca) {
		// The value goes straight into the check box, so true leads to bloccaCurve(false).
		cbBlocca.setSelected(blocca);
		bloccaCurve();
	}

	/**
	 * Does nothing unless the video item is selected, in which case frameVideo exists. It takes
	 * the default session's file in session view, or the file of the default lap's session in lap
	 * view.
	 */
	public void aggiornaFileVideo() {
		if (!cbMenuItemVideo.isSelected())
			return;

		// The current video is closed first, even when no new file is found afterwards.
		frameVideo.chiudiVideo();
		String s;

		// Session view reads the default session; lap view reads the session of the default lap.
		if (sessioniGraficorbMenuItem.isSelected()) {
			if (ds.getDefaultSession() == null)
				return;

			s = ds.getDefaultSession().getVideoFilename();
			if (s != null)
				frameVideo.apriVideo(new File(s));
		} else {
			if (ds.getDefaultLap() == null)
				return;

			s = ds.getDefaultLap().getSession().getVideoFilename();
			if (s != null)
				frameVideo.apriVideo(new File(s));
		}
	}

	/**
	 * Runs on allarmiMonitorThread alongside controllaAllarmi. It updates a ProgressMonitor every
	 * 500 ms until cancel is pressed or progress reaches 99. Cancelling clears testAllarmiInCorso,
	 * which stops the scan and suppresses its success message.
	 */
	private void monitorAllarmi() {
		setEnabled(false);
		ProgressMonitor mon = new ProgressMonitor(this, Language.string("Analisi allarmi in corso"), "", 0, 100);

		// Stops at 99 or more, which controllaAllarmi guarantees by setting 100 when it ends.
		while (!mon.isCanceled() && percentualeTest < 99) {
			mon.setProgress(percentualeTest);
			mon.setNote(Language.string("Completato: ") + percentualeTest + "%");

			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		// The cancel message comes from here; controllaAllarmi still shows any failures it found
		// before it stopped.
		if (mon.isCanceled()) {
			testAllarmiInCorso = false;
			System.out.println("Premuto annulla monitor allarmi");
			JOptionPane.showMessageDialog(MainFrame.this, Language.string("Test allarmi annullato"), "Allarmi", JOptionPane.INFORMATION_MESSAGE);
		} else {
			mon.setProgress(100);
		}

		setEnabled(true);
		requestFocus();
		allarmiMonitorThread = null;
	}

	/**
	 * Dispatcher for toolbar buttons, the mode combo and the menu items that registered this
	 * frame. Each branch compares e.getSource() with a field, so at most one branch acts per
	 * event. The combo branch returns early when no index is selected.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(applyAlarmItem)) {
			// Progress is reset before both threads start, so the monitor does not see a 100 left
			// from an earlier run.
			percentualeTest = 0;
			allarmiMonitorThread = new Thread() {
				public void run() {
					monitorAllarmi();
				}
			};
			// Daemon threads do not keep the JVM running after the main frame exits.
			allarmiMonitorThread.setDaemon(true);
			allarmiMonitorThread.start();

			testAlarmThread = new Thread() {
				public void run() {
					controllaAllarmi();
				}
			};
			testAlarmThread.setDaemon(true);
			testAlarmThread.start();
		}

		if (e.getSource().equals(configureAlarmItem)) {
			AllarmiDialog d = new AllarmiDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(nomeMenuItem)) {
			InserisciNomeDanas d = new InserisciNomeDanas(MainFrame.this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(comboMode)) {
			// The index is -1 while the editable combo holds typed text that is not in the list.
			if (comboMode.getSelectedIndex() == -1)
				return;

			// Combo index 0 is mode 1.
			modoAttuale = comboMode.getSelectedIndex() + 1;
			System.out.println("Modo selezioanto=" + modoAttuale + " t=" + System.currentTimeMillis());
			tempoTest = System.currentTimeMillis();

			// Order: widget state first, then the wait dialog, then graficoTabbed.setModo on the
			// event queue, after which the dialog is hidden.
			impostaModo(modoAttuale);

			if (frame != null) {
				frame.setVisible(false);
			}

			// Builds a new hidden dialog into the static frame; the previous one was hidden just
			// above.
			MainFrame.createAndShowGUI();
			frame.setVisible(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Queued with invokeLater, so it runs after the current event has finished.
					graficoTabbed.setModo(modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
					frame.setVisible(false);
				}
			});
		}

		// Rotation angle in degrees; the map repaints right after.
		if (e.getSource().equals(menuItem0)) {
			mappaGPS.ruotaMappa(0);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem90)) {
			mappaGPS.ruotaMappa(90);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem180)) {
			mappaGPS.ruotaMappa(180);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem270)) {
			mappaGPS.ruotaMappa(-90);
			mappaGPS.refresh();
		}
		// Open and save buttons do the same as "Apri..." and "Salva Sessioni..." in the File menu.
		if (e.getSource().equals(openB))
			doApriSessioni(false, false, null);
		if (e.getSource().equals(saveB))
			doSalvaTutto();
		// With tastiUniti the chart also switches to its cursor tool.
		if (e.getSource().equals(mappaSelectnodeB)) {
			selezionaTastoMappa(1);
			if (tastiUniti) { // Anche il grafico seleziona nodo
				selezionaTastoGrafico(1);
			}
		}
		if (e.getSource().equals(mappaFinishB))
			selezionaTastoMappa(2);
		if (e.getSource().equals(mappaSplitInB))
			selezionaTastoMappa(3);
		if (e.getSource().equals(mappaSplitOutB))
			selezionaTastoMappa(4);
		if (e.getSource().equals(mappaMoveB))
			selezionaTastoMappa(5);
		if (e.getSource().equals(mappaViewPB))
			selezionaTastoMappa(6);
		if (e.getSource().equals(mappaViewMB))
			selezionaTastoMappa(7);
		if (e.getSource().equals(mappaViewFB))
			selezionaTastoMappa(8);
		if (e.getSource().equals(mappaFitAllB)) {
			mappaGPS.centraMappa();
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(graficoSelectnodeB)) {
			selezionaTastoGrafico(1);
			if (tastiUniti) { // anche la mappa seleziona nodo
				selezionaTastoMappa(1);
			}
		}
		if (e.getSource().equals(graficoMoveB))
			selezionaTastoGrafico(5);
		if (e.getSource().equals(fastMoveB))
			selezionaTastoGrafico(6);
		if (e.getSource().equals(fitOrizB))
			graficoTabbed.fittaAsseOrizzontale();
		if (e.getSource().equals(graficoViewPB))
			selezionaTastoGrafico(2);
		if (e.getSource().equals(graficoViewMB))
			selezionaTastoGrafico(3);
		if (e.getSource().equals(graficoViewFB))
			selezionaTastoGrafico(4);
		if (e.getSource().equals(graficoFitAllB))
			graficoTabbed.fitta();
		// Toggles the X axis between time and space and keeps the radio items and button highlight
		// in step.
		if (e.getSource().equals(oraB)) {
			if (spazioRbMenuItem.isSelected()) {
				tempoRbMenuItem.setSelected(true);
				oraB.setBackground(null);
				graficoTabbed.setModoSpazio(false);
			} else {
				graficoTabbed.setModoSpazio(true);
				spazioRbMenuItem.setSelected(true);
				oraB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			}
		}

		// Toggles the chart between laps and sessions; the map follows when both views are in
		// cursor mode or tastiUniti is on.
		if (e.getSource().equals(graficoGiriSessioniB)) {
			if (giriGraficorbMenuItem.isSelected()) {
				sessioniGraficorbMenuItem.setSelected(true);
				setGraficoGiri(true);

				// grafico e mappa nello stesso modo 7 oppure tasti uniti: si aggiorna anche la mappa
				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}
			} else {
				giriGraficorbMenuItem.setSelected(true);
				setGraficoGiri(false);

				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					giriMapparbMenuItem.setSelected(true);
					setMappaGiri(false);
				}
			}
		}
		// Toggles the map between laps and sessions, with the chart following under the same
		// condition.
		if (e.getSource().equals(mappaGiriSessioniB)) {
			if (giriMapparbMenuItem.isSelected()) {
				sessioniMapparbMenuItem.setSelected(true);
				setMappaGiri(true);

				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					sessioniGraficorbMenuItem.setSelected(true);
					setGraficoGiri(true);
				}
			} else {
				giriMapparbMenuItem.setSelected(true);
				setMappaGiri(false);

				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					giriGraficorbMenuItem.setSelected(true);
					setGraficoGiri(false);
				}
			}
		}

		// Saves the current view setup as mode modoAttuale: axis, chart count, the combo's text as
		// the mode name, math channels, simulation flag and XY dialog state, then the chart's own
		// layout.
		if (e.getSource().equals(salvaModoB)) {
			int modo = 0;

			modo = modoAttuale;

			System.out.println("Modo=" + modo);
			// Stored as true when space is selected, which is how impostaModo reads TEMPO_SPAZIO.
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, modo, !tempoRbMenuItem.isSelected());
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, modo, singleRbMenuItem.isSelected());
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, modo, doubleRbMenuItem.isSelected());
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, modo, multiRbMenuItem.isSelected());
			DanasPreferences.setModoName(modo, (String) comboMode.getSelectedItem());

			DanasPreferences.setMathModo(modo, 1, ds.getMath1());
			DanasPreferences.setMathModo(modo, 2, ds.getMath2());

			DanasPreferences.setMathName(modo, 1, ds.getMath1Name());
			DanasPreferences.setMathName(modo, 2, ds.getMath2Name());

			DanasPreferences.setPreferenzaSimulazione(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva(), modo);

			if (cbMenuXY.isSelected()) {
				DanasPreferences.setPrefXyVisibile(true, modo);
				// dialogXY exists whenever cbMenuXY is selected, because mostraDialogXy creates it
				// on selection.
				DanasPreferences.setPrefModoXy(dialogXY.getModoVisibile(), modo);
			} else {
				DanasPreferences.setPrefXyVisibile(false, modo);
			}

			// The chart container stores its own per-mode layout.
			graficoTabbed.salvaModo(modo);

			// Detached while refilling, so the combo's events do not call impostaModo.
			comboMode.removeActionListener(this);
			aggiornaComboModo();
			comboMode.addActionListener(this);

		}

		// Same effect as the "Grafico semplice" action plus selecting its radio item.
		if (e.getSource().equals(singleB)) {
			singleRbMenuItem.setSelected(true);
			singleB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			doubleB.setBackground(null);
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(1);
			numeroGrafici = 1;
			graficoTabbed.setAbilitaForzaAssi(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(splitPaneSuGiu.getBottomComponent().getHeight(), false);
				}
			});
		}
		if (e.getSource().equals(doubleB)) {
			doubleRbMenuItem.setSelected(true);
			singleB.setBackground(null);
			doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(2);
			numeroGrafici = 2;
			graficoTabbed.setAbilitaForzaAssi(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(splitPaneSuGiu.getBottomComponent().getHeight(), false);
				}
			});
		}
		// Multi-chart layout refreshes its axes with height 0 and the flag set.
		if (e.getSource().equals(multiB)) {
			multiRbMenuItem.setSelected(true);
			singleB.setBackground(null);
			doubleB.setBackground(null);
			multiB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			graficoTabbed.setNumeroGrafici(3);
			numeroGrafici = 3;
			graficoTabbed.setAbilitaForzaAssi(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(0, true);
				}
			});
		}
		// Lap navigation in the table: previous, next and best lap.
		if (e.getSource().equals(prevLapB))
			tabellaDati.prevPremuto();
		if (e.getSource().equals(nextLapB))
			tabellaDati.nextPremuto();
		if (e.getSource().equals(bestLapB))
			tabellaDati.bestPremuto();
		// Turning the reference cursor on puts the chart in mode 9 and clears the chart tool
		// highlights.
		if (e.getSource().equals(cursore2B)) {
			if (!cursore2Attivo) {
				cursore2B.setBackground(new Color(0.72f, 0.81f, 0.89f));
				cursore2Attivo = true;
				graficoTabbed.addCursore2(true);
				graficoTabbed.setMode(9);
				graficoSelectnodeB.setBackground(null);
				graficoMoveB.setBackground(null);
				fastMoveB.setBackground(null);
				graficoViewPB.setBackground(null);
				graficoViewMB.setBackground(null);
				graficoViewFB.setBackground(null);
			} else {
				// Turning it off removes the reference cursor; the chart stays in mode 9 until
				// another tool is picked.
				cursore2B.setBackground(null);
				cursore2Attivo = false;
				graficoTabbed.addCursore2(false);
			}
		}
		// Toggles min/max display in the data structure and redraws the curves.
		if (e.getSource().equals(maxB)) {
			if (!maxAttivo) {
				maxB.setBackground(new Color(0.72f, 0.81f, 0.89f));
				maxAttivo = true;
				DanasDataStructure.getInstance().setMostraMassimiMinimi(true);
				graficoTabbed.aggiornaCurve();
			} else {
				maxB.setBackground(null);
				maxAttivo = false;
				DanasDataStructure.getInstance().setMostraMassimiMinimi(false);
				graficoTabbed.aggiornaCurve();
			}
		}
		if (e.getSource().equals(fitVertB))
			graficoTabbed.fittaVerticale(true);
		if (e.getSource().equals(playB))
			doStartVideo();
		if (e.getSource().equals(pauseB))
			doPausaVideo();
		if (e.getSource().equals(stopB))
			doStopVideo();
		// Toggling the check box fires itemStateChanged, which opens or closes the player.
		if (e.getSource().equals(mostraVideoB)) {
			if (cbMenuItemVideo.isSelected())
				cbMenuItemVideo.setSelected(false);
			else
				cbMenuItemVideo.setSelected(true);
		}

		// Same handling as bloccaCurve(): selected means unlocked.
		if (e.getSource().equals(cbBlocca)) {
			requestFocus();
			if (cbBlocca.isSelected()) {
				URL ImgUrl = getClass().getResource("/pix/decrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				bloccaCurve(false);
			} else {
				URL ImgUrl = getClass().getResource("/pix/encrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				bloccaCurve(true);
			}
		}

		// The toolbar lock flips the check box itself. setSelected on a JCheckBoxMenuItem fires
		// item events, not action events, so the cbBlocca branch above does not run again.
		if (e.getSource().equals(bloccaB)) {
			requestFocus();
			if (cbBlocca.isSelected()) { // true se è premuto
				URL ImgUrl = getClass().getResource("/pix/encrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				cbBlocca.setSelected(false);
				bloccaCurve(true);
			} else { // false se non è premuto
				URL ImgUrl = getClass().getResource("/pix/decrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				cbBlocca.setSelected(true);
				bloccaCurve(false);
			}
		}
	}

    /**
     * Handles the check-box menu items, fired by clicks and by any setSelected in this class that
     * changes the state. Each branch reads the item's current state rather than the event's state
     * change.
     */
    public void itemStateChanged(ItemEvent e) {
	// Passes the option straight to the data structure; it is not saved as a preference.
	if (e.getItem().equals(cbMenuItemDefault)) {
	    if (cbMenuItemDefault.isSelected()) {
		DanasDataStructure.getInstance().setSingoloDefault(true);
	    } else {
		DanasDataStructure.getInstance().setSingoloDefault(false);
	    }
	}
	if (e.getItem().equals(cbMenuItemChiudiGiro)) {
	    if (cbMenuItemChiudiGiro.isSelected()) {
		DanasDataStructure.getInstance().setChiudiGiro(true);
	    } else {
		DanasDataStructure.getInstance().setChiudiGiro(false);
	    }
	    // Closing incomplete laps changes lap boundaries, so laps for all sessions (start 0), lap
	    // lengths and lap values are recomputed.
	    this.calcolaNuoviGiri(0);
	    DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
	    System.out.println("Ricalcola valorigiri 3");
	    DanasDataStructure.getInstance().ricalcolaValoriGiri();
	}
	if (e.getItem().equals(cbMenuItemAggiorna)) {
	    if (cbMenuItemAggiorna.isSelected()) {
		DanasDataStructure.getInstance().setAggiornaViewerSempre(true);
		DanasPreferences.setOpzioneAggiornaViewer(true);
	    } else {
		DanasDataStructure.getInstance().setAggiornaViewerSempre(false);
		DanasPreferences.setOpzioneAggiornaViewer(false);
	    }
	}
	if (e.getItem().equals(cbMenuApriPrima)) {
	    if (cbMenuApriPrima.isSelected()) {
		DanasPreferences.setOpzioneApriPrima(true);
		DanasDataStructure.getInstance().setApriPrimaSessione(true);
	    } else {
		DanasDataStructure.getInstance().setApriPrimaSessione(false);
		DanasPreferences.setOpzioneApriPrima(false);
	    }
	}
	if (e.getItem().equals(cbMenuTastiUniti)) {
	    tastiUniti = cbMenuTastiUniti.isSelected();
	    DanasPreferences.setPrefTastiGiriUniti(tastiUniti);
	}
	if (e.getItem().equals(cbMenuDebug)) {
	    DanasPreferences.setPrefDebug(cbMenuDebug.isSelected());
	}
	// Showing: a map that belongs in the split is docked and its dividers restored; otherwise its
	// floating dialog is shown. Hiding: a docked map saves its dividers, leaves the split and sets
	// mostraMappaSplit so it docks next time; a floating map is only hidden.
	if (e.getItem().equals(cbMenuItemMappa)) {
	    if (cbMenuItemMappa.isSelected()) {
		if (mostraMappaSplit) {
		    inserisciMappa(mappaTabbed);
		    if (mostraTabellaSplit) {
			// The saved divider is used only when it lies more than 75 px from both edges.
			// Example: window 1000 px wide and saved 950 gives 300, since 950 is not below 925.
			if (DanasPreferences.getPrefSxDxSize() > 75
				&& DanasPreferences.getPrefSxDxSize() < this
					.getWidth() - 75) {
			    splitPaneSxDx.setDividerLocation(DanasPreferences
				    .getPrefSxDxSize());
			} else {
			    splitPaneSxDx.setDividerLocation(300);
			}
		    } else {
			splitPaneSxDx.setDividerLocation(DanasPreferences
				.getPrefSxDxSize());
		    }
		    // A saved vertical divider of 75 px or less falls back to 300.
		    if (DanasPreferences.getPrefSuGiuSize() > 75) {
			splitPaneSuGiu.setDividerLocation(DanasPreferences
				.getPrefSuGiuSize());
		    } else {
			splitPaneSuGiu.setDividerLocation(300);
		    }
		} else {
		    frameMappa.setVisible(true);
		    mappaGPS.aggiungiSincronizzazione(multiSincro);
		}
	    } else {
		// The map column width is saved only while the table is also docked and shown.
		if (mappaNelloSplit) {
		    if (mostraTabellaSplit && cbMenuItemTabella.isSelected()) {
			DanasPreferences.setPrefSxDxSize(splitPaneSxDx
				.getDividerLocation());
		    }
		    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
			    .getDividerLocation());
		    rimuoviMappa(mappaTabbed);
		    mostraMappaSplit = true;
		    frameMappa.dispose();
		} else {
		    frameMappa.setVisible(false);
		    mostraMappaSplit = false;
		}
		// The map stops following the shared cursor while hidden.
		mappaGPS.rimuoviSincronizzatore(multiSincro);
	    }
	}
	// Same handling as the map item, for the table and its floating window.
	if (e.getItem().equals(cbMenuItemTabella)) {
	    if (cbMenuItemTabella.isSelected()) {
		if (mostraTabellaSplit) {
		    inserisciTabella(tabellaDati);
		    if (mostraMappaSplit) {
			if (DanasPreferences.getPrefSxDxSize() > 75
				&& DanasPreferences.getPrefSxDxSize() < this
					.getWidth() - 75) {
			    splitPaneSxDx.setDividerLocation(DanasPreferences
				    .getPrefSxDxSize());
			} else {
			    splitPaneSxDx.setDividerLocation(300);
			}
		    } else {
			splitPaneSxDx.setDividerLocation(DanasPreferences
				.getPrefSxDxSize());
		    }

		    if (DanasPreferences.getPrefSuGiuSize() > 75) {
			splitPaneSuGiu.setDividerLocation(DanasPreferences
				.getPrefSuGiuSize());
		    } else {
			splitPaneSuGiu.setDividerLocation(300);
		    }
		} else {
		    frameTabella.setVisible(true);
		}
	    } else {
		// The table column width is saved only while the map is also docked and shown.
		if (tabellaNelloSplit) {
		    if (mostraMappaSplit && cbMenuItemMappa.isSelected()) {
			DanasPreferences.setPrefSxDxSize(splitPaneSxDx
				.getDividerLocation());
		    }
		    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
			    .getDividerLocation());
		    rimuoviTabella(tabellaDati);
		    mostraTabellaSplit = true;
		    frameTabella.dispose();
		} else {
		    frameTabella.setVisible(false);
		    mostraTabellaSplit = false;
		}
	    }
	}
	// Showing docks the info content and points the chart at the info dialog, or shows the
	// floating dialog. Hiding undocks and disposes, or just hides.
	if (e.getItem().equals(cbMenuItemInfo)) {
	    if (cbMenuItemInfo.isSelected()) {
		// When docking, the chart is given the info dialog so it can fill the channel values.
		if (mostraInfoSplit) {
		    inserisciInfo(infoDialogMain.getContenuto());
		    graficoTabbed.setInfoNewDialog(infoDialogMain);
		    graficoTabbed.aggiornaCanaliInfoNew();
		} else {
		    infoDialogMain.setVisible(true);
		}
	    } else {
		// The chart's reference to the info dialog is cleared before the dialog is disposed.
		if (infoNelloSplit) {
		    rimuoviInfo(infoDialogMain.getContenuto());
		    mostraInfoSplit = true;
		    graficoTabbed.setInfoNewDialog(null);
		    infoDialogMain.dispose();
		} else {
		    infoDialogMain.setVisible(false);
		    mostraInfoSplit = false;
		}
	    }
	}
	// The selected-info dialog belongs to the chart container; its position is restored from
	// preferences when shown.
	if (e.getItem().equals(cbMenuItemInfoSelezionati)) {
	    if (cbMenuItemInfoSelezionati.isSelected()) {
		graficoTabbed.mostraDialogInfo(this, true);
		graficoTabbed.aggiornaCanaliInfo();
		graficoTabbed.setPosizioneInfo(DanasPreferences
			.getPosizioneInfoSX(), DanasPreferences
			.getPosizioneInfoSY());

	    } else {
		// The position is saved before hiding, so the next showing restores it.
		DanasPreferences.setPosizioneInfoSX(graficoTabbed
			.getPosizioneInfo().x);
		DanasPreferences.setPosizioneInfoSY(graficoTabbed
			.getPosizioneInfo().y);
		graficoTabbed.mostraDialogInfo(this, false);
	    }

	}
	// The Video menu is enabled only while the player exists.
	if (e.getItem().equals(cbMenuItemVideo)) {
	    requestFocus();
	    if (cbMenuItemVideo.isSelected()) {
		visualizzaVideo(true, videoB);
		menuVideo.setEnabled(true);
	    } else {
		visualizzaVideo(false, videoB);
		menuVideo.setEnabled(false);
	    }

	}
	// Removing and re-setting the content pane forces Swing to rebuild the layout with or without
	// the toolbar.
	if (e.getItem().equals(cbMenuItemIcone)) {
	    if (cbMenuItemIcone.isSelected()) {
		remove(contentPane);
		contentPane.add(barraIcone, BorderLayout.NORTH);
		setContentPane(contentPane);
		repaint();
	    } else {
		remove(contentPane);
		contentPane.remove(barraIcone);
		setContentPane(contentPane);
		repaint();
	    }
	}
	if (e.getItem().equals(cbMenuItemBarraStato)) {
	    if (aggiornamentoSettaggiInCorso) {
		// Sto aggiornando i setting, no need per "settare" il
		// menu
		return;
	    }
	    if (cbMenuItemBarraStato.isSelected()) {
		remove(contentPane);
		contentPane.add(barraStato, BorderLayout.SOUTH);
		setContentPane(contentPane);
		repaint();
	    } else {
		remove(contentPane);
		contentPane.remove(barraStato);
		setContentPane(contentPane);
		repaint();
	    }

	}
	// mostraDialogXy creates the dialog when the item is selected, so dialogXY is set for the call
	// below.
	if (e.getItem().equals(cbMenuXY)) {
	    mostraDialogXy();
	    if (cbMenuXY.isSelected()) {
		dialogXY.setModoVisibile(DanasPreferences
			.getPrefModoXy(modoAttuale));
	    }
	}
	// Created on the first selection and then kept; later selections only show it and refresh its
	// names.
	if (e.getItem().equals(cbMenuStechio)) {
	    if (cbMenuStechio.isSelected()) {
		if (stechio == null) {
		    stechio = new StechioDialog(this);
		    stechio.addWindowListener(this);
		    stechio.setVisible(true);
		    stechio.setLocation(DanasPreferences
			    .getPosizioneStechioX(), DanasPreferences
			    .getPosizioneStechioY());
		    stechio.setMultiSincro(multiSincro);
		    stechio.setSincro(graficoTabbed.getSincro());

		    stechio.setContenitoreGrafico(graficoTabbed);
		} else {
		    stechio.setVisible(true);
		    stechio.aggiornaNomi();
		}

	    } else {
		// The screen position is saved for the next showing; this needs the dialog to be on screen
		// when the item is deselected.
		DanasPreferences.setPosizioneStechioX(stechio
			.getLocationOnScreen().x);
		DanasPreferences.setPosizioneStechioY(stechio
			.getLocationOnScreen().y);
		stechio.setVisible(false);
	    }
	}
    }

    /**
     * Unused internal-frame callbacks required by the interface.
     */
    public void internalFrameActivated(InternalFrameEvent arg0) {

    }

    /**
     * Fired whenever an internal frame closes, including from the remove methods. There the docked
     * flag is already false, so only the mostra flag is reset to true. When the user closes a
     * frame that is still docked, the check box is cleared too, which runs the hide path in
     * itemStateChanged.
     */
    public void internalFrameClosed(InternalFrameEvent arg0) {
	if (arg0.getInternalFrame().equals(mappa)) {
	    mostraMappaSplit = true;
	    if (mappaNelloSplit) {
		cbMenuItemMappa.setSelected(false);
	    }
	}
	if (arg0.getInternalFrame().equals(tabella)) {
	    mostraTabellaSplit = true;
	    if (tabellaNelloSplit) {
		cbMenuItemTabella.setSelected(false);
	    }
	}
	if (arg0.getInternalFrame().equals(info)) {
	    mostraInfoSplit = true;
	    if (infoNelloSplit) {
		cbMenuItemInfo.setSelected(false);
	    }
	}
    }

    public void internalFrameClosing(InternalFrameEvent arg0) {

    }

    public void internalFrameDeactivated(InternalFrameEvent arg0) {

    }

    public void internalFrameDeiconified(InternalFrameEvent arg0) {

    }

    /**
     * Iconifying a docked frame detaches it instead: dividers are saved, the content moves to its
     * floating window at the saved size and position, and the pane is marked as not belonging in
     * the split.
     */
    public void internalFrameIconified(InternalFrameEvent arg0) {

	// Both dividers are saved before the map leaves, because rimuoviMappa may collapse the top
	// row.
	if (arg0.getInternalFrame().equals(mappa)) {
	    DanasPreferences.setPrefSxDxSize(splitPaneSxDx
		    .getDividerLocation());
	    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
		    .getDividerLocation());
	    rimuoviMappa(mappaTabbed);
	    mostraMappaSplit = false;
	    frameMappa.setVisible(true);
	    this.requestFocus();
	    frameMappa.setSize(DanasPreferences.getlLarghezzaMappa(),
		    DanasPreferences.getAltezzaMappa());
	    frameMappa.setLocation(DanasPreferences.getPosizioneMappaX(),
		    DanasPreferences.getPosizioneMappaY());
	}
	if (arg0.getInternalFrame().equals(tabella)) {
	    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
		    .getDividerLocation());
	    rimuoviTabella(tabellaDati);
	    mostraTabellaSplit = false;
	    frameTabella.setVisible(true);
	    this.requestFocus();
	    frameTabella.setSize(DanasPreferences.getlLarghezzaTabella(),
		    DanasPreferences.getAltezzaTabella());
	    frameTabella.setLocation(DanasPreferences.getPosizioneTabellaX(),
		    DanasPreferences.getPosizioneTabellaY());
	}
	// Info moves to its floating dialog at the saved position.
	if (arg0.getInternalFrame().equals(info)) {
	    rimuoviInfo(infoDialogMain.getContenuto());
	    mostraInfoSplit = false;
	    infoDialogMain.setVisible(true);
	    infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(),
		    DanasPreferences.getPosizioneInfoY());
	    aggiornaDimensioniInfo = true;

	}
    }

    public void internalFrameOpened(InternalFrameEvent arg0) {

    }

    /**
     * Unused window callbacks required by the interface.
     */
    public void windowActivated(WindowEvent arg0) {

    }

    public void windowClosed(WindowEvent arg0) {

    }

	/**
	 * chiusura delle finestre: ricolloca i pannelli staccati e, alla chiusura
	 * della finestra principale, salva le preferenze ed esce
	 */
	@Override
	public void windowClosing(WindowEvent evento) {
		// This frame listens to its own window and to the stechio, info, map, table, XY and video
		// windows. Each branch matches the window that is closing; closing a detached pane saves
		// its geometry and docks it back.
		if (evento.getComponent().equals(stechio)) {
			cbMenuStechio.setSelected(false);
		}
		
		// The position is read only while the dialog is visible, since getLocationOnScreen needs
		// it on screen.
		if (evento.getComponent().equals(infoDialogMain) && infoDialogMain.isVisible()) {
			DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
			DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
			// ricollocato nella finestra
			inserisciInfo(infoDialogMain.getContenuto());
			infoDialogMain.dispose();
		}
		// A closed floating map saves its geometry and goes back into the split with the saved
		// dividers.
		if (evento.getComponent().equals(frameMappa)) {
				    DanasPreferences.setPosizioneMappaX( frameMappa.getLocationOnScreen().x);
				    DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
				    DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
				    DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
				inserisciMappa(mappaTabbed);
				mostraMappaSplit = true;
				frameMappa.dispose();
				splitPaneSxDx.setDividerLocation(DanasPreferences.getPrefSxDxSize());
				splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());
		}
		// A closed floating table saves its geometry and goes back into the split.
		if (evento.getComponent().equals(frameTabella)) {
				    DanasPreferences.setPosizioneTabellaX( frameTabella.getLocationOnScreen().x);
				    DanasPreferences.setPosizioneTabellaY( frameTabella.getLocationOnScreen().y);
				    DanasPreferences.setLarghezzaTabella( frameTabella.getWidth());
				    DanasPreferences.setAltezzaTabella( frameTabella.getHeight());
				inserisciTabella(tabellaDati);
				mostraTabellaSplit = true;
				frameTabella.dispose();
				splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());
		}
		// Unchecking the item runs visualizzaVideo(false), which disposes the player.
		if (evento.getComponent().equals(frameVideo)) {
				cbMenuItemVideo.setSelected(false);
				// riattivo l'aggiornamento di mappa e grafico
				multiSincro.setAggionrnaMappaGrafico(true);
		}
		// Main window: after confirmation it saves visibility, docking, sizes and alarm choices,
		// then ends the JVM with exit status 0.
		if (evento.getComponent().equals(this)) {
			int conferma = JOptionPane.showConfirmDialog(this, Language.string("Sei sicuro di voler uscire ?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);

			if (conferma == JOptionPane.CLOSED_OPTION || conferma == JOptionPane.NO_OPTION)
				return;
            // ricavo i vari valori messi nei JSplitPane e nei menu
            DanasPreferences.setPrefVisibleIcone(cbMenuItemIcone.isSelected());
            // Each visibility flag is read back by ripristinaSettaggi at the next start.
            DanasPreferences.setPrefVisibleBarraStato(cbMenuItemBarraStato.isSelected());
            DanasPreferences.setPrefVisibleMappa(cbMenuItemMappa.isSelected());
            DanasPreferences.setPrefVisibleTabella(cbMenuItemTabella.isSelected());
            DanasPreferences.setPrefMappaFuori( !mappaNelloSplit);
            DanasPreferences.setPrefTabellaFuori(!tabellaNelloSplit);
            DanasPreferences.setPrefVisibleVideo(cbMenuItemVideo.isSelected());
            DanasPreferences.setPrefTrovaTraguardi(cbMenuItemTraguardo.isSelected());

            // Dividers are saved only when the map or table is docked and shown, since with both
            // out the top row is collapsed to 0.
            if ((mostraTabellaSplit && cbMenuItemTabella.isSelected()) || (mostraMappaSplit && cbMenuItemMappa.isSelected()))
                DanasPreferences.setPrefSxDxSize(splitPaneSxDx.getDividerLocation());
            if ((mostraTabellaSplit && cbMenuItemTabella.isSelected()) || (mostraMappaSplit && cbMenuItemMappa.isSelected()))
                DanasPreferences.setPrefSuGiuSize( splitPaneSuGiu.getDividerLocation());
            // The settings type 0, 1 or 2 comes from the Usa settaggi radio group.
            DanasPreferences.setOpzioneTipoSettaggi( getTipoSettaggi());
            DanasPreferences.setPrefWidth(  getWidth());
            DanasPreferences.setPrefHeight(getHeight());
            DanasPreferences.setInfoVisibile(cbMenuItemInfo.isSelected());
            DanasPreferences.setInfoFuori( !infoNelloSplit);
            DanasPreferences.setInfoSVisibile(cbMenuItemInfoSelezionati.isSelected());
            DanasPreferences.setPrefBatteryAlarm(cbAlarmBattery.isSelected());
            DanasPreferences.setPrefWaterAlarm(cbALarmWater.isSelected());
            DanasPreferences.setPrefAlarm1(alarm1Item.isSelected());
            DanasPreferences.setPrefAlarm2(alarm2Item.isSelected());
            // Position of the selected-info dialog, saved only while it is shown.
            if (cbMenuItemInfoSelezionati.isSelected()) {
                DanasPreferences.setPosizioneInfoSX( graficoTabbed.getPosizioneInfo().x);
                DanasPreferences.setPosizioneInfoSY( graficoTabbed.getPosizioneInfo().y);
			}
			
			
			// salvo dimensioni mappa e tabella
			if (!mappaNelloSplit && cbMenuItemMappa.isSelected()) {
				// registro le dimensioni della finestra mappa e la sua posizione
                DanasPreferences.setPosizioneMappaX(frameMappa.getLocationOnScreen().x);
                DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
                DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
                DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
			}
            DanasPreferences.setPrefTabellaFuori(!tabellaNelloSplit);
            if (!tabellaNelloSplit && cbMenuItemTabella.isSelected()) {
				// registro le dimensioni della finestra tabella e la sua posizione
                DanasPreferences.setPosizioneTabellaX( frameTabella.getLocationOnScreen().x);
                DanasPreferences.setPosizioneTabellaY(frameTabella.getLocationOnScreen().y);
                DanasPreferences.setLarghezzaTabella(frameTabella.getWidth());
                DanasPreferences.setAltezzaTabella(frameTabella.getHeight());
			}
			if (!infoNelloSplit && cbMenuItemInfo.isSelected()) {
				// registro la posizione della finestra info
                DanasPreferences.setPosizioneInfoX( infoDialogMain.getLocationOnScreen().x);
                DanasPreferences.setPosizioneInfoY( infoDialogMain.getLocationOnScreen().y);
			}
			// dialogXY exists whenever cbMenuXY is selected, so its geometry can be read here.
			if (cbMenuXY.isSelected()) {
				// registro dimensione e posizione
                DanasPreferences.setPosizioneXXY( dialogXY.getLocationOnScreen().x);
                DanasPreferences.setPosizioneYXY(dialogXY.getLocationOnScreen().y);
                DanasPreferences.setLarghezzaXY( dialogXY.getWidth());
                DanasPreferences.setAltezzaXY(dialogXY.getHeight());
			}

			// The JVM ends here; nothing in this class runs after it.
			System.exit(0);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent evento) {
	}

	@Override
	public void windowDeiconified(WindowEvent evento) {
	}

	@Override
	public void windowIconified(WindowEvent evento) {
	}

	@Override
	public void windowOpened(WindowEvent evento) {
	}

	/**
	 * Shortcut keys while a component with this listener has focus. Tool letters drive map and
	 * chart together whatever tastiUniti says; arrows move the cursor or the table row. Digits 1
	 * to 9 select modes 1 to 9 and 0 selects mode 10 through the combo, whose action event then
	 * applies the mode.
	 */
	@Override
	public void keyPressed(KeyEvent evento) {
		switch (evento.getKeyCode()) {
		case KeyEvent.VK_C:
			selezionaTastoMappa(1);
			selezionaTastoGrafico(1);
			break;
		case KeyEvent.VK_M:
			selezionaTastoMappa(5);
			selezionaTastoGrafico(5);
			break;
		case KeyEvent.VK_O:
			selezionaTastoMappa(7);
			selezionaTastoGrafico(3);
			break;
		case KeyEvent.VK_S:
			doStopVideo();
			break;
		case KeyEvent.VK_P:
			doStartVideo();
			break;
		case KeyEvent.VK_L:
			doPausaVideo();
			break;
		case KeyEvent.VK_I:
			selezionaTastoMappa(6);
			selezionaTastoGrafico(2);
			break;
		case KeyEvent.VK_W:
			selezionaTastoMappa(8);
			selezionaTastoGrafico(4);
			break;
		case KeyEvent.VK_F:
				graficoTabbed.fitta();
				mappaGPS.centraMappa();
		mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
			break;
		case KeyEvent.VK_T:
			doFullVideo();
			break;
		// ESC leaves full screen only when the player reports it is in full screen.
		case KeyEvent.VK_ESCAPE:
			if (frameVideo != null && frameVideo.isFullVideo())
				doFullVideo();
			break;
		case KeyEvent.VK_LEFT: 
			//retrocedere di un passo
			double pos = multiSincro.getPosizioneCursore();
			// One step is one unit of the cursor position; the flag tells the synchronizer to push
			// the new position to the views.
			pos--;
			multiSincro.setPosizioneCursore(pos);
			multiSincro.setAggiornaPosizioneCursore(true);
			break;
		case KeyEvent.VK_RIGHT: 
			//avanzare di un passo
			pos =multiSincro.getPosizioneCursore();
			pos++;
			multiSincro.setPosizioneCursore(pos);
			multiSincro.setAggiornaPosizioneCursore(true);
			break;
		case KeyEvent.VK_UP:
			//riga precedente nella tabella
			tabellaDati.prevPremuto();
			break;
		case KeyEvent.VK_DOWN:
			//riga successiva nella tabella
			tabellaDati.nextPremuto();
			break;
		// Index 9 is mode 10 in the 20-entry combo.
		case KeyEvent.VK_0:
			comboMode.setSelectedIndex(9);
			break;
		case KeyEvent.VK_1:
			comboMode.setSelectedIndex(0);
			break;
		case KeyEvent.VK_2:
			comboMode.setSelectedIndex(1);
			break;
		case KeyEvent.VK_3:
			comboMode.setSelectedIndex(2);
			break;
		case KeyEvent.VK_4:
			comboMode.setSelectedIndex(3);
			break;
		case KeyEvent.VK_5:
			comboMode.setSelectedIndex(4);
			break;
		case KeyEvent.VK_6:
			comboMode.setSelectedIndex(5);
			break;
		case KeyEvent.VK_7:
			comboMode.setSelectedIndex(6);
			break;			
		case KeyEvent.VK_8:
			comboMode.setSelectedIndex(7);
			break;
		case KeyEvent.VK_9:
			comboMode.setSelectedIndex(8);
			break;	
		}
	
	}

	@Override
	public void keyReleased(KeyEvent evento) {
	}

	@Override
	public void keyTyped(KeyEvent evento) {
	}

	/**
	* funzione connessa con il JTabbed che contiene grafico mappa ed tabella
	*/
	@Override
	public void stateChanged(ChangeEvent evento) {
		// Receives tab switches and data-structure change notifications. Tabs 1 and 2, the session
		// and laps viewers, are refreshed only when the data structure says it is needed. For data
		// changes, the video is reopened when the reference session changes in session view or the
		// reference lap changes in lap view.
		if (evento.getSource().equals(tabPrincipale)) {
			if (tabPrincipale.getSelectedIndex()==1 || tabPrincipale.getSelectedIndex()==2)
				if (DanasDataStructure.getInstance().getAggiornareViewer()) {
					DanasDataStructure.getInstance().forzaAggiornamentoViewer();
					System.out.println("Devo aggiornare i viewer");
				}
			return;
		}
		
		// && binds tighter than ||, so each change type pairs with its own view test.
		if (ds.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_SESSION && sessioniGraficorbMenuItem.isSelected() || ds.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_LAP && !sessioniGraficorbMenuItem.isSelected()) {
			aggiornaFileVideo();
		}
	}
	



	/**
	 * Media player events drive the Video menu. Realize enables the items, start means playing, a
	 * requested stop counts as a pause unless doStopVideo set stop, and deallocate disables
	 * everything.
	 */
	@Override
	public void controllerUpdate(ControllerEvent evento) {
		// The rate-change flag is computed but no branch acts on it.
		boolean isRateChange = evento instanceof RateChangeEvent;
		if (evento instanceof RealizeCompleteEvent)
			setApri();
		if (evento instanceof StartEvent)
			setPlay();
		// The stop flag is cleared after every requested stop, so each stop needs its own
		// doStopVideo call.
		if (evento instanceof StopByRequestEvent) { // Pause
			if (stop)
				setStop();
			else
				setPausa();
			stop = false;
		}
		if (evento instanceof DeallocateEvent)
			setChiuso();
	}



	/**
	* dialogo di aiuto che mostra il manuale
	*/
	public class HelpDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		JButton okB;

		/**
		 * Modal 800x500 dialog that shows /res/manuale.html in a read-only editor pane with 20 px
		 * side margins; a load failure is printed to stderr.
		 */
		public HelpDialog(MainFrame padre) {
			super(padre, "Help", true);
			JPanel pannelloPrincipaleHelp = new JPanel(new BorderLayout());
			setContentPane(pannelloPrincipaleHelp);
			setSize(new Dimension(800, 500));
			pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,
					30)), BorderLayout.EAST);
			pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,
					30)), BorderLayout.WEST);
			JEditorPane editorPane = new JEditorPane();
			editorPane.setEditable(false);
			editorPane.setBackground(Color.WHITE);
			// The manual is read from the classpath, so it ships inside the application's
			// resources.
			URL testoURL = getClass().getResource("/res/manuale.html");
			try {
				editorPane.setPage(testoURL);
			} catch (IOException e) {
				System.err.println("Attempted to read a bad URL: " + testoURL);
			}
			JScrollPane editorScrollPane = new JScrollPane(editorPane);
			editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
			pannelloPrincipaleHelp.add(editorScrollPane, BorderLayout.CENTER);
		}
	}



	@Override
	public void ancestorAdded(AncestorEvent evento) {
	}



	@Override
	public void ancestorMoved(AncestorEvent evento) {
	}



	@Override
	public void ancestorRemoved(AncestorEvent evento) {
	}

	/**
	 * Called when a split divider moves: splitPaneSuGiu, and the chart container's own split when
	 * it registers this frame. It recomputes the chart Y axes for the new space.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evento) {
		int altezza;
		// Comparing references works here because DIVIDER_LOCATION_PROPERTY is a compile-time
		// constant string, and JSplitPane fires its events with that same constant.
		if (evento.getPropertyName() != JSplitPane.DIVIDER_LOCATION_PROPERTY)
			return;
		// For the chart container's last split, the axes are refreshed later on the event queue in
		// multi-chart form.
		if ((graficoTabbed.getLastSplit() != null) && (evento.getSource().equals(graficoTabbed.getLastSplit()))) {
			graficoTabbed.setAbilitaForzaAssi(true);

			SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(0, true);

					}

			});
		}
		// The property test is repeated inside, though the early return above has already filtered
		// it.
		if (evento.getSource().equals(splitPaneSuGiu)) {
			if (evento.getPropertyName() != JSplitPane.DIVIDER_LOCATION_PROPERTY)
				return;
			graficoTabbed.setAbilitaForzaAssi(true);

			// altezza della parte sotto il divisore
			altezza = splitPaneSuGiu.getHeight() - (Integer) evento.getNewValue() - 1 - splitPaneSuGiu.getDividerSize();
			// Example: a pane 800 px high with the divider at 300 and a 10 px divider gives 800 -
			// 300 - 1 - 10 = 489 px for the charts.
			graficoTabbed.forzaRefreshAssiY(altezza, false);
			// The docked info frame is packed again to fit the new height.
			if (info != null)
				info.pack();

		}

	}
}
