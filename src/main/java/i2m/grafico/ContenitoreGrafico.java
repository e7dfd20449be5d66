/*
 * Hosts telemetry charts in a two-tab pane: tab 0 shows one chart, two stacked charts or one chart
 * per visible channel, and tab 1 holds a 39-row option table whose row index is the channel's
 * ValueType ordinal. Table edits reach tableChanged and are applied to the chart that owns the
 * row, found through getGraficoCampo. Layout and mode changes go through setNumeroGrafici or
 * ricalcolaTutto, which strip and rebuild all 41 Grafico2D objects. sincro shares the X range and
 * cursors among visible charts, while multiSincro, attached by aggiungiSincronizzazione, exchanges
 * the cursor in time units. Change events from DanasDataStructure add, remove or reload curves,
 * split lines and both info dialogs.
 */
package i2m.grafico;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.SincronizzatoreMappaGraficoVideo;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import i2m.ColorEditor;
import i2m.ColorRenderer;
import i2m.DanasPreferences;
import i2m.Language;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import java.awt.Point;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import java.util.StringTokenizer;
import no.geosoft.cc.graphics.GScene;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import java.util.Vector;
import no.geosoft.cc.graphics.GObject;
import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import java.awt.Cursor;
import java.awt.GridLayout;
import javax.swing.JComponent;
import javax.swing.JProgressBar;
import java.awt.event.ActionEvent;
import javax.swing.JColorChooser;
import java.awt.event.WindowEvent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;

/**
 * Suppresses the deprecation warnings of calls made here, such as Thread.stop and the boxing
 * constructors new Boolean and new Double. The class listens to its own buttons and menu items, to
 * tab and synchroniser changes, and to table model edits. As a WindowListener its handlers are all
 * empty.
 */
@SuppressWarnings("deprecation")
public class ContenitoreGrafico extends JTabbedPane
        implements ActionListener, ChangeListener, TableModelListener, WindowListener {

    private static final long serialVersionUID = 1L;
    /**
     * Layout codes stored in numeroGrafici: 1 shows chart 0 alone, 2 stacks chart 1 over chart 0,
     * and 3 gives each visible channel k its own chart k+2. Most branches test numeroGrafici > 2
     * for the last layout, but getRealMin, getRealMax, aggiornaValoriMinMax and
     * fittaScenaVerticale test == 3, so 3 is the value to pass.
     */
    public final int GRAFICO_SINGOLO = 1;
    public final int GRAFICO_DOPPIO = 2;
    public final int GRAFICO_MULTIPLO = 3;
    private final int TOP = 1;
    private final int BOTTOM = 0;

    /**
     * The 41 charts, built once in the constructor and reused by every layout. Index 0 is the
     * single chart and the bottom half, index 1 is the top half, and index k+2 is the chart of
     * table row k in the multiple layout. It is a raw DefaultListModel, so every read casts to
     * Grafico2D.
     */
    private DefaultListModel elencoGrafici;

    // icone per tutto
    private ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
    /**
     * These ImageIcon instances are also cell values. Columns 0, 7 and 8 hold them, and
     * getGraficoCampo, getValoreSpessore, getValoreStile and salvaModo decode cells by comparing
     * against them, so the combo editors offer these same objects. iconaMedia serves both as the
     * medium thickness in column 7 and as the solid style in column 8.
     */
    private ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
    private ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
	/**
	 * Componenti user interface
	 */
    private ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
    private ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
    private ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
    private ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
    private ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));

    /**
     * Opens a colour chooser. A chosen colour is applied to all 41 charts and kept as the
     * background of coloreGrafico, a read-only swatch field that salvaModo stores and setModo
     * restores.
     */
    private JButton coloreSfondoB;

	//componenti varie 
    private JTextField coloreGrafico;
    /**
     * X range shown on tab 1: plain "%.2f" numbers in space mode, Grafico2D.stampaSpazioTempo text
     * in time mode. When tab 0 is selected again, stateChanged reads them back into sincro through
     * Double.valueOf or parseHumanTime, so they must stay in the format of the current mode.
     */
    private JTextField minimoAsseX;
    private JTextField massimoAsseX;

    private JTable table;

    /**
     * Axis locks for all charts. Selecting one disables the other, both here and through the popup
     * copies, so normally only one of them can be ticked. bloccaY also stops autofitting of newly
     * shown channels, and bloccaX stops the horizontal fit after loading.
     */
    private JCheckBox bloccaX;
    private JCheckBox bloccaY;
    private JCheckBox stileColoriGrafico;

    /**
     * Its state is mirrored into autofit. The two grid boxes apply to all 41 charts at once.
     */
    private JCheckBox auto;
    private JCheckBox grigliaH;
    private JCheckBox grigliaV;

    /**
     * Subsampling switch: its state is copied to the data structure, and every curve is reloaded
     * through aggiornaCurve.
     */
    private JCheckBox decima;
    /**
     * Current layout code, one of the GRAFICO_ values. It starts with the single chart the
     * constructor builds.
     */
    private int numeroGrafici = 1;
    private JSplitPane splitGrafici;
    /**
     * Raised while this class writes the table itself, in limitaAssi and aggiornaValoriMinMax.
     * This stops tableChanged from pushing the just-derived numbers of columns 9 to 12 back into
     * the axes.
     */
    private boolean letturaDatiAssi = false;
	//gestione sincro e modalita' grafico (spazio tempo)
    private SincronizzatoreGrafico sincro;

    /**
     * Set once a channel is toggled in the multiple layout. From then on, returning to tab 0
     * resets sincro's width and calls setAggiornaFuturoAsse instead of setAggiornaAsse.
     */
    private boolean inseritiNuoviGrafici = false;
    /**
     * false puts time on the X axis, true puts distance. Cursor positions in sincro follow this
     * mode, while the positions exchanged with multiSincro are always times, converted through
     * curvaDefault.
     */
    private boolean modoSpazio = false;
    /**
     * Null until aggiungiSincronizzazione is called. setModoSpazio, setModo, setMode,
     * ricalcolaTutto and the lap branch of the data-change handler use it without a null check, so
     * it must be attached before any of them runs.
     */
    private SincronizzatoreMappaGraficoVideo multiSincro = null;
    /**
     * Last cursor time this class passed to multiSincro. When multiSincro then notifies,
     * stateChanged finds the same value and does not copy it back into sincro, so this class's own
     * change is not applied a second time.
     */
    private double posizioneCursore = 0;

    /**
     * Number of channel rows, equal to the row count of the table model.
     */
    private final int NUM_CURVE = 39;

    /**
     * Curves counted per channel. aggiornaCurve, aggiungiCurva and ricalcolaTutto set or raise it,
     * and rimuoviCurva lowers it. A zero entry makes the next curve of that channel trigger
     * fittaScenaVerticale, and when every entry is zero the next load also triggers
     * fittaOrizzontale.
     */
    private Integer[] elencoNumeroCurve = new Integer[NUM_CURVE];
    
    /**
     * Copy of the Autoscaling box, read when channels are loaded or switched on.
     */
    private boolean autofit = true;
    /**
     * true plots whole sessions, with curve ids such as "3". false plots laps, with ids made of
     * the session number and the lap number joined by a dash, such as "3-2".
     */
    private boolean sessioni = true;
    private DanasDataStructure dati = DanasDataStructure.getInstance();  
    /**
     * VEL_GPS curve of the default session or lap. Its getAsseX and getAsseT arrays are the lookup
     * table for convertiSpazioInTempo and convertiTempoInSpazio, which both return 0 while it is
     * null.
     */
    private Curva curvaDefault = null;
    /**
     * The two info dialogs, created and disposed by mostraDialogInfo and mostraDialogInfoNew or
     * handed in by the setters. Every method that fills them returns early while they are null.
     */
    private InfoDialog infoD = null;
    private InfoNewDialog infoNewD = null;
    /**
     * Progress dialog shared by the worker threads. createAndShowGUI replaces it with a new dialog
     * on each run, and it stays null until the first run.
     */
    private static JDialog frame;
    /**
     * Latest worker thread. Before a new one starts, a still-running one is stopped and the dialog
     * hidden.
     */
    private Thread aggiornaThread = null;    
    /**
     * Cleared while setModo writes saved options into the table. tableChanged then ignores those
     * cell events, and ricalcolaTutto rebuilds everything once instead.
     */
    private boolean aggiornamentoTabella = true;
    /**
     * Arguments of ricalcolaTutto, kept in fields while it runs.
     */
    private int localNumeroGrafici;
    private boolean localModoSpazio;
    
    // variabili popup menu
	//gestione del menu a tendina di destra
    private JPopupMenu popup;
    /**
     * Submenu of the eight zeroing items, built as a JMenu. mostraPopup enables it only when
     * getMode() returns 7, the value that also selects cursoreRadio.
     */
    private JMenuItem menuPopup;
    private JMenuItem popupMenu1;
    private JMenuItem popupMenu2;
    private JMenuItem popupMenu3;
    private JMenuItem popupMenu4;
    private JMenuItem popupMenu5;
    private JMenuItem popupMenu6;
    private JMenuItem popupMenu7;
    private JMenuItem popupMenu8;
    private JMenuItem opzionipopup;
    private JMenuItem autoscalingpopup;
    private JRadioButtonMenuItem zoomInRadio;
    private JRadioButtonMenuItem zoomOutRadio;
    private JRadioButtonMenuItem zoomWindowRadio;
    private JRadioButtonMenuItem muoviRadio;
    private JRadioButtonMenuItem cursoreRadio;
    private JRadioButtonMenuItem traslaRadio;
    private JMenuItem fittapopup;
    private JMenuItem fittaHpopup;
    private JMenuItem fittaVpopup;
    private JCheckBoxMenuItem bloccaXpopup;
    private JCheckBoxMenuItem bloccaYpopup;
    private JCheckBoxMenuItem grigliaXpopup;
    private JCheckBoxMenuItem grigliaYpopup;
    private JCheckBoxMenuItem coloriPopup;
    private JCheckBoxMenuItem sbloccaPopup;
    
    /**
     * Split panes of the multiple layout, outermost first, rebuilt by each getDivisioneMulti call.
     * getAtltezzeGrafici and forzaRefreshAssiY use its size as the divider count, so it must be
     * rebuilt before either is used in that layout. It is null until the first multiple layout.
     */
    private DefaultListModel<JSplitPane> listaSplit;
    /**
     * One-shot permission for forzaRefreshAssiY. setAbilitaForzaAssi sets it, and the first call
     * that gets past the layout checks clears it.
     */
    private boolean forzaAssiAbilitato = false;    
    /**
     * Row and model of the last column 2 edit. tableChanged copies them here so the Runnable it
     * queues can read them later.
     */
    int rowT;
    TableModel model1;
	
	/**
	 * Reference to this for the anonymous classes in tableChanged, where this would mean the
	 * Runnable.
	 */
	ContenitoreGrafico contenitore = this;

    /**
     * Builds, in order, the option table with its renderers and combo editors, the option controls
     * and help page of tab 1, the 41 charts, the two tabs and then the popup menu. It registers
     * itself with the data-structure singleton, the table model, its own tab changes and sincro.
     * Only chart 0 is linked to sincro, matching the single layout numeroGrafici starts with.
     * multiSincro is still null here, so every chart starts without one.
     */
    public ContenitoreGrafico() {

        // Locale.US makes String.format write a dot as the decimal separator. Double.valueOf needs
        // that dot when stateChanged reads the X range fields back.
        Locale.setDefault(Locale.US);

        // Start with no curve counted for any of the 39 channels.
        for (int i = 0; i < 39; i++) {
            elencoNumeroCurve[i] = 0;
        }

        JPanel datiGrafico;
        JPanel tablePanel;
        JPanel sottoTabellaPanel;

        Border empty = BorderFactory.createEmptyBorder();
        setBorder(empty);

        datiGrafico = new JPanel(new BorderLayout());
        tablePanel = new JPanel(new BorderLayout());
        sottoTabellaPanel = new JPanel();
        sincro = new SincronizzatoreGrafico();

        // Data changes such as selections, new data or removed data arrive in stateChanged with
        // the singleton as source.
        DanasDataStructure.getInstance().addChangeListener(this);

        /**
         * preparo la tabella
         */
        class MyTableModel extends AbstractTableModel {

            /**
             * Table model over a fixed 39 x 15 array: rows are channels in ValueType order and
             * columns follow columnNames. Rows are never added or removed, and the column indexes
             * are repeated as literals throughout the enclosing class.
             */
            private static final long serialVersionUID = 1L;

            /**
             * Limit on axes per Grafico2D. It is checked against getNumeroAssi of the row's chart
             * before column 1 may be ticked.
             */
            private final int NUMERO_MAX_ASSI = 4;
            /**
             * Column indexes used everywhere: 0 position icon, 1 show axis, 2 show curve, 3 show
             * in the new info dialog, 4 label, 5 channel name, 6 colour, 7 thickness, 8 style, 9
             * min, 10 max, 11 below %, 12 above %, 13 reference type, 14 reference value. Headers
             * go through Language.string, and only the indexes matter to the code.
             */
            private String[] columnNames = {
                Language.string("Posizione"),
                Language.string("Mostra asse"),
                Language.string("Visualizza"),
                Language.string("Mostra info"),
                Language.string("Canale"),
                Language.string("Nome canale"),
                Language.string("Colore"),
                Language.string("Spessore linea"),
                Language.string("Stile linea"),
                Language.string("Valore minimo"),
                Language.string("Valore massimo"),
                Language.string("Sotto %"),
                Language.string("Sopra %"),
                Language.string("Tipo Ref."),
                Language.string("Valore Ref.")
            };

            // una riga per canale, con le colonne nell'ordine di columnNames
            private Object[][] stiliGrafico = {
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), Language.string("Vel. GPS"), Language.string("Vel. GPS"), new Color(153, 0, 153), iconaSottile, iconaMedia, new Double(-10), new Double(10), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "RPM", "RPM", new Color(0, 3, 232), iconaSottile, iconaMedia, new Double(-10), new Double(10), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), Language.string("Velocit\u00e01"), Language.string("Vel Post"), new Color(153, 51, 255), iconaSottile, iconaMedia, new Double(-10), new Double(10), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), Language.string("Velocit\u00e02"), Language.string("Vel Ant"), new Color(255, 51, 255), iconaSottile, iconaMedia, new Double(-10), new Double(10), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog1", "Analog1", new Color(255, 0, 102), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog2", "Analog2", new Color(255, 102, 0), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog3", "Analog3", new Color(255, 204, 0), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog4", "Analog4", new Color(255, 255, 0), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog5", "Analog5", new Color(102, 255, 0), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog6", "Analog6", new Color(0, 255, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog7", "Analog7", new Color(0, 170, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "Analog8", "Analog8", new Color(0, 100, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaUp, new Boolean(false), new Boolean(false), new Boolean(false), "d(" + Language.string("Vel. GPS") + ")", "d(" + Language.string("Vel. GPS") + ")", new Color(153, 94, 153), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(RPM)", "d(RPM)", new Color(102, 153, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(" + Language.string("Velocit\u00e01") + ")", "d(" + Language.string("Vel post") + ")", new Color(153, 153, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(" + Language.string("Velocit\u00e02") + ")", "d(" + Language.string("Vel ant") + ")", new Color(255, 153, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog1)", "d(Analog1)", new Color(255, 204, 204), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog2)", "d(Analog2)", new Color(255, 153, 153), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog3)", "d(Analog3)", new Color(255, 204, 102), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog4)", "d(Analog4)", new Color(255, 255, 153), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog5)", "d(Analog5)", new Color(204, 255, 153), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog6)", "d(Analog6)", new Color(0, 153, 153), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog7)", "d(Analog7)", new Color(251, 51, 53), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "d(Analog8)", "d(Analog8)", new Color(204, 0, 204), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), Language.string("Marce calc."), Language.string("Marce calc."), new Color(0, 153, 153), iconaSottile, iconaMedia, new Double(0), new Double(7), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), Language.string("Rapp.marce"), Language.string("Rapp.marce"), new Color(0, 153, 153), iconaSottile, iconaMedia, new Double(0), new Double(10), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Math1", "Math1", new Color(0, 204, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Math2", "Math2", new Color(153, 153, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi1 channel", "Multi1 channel", new Color(153, 120, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi2 channel", "Multi2 channel", new Color(153, 140, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi3 channel", "Multi3 channel", new Color(153, 160, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi4 channel", "Multi4 channel", new Color(153, 180, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi5 channel", "Multi5 channel", new Color(153, 200, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi6 channel", "Multi6 channel", new Color(153, 220, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi7 channel", "Multi7 channel", new Color(153, 240, 255), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi8 channel", "Multi8 channel", new Color(153, 240, 235), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi9 channel", "Multi9 channel", new Color(153, 240, 215), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "Multi10 channel", "Multi10 channel", new Color(153, 240, 195), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)},
                {iconaDn, new Boolean(false), new Boolean(false), new Boolean(false), "GPS Angle", "GPS Angle", new Color(153, 240, 205), iconaSottile, iconaMedia, new Double(0), new Double(15000), new Double(0), new Double(100), "No Ref", new Double(0.0)}};

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            @Override
            public int getRowCount() {
                return stiliGrafico.length;
            }

            @Override
            public String getColumnName(int col) {
                return columnNames[col];
            }

            @Override
            public Object getValueAt(int row, int col) {
                return stiliGrafico[row][col];
            }

            /**
             * The class comes from row 0, so every row must keep the same type in a column. This
             * makes JTable draw Boolean columns as check boxes, use the ColorRenderer and
             * ColorEditor registered for Color, and edit Double columns as numbers.
             */
            @Override
            public Class<? extends Object> getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }

            /**
             * Label columns 4 and 5 are read only, and column 1 unlocks only while the curve in
             * column 2 is shown. JTable.setValueAt does not consult this method, so code can still
             * write any cell.
             */
            @Override
            public boolean isCellEditable(int row, int col) {
                if (col == 4 || col == 5)
                    return false;
                //se sto simulando le marce, il canale 26 / 27 restano bloccati
                if (DanasDataStructure.getInstance().getSimulazioneMarcieAttiva() && col == 3 && (row == 26 || row == 27))
                    return false;
                //se la curva non e' visualizzata non si puo' mostrarne l'asse
                if (col == 1 && !(Boolean) stiliGrafico[row][col + 1])
                    return false;
                return true;
            }

            /**
             * Stores an edit and fires cell updates. A tick in column 1 is refused when the row's
             * chart already holds NUMERO_MAX_ASSI axes. A tick in column 2 also ticks column 1 if
             * there is room, and clearing column 2 clears column 1.
             */
            @Override
            public void setValueAt(Object value, int row, int col) {
                boolean accetta = false;

                if (col != 1)
                    accetta = true;
                else {
                    // Hiding an axis is always allowed. Showing one needs a free slot on the chart
                    // that getGraficoCampo returns for this row in the current layout.
                    if ((Boolean) value == false) {
                        accetta = true;
                    } else {
                        Grafico2D mioGrafico = getGraficoCampo(row);
                        if (mioGrafico.getNumeroAssi() < NUMERO_MAX_ASSI)
                            accetta = true;
                    }

                }

                if (accetta)
                    stiliGrafico[row][col] = value;
                else {
                    // Refused edit: the cell keeps its old value, and the update event makes the
                    // view repaint it, so the check box springs back.
                    fireTableCellUpdated(row, col);
                    return;
                }
                // Column 1 is changed and announced before column 2, so tableChanged handles the
                // axis event first. With three axes already on the chart, ticking column 2 also
                // ticks the axis; with four it ticks the curve only.
                if (col == 2) {
                    //quando aggiungo al display curva, aumento il n. assi
                    if ((Boolean) value == true) {
                        //e' stato attivato, aumento l'asse se posso
                        Grafico2D mioGrafico = getGraficoCampo(row);
                        if (mioGrafico.getNumeroAssi() < NUMERO_MAX_ASSI) {
                            stiliGrafico[row][col - 1] = true;
                            fireTableCellUpdated(row, col - 1);
                        }
                    } else if ((Boolean) value == false) {
                        //e' stato disattivato
                        stiliGrafico[row][col - 1] = false;
                        fireTableCellUpdated(row, col - 1);
                    }
                    fireTableCellUpdated(row, col);
                } else {
                    fireTableCellUpdated(row, col);
                }
            }
        }

        // The model lives only inside the table. The rest of the class reaches it through
        // table.getValueAt and table.setValueAt, which take view column indexes.
        table = new JTable(new MyTableModel());

        class MyTableCellRenderer extends DefaultTableCellRenderer {

            private static final long serialVersionUID = 1L;

            /**
             * Registered for Object.class, so it draws columns that have no more specific default
             * renderer, such as the String label columns. It centres the reference type column.
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                /**
                 * allineo al centro il tipo di riferimento
                 */
                if (column == 13) {
                    setHorizontalAlignment(SwingConstants.CENTER);
                }
                return (this);
            }
        }

        MyTableCellRenderer tcr = new MyTableCellRenderer();
        table.setDefaultRenderer(Object.class, tcr);

        // JTable.getValueAt and setValueAt take view column indexes. With reordering off, these
        // stay equal to the model indexes that the literal column numbers in this class assume.
        table.getTableHeader().setReorderingAllowed(false);

        table.getModel().addTableModelListener(this);

        table.setPreferredSize(new Dimension(220, 625));
        table.setFillsViewportHeight(true);

        // Column 6 holds Color values, so these class-based defaults give it a swatch renderer and
        // a colour editor.
        table.setDefaultRenderer(Color.class, new ColorRenderer(true));
        table.setDefaultEditor(Color.class, new ColorEditor());

        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(20);
        table.getColumnModel().getColumn(2).setPreferredWidth(20);
        table.getColumnModel().getColumn(3).setPreferredWidth(20);
        // Multi channel names must be set before aggiornaNomiCanali copies the getNomeAsse results
        // into column 5.
        DanasDataStructure.getInstance().setNomiMulti();
        aggiornaNomiCanali();

        // Thickness editor: it offers exactly the three icons that getValoreSpessore maps to codes
        // 1, 2 and 4.
        TableColumn colonna = table.getColumnModel().getColumn(7);

        JComboBox comboBox = new JComboBox();
        comboBox.addItem(iconaSottile);
        comboBox.addItem(iconaMedia);
        comboBox.addItem(iconaGrossa);
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        // Style editor: solid (iconaMedia), dotted, hatched and alternate, which getValoreStile
        // decodes as 1, 3, 2 and 4.
        colonna = table.getColumnModel().getColumn(8);

        comboBox = new JComboBox();
        comboBox.addItem(iconaMedia);
        comboBox.addItem(iconaPuntini);
        comboBox.addItem(iconaTratteggio);
        comboBox.addItem(iconaPuntoLinea);
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        // Position editor: iconaUp puts the channel on the top chart of the two-chart layout,
        // iconaDn on the bottom one.
        colonna = table.getColumnModel().getColumn(0);

        comboBox = new JComboBox();
        comboBox.addItem(iconaUp);
        comboBox.addItem(iconaDn);
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        // getModoRef matches these strings literally and setModo writes them, so all three places
        // must spell them alike. getModoRef maps them to 0..4 in this order.
        colonna = table.getColumnModel().getColumn(13);

        comboBox = new JComboBox();
        comboBox.addItem("No Ref.");
        comboBox.addItem("Max");
        comboBox.addItem("Min");
        comboBox.addItem("Avg.");
        comboBox.addItem(Language.string("Valore"));
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        // When ticked, curves keep the colour they already carry instead of the row colour in
        // column 6, and aggiornaCanaliInfo takes row colours from the sessions or laps.
        stileColoriGrafico = new JCheckBox(Language.string("Colori divisi per giro  "));
        stileColoriGrafico.addActionListener(this);

        coloreSfondoB = new JButton(Language.string("Colore sfondo"));
        coloreSfondoB.addActionListener(this);

        minimoAsseX = new JTextField("0", 10);
        minimoAsseX.setHorizontalAlignment(JTextField.TRAILING);
        minimoAsseX.setMaximumSize(new Dimension(100, 20));
        JLabel minimoAsseXLabel = new JLabel(Language.string("  min. tempo/spazio : "));
        minimoAsseXLabel.setLabelFor(minimoAsseX);

        massimoAsseX = new JTextField("1", 10);
        massimoAsseX.setHorizontalAlignment(JTextField.TRAILING);
        massimoAsseX.setMaximumSize(new Dimension(100, 20));
        JLabel massimoAsseXLabel = new JLabel(Language.string("  max. tempo/spazio : "));
        massimoAsseXLabel.setLabelFor(massimoAsseX);

        // Read-only field used only for its background. It holds the current chart background
        // colour, which salvaModo reads and the colour chooser uses as its start value.
        coloreGrafico = new JTextField(10);
        coloreGrafico.setMaximumSize(new Dimension(60, 40));
        coloreGrafico.setBackground(Color.BLACK); //inizializzo con colore nero
        coloreGrafico.setEditable(false);
        JLabel coloreLabel = new JLabel("      ");
        coloreLabel.setLabelFor(coloreGrafico);

        bloccaX = new JCheckBox(Language.string("Blocca asse x  "));
        bloccaX.addActionListener(this);

        bloccaY = new JCheckBox(Language.string("Blocca asse y  "));
        JLabel s = new JLabel("   ");
        JLabel s2 = new JLabel("   ");

        bloccaY.addActionListener(this);

        grigliaH = new JCheckBox(Language.string("Griglia Orizz.  "));
        grigliaH.addActionListener(this);
        grigliaH.setSelected(true);

        grigliaV = new JCheckBox(Language.string("Griglia Vert.  "));
        grigliaV.addActionListener(this);
        grigliaV.setSelected(true);

        decima = new JCheckBox(Language.string("Sottocampiona grafico"));
        decima.addActionListener(this);
        decima.setSelected(true);

        auto = new JCheckBox(Language.string("Autoscaling"));
        auto.setSelected(true);
        auto.addActionListener(this);

        // Help text shown under the options, picked by the language preference. A page that fails
        // to load only prints its URL to standard error.
        URL testoURL;
        JEditorPane editorPane;
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setBackground(null);
        if (DanasPreferences.getPrefLanguage().equals("it")) {
            testoURL = this.getClass().getResource("/res/SpiegazioneOpzioniGrafico.html");
        } else {
            testoURL = this.getClass().getResource("/res/SpiegazioneOpzioniGrafico_en.html");
        }
        try {
            editorPane.setPage(testoURL);
        } catch (IOException e) {
            System.err.println("Attempted to read a bad URL: "
                    + testoURL);
        }
        JPanel sottoTabellaPanel3 = new JPanel();

        /*
        orientamento in orizzontale
         */
        sottoTabellaPanel3.setLayout(new BoxLayout(sottoTabellaPanel3, BoxLayout.X_AXIS));

        sottoTabellaPanel.setLayout(new BoxLayout(sottoTabellaPanel, BoxLayout.X_AXIS));

        sottoTabellaPanel.add(s);
        sottoTabellaPanel.add(stileColoriGrafico);
        sottoTabellaPanel.add(coloreSfondoB);
        sottoTabellaPanel.add(coloreLabel);
        sottoTabellaPanel.add(coloreGrafico);
        sottoTabellaPanel.add(minimoAsseXLabel);
        sottoTabellaPanel.add(minimoAsseX);
        sottoTabellaPanel.add(massimoAsseXLabel);
        sottoTabellaPanel.add(massimoAsseX);

        sottoTabellaPanel3.add(s2);
        sottoTabellaPanel3.add(bloccaX);
        sottoTabellaPanel3.add(bloccaY);
        sottoTabellaPanel3.add(auto);
        sottoTabellaPanel3.add(grigliaH);
        sottoTabellaPanel3.add(grigliaV);
        sottoTabellaPanel3.add(decima);

        // The two option rows sit above a blank label, and the help pane fills the rest of tab 1.
        JPanel sottoTabellaPanelCoppia = new JPanel(new BorderLayout());
        sottoTabellaPanelCoppia.add(sottoTabellaPanel, BorderLayout.NORTH);
        sottoTabellaPanelCoppia.add(new JLabel(" "), BorderLayout.CENTER);
        sottoTabellaPanelCoppia.add(sottoTabellaPanel3, BorderLayout.SOUTH);

        JPanel sottoTabellaPanel2 = new JPanel(new BorderLayout());
        sottoTabellaPanel2.add(sottoTabellaPanelCoppia, BorderLayout.NORTH);
        editorPane.setPreferredSize(new Dimension(10, 80));

        sottoTabellaPanel2.add(editorPane, BorderLayout.CENTER);

        // The header is added by hand because the table is not inside a JScrollPane of its own.
        tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        tablePanel.add(new JLabel("  "), BorderLayout.SOUTH);
        datiGrafico.add(tablePanel, BorderLayout.NORTH);
        datiGrafico.add(sottoTabellaPanel2, BorderLayout.CENTER);

        datiGrafico.setPreferredSize(new Dimension(800, 800));

        JScrollPane scrollPane = new JScrollPane(datiGrafico);
        elencoGrafici = new DefaultListModel();
        elencoGrafici.clear();

        // All 41 charts exist from the start, so switching layouts only moves their components and
        // curves. Each one gets multiSincro, which is still null here; aggiungiSincronizzazione
        // sets the real one later.
        for (int i=0; i<41; i++) {
            Grafico2D graficoTemp = new Grafico2D();
            elencoGrafici.addElement(graficoTemp);
            //inizializzo i grafici singoli con il sincro multiplo
            graficoTemp.setSincronizzatoreMappaGraficoVideo(multiSincro);
        }

        this.addChangeListener(this);

        // Chart 0 is the whole display in the starting single layout, so it is the only chart
        // joined to sincro.
        Grafico2D g = (Grafico2D) elencoGrafici.getElementAt(0); //prendo il primo grafico e collego il sincronizzatore generico
        g.aggiungiSincronizzatore(sincro);

        // Tab order matters: stateChanged treats index 0 as the charts and index 1 as the options.
        addTab(Language.string("Mostra grafico curve"), getGrafico());
        addTab(Language.string("Opzioni grafico Curve"), scrollPane);
        setSelectedIndex(0);
        sincro.addChangeListener(this);
        sincro.setAggiornaAsse(true);

        // Builds the right-click menu that mostraPopup shows.
        creaMenuPopup();

        // Binding LEFT and RIGHT to "none" in all three input maps keeps the tabbed pane's own
        // arrow-key handling from acting on these keys.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("RIGHT"), "none");
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("RIGHT"), "none");
        this.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("RIGHT"), "none");
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("LEFT"), "none");
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("LEFT"), "none");
        this.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("LEFT"), "none"); 
        
    }
	
	
        /**
         * Builds the right-click menu once: check items that mirror the option boxes, a radio
         * group of chart mouse modes, fit commands, the eight analog zeroing items and a shortcut
         * to the options tab. Every item reports to actionPerformed, and mostraPopup resyncs their
         * states before each display.
         */
        private void creaMenuPopup(){
            popup = new JPopupMenu();

            coloriPopup = new JCheckBoxMenuItem(Language.string("Colori divisi per giro"));
            coloriPopup.addActionListener(this);
            popup.add(coloriPopup);

            popup.addSeparator();

            bloccaXpopup = new JCheckBoxMenuItem(Language.string("Blocca asse X"));
            bloccaXpopup.addActionListener(this);
            popup.add(bloccaXpopup);
            bloccaYpopup = new JCheckBoxMenuItem(Language.string("Blocca asse Y"));
            bloccaYpopup.addActionListener(this);
            popup.add(bloccaYpopup);

            autoscalingpopup = new JCheckBoxMenuItem(Language.string("Autoscaling"));
            autoscalingpopup.addActionListener(this);
            popup.add(autoscalingpopup);

            popup.addSeparator();

            grigliaXpopup = new JCheckBoxMenuItem(Language.string("Griglia orizzontale"));
            grigliaXpopup.addActionListener(this);
            popup.add(grigliaXpopup);
            grigliaYpopup = new JCheckBoxMenuItem(Language.string("Griglia verticale"));
            grigliaYpopup.addActionListener(this);
            popup.add(grigliaYpopup);
            popup.addSeparator();
            // One ButtonGroup keeps a single mouse mode selected. actionPerformed forwards the
            // choice to MainFrame.selezionaTastoGrafico.
            ButtonGroup group1 = new ButtonGroup();
            zoomInRadio = new JRadioButtonMenuItem("Zoom In");
            zoomOutRadio = new JRadioButtonMenuItem("Zoom Out");
            zoomWindowRadio = new JRadioButtonMenuItem("Zoom Window");
            muoviRadio = new JRadioButtonMenuItem("Muovi");
            cursoreRadio = new JRadioButtonMenuItem("Cursore");
            traslaRadio = new JRadioButtonMenuItem("Trasla");
            group1.add(zoomInRadio); 
            group1.add(zoomOutRadio);
            group1.add(zoomWindowRadio);
            group1.add(muoviRadio);
            group1.add(cursoreRadio);
            group1.add(traslaRadio);
            zoomInRadio.addActionListener(this);
            zoomOutRadio.addActionListener(this);
            muoviRadio.addActionListener(this); 
            grigliaYpopup.addActionListener(this);
            zoomWindowRadio.addActionListener(this);
            cursoreRadio.addActionListener(this);
            traslaRadio.addActionListener(this);
            popup.add(zoomInRadio);
            popup.add(zoomOutRadio);
            popup.add(zoomWindowRadio);
            popup.add(muoviRadio);
            popup.add(cursoreRadio);
            popup.add(traslaRadio);

            popup.addSeparator();
            sbloccaPopup = new JCheckBoxMenuItem(Language.string("Sbocca curve"));
            sbloccaPopup.addActionListener(this);
            popup.add(sbloccaPopup);

            popup.addSeparator();

            fittapopup = new JMenuItem(Language.string("Fitta tutto"));
            fittapopup.addActionListener(this);
            popup.add(fittapopup);
            fittaVpopup = new JMenuItem(Language.string("Fitta verticale"));
            fittaVpopup.addActionListener(this);
            popup.add(fittaVpopup);
            fittaHpopup = new JMenuItem(Language.string("Fitta orizzontale"));
            fittaHpopup.addActionListener(this);
            popup.add(fittaHpopup);

            popup.addSeparator();

            // Zeroing items sit in a submenu. aggiornaNomiCanali relabels them with the analog
            // names of the default session.
            menuPopup = new JMenu(Language.string("Azzera analogici"));
            popupMenu1 = new JMenuItem(Language.string("Azzera analog1"));
            popupMenu1.addActionListener(this);
            menuPopup.add(popupMenu1);

            popupMenu2 = new JMenuItem(Language.string("Azzera analog2"));
            popupMenu2.addActionListener(this);
            menuPopup.add(popupMenu2);

            popupMenu3 = new JMenuItem(Language.string("Azzera analog3"));
            popupMenu3.addActionListener(this);
            menuPopup.add(popupMenu3);

            popupMenu4 = new JMenuItem(Language.string("Azzera analog4"));
            popupMenu4.addActionListener(this);
            menuPopup.add(popupMenu4);

            popupMenu5 = new JMenuItem(Language.string("Azzera analog5"));
            popupMenu5.addActionListener(this);
            menuPopup.add(popupMenu5);

            popupMenu6 = new JMenuItem(Language.string("Azzera analog6"));
            popupMenu6.addActionListener(this);
            menuPopup.add(popupMenu6);

            popupMenu7 = new JMenuItem(Language.string("Azzera analog7"));
            popupMenu7.addActionListener(this);
            menuPopup.add(popupMenu7);

            popupMenu8 = new JMenuItem(Language.string("Azzera analog8"));
            popupMenu8.addActionListener(this);
            menuPopup.add(popupMenu8);

            popup.add(menuPopup);

            opzionipopup = new JMenuItem(Language.string("Opzioni"));
            opzionipopup.addActionListener(this);
            popup.addSeparator();
            popup.add(opzionipopup);
        }
	
	/**
	 * Builds a popup that holds only the eight zeroing items, replacing popup and popupMenu1..8.
	 */
	private void creaMenuPopupOld(){
        	popup  = new JPopupMenu();
	
        	popupMenu1 = new JMenuItem(Language.string("Azzera analog1"));
        	popupMenu1.addActionListener(this);
        	popup.add(popupMenu1);
        	popupMenu2 = new JMenuItem(Language.string("Azzera analog2"));
        	popupMenu2.addActionListener(this);
        	popup.add(popupMenu2);
        	popupMenu3 = new JMenuItem(Language.string("Azzera analog3"));
        	popupMenu3.addActionListener(this);
        	popup.add(popupMenu3);
        	popupMenu4 = new JMenuItem(Language.string("Azzera analog4"));
        	popupMenu4.addActionListener(this);
        	popup.add(popupMenu4);
        	popupMenu5 = new JMenuItem(Language.string("Azzera analog5"));
        	popupMenu5.addActionListener(this);
        	popup.add(popupMenu5);
        	popupMenu6 = new JMenuItem(Language.string("Azzera analog6"));
        	popupMenu6.addActionListener(this);
        	popup.add(popupMenu6);
        	popupMenu7 = new JMenuItem(Language.string("Azzera analog7"));
        	popupMenu7.addActionListener(this);
        	popup.add(popupMenu7);
        	popupMenu8 = new JMenuItem(Language.string("Azzera analog8"));
        	popupMenu8.addActionListener(this);
        	popup.add(popupMenu8);
	
	}
	
	
	/**
	 * Brings every popup item in line with the current boxes, mouse mode and curve lock before
	 * showing the menu, because the same settings can change from tab 1 or the main frame. x is
	 * used as given.
	 */
	public void mostraPopup(int x, int y){
    	grigliaXpopup.setSelected(grigliaH.isSelected());
    	grigliaYpopup.setSelected(grigliaV.isSelected());
        zoomInRadio.setSelected(this.getMode()==3);
        zoomOutRadio.setSelected(this.getMode()==4);
        muoviRadio.setSelected(this.getMode()==5);
        zoomWindowRadio.setSelected(this.getMode()==2);
        cursoreRadio.setSelected(this.getMode()==7);
        traslaRadio.setSelected(this.getMode()==8);
        bloccaXpopup.setSelected(bloccaX.isSelected());
        bloccaYpopup.setSelected(bloccaY.isSelected());
        autoscalingpopup.setSelected(auto.isSelected());
        // Zeroing reads the value at the cursor through getValoreCursore. The submenu is enabled
        // only for mode 7, the same value that selects cursoreRadio.
        menuPopup.setEnabled(this.getMode()==7);
        coloriPopup.setSelected(stileColoriGrafico.isSelected());
        sbloccaPopup.setSelected(DanasDataStructure.getInstance().getMainFrame().getCurveBloccate());
	    Point posizioneMouse = getMousePosition();
	    // The vertical position comes from the current mouse position; y is used only when the
	    // pointer is outside this component (a right drag released elsewhere), where
	    // getMousePosition returns null.
	    popup.show(this,x, posizioneMouse != null ? (int) posizioneMouse.getY() : y);
	}
	
	/**
	 * Both this and setPosizioneInfo need an open InfoDialog: infoD must not be null.
	 */
	public Point getPosizioneInfo(){
		return infoD.getLocationOnScreen();
	}
	
	public void setPosizioneInfo(int x, int y){
		infoD.setLocation(x,y);
	}
	
	/**
	 * While gear simulation is active, isCellEditable refuses user edits of column 3 for rows 26
	 * and 27. This method clears their info tick by code whenever the curve in column 2 is hidden.
	 * Without simulation it does nothing.
	 */
	public void controllaSpuntaCanaliSimulazioni(){
		if(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva()){
			if(!(Boolean)(table.getValueAt(26,2))){
				if((Boolean)(table.getValueAt(26,3))){
					table.setValueAt(false, 26, 3);
				}
			}
			if(!(Boolean)(table.getValueAt(27,2))){
				if((Boolean)(table.getValueAt(27,3))){
					table.setValueAt(false, 27, 3);
				}
			}
		}
	}
	
	//scambio tra le due modalita' temporale - spaziale
	public void setModoSpazio(boolean spazio){
		// Switches the X axis between time and space for every chart. It returns at once when
		// nothing changes, so the cursor-2 conversion below never runs twice in the same
		// direction. modoSpazio is stored before fittaOrizzontale because that method chooses
		// getMaxSpazio or getMaxTempo from it.
		if(spazio==modoSpazio){
                    return;            
                }
                
		
		modoSpazio = spazio;
		for (int i = 0; i < 41; i++) {
			((Grafico2D) elencoGrafici.elementAt(i)).setModoSpazio(modoSpazio);
		}
				
		fittaOrizzontale();
		
		// The main cursor restarts at 0 in both modes; multiSincro must be attached here.
		sincro.setAggiornaAsse(true);
                posizioneCursore=0;
                multiSincro.setAggiornaPosizioneCursore(true);
		
                //il cursore 2 va scambiato lato sincro e mappa
                if(modoSpazio){
                    // Cursor 2 keeps its place by converting its value through curvaDefault: time
                    // to space when entering space mode, space to time when leaving it. Without a
                    // default curve both conversions give 0.
                    sincro.setPosizioneCursore2(convertiTempoInSpazio(sincro.getPosizioneCursore2()));
                    sincro.setAggiornaCursore2(true);
                }
                else{
                    sincro.setPosizioneCursore2(convertiSpazioInTempo(sincro.getPosizioneCursore2()));
                    sincro.setAggiornaCursore2(true);
                }
		
		// The info dialogs show a space or a time row depending on the mode, so both are rebuilt.
		this.aggiornaCanaliInfo();
                this.aggiornaCanaliInfoNew();
	}

	//implementazione dell'auto fitting:
	public void fitta(){
		// Fits vertically first without redrawing, then horizontally. The single refreshAll at the
		// end redraws once.
		fittaVerticale(false);
		fittaOrizzontale();
                sincro.setAggiornaAsse(true);
		refreshAll();
	}
	
	/**
	 * Horizontal fit only, followed by a redraw of the visible charts.
	 */
	public void fittaAsseOrizzontale(){
		fittaOrizzontale();
		sincro.setAggiornaAsse(true);
		refreshAll();
	}
        
        
    /**
     * Loads the options stored for preset modo into the boxes, charts and table, then rebuilds the
     * display through ricalcolaTutto with the given mode and layout. Any exception is caught and
     * printed, leaving whatever was applied up to that point.
     */
    public void setModo(int modo, boolean spazio, int numeroGrafici){
            
        try{
                            //setto le check box in base alle opzioni salvate
	                    bloccaY.setEnabled(true);
	                    bloccaX.setEnabled(true);
	                    // Both locks are enabled first, then the mutual-exclusion rule below
	                    // disables them again. A stored pair of ticks therefore leaves both boxes
	                    // disabled.
	                    bloccaX.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_X, modo));
	                    bloccaY.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_Y, modo));
	            
	                    //i blocchi degli assi X e Y si escludono a vicenda
	                    if(bloccaX.isSelected()){                       
	                    	bloccaY.setEnabled( false );
	            }
	            if(bloccaY.isSelected())
	                    bloccaX.setEnabled(false);
	            
                    auto.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.AUTOSCALING, modo));
	            grigliaH.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_H, modo));
	            grigliaV.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_V, modo));
	            stileColoriGrafico.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.DIVISI, modo));
	            coloreGrafico.setBackground(new Color(DanasPreferences.getOpzioneSfondo(modo)));
	            
	            // autofit follows the restored box, because ricalcolaTutto below reads it.
	            autofit = auto.isSelected();
	            
                    // The subsampling flag in the data structure is set before ricalcolaTutto
                    // reloads the curves.
                    DanasDataStructure.getInstance().setSottoCampiona(DanasPreferences.getOpzioneCampionatura(modo));//aggiornamento variabile globale
                    decima.setSelected(DanasPreferences.getOpzioneCampionatura(modo));
                    
	            if(bloccaX.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(false);
	                    }
	            if(bloccaY.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(false);
	                    }
	            
	          //setto i colori di sfondo dei grafici
	            try{
	                    // Background failures are ignored, so the other options still load.
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBackgroundColor(new Color(DanasPreferences.getOpzioneSfondo(modo)));
	                    }
	            }catch (Exception e) { //non faccio niente
	            }
	            if(grigliaH.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                    	((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(false);
	                    } 
	            if(grigliaV.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(false);	                    
	                    }
	            //aggiorno la tabella qui
	            aggiornamentoTabella = false;
                    // Column 2 is written before column 1 because the model's column 2 logic may
                    // tick column 1 automatically. Writing the stored column 1 afterwards restores
                    // the saved value, within the axis limit of setValueAt.
                    for(int i = 0; i< 39; i++){
	                if(DanasPreferences.getOpzioniComboGrafico(0, i, modo)==0){
	                    table.setValueAt(iconaUp, i, 0);
	                }
	                else{
	                    table.setValueAt(iconaDn, i, 0);
	                }
	                table.setValueAt(DanasPreferences.getOpzioniGrafico(2, i, modo),i,2);
	                table.setValueAt(DanasPreferences.getOpzioniGrafico(1, i, modo),i,1);
	                table.setValueAt(DanasPreferences.getOpzioniGrafico(3, i, modo),i,3);
	                // The colour is overwritten only when the stored thickness code is not -1;
	                // otherwise the current row colour is kept.
	                if(DanasPreferences.getOpzioniComboGrafico(7, i, modo) != -1) table.setValueAt(new Color(DanasPreferences.getOpzioniComboGrafico(6, i, modo)),i,6);
                        // Stored thickness codes are those of getValoreSpessore: 1 thin, 2 medium,
                        // 4 heavy. Any other code leaves the cell as it is.
                        switch(DanasPreferences.getOpzioniComboGrafico(7, i, modo)){
                            case 1: table.setValueAt(iconaSottile, i, 7);break;
                            case 2: table.setValueAt(iconaMedia, i, 7);break;
                            case 4: table.setValueAt(iconaGrossa, i, 7);break;
                        }
                        // Stored style codes are those of getValoreStile: 1 solid (iconaMedia), 2
                        // hatched, 3 dotted, 4 alternate.
                        switch(DanasPreferences.getOpzioniComboGrafico(8, i, modo)){
                            case 1: table.setValueAt(iconaMedia, i, 8);break;
                            case 2: table.setValueAt(iconaTratteggio, i, 8);break;
                            case 3: table.setValueAt(iconaPuntini, i, 8);break;
                            case 4: table.setValueAt(iconaPuntoLinea, i, 8);break;
                        }
                        // Range and percentage cells are written while aggiornamentoTabella is
                        // false, so no axis changes here; ricalcolaTutto applies them all.
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(9, i, modo),i,9);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(10, i, modo),i,10);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(11, i, modo),i,11);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(12, i, modo),i,12);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(14, i, modo),i,14);
                        // Reference type codes 0..4 give the same strings that getModoRef reads
                        // back.
                        switch(DanasPreferences.getOpzioniComboGrafico(13, i, modo)){
                            case 0: table.setValueAt("No Ref.",i,13); break;
                            case 1: table.setValueAt("Max",i,13); break;
                            case 2: table.setValueAt("Min",i,13); break;
                            case 3: table.setValueAt("Avg.",i,13); break;
                            case 4: table.setValueAt(Language.string("Valore"),i,13); break;
                        }
                    }
            
                // One full rebuild with the loaded options replaces the per-cell updates
                // suppressed above.
                ricalcolaTutto(spazio, numeroGrafici);
                if(bloccaX.isSelected()) sincro.setAggiornaFuturoAsse(true);

                // Cursor reset to 0; both calls need multiSincro attached.
                posizioneCursore=0;
                multiSincro.setAggiornaPosizioneCursore(true);
                
                // Table events count again only after the rebuild.
                aggiornamentoTabella = true;
                System.out.println("fine metodo Thread");
  
            }catch (Exception e){
                System.out.println("Log: Catch del set modo grafico tabbed");
                e.printStackTrace();
            }
    }
    
    /**
     * Stores the current boxes, background, subsampling flag and all 39 table rows under preset
     * modo, using the codes setModo decodes. Column 0 is stored as 0 for iconaUp and 1 otherwise,
     * columns 7, 8 and 13 as the codes of getValoreSpessore, getValoreStile and getModoRef, and
     * colours as RGB integers.
     */
    public void salvaModo(int modo) {
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_X, modo, bloccaX.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_Y, modo, bloccaY.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.AUTOSCALING, modo, auto.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_H, modo, grigliaH.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_V, modo, grigliaV.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.DIVISI, modo, stileColoriGrafico.isSelected());
            DanasPreferences.setOpzioneSfondo(modo,coloreGrafico.getBackground().getRGB());
	    DanasPreferences.setOpzioneCampionatura(modo, decima.isSelected());
	    
	    for(int i=0; i<39; i++){
                    if(table.getValueAt(i, 0).equals(iconaUp)) DanasPreferences.setOpzioniComboGrafico(0, i, modo, 0);
                    else DanasPreferences.setOpzioniComboGrafico(0, i, modo, 1);
		    DanasPreferences.setOpzioniGrafico(1, i, modo, (Boolean) table.getValueAt(i, 1));
		    DanasPreferences.setOpzioniGrafico(2, i, modo, (Boolean) table.getValueAt(i, 2));
		    DanasPreferences.setOpzioniGrafico(3, i, modo, (Boolean) table.getValueAt(i, 3));
		    DanasPreferences.setOpzioniComboGrafico(6, i, modo, ((Color) table.getValueAt(i, 6)).getRGB());
		    DanasPreferences.setOpzioniComboGrafico(7, i, modo, getValoreSpessore(i));
		    DanasPreferences.setOpzioniComboGrafico(8, i, modo, getValoreStile(i));
                    DanasPreferences.setOpzioniAssiGrafico(9, i, modo, (Double) table.getValueAt(i, 9));
                    DanasPreferences.setOpzioniAssiGrafico(10, i, modo, (Double) table.getValueAt(i, 10));
                    DanasPreferences.setOpzioniAssiGrafico(11, i, modo, (Double) table.getValueAt(i, 11));
                    DanasPreferences.setOpzioniAssiGrafico(12, i, modo, (Double) table.getValueAt(i, 12));
		    DanasPreferences.setOpzioniComboGrafico(13, i, modo, getModoRef(i));
                    DanasPreferences.setOpzioniAssiGrafico(14, i, modo, (Double) table.getValueAt(i, 14));
		   
	    }
    }

  /**
   * Switches between plotting sessions and plotting laps, and shifts the shared cursor by the
   * offset between the two time bases. The new mode is stored before the early returns, so it
   * holds even without a default session or synchroniser; the lap branch also needs a default lap.
   * The info dialogs are rebuilt before the offset changes.
   */
  public void setModoVisualizzazione(boolean modo) {
    sessioni = modo;
    if (dati.getDefaultSession() == null)
      return;
    if (multiSincro == null)
      return;
    if (sessioni) {
      curvaDefault = dati.getCurva(DanasDataStructureConstants.ValueType.VEL_GPS, dati.getDefaultSession().
                                        getSessionID());
      // getOffsetVideo() also holds the video delay, which belongs to the video only
      double offset = multiSincro.getOffsetVideo() - DanasPreferences.getRitardoVideo();
      double posizione = multiSincro.getPosizioneCursore();
      aggiornaCanaliInfo();
      aggiornaCanaliInfoNew();
      // Session view: the offset becomes 0, and its old value less the video delay is added to the
      // cursor. With offset 30000, delay 0 and cursor 5000, the cursor moves to 35000.
      multiSincro.setOffsetVideo(0);
      multiSincro.setPosizioneCursore(posizione + offset);
      multiSincro.setAggiornaPosizioneCursore(true);
    }
    if (dati.getDefaultLap() == null)
      return;
    if (!sessioni) {
      curvaDefault = dati.getCurvaLap(DanasDataStructureConstants.ValueType.VEL_GPS,
          dati.getDefaultLap().getSession().getSessionID(),
          dati.getDefaultLap().getLapID());
      double posizione = multiSincro.getPosizioneCursore();
      aggiornaCanaliInfo();
      aggiornaCanaliInfoNew();
      // Lap view: the offset becomes the lap start measured from the session's telemetry start,
      // and that amount less the delay is taken off the cursor. A lap starting 30000 after
      // telemetry start, delay 0 and cursor 35000 give 5000.
      multiSincro.setOffsetVideo(dati.getDefaultLap().getStart() -
          dati.getDefaultLap().getSession().getStartTelemetryTime());
      double offset = multiSincro.getOffsetVideo() - DanasPreferences.getRitardoVideo();
      multiSincro.setPosizioneCursore(posizione - offset);
      multiSincro.setAggiornaPosizioneCursore(true);
    }
  }

  /**
   * Picks the VEL_GPS curve of the default session, or of the default lap in lap view, as the
   * reference for space-time conversion. It is null when there is no default.
   */
  public void aggiornaCurvaDefault() {
    if (sessioni) {
      if (dati.getDefaultSession() == null)
        curvaDefault = null;
      else
        curvaDefault = dati.getCurva(DanasDataStructureConstants.ValueType.VEL_GPS, dati.getDefaultSession().
                                          getSessionID());
    }
    else {
      if (dati.getDefaultLap() == null)
        curvaDefault = null;
      else
        curvaDefault = dati.getCurvaLap(DanasDataStructureConstants.ValueType.VEL_GPS,
            dati.getDefaultLap().getSession().getSessionID(),
            dati.getDefaultLap().getLapID());
    }
  }

  public boolean getModoVisualizzazione() {
    return sessioni;
  }

  /**
   * Arms the next forzaRefreshAssiY call.
   */
  public void setAbilitaForzaAssi(boolean abilita) {
    forzaAssiAbilitato = abilita;
  }

  /**
   * Computes chart heights for the current layout; callers pass the pane height plus 2. Single:
   * the height minus 29, so 600 gives 571. Two charts: returns the bottom height, then the top.
   * For 602 the top gets (600 - 32) / 2 = 284 and the bottom 602 - 30 - 284 = 288, each with a
   * floor of 10. This case also moves the divider of splitGrafici, which must already exist.
   */
  public int[] getAtltezzeGrafici(int altezzaPannello) {
    int numeroTotaleGrafici = 0;
    int campoAttuale = 0;
    int numeroGrafico = 0;
    int numTot = 1;
    int height = altezzaPannello, altezza[] = new int[1];
    if (numeroGrafici == 1) {
      numTot = 1;
      if (height > 29)
        altezza[0] = altezzaPannello - 29;
      else
        altezza[0] = altezzaPannello;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
      splitGrafici.setDividerLocation( (getHeight() - 32) / 2);
      int hTabbed = altezzaPannello - 2;
      int hGrafico1 = (hTabbed - 32) / 2;
      if (hGrafico1 <= 0)
        hGrafico1 = 10;
      int hGrafico2 = altezzaPannello - 29 - 1 - hGrafico1;
      if (hGrafico2 <= 0)
        hGrafico2 = 10;
      altezza = new int[2];
      altezza[0] = hGrafico2;
      altezza[1] = hGrafico1;
    }
    // Multiple layout: one entry per channel with column 2 ticked, bottom chart first. It reads
    // listaSplit.size(), so getDivisioneMulti must have run for the same set of channels. The slot
    // after the dividers is filled only when there is more than one chart.
    if (numeroGrafici > 2) {
      numTot = 41;
      for (int i = 0; i < 39; i++)
        if ( (Boolean) table.getValueAt(i, 2) == true)
          numeroTotaleGrafici++;
      if (numeroTotaleGrafici == 0) {
        altezza = new int[1];
        altezza[0] = altezzaPannello - 29;
        return altezza;
      }
      altezza = new int[numeroTotaleGrafici];
      int hTabbed = altezzaPannello - 2;
      int hAltezza = hTabbed - 32 - 20;
      int hSingolo = hAltezza / numeroTotaleGrafici;
      int altezzaResidua = hAltezza;
      // Worked case, panel 602 and three charts: hAltezza 548, hSingolo 182, first entry 573 - 366
      // - 1 = 206, then 181, and the remainder 184 in the last slot. ricalcolaTutto gives entry n
      // - k to the k-th visible channel, so the first visible channel gets 184 and the bottom
      // chart gets 206.
      int primaDimensione = (altezzaPannello - 29) -
          (altezzaResidua - hSingolo) - 1;
      for (int j = 0; j < listaSplit.size(); j++) {
        if (j == 0)
          altezza[j] = primaDimensione;
        else
          altezza[j] = hSingolo - 1;
        altezzaResidua -= hSingolo;
      }
      if (numeroTotaleGrafici > 1) {
        altezza[listaSplit.size()] = altezzaResidua;
      }
      return altezza;
    }
    return altezza;
  }

  /**
   * Reapplies every visible channel's Y range with freshly computed heights, once per
   * setAbilitaForzaAssi(true). forzaMulti true acts only in the multiple layout, and false only in
   * the one- and two-chart layouts. Mismatched calls, and multiple layouts with no split or no
   * visible channel, return without using up the permission.
   */
  public void forzaRefreshAssiY(int altezzaPannello, boolean forzaMulti) {
    if (forzaAssiAbilitato == false)
      return;
    boolean forzaSplit = true;
    int numeroTotaleGrafici = 0;
    int campoAttuale = 0;
    int numeroGrafico = 0;
    int numTot = 1;
    int height = altezzaPannello, altezza[] = new int[1];
    // In the multiple layout, heights come from the split panes' real component heights when the
    // panel height is 0, and from the computed array otherwise.
    if (forzaMulti == true && altezzaPannello != 0)
      forzaSplit = false;
    if (forzaMulti == true)
      if (numeroGrafici < 3)
        return;
    if (forzaMulti == false)
      if (numeroGrafici > 2)
        return;
    if (numeroGrafici == 1) {
      numTot = 1;
    }
    // The two-chart case also recentres the divider of splitGrafici.
    if (numeroGrafici == 2) {
      numTot = 2;
      splitGrafici.setDividerLocation( (getHeight() - 32) / 2);
    }
    if (numeroGrafici > 2) {
      numTot = 41;
      if (listaSplit.size() == 0)
        return;
      for (int i = 0; i < 39; i++)
        if ( (Boolean) table.getValueAt(i, 2) == true)
          numeroTotaleGrafici++;
      if (numeroTotaleGrafici == 0)
        return;
      altezza = new int[numeroTotaleGrafici];
      int hTabbed = altezzaPannello - 2;
      int hAltezza = hTabbed - 32 - 20;
      int hSingolo = hAltezza / numeroTotaleGrafici;
      int altezzaResidua = hAltezza;
      int primaDimensione = (altezzaPannello - 29) -
          (altezzaResidua - hSingolo) - 1;
      for (int j = 0; j < listaSplit.size(); j++) {
        if (j == 0)
          altezza[j] = primaDimensione;
        else
          altezza[j] = hSingolo - 1;
        altezzaResidua -= hSingolo;
      }
      if (numeroTotaleGrafici > 1) {
        altezza[listaSplit.size()] = altezzaResidua;
      }
    }
    // Cleared before the redraw loop, so any later call needs a new setAbilitaForzaAssi(true).
    forzaAssiAbilitato = false;
    for (int i = 0; i < numTot; i++) {
      Grafico2D g = (Grafico2D) elencoGrafici.elementAt(i);
      // Height per chart: the single chart uses the panel minus 29, and the two halves split as in
      // getAtltezzeGrafici, chart 0 taking the bottom share and chart 1 the top. In the multiple
      // layout, charts 0 and 1 are skipped, as are charts of hidden channels.
      switch (numeroGrafici) {
        case 1:
          if (height > 29)
            height = altezzaPannello - 29;
          else
            height = altezzaPannello;
          break;
        case 2:
          int hTabbed = altezzaPannello - 2;
          int hGrafico1 = (hTabbed - 32) / 2;
          if (hGrafico1 <= 0)
            hGrafico1 = 10;
          int hGrafico2 = altezzaPannello - 29 - 1 - hGrafico1;
          if (hGrafico2 <= 0)
            hGrafico2 = 10;
          if (i == 0)
            height = hGrafico2;
          if (i == 1)
            height = hGrafico1;
          break;
        default:
          if (i < 2)
            continue;
          campoAttuale = i - 2;
          if ( (Boolean) table.getValueAt(campoAttuale, 2) != true)
            continue;
          numeroGrafico++;
          // Visible charts are counted top-down. The first sits on top of the innermost split, or
          // is its bottom when it is alone; the k-th after it is the bottom of split size - k + 1.
          // With three visible channels: first is the top of split 1, second is the bottom of
          // split 1, third is the bottom of split 0.
          if (forzaSplit) {
            if (numeroGrafico == 1) {
              if (numeroTotaleGrafici == 1) {
                height = ( (JSplitPane) listaSplit.getElementAt(listaSplit.
                    size() - 1)).getBottomComponent().getHeight();
              }
              else
                height = ( (JSplitPane) listaSplit.getElementAt(listaSplit.
                    size() - 1)).getTopComponent().getHeight();
            }
            else
              height = ( (JSplitPane) listaSplit.getElementAt(listaSplit.size() -
                  numeroGrafico + 1)).getBottomComponent().getHeight();
          }
          else {
            height = altezza[numeroTotaleGrafici - numeroGrafico];
          }
          break;
      }
      // Each visible channel's range is set on this chart with the height just chosen.
      for (int numeroScena = 0; numeroScena < 39; numeroScena++) {
        if ( (Boolean) table.getValueAt(numeroScena, 2) == true) {
          g.setAsseY(Double.valueOf(getRealMin(numeroScena)).doubleValue(),
                     Double.valueOf(getRealMax(numeroScena)).doubleValue(),
                     numeroScena, height, true);
        }
      }
      // the grid and the axes (sceneTop) follow the new Y ranges only when redrawn
      g.refresh();
    }
  }

  /**
   * Fits every visible channel's Y axis on each active chart. The range comes from all curves'
   * getMin and getMax, gets 5% padding and then the below/above percentages, and
   * aggiornaValoriMinMax copies the result into columns 9 and 10. min and max live outside the
   * channel loop, so a scene without curves reuses the last values, or 0 and 1 for the first.
   */
  public void fittaVerticale(boolean refresh) {
    double min = 0.0, max = 1.0;
    int numTot = 1;
    if (numeroGrafici == 1) {
      numTot = 1;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
    }
    if (numeroGrafici > 2) {
      numTot = 41;
    }
    for (int i = 0; i < numTot; i++) {
      Grafico2D g = (Grafico2D) elencoGrafici.elementAt(i);
      for (int numeroScena = 0; numeroScena < 39; numeroScena++) {
        if ( (Boolean) table.getValueAt(numeroScena, 2) == true) {
          GScene s = g.getScene(numeroScena);
          for (int j = 0; j < s.getNChildren(); j++) {
            if (j == 0)
              max = ( (Curva) s.getChild(j)).getMax();
            if (j == 0)
              min = ( (Curva) s.getChild(j)).getMin();
            if ( ( (Curva) s.getChild(j)).getMax() > max)
              max = ( (Curva) s.getChild(j)).getMax();
            if ( ( (Curva) s.getChild(j)).getMin() < min)
              min = ( (Curva) s.getChild(j)).getMin();
          }
          // Padding: min drops first by 5% of the span, then max rises by 5% of the widened span.
          // For 20..120 that gives 15 and 120 + 105 * 0.05 = 125.25. A flat curve at 50 has no
          // span and becomes 49..51.
          min -= Math.abs(max - min) * 0.05;
          max += Math.abs(max - min) * 0.05;
          if (max == min) {
            max += 1;
            min -= 1;
          }
          // Columns 11 and 12 place the data min and max at those percentages of the axis height.
          // Only the single layout uses them; the other layouts force 0 and 1.
          double sopra = (Double) table.getValueAt(numeroScena, 12) / 100,
              sotto = (Double) table.getValueAt(numeroScena, 11) / 100;
          if (numeroGrafici != 1) {
            sopra = 1;
            sotto = 0;
          }
          // Solves axisMin + span * sotto = min and axisMin + span * sopra = max. With data
          // 0..100, sotto 0.1 and sopra 0.9, the axis becomes -12.5..112.5; with 0 and 1 it is the
          // data range itself.
          double realMin = (min * sopra - max * sotto) / (sopra - sotto),
              realMax = ( (max - min) + min * sopra - max * sotto) / (sopra -
              sotto);
          g.setAsseY(realMin, realMax, numeroScena, false);
          aggiornaValoriMinMax();
        }
      }
      if (refresh)
        g.refresh();
    }
  }

  /**
   * Fits one channel on the chart getGraficoCampo gives for it, with the same padding and
   * percentage rules as fittaVerticale. Here min and max are local, so a channel with no curves
   * starts from 0..1 and is padded to -0.05..1.0525 before the percentages.
   */
  public void fittaScenaVerticale(int numeroCanale, boolean refresh) {
    double min = 0.0, max = 1.0;
    Grafico2D g = getGraficoCampo(numeroCanale);
    GScene s = g.getScene(numeroCanale);
    for (int j = 0; j < s.getNChildren(); j++) {
      if (j == 0)
        max = ( (Curva) s.getChild(j)).getMax();
      if (j == 0)
        min = ( (Curva) s.getChild(j)).getMin();
      if ( ( (Curva) s.getChild(j)).getMax() > max)
        max = ( (Curva) s.getChild(j)).getMax();
      if ( ( (Curva) s.getChild(j)).getMin() < min)
        min = ( (Curva) s.getChild(j)).getMin();
    }
    min -= Math.abs(max - min) * 0.05;
    max += Math.abs(max - min) * 0.05;
    if (max == min) {
      max += 1;
      min -= 1;
    }
    // Height passed to setAsseY: in layout 3, the pane height divided by the visible channel
    // count, for example 600 / 4 = 150. Otherwise it is divided by the layout code, so 600 / 2 =
    // 300 for two charts. With no visible channel in layout 3, the full height is kept.
    int altezza = getHeight();

    int num = 0;
    for (int i = 0; i < 39; i++) {
      if ( (Boolean) table.getValueAt(i, 2) == true)
        num++;
    }
    if (numeroGrafici == 3) {
      if (num != 0)
        altezza = altezza / num;
    }
    else
      altezza = altezza / numeroGrafici;
    double sopra = (Double) table.getValueAt(numeroCanale, 12) / 100,
        sotto = (Double) table.getValueAt(numeroCanale, 11) / 100;
    if (numeroGrafici != 1) {
      sopra = 1;
      sotto = 0;
    }
    double realMin = (min * sopra - max * sotto) / (sopra - sotto),
        realMax = ( (max - min) + min * sopra - max * sotto) / (sopra - sotto);
    g.setAsseY(realMin, realMax, numeroCanale, altezza, false);
    aggiornaValoriMinMax();
    if (refresh)
      g.refresh();
  }

  /**
   * Sets the X range of all active charts to 0..max. max is the largest end of the curves of the
   * first visible channel: getMaxSpazio in space mode, getMaxTempo in time mode. The range is also
   * stored in sincro and written to the tab 1 fields. With no visible channel nothing changes.
   */
  public void fittaOrizzontale() {
    double max = 0.0;
    int numeroScena = 0;
    // Finds the first row with column 2 ticked; reaching 39 returns before any out-of-range row is
    // read.
    while ( (Boolean) table.getValueAt(numeroScena, 2) != true && numeroScena <
           39)
      if (++numeroScena == 39)
        return;
    GScene s = getGraficoCampo(numeroScena).getScene(numeroScena);
    for (int j = 0; j < s.getNChildren(); j++) {
      // getMax seeds max and is replaced at once by the space or time maximum of the same curve,
      // so only the X maxima decide the range.
      if (j == 0)
        max = ( (Curva) s.getChild(j)).getMax();
      if (modoSpazio) {
        if (j == 0)
          max = ( (Curva) s.getChild(j)).getMaxSpazio();
        if ( ( (Curva) s.getChild(j)).getMaxSpazio() > max)
          max = ( (Curva) s.getChild(j)).getMaxSpazio();
      }
      else {
        if (j == 0)
          max = ( (Curva) s.getChild(j)).getMaxTempo();
        if ( ( (Curva) s.getChild(j)).getMaxTempo() > max)
          max = ( (Curva) s.getChild(j)).getMaxTempo();
      }
    }
    int numTot = 1;
    if (numeroGrafici == 1) {
      numTot = 1;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
    }
    if (numeroGrafici > 2) {
      numTot = 41;
    }
    for (int i = 0; i < numTot; i++) {
      ( (Grafico2D) elencoGrafici.elementAt(i)).setAllAsseX(0, max);
    }
    // The lower end is always 0, whatever the curves start at.
    sincro.setMin(0);
    sincro.setMax(max);
    // Space values use plain decimals. Time values use the Grafico2D format, which stateChanged
    // later passes to parseHumanTime.
    if (modoSpazio) {
      minimoAsseX.setText(String.format("%.2f", sincro.getMin()));
      massimoAsseX.setText(String.format("%.2f", sincro.getMax()));
    }
    else {
      minimoAsseX.setText(Grafico2D.stampaSpazioTempo(sincro.getMin(), 0));
      massimoAsseX.setText(Grafico2D.stampaSpazioTempo(sincro.getMax(), 0));
    }
  }

  public boolean getModoSpazio() {
    return modoSpazio;
  }

  public SincronizzatoreGrafico getSincro() {
    return sincro;
  }

  /**
   * Caps the ticked axes in column 1 before a layout change. In the single layout, rows are
   * scanned in order and every tick after the fourth is cleared. With two charts, up and down rows
   * are counted separately, and a row is cleared once its half's counter has reached 4. Other
   * layouts keep all ticks.
   */
  private void limitaAssi() {
    int numeroAssiSopra = 0, numeroAssiSotto = 0, numeroAssi = 0;
    letturaDatiAssi = true;
    for (int i = 0; i < 39; i++) {
      if ( (Boolean) table.getValueAt(i, 1) == true) {
        if (numeroGrafici == 1) {
          if (numeroAssi < 4)
            numeroAssi++;
          else
            table.setValueAt(false, i, 1);
        }
        if (numeroGrafici == 2) {
          if (table.getValueAt(i, 0).equals(iconaUp) && numeroAssiSopra < 4)
            numeroAssiSopra++;
          if (table.getValueAt(i, 0).equals(iconaDn) && numeroAssiSotto < 4)
            numeroAssiSotto++;
          if ( (table.getValueAt(i, 0).equals(iconaDn) && numeroAssiSotto >= 4) ||
              (table.getValueAt(i, 0).equals(iconaUp) && numeroAssiSopra >= 4))
            table.setValueAt(false, i, 1);
        }
      }
    }
    letturaDatiAssi = false;
  }

  /**
   * Parses text like [-][[h:]m:]s[.fraction] into milliseconds. "1:02.5" gives 2 * 1000 + 1 *
   * 60000 + 500 = 62500, and "-0:01.25" gives -1250. Only three fraction digits count, as
   * hundreds, tens and units, so "0.1234" gives 123. More than three colon groups throw
   * ArrayIndexOutOfBoundsException, and non-digit characters throw NumberFormatException.
   */
  public static double parseHumanTime(String time) {
    boolean negativo = false;
    time = time.trim();
    if (time.startsWith("-")) {
      negativo = true;
      time = time.substring(1);
    }
    long time_long = 0;

    int p = time.indexOf(".") + 1;
    if (p > 0) {
      String ms_str = time.substring(p);
      int m = 100;
      for (int i = 0; i < ms_str.length(); i++) {
        int c = Integer.parseInt("" + ms_str.charAt(i));
        time_long += m * c;
        m /= 10;
      }
      time = time.substring(0, p - 1);
    }
    int hc = 0;
    int[] tks = new int[3];
    StringTokenizer st = new StringTokenizer(time, ":");
    while (st.hasMoreTokens()) {
      tks[hc++] = Integer.parseInt(st.nextToken());
    }

    if (hc == 1)
      time_long += tks[0] * 1000;
    else if (hc == 2) {
      time_long += tks[1] * 1000;
      time_long += tks[0] * 60 * 1000;
    }
    else if (hc == 3) {
      time_long += tks[2] * 1000;
      time_long += tks[1] * 60 * 1000;
      time_long += tks[0] * 60 * 60 * 1000;
    }

    double timeDouble = time_long;

    if (negativo)
      return -timeDouble;
    else
      return timeDouble;
  }

  /**
   * Attaches the SincronizzatoreMappaGraficoVideo to all 41 charts and listens to it. stateChanged
   * then updates the info dialogs and the chart cursor from it.
   */
  public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo multiSincro) {
    this.multiSincro = multiSincro;
    for (int i = 0; i < 41; i++)
      ( (Grafico2D) elencoGrafici.elementAt(i)).setSincronizzatoreMappaGraficoVideo(
          this.multiSincro);
    multiSincro.addChangeListener(this);
  }

  /**
   * Stops listening and detaches it from every chart, leaving multiSincro null.
   */
  public void rimuoviSincronizzatore(SincronizzatoreMappaGraficoVideo multiSincro) {
    multiSincro.removeChangeListener(this);
    this.multiSincro = null;
    for (int i = 0; i < 41; i++)
      ( (Grafico2D) elencoGrafici.elementAt(i)).setSincronizzatoreMappaGraficoVideo(
          this.multiSincro);
  }

  /**
   * Gives every chart the same mouse mode, so getMode can read any of them. It also asks
   * multiSincro to push the cursor again, which requires multiSincro to be attached.
   */
  public void setMode(int mode) {
    this.multiSincro.setAggiornaPosizioneCursore(true);

    for (int i = 0; i < 41; i++) {
      ( (Grafico2D) elencoGrafici.elementAt(i)).setMode(mode);
    }
  }

  /**
   * Reads chart 1, which setMode keeps equal to all the others.
   */
  public int getMode() {
    return ( (Grafico2D) elencoGrafici.elementAt(1)).getMode();
  }

  public void addCursore2(boolean aggiungi) {
    for (int i = 0; i < 41; i++) {
      ( (Grafico2D) elencoGrafici.elementAt(i)).addCursore2(aggiungi);
    }
  }

  /**
   * Inverse of getRealMin and getRealMax: rewrites columns 9 and 10 of each visible channel from
   * its current axis. Outside layout 3 the values are the data limits at the below/above
   * percentages of the axis; in layout 3 they are the axis ends. Results are rounded to two
   * decimals, and letturaDatiAssi keeps these writes from rescaling the axis.
   */
  public void aggiornaValoriMinMax() {
    letturaDatiAssi = true;
    for (int i = 0; i < 39; i++)
      if ( (Boolean) table.getValueAt(i, 2) == true) {
        Grafico2D g = getGraficoCampo(i);
        double[] asse = g.getAsseY(i), asseUtente = new double[2];
        if (numeroGrafici != 3) {
          // The forward mapping is min = axis start + span * column11 / 100. With the axis
          // -12.5..112.5 and 10%, this gives 0. Equal percentages get the nudge of getRealMax.
          double sotto = (Double) table.getValueAt(i, 11), sopra = (Double) table.getValueAt(i, 12);
          if (sopra == sotto)
            sopra = sotto + 10;
          asseUtente[0] = (asse[1] - asse[0]) * sotto / 100 + asse[0];
          asseUtente[1] = (asse[1] - asse[0]) * sopra / 100 + asse[0];
          // Math.rint rounds the scaled value half to even, so 3.14159 becomes 3.14.
          double min = Math.rint(asseUtente[0] * 100) / 100;
          double max = Math.rint(asseUtente[1] * 100) / 100;
          table.setValueAt(min, i, 9);
          table.setValueAt(max, i, 10);
        }
        else {
          double min = Math.rint(asse[0] * 100) / 100;
          double max = Math.rint(asse[1] * 100) / 100;
          table.setValueAt(min, i, 9);
          table.setValueAt(max, i, 10);
        }
      }
    letturaDatiAssi = false;
  }


  /**
   * Top of the axis for a row. Columns 9 and 10 hold the data min and max that should sit at the
   * below and above percentages of columns 11 and 12. Equal percentages get 0.1 added to sopra to
   * keep the division finite, and layout 3 ignores the percentages. With min 0, max 100, 10% and
   * 90%, the result is 112.5.
   */
  private double getRealMax(int riga) {
    double max = (Double) table.getValueAt(riga, 10), min = (Double)
        table.getValueAt(riga, 9);
    double sopra = (Double) table.getValueAt(riga, 12) / 100, sotto = (Double)
        table.getValueAt(riga, 11) / 100;
    if (sopra == sotto)
      sopra = sotto + 0.1;
    if (numeroGrafici == 3) {
      sopra = 1;
      sotto = 0;
    }
    return ( (max - min) + min * sopra - max * sotto) / (sopra - sotto);
  }

  /**
   * Bottom of the axis, with the same rules as getRealMax. The 0..100, 10%, 90% example gives (0 *
   * 0.9 - 100 * 0.1) / 0.8 = -12.5.
   */
  private double getRealMin(int riga) {
    double max = (Double) table.getValueAt(riga, 10), min = (Double)
        table.getValueAt(riga, 9);
    double sopra = (Double) table.getValueAt(riga, 12) / 100, sotto = (Double)
        table.getValueAt(riga, 11) / 100;
    if (sopra == sotto)
      sopra = sotto + 0.1;
    if (numeroGrafici == 3) {
      sopra = 1;
      sotto = 0;
    }
    return (min * sopra - max * sotto) / (sopra - sotto);
  }

	/**
	 * Reserves 55 of left margin per Y axis. One chart: its own axis count, with margins not
	 * locked. Two charts: both get the larger count, so 3 and 1 axes give 165 each and their plot
	 * areas line up. Multiple layout: 55 on every channel chart when any of them shows an axis,
	 * otherwise 0, with margins locked.
	 */
	private void setMargineLeft() {
		if (numeroGrafici == 1) {
			Grafico2D g = (Grafico2D) elencoGrafici.getElementAt(0);
			int nBot = g.getNumeroAssi();
			g.setBloccaMargini(false);
			g.setMargineLeft(55 * nBot);
			g.ridisegnaSfondo();
			return;
		}
		int max = 0;
		if (numeroGrafici == 2) {
			Grafico2D gTop = (Grafico2D) elencoGrafici.getElementAt(1);
			Grafico2D gBot = (Grafico2D) elencoGrafici.getElementAt(0);

			int n1 = gTop.getNumeroAssi();
			int n2 = gBot.getNumeroAssi();
			if (n1 > n2) {
				max = n1;
			} else {
				max = n2;
			}
			gBot.setBloccaMargini(true);
			gTop.setBloccaMargini(true);
			gTop.setMargineLeft(55 * max);
			gBot.setMargineLeft(55 * max);
			gTop.ridisegnaSfondo();
			gBot.ridisegnaSfondo();
			return;

		}

		// maggiore di due -> margine per un asse se almeno un grafico ha assi
		for (int i = 2; i < 41; i++) {
			int n = ((Grafico2D) elencoGrafici.getElementAt(i)).getNumeroAssi();
			if (n > 0) {
				max = 1;
			}
		}
		for (int i = 2; i < 41; i++) {
			Grafico2D g = (Grafico2D) elencoGrafici.getElementAt(i);
			g.setMargineLeft(55 * max);
			g.setBloccaMargini(true);
			g.ridisegnaSfondo();
		}
	}

	/**
	 * Changes the layout without reloading data. Every curve already placed is collected from all
	 * 41 charts, their scenes and axes are cleared, and the tab component is rebuilt. Each
	 * channel's curves, axis range, visibility and axis flag then go to the chart getGraficoCampo
	 * now returns. sincro is detached first and reattached after the margins are set. Returns at
	 * once when the layout is unchanged.
	 */
	public void setNumeroGrafici(int nGrafici) {
		if (numeroGrafici == nGrafici)
			return;

		this.setSelectedIndex(0);
		numeroGrafici = nGrafici;

		limitaAssi();

		// rimuovo il sincronizzatore da tutti i grafici
		for (int i = 0; i < 41; i++) {
			((Grafico2D) elencoGrafici.getElementAt(i)).rimuoviSincronizzatore();
		}

		// Per-channel holding lists. Curves are gathered from every chart, including charts not
		// currently shown.
		javax.swing.DefaultListModel[] campi = new javax.swing.DefaultListModel[39];
		for (int i = 0; i < 39; i++) {
			javax.swing.DefaultListModel lista = new javax.swing.DefaultListModel();
			campi[i] = lista;
		}

		for (int i = 0; i < 41; i++) {
			Grafico2D g = (Grafico2D) elencoGrafici.elementAt(i);
			// rimuovo tutti gli assi
			g.rimuoviAllAssi();
			g.setAllInvisible();
			// aggiungo le curve all'elenco
			for (int numeroScena = 0; numeroScena < 39; numeroScena++) {
				GScene s = g.getScene(numeroScena);
				int numeroCurve = s.getNChildren();
				for (int j = 0; j < numeroCurve; j++) {
					campi[numeroScena].addElement(s.getChild(j));
				}
				s.removeAll();
			}
		}

		if (numeroGrafici == 2) {

			this.setComponentAt(0, null);
			int altezza = this.getHeight() - 32;

			// JSplitPane(0) is VERTICAL_SPLIT, so chart 1 sits on top and chart 0 below; resize
			// weight 0.5 shares extra height equally.
			splitGrafici = new JSplitPane(0);
			// smontare i bordi dello split pane:
			javax.swing.border.Border empty = BorderFactory.createEmptyBorder();
			splitGrafici.setBorder(empty);
			splitGrafici.setDividerLocation(altezza / 2);
			splitGrafici.setResizeWeight(0.5);
			splitGrafici.setDividerSize(1);
			Grafico2D graficoTop = (Grafico2D) elencoGrafici.getElementAt(1);
			// Only the chart at the bottom of the stack gets 25 as its second margin. The single
			// chart and the last chart of the multiple layout follow the same pattern.
			graficoTop.setMargini(1, 1, 5, 5);
			Grafico2D graficoBottom = (Grafico2D) elencoGrafici.getElementAt(0);
			graficoBottom.setMargini(1, 25, 5, 5);
			splitGrafici.setTopComponent(graficoTop.getGrafico());
			splitGrafici.setBottomComponent(graficoBottom.getGrafico());
			this.setComponentAt(0, splitGrafici);

			// Rows with iconaUp go to the top chart and all others to the bottom one, matching
			// getGraficoCampo.
			for (int i = 0; i < 39; i++) {
				if (table.getValueAt(i, 0).equals(iconaUp)) {
					if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
						getGraficoCampo(i).setAsseY(
								Double.valueOf(getRealMin(i)).doubleValue(),
								Double.valueOf(getRealMax(i)).doubleValue(), i,
								true);
						graficoTop.setScenaVisibile(i, true);
					}
					if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
						graficoTop.mostraAsse(i, false);
					}
					for (int j = 0; j < campi[i].size(); j++) {
						GObject cur = (GObject) campi[i].getElementAt(j);
						graficoTop.getScene(i).add(cur);
					}
				} else {
					if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
						getGraficoCampo(i).setAsseY(
								Double.valueOf(getRealMin(i)).doubleValue(),
								Double.valueOf(getRealMax(i)).doubleValue(), i,
								true);
						graficoBottom.setScenaVisibile(i, true);
					}
					if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
						graficoBottom.mostraAsse(i, false);
					}
					for (int j = 0; j < campi[i].size(); j++) {
						GObject cur = (GObject) campi[i].getElementAt(j);
						graficoBottom.getScene(i).add(cur);
					}
				}
			}
			// Margins are set once all axes exist, because setMargineLeft counts them. sincro is
			// joined only after that, and then both charts redraw.
			setMargineLeft();
			graficoTop.aggiungiSincronizzatore(sincro);
			graficoBottom.aggiungiSincronizzatore(sincro);
			graficoTop.refresh();
			graficoBottom.refresh();

			// sincro gets the usable width, 5 less than the pane, and its axis and both cursor
			// update flags are raised.
			sincro.setLarghezza(this.getWidth() - 5);
			sincro.setAggiornaFuturoAsse(true);
			sincro.setAggiornaCursore(true);
			sincro.setAggiornaCursore2(true);
		}

		if (numeroGrafici == 1) {
			this.setComponentAt(0, null);
			Grafico2D graf = (Grafico2D) elencoGrafici.getElementAt(0);
			
			graf.setMargini(5, 25, 5, 5);
			for (int i = 0; i < 39; i++) {
				if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
					graf.setAsseY(
							Double.valueOf(getRealMin(i)).doubleValue(),
							Double.valueOf(getRealMax(i)).doubleValue(), i,
							true);
					graf.setScenaVisibile(i, true);
				}
				if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
					graf.mostraAsse(i, false);
				}
				for (int j = 0; j < campi[i].size(); j++) {
					GObject cur = (GObject) campi[i].getElementAt(j);
					graf.getScene(i).add(cur);
				}
			}
			setMargineLeft();
			graf.aggiungiSincronizzatore(sincro);
			this.setComponentAt(0, graf.getGrafico());
			graf.refresh();

			// contenitore is the same object as this.
			sincro.setLarghezza(contenitore.getWidth() - 5);
			sincro.setAggiornaFuturoAsse(true);
			sincro.setAggiornaCursore(true);
			sincro.setAggiornaCursore2(true);

		}

		// Multiple layout: getDivisioneMulti builds the split chain first so the layout exists
		// before the channels are placed. Only visible channels join sincro, but all 39 channel
		// charts are refreshed.
		if (numeroGrafici > 2) {
			this.setComponentAt(0, null);
			splitGrafici = getDivisioneMulti();
			this.setComponentAt(0, this.getGrafico());

			for (int i = 0; i < 39; i++) {
				if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
					getGraficoCampo(i).setAsseY(
							Double.valueOf(getRealMin(i)).doubleValue(),
							Double.valueOf(getRealMax(i)).doubleValue(), i,
							true);
					getGraficoCampo(i).setScenaVisibile(i, true);

				}
				if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
					getGraficoCampo(i).mostraAsse(i, false);
				}
				for (int j = 0; j < campi[i].size(); j++) {
					GObject cur = (GObject) campi[i].getElementAt(j);
					getGraficoCampo(i).getScene(i).add(cur);
				}
			}

			setMargineLeft();
			for (int i = 0; i < 39; i++) {
				if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
					getGraficoCampo(i).aggiungiSincronizzatore(sincro);
				}
			}
			for (int i = 0; i < 39; i++) {
				getGraficoCampo(i).refresh();
			}

			sincro.setLarghezza(this.getWidth() - 5);
			sincro.setAggiornaFuturoAsse(true);
			sincro.setAggiornaCursore(true);
			sincro.setAggiornaCursore2(true);

		}
	}

	/**
	 * Builds the vertical chain of split panes for the visible channels and returns its outermost
	 * pane. With two or more channels there are n - 1 panes: the outermost holds the last channel
	 * at its bottom, each inner pane takes the next channel upward as its bottom, and the
	 * innermost has the first channel on top. A single channel gets one pane with only a bottom.
	 * listaSplit is replaced and filled outermost first.
	 */
	private JSplitPane getDivisioneMulti() {
		listaSplit = new DefaultListModel();
		listaSplit.clear();
		DefaultListModel listaCampi = new DefaultListModel();
		listaCampi.clear();
		for (int i = 0; i < 39; i++) {
			if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
				listaCampi.addElement(i);
			}
		}

		int numeroSplit = listaCampi.size() - 1;
		int altezza = this.getHeight() - 32 - 20;

		Grafico2D g;

		JSplitPane splitPrincipale = new JSplitPane(0);
		splitPrincipale.setBorder(BorderFactory.createEmptyBorder());
		splitPrincipale.setDividerSize(1);
		splitPrincipale.setBackground(Color.black);
		listaSplit.addElement(splitPrincipale);

		// With no visible channel, an empty split pane is returned and listaSplit holds just that
		// pane.
		if (listaCampi.size() == 0)
			return splitPrincipale;

		int spazioRimanente = altezza;

		JSplitPane split;

		// Worked case: pane height 652, so altezza is 600, with three channels the share is 200.
		// The outer divider goes at 400 with weight 400 / 600, and the inner pane gets divider 200
		// with weight 200 / 400. A weight equal to the top's share keeps the shares equal as the
		// pane grows.
		splitPrincipale.setDividerLocation(altezza - altezza
				/ (numeroSplit + 1));
		splitPrincipale.setResizeWeight((double) (altezza - altezza
				/ (numeroSplit + 1))
				/ (double) spazioRimanente);
		spazioRimanente = altezza - altezza / (numeroSplit + 1);

		g = (Grafico2D) elencoGrafici.getElementAt(((Integer) listaCampi
				.lastElement()) + 2);
		g.setMargini(1, 25, 5, 5);
		splitPrincipale.setBottomComponent(g.getGrafico());

		split = splitPrincipale;

		// Walks the middle channels from the second-last down to the second. Each new pane becomes
		// the top of the previous one and takes that channel as its bottom.
		for (int i = listaCampi.size() - 2; i > 0; i--) {
			JSplitPane splitSuperiore = split;

			split = new JSplitPane(0);
			listaSplit.addElement(split);
			javax.swing.border.Border empty = BorderFactory.createEmptyBorder();
			split.setBorder(empty);
			split.setDividerSize(1);
			split.setDividerLocation(spazioRimanente - altezza / (numeroSplit + 1));
			split.setResizeWeight((double) (spazioRimanente - altezza / (numeroSplit + 1)) / spazioRimanente);
			spazioRimanente -= (altezza / (numeroSplit + 1));
			g = (Grafico2D) elencoGrafici.getElementAt(((Integer) listaCampi
					.getElementAt(i)) + 2);
			g.setMargini(1, 1, 5, 5);
			split.setBottomComponent(g.getGrafico());
			splitSuperiore.setTopComponent(split);
		}
		((JSplitPane) listaSplit.get(listaSplit.size()-1)).addPropertyChangeListener(DanasDataStructure.getInstance().getMainFrame());
		// The last pane in listaSplit is the innermost one, just given the main frame as property
		// change listener. With two or more channels, its top holds the first visible channel.
		if (listaCampi.size() > 1) {
			g = (Grafico2D) elencoGrafici.getElementAt(((Integer) listaCampi
					.getElementAt(0)) + 2);
			g.setMargini(1, 1, 5, 5);
			split.setTopComponent(g.getGrafico());
		}

		return splitPrincipale;

	}
	
	// restituisce l'ultimo split creato in getDivisioneMulti, o null
	public JSplitPane getLastSplit() {
		if (listaSplit==null)
			return null;
		if (listaSplit.size()==0)
			return null;
		return (JSplitPane) listaSplit.getElementAt(listaSplit.size()-1);
	}

	/**
	 * Component for tab 0: chart 0 itself in the single layout, otherwise the last splitGrafici
	 * built.
	 */
	private Component getGrafico() {
		if (numeroGrafici == 1) {
			return ((Grafico2D) elencoGrafici.getElementAt(0)).getGrafico();
		} else
			return splitGrafici;
	}

	/**
	 * Chart that owns a channel row. In the two-chart layout it is chart 1 for iconaUp and chart 0
	 * otherwise. In the multiple layout it is chart row + 2, so row 5 maps to chart 7. In the
	 * single layout it is chart 0.
	 */
	private Grafico2D getGraficoCampo(int campo) {
		if (numeroGrafici == 2) {
			if (table.getValueAt(campo, 0).equals(iconaUp)) {
				return (Grafico2D) elencoGrafici.elementAt(1);
			} else {
				return (Grafico2D) elencoGrafici.elementAt(0);
			}
		} else if (numeroGrafici > 1) {
			return (Grafico2D) elencoGrafici.elementAt(campo + 2);
		} else {
			return (Grafico2D) elencoGrafici.elementAt(0);
		}
	}

	/**
	 * Adds a curve to the chart that currently owns channel tipoCurva.
	 */
	public void aggiungiCurva(int tipoCurva, Curva c) {
		getGraficoCampo(tipoCurva).aggiungiCurva(tipoCurva, c);
	}

	/**
	 * Reloads every channel from the data structure's selected curves. Each scene is emptied,
	 * visible channels get their curves restyled from the table, and the counts are stored. A
	 * channel that had no curves is fitted vertically when autofit is on and Y is unlocked. If
	 * every channel was empty and something is now shown, X is fitted too unless it is locked.
	 */
	public void aggiornaCurve()
	{
		boolean fitta = true;
		boolean graficoPieno = false;
		for (int k = 0; k < 39; k++) {
			if (elencoNumeroCurve[k]!=0) fitta=false;
		}
		
		for (int i = 0; i < 39; i++) {

			Grafico2D graph = getGraficoCampo(i);
			graph.rimuoviTutto(i);
			

			// Curves come from the session or the lap selection depending on sessioni. Row i
			// indexes ValueType.values() directly, so the table order must follow that enum.
			if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
				Vector<Curva> elencoCurve;
				if (sessioni)
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelected(DanasDataStructureConstants.ValueType.values()[i]);
				else
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelectedLap(DanasDataStructureConstants.ValueType.values()[i]);
				Curva c;

				for (int j = 0; j < elencoCurve.size(); j++) {

					c = (Curva) (elencoCurve.elementAt(j));
					
					// The row colour is applied only without divided colours. Thickness, style,
					// axis mode and reference always come from the row.
					if (!stileColoriGrafico.isSelected())
						c.setColore((Color) table.getValueAt(i, 6));
					
					c.setSpessore(this.getValoreSpessore(i));
					c.setStile(this.getValoreStile(i));
					c.setModoSpazio(modoSpazio, false);
					c.setTipoRef(getModoRef(i));
					c.setValoreRef((Double) table.getValueAt(i, 14));

					graph.aggiungiCurva(i, c);
				}
				if ((elencoNumeroCurve[i]==0)&&(autofit) && (!bloccaY.isSelected()))
					fittaScenaVerticale(i, false);
				elencoNumeroCurve[i] = elencoCurve.size();
			}
			else elencoNumeroCurve[i]=0;
		}
		for (int k = 0; k < 39; k++) 
			if (elencoNumeroCurve[k]!=0)
				graficoPieno=true;
		
		if ((graficoPieno)&&(fitta)&&(!bloccaX.isSelected()))
				fittaOrizzontale();
		aggiornaLineeIntertempo();
		this.refreshAll();
	}

	/**
	 * Adds the curves of one newly selected session, such as "3", or lap, such as "3-2", to every
	 * visible channel without touching the others. Fitting follows the same rules as
	 * aggiornaCurve, and the split lines of this id are added before the redraw.
	 */
	public void aggiungiCurva(String id) {
		boolean fitta = true;
		boolean graficoPieno = false;
		boolean aggiuntaSessione=true;
		
		if (id.contains("-"))
			aggiuntaSessione=false;
		
		String[] sessioniGiri = id.split("-");
		
		for (int k = 0; k < 39; k++) {
			if (elencoNumeroCurve[k]!=0) fitta=false;
		}
		for (int i = 0; i < 39; i++) {
			
			Grafico2D graph = getGraficoCampo(i);

			if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
				Curva curvaAggiunta=null;
					if (aggiuntaSessione)
						curvaAggiunta = DanasDataStructure.getInstance().getCurva(DanasDataStructureConstants.ValueType.values()[i], Integer.valueOf(id));
					else
						curvaAggiunta = DanasDataStructure.getInstance().getCurvaLap(DanasDataStructureConstants.ValueType.values()[i], Integer.valueOf(sessioniGiri[0]),Integer.valueOf(sessioniGiri[1]));

					// A null curve is skipped and leaves the count unchanged.
					if (curvaAggiunta != null) {
						
						if (!stileColoriGrafico.isSelected())
							curvaAggiunta.setColore((Color) table.getValueAt(i, 6));
						
						curvaAggiunta.setSpessore(this.getValoreSpessore(i));
						curvaAggiunta.setStile(this.getValoreStile(i));
						curvaAggiunta.setModoSpazio(modoSpazio, false);
						curvaAggiunta.setTipoRef(getModoRef(i));
						curvaAggiunta.setValoreRef((Double) table.getValueAt(i, 14));

						graph.aggiungiCurva(i, curvaAggiunta);

						if ((elencoNumeroCurve[i]==0)&&(autofit) && (!bloccaY.isSelected()))
							fittaScenaVerticale(i, false);
						
						elencoNumeroCurve[i]++;
							
					}
			}
			else elencoNumeroCurve[i]=0;
		}
		for (int k = 0; k < 39; k++) 
			if (elencoNumeroCurve[k]!=0)
				graficoPieno=true;

		if ((graficoPieno)&&(fitta)&&(!bloccaX.isSelected()))
				fittaOrizzontale();

		aggiungiLineaIntertempo(id);

		this.refreshAll();

	}

	

	/**
	 * Removes every split line from all 41 charts, then adds them again for each selected session,
	 * or each selected lap of each selected session. Ids are "s" or "s-l", built from the 1-based
	 * loop numbers.
	 */
	public void aggiornaLineeIntertempo() {

		for (int j = 0; j < elencoGrafici.size(); j++) {
			((Grafico2D) elencoGrafici.get(j)).rimuoviAllLineeIntertempo();
		}

		if (sessioni) {

			for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
				if (DanasDataStructure.getInstance().getSession(i).isSelected()) {
					String id = Integer.valueOf(i).toString();
					aggiungiLineaIntertempo(id);
				}
			}

		} else {

			for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession(i);
				if (sess.isSelected()) {
					for (int j = 1; j <= sess.getNumberOfLaps(); j++) {
						if (sess.getLap(j).getSelected()) {
							String id = Integer.valueOf(i).toString() + "-"
									+ Integer.valueOf(j);
							aggiungiLineaIntertempo(id);
						}
					}
				}

			}

		}

	}

	/**
	 * Adds split markers for one id to all 41 charts. For a lap id, each split but the last is
	 * placed at its end time relative to the lap start plus the lap's time offset, and at the
	 * default lap's distance for the same split, followed by "F" at the lap's end. For a session
	 * id, every split of every lap is labelled lap-split and placed at its time and distance from
	 * the session start, plus "F" at each lap end.
	 */
	public void aggiungiLineaIntertempo(String id) {

		boolean aggiuntaSessione=true;
		
		if (id.contains("-"))
			aggiuntaSessione=false;
		
		String[] sessioniGiri = id.split("-");		

		if (!aggiuntaSessione) {
			
			DanasLap defLap = DanasDataStructure.getInstance().getDefaultLap();
			DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(sessioniGiri[0]));
			DanasLap lap = sess.getLap(Integer.valueOf(sessioniGiri[1]));

			double tempo;
			double spazio;
			String scritta;
			Color colore; 

			for (int i = 1; i < lap.getNSplit(); i++) {
				// Example: split end 125000, lap start 120000 and offset 300 give 5300.
				tempo = lap.getSplit(i).getEndTime() + lap.getOffsetTempo() - lap.getStart();

				// Without a default lap, no line of this lap is added: the check stops before the
				// first split line and again before "F".
				if (defLap==null) {
					System.out.println("AggiungiLineaIntertempo: defLap √® nullo");
					return;
				}
				
				// Distances come from the default lap at its own split times, so in space mode
				// every lap's markers sit at the reference lap's positions.
				Double tempoTemp = defLap.getSplit(i).getEndTime() - defLap.getStart()	;
				
				spazio = 0;
				// A distance that cannot be computed stays 0, and the only trace is a printed
				// message.
				try{
					spazio = defLap.getDistanzaInizioLap(tempoTemp);
				}
				catch(Exception e){
					System.out.println("AggiungiLineaIntertempo: tempoTemp √® nullo");
				};
				scritta = Integer.valueOf(i).toString();

				colore = lap.getColor();
				for (int j = 0; j < elencoGrafici.size(); j++) {
					((Grafico2D) elencoGrafici.get(j))
							.aggiungiLineaIntertempo(spazio, tempo, scritta,
									id, colore);
				}
			}
			// The final marker uses the lap duration divided by 10 plus the offset, and the
			// default lap's GPS distance.
			tempo = lap.getDuration() / 10.0 + lap.getOffsetTempo();
			if (defLap==null) {
				System.out.println("AggiungiLineaIntertempo: defLap √® nullo");
				return;
			}
			spazio = defLap.getDistanceCovered(DanasDataStructureConstants.DataType.GPS);
			scritta = "F";
			colore = lap.getColor();
			for (int j = 0; j < elencoGrafici.size(); j++) {
				((Grafico2D) elencoGrafici.get(j)).aggiungiLineaIntertempo(
						spazio, tempo, scritta, id, colore);
			}

		} else {

			double tempo;
			double spazio;
			String scritta;
			DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(id));
			Color colore;
			DanasLap lap;

			// Session id: laps are 1-based, and the distance comes from
			// calcolaDistanzaInizioSessione at the same split time.
			for (int k = 1; k <= sess.getNumberOfLaps(); k++) {
				lap = sess.getLap(k);

				for (int i = 1; i < lap.getNSplit(); i++) {
					tempo = lap.getSplit(i).getEndTime() - sess.getStartTelemetryTime();

					spazio = sess.calcolaDistanzaInizioSessione(lap.getSplit(i).getEndTime());
					scritta = Integer.valueOf(k).toString()+"-"+Integer.valueOf(i).toString();

					colore = sess.getColor();
					for (int j = 0; j < elencoGrafici.size(); j++) {
						((Grafico2D) elencoGrafici.get(j))
								.aggiungiLineaIntertempo(spazio, tempo,
										scritta, id, colore);
					}
				}
				tempo = lap.getEnd()- sess.getStartTelemetryTime();
				spazio = sess.calcolaDistanzaInizioSessione(lap.getEnd());
				scritta = "F";
				colore = sess.getColor();
				for (int j = 0; j < elencoGrafici.size(); j++) {
					((Grafico2D) elencoGrafici.get(j)).aggiungiLineaIntertempo(
							spazio, tempo, scritta, id, colore);
				}
			}

		}

	}

	/**
	 * Clears every channel's curves and all split lines, then redraws.
	 */
	public void rimuoviTutto() {

		for (int i = 0; i < 39; i++) {
			Grafico2D graph = getGraficoCampo(i);
			graph.rimuoviTutto(i);
		}
		for (int j = 0; j < elencoGrafici.size(); j++) {
			((Grafico2D) elencoGrafici.get(j)).rimuoviAllLineeIntertempo();
		}

		this.refreshAll();

	}

	/**
	 * Removes the curves with this id from every visible channel, lowering each visible channel's
	 * count by one and zeroing the hidden ones. It then removes the id's split lines and redraws.
	 */
	public void rimuoviCurva(String id) {
		for (int i = 0; i < 39; i++) {
			Grafico2D graph = getGraficoCampo(i);
			if ((Boolean) table.getValueAt(i, 2)) {
				graph.rimuoviCurva(i, id);
				elencoNumeroCurve[i]--;
			} else
				elencoNumeroCurve[i] = 0;
		}
		for (int j = 0; j < this.elencoGrafici.size(); j++) {
			((Grafico2D) this.elencoGrafici.get(j)).rimuoviLineaIntertempo(id);
		}
		refreshAll();
	}

	/**
	 * Value at sample indicePunto of the curve with this id on channel campo, or 0 when that curve
	 * is not on the chart.
	 */
	public double getValoreCurva(int indicePunto, int campo, String id) {
		Grafico2D graph = getGraficoCampo(campo);
		Curva c = graph.getCurva(campo, id);
		if (c != null)
			return c.getValore(indicePunto);
		else
			return 0;
	}

	/**
	 * Reloads one channel from the current selection with the row's style; the column 2 handler
	 * calls it when a channel is switched on. It neither refreshes nor changes the counts.
	 */
	public void aggiornaCurveCanale(int canale) {
		Grafico2D graph = getGraficoCampo(canale);
		graph.rimuoviTutto(canale);
		Vector<Curva> elencoCurve;
		if (sessioni)
			elencoCurve = DanasDataStructure.getInstance().getCurvaSelected(
					DanasDataStructureConstants.ValueType.values()[canale]);
		else
			elencoCurve = DanasDataStructure.getInstance()
					.getCurvaSelectedLap(DanasDataStructureConstants.ValueType.values()[canale]);

		for (int j = 0; j < elencoCurve.size(); j++) {
			Curva c = elencoCurve.elementAt(j);

			if (!stileColoriGrafico.isSelected())
				c.setColore((Color) this.table.getValueAt(canale, 6));
			c.setSpessore(getValoreSpessore(canale));
			c.setStile(getValoreStile(canale));
			c.setModoSpazio(this.modoSpazio, false);
			c.setTipoRef(getModoRef(canale));
			c.setValoreRef((Double) this.table.getValueAt(canale, 14));

			graph.aggiungiCurva(canale, c);
		}
	}

	/**
	 * Reference type code from column 13: "No Ref." 0, "Max" 1, "Min" 2, "Avg." 3, translated
	 * "Valore" 4. Anything else, including the initial "No Ref", also gives 0.
	 */
	private int getModoRef(int canale) {
		Object data = table.getValueAt(canale, 13);
		if (data.equals("No Ref."))
			return 0;
		if (data.equals("Max"))
			return 1;
		if (data.equals("Min"))
			return 2;
		if (data.equals("Avg."))
			return 3;
		if (data.equals(Language.string("Valore")))
			return 4;

		return 0;
	}

	/**
	 * Writes getNomeAsse(i) into column 5 for every row. When a default session exists, it also
	 * renames the eight zeroing items after that session's analog channels 0..7.
	 */
	public void aggiornaNomiCanali() {
		for (int i = 0; i < 39; i++) {
			this.table.setValueAt(getNomeAsse(i), i, 5);
		}
		if (DanasDataStructure.getInstance().getDefaultSession() != null) {
			popupMenu1.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(0).getName());
			popupMenu2.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(1).getName());
			popupMenu3.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(2).getName());
			popupMenu4.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(3).getName());
			popupMenu5.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(4).getName());
			popupMenu6.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(5).getName());
			popupMenu7.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(6).getName());
			popupMenu8.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(7).getName());
		}
	}

	/**
	 * Display name of channel index for a given session: fixed names for the first four rows, the
	 * session's analog names for 4..11 (index 6 gives analog setting 2), and the same wrapped in
	 * d(...) for 16..23. Math and multi names come from the data structure, and indexes outside
	 * 0..38 give "Asse".
	 */
	public String getNomeAsse(int index, int sessioneID) {
		switch (index) {
		case 0:
			return "Vgps";
		case 1:
			return "RPM";
		case 2:
			return "Vel Post";
		case 3:
			return "Vel Ant";
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			return DanasDataStructure.getInstance().getSession(sessioneID)
					.getSessionSettings().getAnalogSetting(index - 4).getName();
		case 12:
			return "d(Vgps)";
		case 13:
			return "d(RPM)";
		case 14:
			return "d(Vel Post)";
		case 15:
			return "d(Vel Ant)";
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			return "d("
					+ DanasDataStructure.getInstance().getSession(sessioneID)
							.getSessionSettings().getAnalogSetting(index - 16)
							.getName() + ")";

		case 24:
			return Language.string("Marce calc.");
		case 25:
			return Language.string("Rapporto Marce");
		case 26:
			return DanasDataStructure.getInstance().getMath1Name();
		case 27:
			return DanasDataStructure.getInstance().getMath2Name();
		case 28:
			return DanasDataStructure.getInstance().getNomeMulti(0);
		case 29:
			return DanasDataStructure.getInstance().getNomeMulti(1);
		case 30:
			return DanasDataStructure.getInstance().getNomeMulti(2);
		case 31:
			return DanasDataStructure.getInstance().getNomeMulti(3);
		case 32:
			return DanasDataStructure.getInstance().getNomeMulti(4);
		case 33:
			return DanasDataStructure.getInstance().getNomeMulti(5);
		case 34:
			return DanasDataStructure.getInstance().getNomeMulti(6);
		case 35:
			return DanasDataStructure.getInstance().getNomeMulti(7);
		case 36:
			return DanasDataStructure.getInstance().getNomeMulti(8);
		case 37:
			return DanasDataStructure.getInstance().getNomeMulti(9);
		case 38:
			return "GPS Angle";
		default:
			return "Asse";
		}
	}

	/**
	 * Same names taken from the default session. Without one, analog rows read
	 * "Analog0".."Analog7" and their derivatives "d(An0)".."d(An7)". It is static, so it can be
	 * called without an instance.
	 */
	public static String getNomeAsse(int index) {
		switch (index) {
		case 0:
			return "Vgps";
		case 1:
			return "RPM";
		case 2:
			return "Vel Post";
		case 3:
			return "Vel Ant";
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			if (DanasDataStructure.getInstance().getDefaultSession() != null)
				return DanasDataStructure.getInstance().getDefaultSession()
						.getSessionSettings().getAnalogSetting(index - 4)
						.getName();
			else
				return "Analog" + (index - 4);
		case 12:
			return "d(Vgps)";
		case 13:
			return "d(RPM)";
		case 14:
			return "d(Vel Post)";
		case 15:
			return "d(Vel Ant)";
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			if (DanasDataStructure.getInstance().getDefaultSession() != null)
				return "d("
						+ DanasDataStructure.getInstance().getDefaultSession()
								.getSessionSettings()
								.getAnalogSetting(index - 16).getName() + ")";
			else
				return "d(An" + (index - 16) + ")";
		case 24:
			return Language.string("Marce calc.");
		case 25:
			return Language.string("Rapporto Marce");
		case 26:
			return DanasDataStructure.getInstance().getMath1Name();
		case 27:
			return DanasDataStructure.getInstance().getMath2Name();
		case 28:
			return DanasDataStructure.getInstance().getNomeMulti(0);
		case 29:
			return DanasDataStructure.getInstance().getNomeMulti(1);
		case 30:
			return DanasDataStructure.getInstance().getNomeMulti(2);
		case 31:
			return DanasDataStructure.getInstance().getNomeMulti(3);
		case 32:
			return DanasDataStructure.getInstance().getNomeMulti(4);
		case 33:
			return DanasDataStructure.getInstance().getNomeMulti(5);
		case 34:
			return DanasDataStructure.getInstance().getNomeMulti(6);
		case 35:
			return DanasDataStructure.getInstance().getNomeMulti(7);
		case 36:
			return DanasDataStructure.getInstance().getNomeMulti(8);
		case 37:
			return DanasDataStructure.getInstance().getNomeMulti(9);
		case 38:
			return "GPS Angle";
		default:
			return "Asse";
		}
	}

	/**
	 * Thickness code of a row from its column 7 icon: thin 1, medium 2, heavy 4, and 1 for
	 * anything else.
	 */
	public int getValoreSpessore(int numeroCurva) {
		Object data = table.getValueAt(numeroCurva, 7);
		if (data.equals(iconaSottile))
			return 1;
		if (data.equals(iconaMedia))
			return 2;
		if (data.equals(iconaGrossa))
			return 4;
		return 1;
	}

	/**
	 * Style code of a row from its column 8 icon: solid (iconaMedia) 1, hatched 2, dotted 3,
	 * alternate 4, and 1 for anything else.
	 */
	public int getValoreStile(int numeroCurva) {
		Object data = table.getValueAt(numeroCurva, 8);
		if (data.equals(iconaMedia))
			return 1;
		if (data.equals(iconaTratteggio))
			return 2;
		if (data.equals(iconaPuntini))
			return 3;
		if (data.equals(iconaPuntoLinea))
			return 4;
		return 1;
	}

	/**
	 * Maps a distance to a time by linear interpolation on the default curve's distance samples,
	 * which must rise. With distances 0, 10, 20 and times 0, 5, 15, distance 12 lies between 10
	 * and 20 and gives 5 + 2 / 10 * 10 = 7. A distance below the first sample is extrapolated from
	 * the first pair, one at or past the last sample gives the last time, and no curve or no
	 * samples give 0.
	 */
	public double convertiSpazioInTempo(double spazio) {
		if (curvaDefault == null)
			return 0;
		double[] space = curvaDefault.getAsseX();
		double[] time = curvaDefault.getAsseT();

		if (space.length == 0)
			return 0;

		for (int i = 1; i < space.length; i++) {
			if (space[i] > spazio) {
				double s1 = space[i] - spazio;
				double s2 = spazio - space[i - 1];
				double sp1 = time[i];
				double sp2 = time[i - 1];

				return s2 / (s2 + s1) * (sp1 - sp2) + sp2;
			}
		}
		return time[time.length - 1];
	}

	/**
	 * Inverse mapping, time to distance, with the same interpolation and edge rules. With the
	 * samples above, time 10 lies between 5 and 15 and gives 10 + 5 / 10 * 10 = 15.
	 */
	public double convertiTempoInSpazio(double tempo) {
		if (curvaDefault == null)
			return 0;
		double[] space = curvaDefault.getAsseX();
		double[] time = curvaDefault.getAsseT();

		if (time.length == 0)
			return 0;

		for (int i = 1; i < time.length; i++) {
			if (time[i] > tempo) {
				double s1 = time[i] - tempo;
				double s2 = tempo - time[i - 1];
				double sp1 = space[i];
				double sp2 = space[i - 1];

				return s2 / (s2 + s1) * (sp1 - sp2) + sp2;
			}
		}
		return space[space.length - 1];
	}

	public void refreshCampo(int campo) {
		this.getGraficoCampo(campo).refresh();
	}

	public void setInfoDialog(InfoDialog inD) {
		this.infoD = inD;
	}

	public void setInfoNewDialog(InfoNewDialog inD) {
		this.infoNewD = inD;
	}

	/**
	 * Opens the InfoDialog once, centred on screen, or disposes it. Repeated calls with the same
	 * flag do nothing; mostraDialogInfoNew does the same for the other dialog.
	 */
	public void mostraDialogInfo(MainFrame owner, boolean mostra) {
		if (mostra) {
			if (this.infoD != null)
				return;
			infoD = new InfoDialog(owner);
			infoD.setLocationRelativeTo(null);
			infoD.setVisible(true);
		} else {
			if (this.infoD == null)
				return;
			infoD.dispose();
			infoD = null;
		}
	}

	public void mostraDialogInfoNew(MainFrame owner, boolean mostra) {
		if (mostra) {
			if (this.infoNewD != null)
				return;
			infoNewD = new InfoNewDialog(owner);
			infoNewD.setLocationRelativeTo(null);
			infoNewD.setVisible(true);
		} else {
			if (this.infoNewD == null)
				return;
			infoNewD.dispose();
			infoNewD = null;
		}
	}
	
	/**
	 * Fills the InfoDialog rows built by aggiornaCanaliInfo. Each data row gets the values at both
	 * cursors, their difference, the mean, min and max over the samples between them, and a slope.
	 * The two trailing rows get the space and time of both cursors. Cursor 1 comes from
	 * multiSincro and cursor 2 from sincro.
	 */
	public void aggiornaInfo() {
		int indice=0;
		int indice2=0;
		int indiceGPS=0;
		int indiceValue=0;
		int indiceGPS2=0;
		int indiceValue2=0;
		double media=0;
		double min=0;
		double max=0;
		String der;
		Double derivata=0.;
		double valore=0;
		double valore2=0;
		double delta=0.;		
		String idPrecedente=null;
		int indiceCampo;
		double time=0;
		
		if (infoD==null) return;
		
		if (multiSincro==null) return;
		time = multiSincro.getPosizioneCursore();
		Double spazio = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
		
		// The last two rows are the space and time rows added by aggiornaCanaliInfo, so data rows
		// run up to size - 2.
		Vector<TableRowInfo> elencoRighe = infoD.getElencoRighe();
		
		if (elencoRighe.size()==0)return;
		
		if (sessioni) {

			for (int i=0; i<elencoRighe.size()-2;i++) {
				// Row ids are session numbers here, looked up by the name "Session" plus the id.
				DanasSession sess = DanasDataStructure.getInstance().getSession("Session"+ elencoRighe.get(i).getID());
				indiceCampo = elencoRighe.get(i).getNumeroCanale();
				if(elencoRighe.get(i).getID()!=idPrecedente) {
					idPrecedente = elencoRighe.get(i).getID();
				}
				// channels 0, 12 and 38 are sampled with the GPS data
				if(indiceCampo ==0 || indiceCampo== 12 || indiceCampo== 38) {
					if (modoSpazio){
						// Space mode searches by distance with sincro's cursor. Time mode adds the
						// session's telemetry start, because cursor times count from that start.
						indiceGPS = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
						indiceGPS2 = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}else{
						indiceGPS = sess.indexOfNearestGPStoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
						indiceGPS2 = sess.indexOfNearestGPStoTTime(sincro.getPosizioneCursore2()+sess.getStartTelemetryTime(), BoundLap.NEAREST);
					}
					indice=indiceGPS;
					indice2=indiceGPS2;
				}else {
					if (modoSpazio){
						indiceValue = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
						indiceValue2 = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}else{
						indiceValue = sess.indexOfNearestValuetoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
						indiceValue2 = sess.indexOfNearestValuetoTTime(sincro.getPosizioneCursore2()+sess.getStartTelemetryTime(), BoundLap.NEAREST);
					}
					indice=indiceValue;
					indice2=indiceValue2;
				}

				valore=getValoreCurva(indice, indiceCampo, elencoRighe.get(i).getID());
				valore2=getValoreCurva(indice2, indiceCampo, elencoRighe.get(i).getID());
				delta=valore-valore2;
				media=valore;
				min=media;
				max=media;

				// Range statistics cover the inclusive index span in either order, so indices 10
				// and 13 average four samples. Equal indices keep the single value as mean, min
				// and max.
				if(indice2>indice) {
					media=0;
					min=valore;
					max=valore;
					for(int k =indice;k<=indice2;k++) {
						double v =getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media =media+v;
						if(v>max) max=v;
						if(v<min) min=v;
					}
					media=media/(indice2-indice+1);
				}
				if(indice>indice2) {
					media=0;
					min=valore2;
					max=valore2;
					for(int k =indice2;k<=indice;k++) {
						double v =getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media =media+v;
						if(v>max) max=v;
						if(v<min) min=v;
					}
					media=media/(indice-indice2+1);
				}

				// The slope is scaled by 100 and divides the value difference by the cursor
				// position difference. Equal positions would divide by zero, so "--" is shown
				// instead.
				// In space mode cursor 2 is a distance, so cursor 1 is taken as a distance too.
				if((modoSpazio ? spazio : time)!=sincro.getPosizioneCursore2()) {
					derivata = 100*(valore - valore2)/((modoSpazio ? spazio : time)- sincro.getPosizioneCursore2());
					der=String.format("%.2f",derivata);
				}else {
					der="--";
				}
				infoD.setValore(i,String.format("%.2f",valore),String.format("%.2f",valore2),String.format("%.2f",delta),String.format("%.2f",media),String.format("%.2f",min),String.format("%.2f",max),der);
			}
		} else {
			// Lap view: ids are "session-lap". Space mode searches the lap by distance. Time mode
			// searches the session, then subtracts the index found with BoundLap.NEXT at the lap
			// start, so indexes count from that sample.
			for (int i = 0; i < elencoRighe.size() - 2; i++) {
				String[] ID = elencoRighe.get(i).getID().split("-");
				DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(ID[0]));
				DanasLap lap = sess.getLap(Integer.valueOf(ID[1]));
				indiceCampo = elencoRighe.get(i).getNumeroCanale();
				if (elencoRighe.get(i).getID() != idPrecedente) {
					idPrecedente = elencoRighe.get(i).getID();
				}
				if (indiceCampo == 0 || indiceCampo == 12 || indiceCampo == 38) {

					if (modoSpazio) {
						indiceGPS = lap.indexOfNearestGPStoToSpace(spazio, BoundLap.NEAREST);
						indiceGPS2 = lap.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}
					else {
						// Cursor time becomes session time by removing the lap's offset and adding
						// its start: cursor 5000, offset 300 and start 120000 give 124700.
						indiceGPS = sess.indexOfNearestGPStoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						indiceGPS2 = sess.indexOfNearestGPStoTTime(sincro.getPosizioneCursore2()-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						int indiceStart=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
						indiceGPS=indiceGPS-indiceStart;
						indiceGPS2=indiceGPS2-indiceStart;
					}
					indice = indiceGPS;
					indice2 = indiceGPS2;
				}else {
					if (modoSpazio){
						indiceValue = lap.indexOfNearestValuetoToSpace(spazio, BoundLap.NEAREST);
						indiceValue2 = lap.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}else{
						indiceValue = sess.indexOfNearestValuetoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						indiceValue2 = sess.indexOfNearestValuetoTTime(sincro.getPosizioneCursore2()-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						int indiceStart=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
						indiceValue=indiceValue-indiceStart;
						indiceValue2=indiceValue2-indiceStart;
					}
					indice = indiceValue;
					indice2 = indiceValue2;
				}

				valore = getValoreCurva(indice, indiceCampo, elencoRighe.get(i).getID());
				valore2 = getValoreCurva(indice2, indiceCampo, elencoRighe.get(i).getID());
				delta = valore - valore2;
				media = valore;
				min = media;
				max = media;

				if (indice2 > indice) {
					media = 0;
					for (int k = indice; k <= indice2; k++) {
						double v = getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media = media + v;
						if (v > max) max = v;
						if (v < min) min = v;
					}
					media = media / (indice2 - indice + 1);
				}
				if (indice > indice2) {
					media = 0;
					for (int k = indice2; k <= indice; k++) {
						double v = getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media = media + v;
						if (v > max) max = v;
						if (v < min) min = v;
					}
					media = media / (indice - indice2 + 1);
				}

				if ((modoSpazio ? spazio : time) != sincro.getPosizioneCursore2()) {
					derivata = 100 * (valore - valore2) / ((modoSpazio ? spazio : time) - sincro.getPosizioneCursore2());
					der = String.format("%.2f", derivata);
				}else {
					der = "--";
				}
				infoD.setValore(i, String.format("%.2f", valore), String.format("%.2f", valore2), String.format("%.2f", delta), String.format("%.2f", media), String.format("%.2f", min), String.format("%.2f", max), der);
			}
		}
		
		// Trailing rows. In space mode, the space row shows the converted cursor 1 distance,
		// cursor 2 and their difference, and the time row converts sincro's cursors back to times.
		// In time mode, the space row converts both cursors, and the time row prints cursor 1,
		// cursor 2 and their difference.
		if(modoSpazio) {
			Double val =convertiTempoInSpazio(multiSincro.getPosizioneCursore());
			infoD.setValore(elencoRighe.size()-2, String.format("%.2f",val), String.format("%.2f",sincro.getPosizioneCursore2()), String.format("%.2f",val - sincro.getPosizioneCursore2()));
			infoD.setValore(elencoRighe.size()-1, Grafico2D.stampaSpazioTempo(convertiSpazioInTempo(sincro.getPosizioneCursore()), 0), Grafico2D.stampaSpazioTempo(convertiSpazioInTempo(sincro.getPosizioneCursore2()), 0),
					Grafico2D.stampaSpazioTempo(convertiSpazioInTempo(sincro.getPosizioneCursore())-convertiSpazioInTempo(sincro.getPosizioneCursore2()), 0));
		}
		else {
			Double val = time;
			infoD.setValore(elencoRighe.size()-2, String.format("%.2f",convertiTempoInSpazio(sincro.getPosizioneCursore())), String.format("%.2f",convertiTempoInSpazio(sincro.getPosizioneCursore2())), String.format("%.2f",convertiTempoInSpazio(sincro.getPosizioneCursore()) - convertiTempoInSpazio(sincro.getPosizioneCursore2())));
			infoD.setValore(elencoRighe.size()-1, Grafico2D.stampaSpazioTempo(val, 0),Grafico2D.stampaSpazioTempo(sincro.getPosizioneCursore2(), 0),Grafico2D.stampaSpazioTempo(val-sincro.getPosizioneCursore2(), 0));
		}
		

		infoD.aggiorna();
	}

	/**
	 * Rebuilds the InfoDialog rows. For each channel ticked in column 2 it adds one row per
	 * selected session, or per selected lap, grouped by channel, then the fixed space and time
	 * rows, and finally fills the values through aggiornaInfo. Row colours come from the session
	 * or lap with divided colours, otherwise from column 6.
	 */
	public void aggiornaCanaliInfo() {
		
		if (infoD==null) return;
		
		infoD.rimuoviTutto();
		if (sessioni) {
			for(int campo=0;campo<39;campo++) {
				if(isCampoSelected(campo)) {
					for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
						DanasSession sess = DanasDataStructure.getInstance().getSession(i);
						if (sess.isSelected()) {
							String nome = "Sess. "+sess.getSessionID();
							Color colore;
							if(stileColoriGrafico.isSelected()) colore=sess.getColor();
							else colore =  (Color) table.getValueAt(campo, 6);
							String nomeCampo=getNomeAsse(campo, i);
							TableRowInfo riga = new TableRowInfo(colore,nome,nomeCampo,"-","-","-","-","-","-","-",sess.getSessionID()+"",campo);
							infoD.addRiga(riga);
						}
					}
				}
			}
		}else {
			for(int campo=0;campo<39;campo++) {
				if(isCampoSelected(campo)) {
					for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
						DanasSession sess = DanasDataStructure.getInstance().getSession(i);
						if (sess.isSelected()) {
							for (int giro = 1;giro<=sess.getNumberOfLaps();giro++) {
								if (sess.getLap(giro).getSelected()) {
									String nome = "Lap "+sess.getSessionID()+"-"+sess.getLap(giro).getLapID();
									Color colore;
									if(stileColoriGrafico.isSelected()) colore=sess.getLap(giro).getColor();
									else colore =  (Color) table.getValueAt(campo, 6);
									String nomeCampo=getNomeAsse(campo, i);
									TableRowInfo riga = new TableRowInfo(colore,nome,nomeCampo,"-","-","-","-","-","-","-",sess.getSessionID()+"-"+sess.getLap(giro).getLapID(),campo);
									infoD.addRiga(riga);
								}
							}
						}
					}
				}
			}
		}
		

		// These two rows carry channel -1 and must stay last, because aggiornaInfo writes them by
		// position.
		TableRowInfo riga = new TableRowInfo(Color.BLACK,Language.string("Spazio"),Language.string("Spazio"),"0","0","0","-","-","-","-","1",-1);
		infoD.addRiga(riga);

		TableRowInfo riga2 = new TableRowInfo(Color.BLACK,Language.string("Tempo"),Language.string("Tempo"),"0","0","0","-","-","-","-","1",-1);
		infoD.addRiga(riga2);

		aggiornaInfo();
		
	}
	
	/**
	 * Rebuilds the InfoNewDialog. Rows are the channels ticked in column 3; columns are a colour
	 * column, a name column and one column per selected session ("Sess.-3") or lap ("Lap-3-2").
	 * The main frame's info divider position is read first and put back after the rebuild. Values
	 * are then filled by aggiornaInfoNew.
	 */
	public void aggiornaCanaliInfoNew() {
		
		if (infoNewD==null) return;
		int posizione = DanasDataStructure.getInstance().getMainFrame().getSplitPaneInfoDividerPosition();

		infoNewD.rimuoviTutto();
		for(int i=0;i<39;i++) {
			if((boolean) table.getValueAt(i, 3) == true)
				infoNewD.addCampo(i);
		}
		
		infoNewD.addColonna(Language.string("Colore"));
		infoNewD.addColonna(Language.string("Canale"));
		// Channel rows start at 2 in the grid. With divided colours, the channel colour cell is
		// white.
		for (int i=0;i<infoNewD.getListaCampi().size();i++) {
			Color colore;
			if(stileColoriGrafico.isSelected()) colore=Color.WHITE;
			else colore =  (Color) table.getValueAt((Integer) infoNewD.getListaCampi().get(i), 6);
			String nomeCampo= (String) table.getValueAt((Integer) infoNewD.getListaCampi().get(i), 5);
			infoNewD.setValore(0, i+2, colore);
			infoNewD.setValore(1, i+2, nomeCampo);
		}

		// The row after the channels labels the position row as space or time.
		if(modoSpazio) {
			infoNewD.setValore(1, infoNewD.getListaCampi().size()+2, Language.string("Spazio"));
		}
		else {
			infoNewD.setValore(1, infoNewD.getListaCampi().size()+2, Language.string("Tempo"));
		}
		

		infoNewD.setValore(1, 1, Language.string("Colore"));

		if (sessioni) {
			for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession(i);
				if (sess.isSelected()) {
					String nome = "Sess."+"-"+sess.getSessionID();
					infoNewD.addColonna(nome);
				}
			}
		}else {
			for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession(i);
				if (sess.isSelected()) {
					for (int giro = 1;giro<=sess.getNumberOfLaps();giro++) {
						if (sess.getLap(giro).getSelected()) {
							String nome = "Lap"+"-"+sess.getSessionID()+"-"+sess.getLap(giro).getLapID();
							infoNewD.addColonna(nome);
						}
					}
				}
			}
		}

		infoNewD.aggiorna();
		DanasDataStructure.getInstance().getMainFrame().setSplitPaneInfoDividerPosition(posizione);

		aggiornaInfoNew();
		
	}
	
	/**
	 * Value of analog channel indiceAnalog (0..7) at the main cursor, in the default session or
	 * lap, read from the session's data. It returns 0 without multiSincro or without a default.
	 * Out-of-range indexes are clamped: -1 reads analog 0 and 9 reads analog 7.
	 */
	public double getValoreCursore(int indiceAnalog) {
		int indiceGPS=0;
		int indiceValue=0;
		Double valore=0.;
		double time = 0;

		// analog channels occupy value types 4..11
		int indiceCanale=indiceAnalog+4;
		if(indiceCanale<4) indiceCanale=4;
		if(indiceCanale>11) indiceCanale=11;
		
		if (multiSincro==null) return 0;
		time = multiSincro.getPosizioneCursore();
		Double spazio = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
		if(sessioni) {
			if(DanasDataStructure.getInstance().getDefaultSession()==null) return 0;
			DanasSession sess = DanasDataStructure.getInstance().getDefaultSession();
			if (modoSpazio){
				indiceGPS = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
				indiceValue = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
			}else{
				indiceGPS = sess.indexOfNearestGPStoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
				indiceValue = sess.indexOfNearestValuetoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
			}

			valore =sess.getDato(ValueType.values()[indiceCanale], indiceValue);
		} else {
			if(DanasDataStructure.getInstance().getDefaultLap()==null)return 0;
			DanasLap lap = DanasDataStructure.getInstance().getDefaultLap();
			DanasSession sess = lap.getSession();
			// The lap space search gives an index inside the lap. Adding the index of the lap's
			// first sample, found with BoundLap.NEXT at its start, turns it into a session index
			// for getDato.
			if (modoSpazio){
				int indiceStartGPS=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
				indiceGPS = lap.indexOfNearestGPStoToSpace(spazio, BoundLap.NEAREST);
				int indiceStartValue=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
				indiceValue = lap.indexOfNearestValuetoToSpace(spazio, BoundLap.NEAREST);
				indiceGPS=indiceGPS+indiceStartGPS;
				indiceValue=indiceValue+indiceStartValue;
			}else{
				indiceGPS = sess.indexOfNearestGPStoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
				indiceValue = sess.indexOfNearestValuetoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
				int indiceEndGPS=sess.indexOfNearestGPStoTTime(lap.getEnd(),BoundLap.NEXT);
				int indiceStartGPS=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
				int indiceEndValue=sess.indexOfNearestValuetoTTime(lap.getEnd(),BoundLap.NEXT);
				int indiceStartValue=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
				// The time search is clamped to the lap: with start index 100 and end index 200,
				// 250 becomes 198 and 50 becomes 100.
				if(indiceGPS>indiceEndGPS-1)indiceGPS=indiceEndGPS-2;
				if(indiceValue>indiceEndValue-1)indiceValue=indiceEndValue-2;
				if(indiceGPS<indiceStartGPS)indiceGPS=indiceStartGPS;
				if(indiceValue<indiceStartValue)indiceValue=indiceStartValue;
			}
			valore = sess.getDato(ValueType.values()[indiceCanale], indiceValue);
		}
		return valore;
	}

	/**
	 * Fills the InfoNewDialog grid built by aggiornaCanaliInfoNew. For each session or lap column
	 * it writes every listed channel's value at the main cursor, the column colour and the
	 * position. setValore takes the column first and the row second. It returns when only the two
	 * label columns exist.
	 */
	public void aggiornaInfoNew(){  // aggiorna l'info new

		int indiceGPS = 0;
		int indiceValue = 0;
		double time = 0;
		
		if(infoNewD == null) return;
		if(multiSincro== null) return;
		
		time = multiSincro.getPosizioneCursore();
		Double spazio = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
		
		Vector<String> elencoColonne = infoNewD.getElencoColonne();
		
		if(elencoColonne.size() == 2) return;
		
		if(sessioni){
			//colonne sono le sessioni
			for(int i=2;i<elencoColonne.size();i++){
				// Column names are split on "-": "Sess.-3" gives session 3 in ID[1], and "Lap-3-2"
				// gives session 3 and lap 2.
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
					// Channels 0, 12 and 38 index GPS samples and the rest index value samples. A
					// session without GPS data shows 0 for the GPS channels.
					if((Integer) infoNewD.getListaCampi().get(campo) != 0 && (Integer) infoNewD.getListaCampi().get(campo) != 12 && (Integer) infoNewD.getListaCampi().get(campo) != 38)						
						valore = sess.getDato(ValueType.values()[(Integer) infoNewD.getListaCampi().get(campo)], indiceValue);
					else{
						if(sess.getAllGpsData().size() != 0)
							valore = sess.getDato(ValueType.values()[(Integer) infoNewD.getListaCampi().get(campo)], indiceGPS);
						else
							valore = Double.valueOf(0);
					}
						
					// usaDecimali chooses between two decimals and whole numbers, so 1234.567
					// prints as 1234.57 or 1235.
					if(usaDecimali((Integer) infoNewD.getListaCampi().get(campo)))
						infoNewD.setValore(i,campo+2, String.format("%.2f", valore));
					else
						infoNewD.setValore(i,campo+2, String.format("%.0f", valore));
				}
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
				
				// A lap column name needs three parts; otherwise the method returns at once.
				if(ID.length<3) return;
				
				DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(ID[1]));
				DanasLap lap = sess.getLap(Integer.valueOf(ID[2]));
				
				// sync tempo-spazio
				if(modoSpazio){
					// Space mode adds the lap's first-sample index to the lap-relative indices, as
					// getValoreCursore does.
					int indiceStartGPS = sess.indexOfNearestGPStoTTime(lap.getStart(), BoundLap.NEXT);
					indiceGPS = lap.indexOfNearestGPStoToSpace(spazio, BoundLap.NEAREST);
					int indiceStartValue = sess.indexOfNearestValuetoTTime(lap.getStart(), BoundLap.NEXT);
					indiceValue = lap.indexOfNearestValuetoToSpace(spazio, BoundLap.NEAREST);
					indiceGPS += indiceStartGPS;
					indiceValue += indiceStartValue;
				}else{
					indiceGPS = sess.indexOfNearestGPStoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
					indiceValue = sess.indexOfNearestValuetoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
					
					int indiceEndGPS = sess.indexOfNearestGPStoTTime(lap.getEnd(), BoundLap.NEXT);
					int indiceStartGPS = sess.indexOfNearestGPStoTTime(lap.getStart(), BoundLap.NEXT);
					int indiceEndValue = sess.indexOfNearestValuetoTTime(lap.getEnd(), BoundLap.NEXT);
					int indiceStartValue = sess.indexOfNearestValuetoTTime(lap.getStart(), BoundLap.NEXT);
					// Clamped to the lap as in getValoreCursore.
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
	
	/**
	 * Decides whether a channel is printed with decimals. Channel 1 never is. Otherwise it depends
	 * on getTipoMoto of the default session, taken as 8 when there is none: type 44 prints
	 * channels 28, 29 and 31 to 37 as whole numbers, and every other type uses decimals.
	 */
	private boolean usaDecimali(int campo){
		
		int tipo = 8;
		
		if(campo == 1)
			return false;

		if(DanasDataStructure.getInstance().getDefaultSession() != null)
		    tipo = DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getTipoMoto();

		
		switch(tipo){
			case 8:
				return true;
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
	
	/**
	 * Redraws only what is on screen: chart 0, charts 0 and 1, or in the multiple layout the
	 * charts of channels ticked in column 2, chart i for row i - 2.
	 */
	private void refreshAll(){  // aggiorna tutto

		if(numeroGrafici == 1){
			((Grafico2D) elencoGrafici.elementAt(0)).refresh();
		}else if(numeroGrafici == 2){
			((Grafico2D) elencoGrafici.elementAt(0)).refresh();
			((Grafico2D) elencoGrafici.elementAt(1)).refresh();
		}else if(numeroGrafici >2){
			for(int i=2;i<41;i++){
				if((Boolean)(table.getValueAt(i-2, 2)) == true){  // mostra solo le selezionate
					((Grafico2D) elencoGrafici.elementAt(i)).refresh();
				}
			}
		}
	}
	
	/**
	 * Column 2 flag of a channel row; negative indexes give false.
	 */
	private boolean isCampoSelected(int campo){  // e' selezionato il campo??
		if(campo>=0 && campo<=39)
			return (Boolean) table.getValueAt(campo, 2);  //  2 = indice colonna checkbox
		return false;
	}
	/**
	 * Creates a new progress dialog owned by the main frame and stores it in the static frame:
	 * hidden, always on top, and with a close button that does nothing. setVisibleB shows it.
	 * Every worker calls this at its start.
	 */
	private static void createAndShowGUI() {
         frame = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "Data analysis");
        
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

    /**
     * Content of the progress dialog: a label over an indeterminate bar, with a wait cursor over
     * the panel.
     */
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
            progressBar.setIndeterminate(true);
            
            JPanel panel = new JPanel();

            panel.setLayout(new GridLayout(2,1));
            panel.add(new JLabel(Language.string("Caricamento in corso..")));
            panel.add(progressBar);
            add(panel, BorderLayout.PAGE_START);
            setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        }

        /**
         * Shows or hides the shared dialog; createAndShowGUI must have set frame first.
         */
        public static void setVisibleB(boolean b) {
        	frame.setVisible(b);
        }
    }

    /**
     * Shifts both ends of an analog channel's min/max setting down by the value read at the
     * cursor, saves the analog settings and asks the data structure to refresh. With min 0, max
     * 15000 and 120 at the cursor, the setting becomes -120..14880. Without a default session or
     * lap, nothing changes.
     */
    private void azzeraCanale(int analog){
    	double zero = 0;
    	DanasSession sess = null;

    	zero = getValoreCursore(analog);//value
    	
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
    	sess.getSessionSettings().salvaSettaggiAnalog();
    	DanasDataStructure.getInstance().refreshSettings(); 
    }
    /**
     * Refreshes the channel names. Only while getSimulazioneMarcieAttiva is true, it also reloads
     * all curves on a worker thread: any previous worker is stopped, each session gets
     * setArraySimuNotCreated, and aggiornaCurve runs behind the progress dialog.
     */
    public void aggiornaCanaliMatematici(){

    	aggiornaNomiCanali();
    	
    	if(!DanasDataStructure.getInstance().getSimulazioneMarcieAttiva()) return;
    	

    	if(aggiornaThread != null && aggiornaThread.isAlive()){
    		aggiornaThread.stop();
    	}
    	if(frame != null)
    		frame.setVisible(false);
    	
    	aggiornaThread = new Thread(){
    		 
            public void run(){

            	createAndShowGUI();
            	progressBar1.setVisibleB(true);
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
	
	/**
	 * Rebuilds the whole display for space mode spazio and layout nGrafici from the data
	 * structure's current selection. It detaches sincro, empties all 41 charts and sets their
	 * mode, restyles the selected curves per visible channel, rebuilds the layout with heights
	 * from getAtltezzeGrafici, and fits axes as the options allow. It then reattaches sincro,
	 * resets the cursor, and rebuilds split lines and both info dialogs. The table is disabled
	 * meanwhile, and multiSincro must be attached.
	 */
	public void ricalcolaTutto(boolean spazio, int nGrafici)
	{
 		System.out.println("Inizio ricalcola tutto grafico:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
		localModoSpazio=spazio;
		localNumeroGrafici =nGrafici;
	

		table.setEnabled(false);
		TableModel modelloTabella = table.getModel();
		
		setSelectedIndex(0);

		numeroGrafici=localNumeroGrafici;
		// limitaAssi runs under the new layout code so the axis caps match it.
		limitaAssi();
		
		
					
		//Rimuovo il sincronizzatore prima delle operazioni di cambiamento assi	
		//per evitare numerosi refresh
		for (int i=0; i<41;i++)
		{
			((Grafico2D)elencoGrafici.getElementAt(i)).rimuoviSincronizzatore();
		}
		
		//Creo lista nuove curve
		DefaultListModel<Curva> campi[];
		campi= new DefaultListModel[39];
		for (int i=0;i<39;i++){
			DefaultListModel<Curva> lista = new DefaultListModel<Curva>();
			campi[i]=lista;
		}
	 
		//Rimuove tutti gli assi
		for (int i=0; i<41;i++)
		{
			// Scenes are emptied without keeping their curves; the curves are fetched again from
			// the data structure below.
			Grafico2D g = (Grafico2D)elencoGrafici.elementAt(i);
			g.rimuoviAllAssi();
			g.setAllInvisible();
			for (int numeroScena=0;numeroScena<39;numeroScena++)
			{
				GScene s =g.getScene(numeroScena);
				s.removeAll();
			}
			//Aggiorno modo spazio del grafico
			g.setModoSpazio(localModoSpazio);
		}
		
		System.out.println("Fine rimozione curve:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
				
		long inizioCurva = System.currentTimeMillis();
		//Preparo la lista dei nuovi campi
		for (int numeroScena=0;numeroScena<39;numeroScena++)
		{
			//Controlla che sia stata selezionata nella tabella
			if ((Boolean)modelloTabella.getValueAt(numeroScena, 2))
			{

				inizioCurva = System.currentTimeMillis();
				Vector<Curva> elencoCurve;
				if (sessioni)
				{
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelected(DanasDataStructureConstants.ValueType.values()[numeroScena]);
				}
				else
				{
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelectedLap(DanasDataStructureConstants.ValueType.values()[numeroScena]);
				}
				for (int j=0;j<elencoCurve.size(); j++)
				{
					Curva c = elencoCurve.elementAt(j);
					if (!stileColoriGrafico.isSelected()) //in questo caso e' usato il solito colore
					{
						//Viene impostato il colore dalla tabella; con il set di colori automatici
						//resta il colore impostato in fase di creazione della curva
						c.setColore((Color)table.getValueAt(numeroScena, 6));
						
					}
					c.setSpessore(getValoreSpessore(numeroScena));
					c.setStile(getValoreStile(numeroScena));
					c.setModoSpazio(localModoSpazio, false);
					c.setTipoRef(getModoRef(numeroScena));
					c.setValoreRef((Double)table.getValueAt(numeroScena, 14));
					campi[numeroScena].addElement(c);
					
				}
				// The counts reflect the reload; unlike aggiornaCurve, no fit decision is taken
				// from them here.
				elencoNumeroCurve[numeroScena]=elencoCurve.size();
			}
			else
			{
				elencoNumeroCurve[numeroScena]=0;
			}
		}
		
		System.out.println("Fine creazione curve:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
		
		//Configuro gli assi Y
		numeroGrafici=localNumeroGrafici;
		//Stacco la griglia
		if (numeroGrafici==2) //caso dei due grafici
		{
			this.setComponentAt(0, null);
			int altezza = getHeight()-32;
			splitGrafici = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			Border empty = BorderFactory.createEmptyBorder();
			splitGrafici.setBorder(empty);
			splitGrafici.setDividerLocation(altezza/2);
			splitGrafici.setResizeWeight(0.5);
			splitGrafici.setDividerSize(1);
			
			// Heights are computed after splitGrafici exists, because getAtltezzeGrafici moves its
			// divider. Index 1 is the top chart and index 0 the bottom; the +2 cancels the -2
			// inside.
			int[] elencoAltezzeDue = getAtltezzeGrafici(getAltezza()+2);
			
			Grafico2D graficoTop = (Grafico2D)elencoGrafici.getElementAt(1);
			graficoTop.setMargini(1, 1, 5, 5);
			Grafico2D graficoBottom = (Grafico2D)elencoGrafici.getElementAt(0);
			graficoBottom.setMargini(1, 25, 5, 5);
			
			splitGrafici.setTopComponent(graficoTop.getGrafico());
			splitGrafici.setBottomComponent(graficoBottom.getGrafico());
			
			
			this.setComponentAt(0, splitGrafici);
			for (int i=0;i<39;i++)
			{
				if (table.getValueAt(i, 0).equals(iconaUp) ){
					if ((Boolean)table.getValueAt(i, 2))
					{
						getGraficoCampo(i).setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezzeDue[1], false);
						graficoTop.setScenaVisibile(i, true);
					}
					if (!(Boolean)table.getValueAt(i, 1))
					{
						graficoTop.mostraAsse(i, false);
					}
					for (int j=0;j<campi[i].size();j++)
					{
						//Inserisco il campo nella struttura di dati
						GObject obj = campi[i].getElementAt(j);
						graficoTop.getScene(i).add(obj);
		
					}
					
				}
				else {
					if ((Boolean)table.getValueAt(i, 2))
					{
						getGraficoCampo(i).setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezzeDue[0], false);
						graficoBottom.setScenaVisibile(i, true);
					}
					if (!(Boolean)table.getValueAt(i, 1))
					{
						graficoBottom.mostraAsse(i, false);
					}
					for (int j=0;j<campi[i].size();j++)
					{
						//Inserisco il campo nella struttura di dati
						GObject obj = campi[i].getElementAt(j);
						graficoBottom.getScene(i).add(obj);
		
					}

				}
				
				// With autofit on and Y unlocked, each channel is refitted, overriding the range
				// just set from the table. fittaScenaVerticale also writes the new limits back
				// into columns 9 and 10.
				if (autofit) 
				{
					if (!bloccaY.isSelected())  fittaScenaVerticale(i,false);
				}

			}
			setMargineLeft();

			//Aggiungo il sincronizzatore
			graficoTop.aggiungiSincronizzatore(sincro);
			graficoBottom.aggiungiSincronizzatore(sincro);
			// modoSpazio is updated only here, after the curves are placed and before
			// fittaOrizzontale, which reads it.
			modoSpazio=localModoSpazio;
		
			// With X locked the charts are simply redrawn; otherwise fittaOrizzontale sets the X
			// range of all charts.
			if (!bloccaX.isSelected()) {
				fittaOrizzontale();
			}
			else 
			{
				graficoTop.refresh();
				graficoBottom.refresh();
			}
          	sincro.setLarghezza(getWidth()-5);
            sincro.setAggiornaFuturoAsse(true);
            sincro.setAggiornaCursore(true);
            sincro.setAggiornaCursore2(true);
		}
		
		if (numeroGrafici==1) //caso di un solo grafico
		{	
			// The single layout needs no split, so its heights can be computed first.
			int[] elencoAltezze = getAtltezzeGrafici(getAltezza()+2);
			this.setComponentAt(0, null);
			Grafico2D graf = (Grafico2D)elencoGrafici.getElementAt(0);
			graf.setMargini(5, 25, 5, 5);
			for (int i=0;i<39;i++)
			{
				if ((Boolean)table.getValueAt(i, 2))
				{
					graf.setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezze[0],true);
					graf.setScenaVisibile(i, true);

				}
				if (!(Boolean)table.getValueAt(i, 1))
				{
					graf.mostraAsse(i, false);
				}
				for (int j=0;j<campi[i].size();j++)
				{
					//Inserisco il campo nella struttura di dati
					GObject obj = campi[i].getElementAt(j);
					graf.getScene(i).add(obj);
	
				}
				
				
				if (autofit) 
				{
					if (!bloccaY.isSelected())  fittaScenaVerticale(i,false);
				}

			}
			setMargineLeft();
			graf.aggiungiSincronizzatore(sincro);
			this.setComponentAt(0, graf.getGrafico());
			modoSpazio=localModoSpazio;
			if (!bloccaX.isSelected()) {
				fittaOrizzontale();
			}
			else
			{
				graf.refresh();
			}
          	sincro.setLarghezza(contenitore.getWidth()-5);
            sincro.setAggiornaFuturoAsse(true);
            sincro.setAggiornaCursore(true);
            sincro.setAggiornaCursore2(true);
		}
		if (numeroGrafici>2) //caso di piu' grafici
		{
			this.setComponentAt(0, null);
			splitGrafici = getDivisioneMulti();
			
			// Computed after getDivisioneMulti has refilled listaSplit. The k-th visible channel
			// takes entry n - k, so the bottom chart gets entry 0.
			int[] elencoAltezzeTre = getAtltezzeGrafici(getAltezza()+2);
			int numeroTotale=elencoAltezzeTre.length;
			int numeroGrafico=0;
			for (int i=0;i<39;i++)
			{
				if ((Boolean)table.getValueAt(i, 2))
				{
					numeroGrafico++;
					getGraficoCampo(i).setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezzeTre[numeroTotale-numeroGrafico], true);
					getGraficoCampo(i).setScenaVisibile(i, true);
				}
				if (!(Boolean)table.getValueAt(i, 1))
				{
					getGraficoCampo(i).mostraAsse(i, false);
				}
				for (int j=0;j<campi[i].size();j++)
				{
					//Inserisco il campo nella struttura di dati
					GObject ob = (GObject)campi[i].getElementAt(j);
					getGraficoCampo(i).getScene(i).add(ob);
	
				}
				if (autofit) 
				{
					if (!bloccaY.isSelected())  fittaScenaVerticale(i,false);
				}
				
			}
			setMargineLeft();
			this.setComponentAt(0, getGrafico());
			for (int i=0;i<39;i++)
			{
				if ((Boolean)table.getValueAt(i, 2)) getGraficoCampo(i).aggiungiSincronizzatore(sincro);
			  }
			
				modoSpazio=localModoSpazio;
			if (bloccaX.isSelected()) {
				for (int i=0;i<39;i++)
				{
					getGraficoCampo(i).refresh();
				}
			}
			else
			{
    			fittaOrizzontale();
			}

          	sincro.setLarghezza(getWidth()-5);
            sincro.setAggiornaFuturoAsse(true);
            sincro.setAggiornaCursore(true);
            sincro.setAggiornaCursore2(true);
            
		}
		// Every rebuild leaves the cursor at 0 and asks multiSincro to push it again.
		posizioneCursore = 0;
        multiSincro.setAggiornaPosizioneCursore(true);
        aggiornaLineeIntertempo();
		aggiornaCanaliInfo();
		aggiornaCanaliInfoNew();
		aggiornaInfo();
		aggiornaInfoNew();
		table.setEnabled(true);
		long finito = System.currentTimeMillis();
		System.out.println("Fine ricalcola tutto grafico:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
	}
	
	public int getAltezza()
	{
		return this.getHeight();
	}
	
	/**
	 * Prints the pane height and, for each split of the multiple layout, its divider, its height
	 * and the heights of both parts to standard output.
	 */
	public void stampaDimensioniSplit()
	{
		System.out.println("Grafico Tabbed="+this.getHeight());
		if (listaSplit==null) return;
		for (int i=0;i<listaSplit.size();i++)
		{
			System.out.println("divisione:"+i+" posizione="+listaSplit.getElementAt(i).getDividerLocation()+" altezza="+listaSplit.getElementAt(i).getHeight()+" parte sotto="+listaSplit.getElementAt(i).getBottomComponent().getHeight()+" parte sopra="+listaSplit.getElementAt(i).getTopComponent().getHeight());
		}
		
	}
	
	/**
	 * Dispatches every button, box and menu item by comparing the event source with each field in
	 * turn. Popup check items copy their state into the matching box on tab 1 and then apply it,
	 * so both controls stay in step. Mouse mode items only forward a code to
	 * MainFrame.selezionaTastoGrafico.
	 */
	public void actionPerformed(ActionEvent arg0) 
	{
		if (arg0.getSource().equals(popupMenu1)) azzeraCanale(0);
		if (arg0.getSource().equals(popupMenu2)) azzeraCanale(1);
		if (arg0.getSource().equals(popupMenu3)) azzeraCanale(2);
		if (arg0.getSource().equals(popupMenu4)) azzeraCanale(3);
		if (arg0.getSource().equals(popupMenu5)) azzeraCanale(4);
		if (arg0.getSource().equals(popupMenu6)) azzeraCanale(5);
		if (arg0.getSource().equals(popupMenu7)) azzeraCanale(6);
		if (arg0.getSource().equals(popupMenu8)) azzeraCanale(7);
		if (arg0.getSource().equals(opzionipopup)) setSelectedIndex(1);
		if (arg0.getSource().equals(fittapopup)) fitta();
		if (arg0.getSource().equals(fittaVpopup)) fittaVerticale(true);
		if (arg0.getSource().equals(fittaHpopup)) fittaOrizzontale();
		//Seleziona la modalita' del mouse sul grafico nella finestra principale
		if (arg0.getSource().equals(zoomInRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(2);
		if (arg0.getSource().equals(zoomOutRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(3);
		if (arg0.getSource().equals(zoomWindowRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(4);
		if (arg0.getSource().equals(muoviRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(5);
		if (arg0.getSource().equals(cursoreRadio)) DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(1);
		if (arg0.getSource().equals(traslaRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(6);

		// The popup grid items also redraw the visible charts at once; the tab 1 grid boxes
		// further down only set the flag on the charts.
		if (arg0.getSource().equals(grigliaYpopup)) {
			grigliaV.setSelected(grigliaYpopup.isSelected());
			if (grigliaV.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(false);
				}
			}
			refreshAll();
		}
		
		if (arg0.getSource().equals(grigliaXpopup)) {
			grigliaH.setSelected(grigliaXpopup.isSelected());
			if (grigliaH.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(false);
				}
			}
			refreshAll();
		}

		// Same mutual exclusion as the tab 1 boxes: locking Y disables the X box, and unlocking
		// re-enables it.
		if (arg0.getSource().equals(bloccaYpopup)) {
			bloccaY.setSelected(bloccaYpopup.isSelected());
			if (bloccaY.isSelected()) 
			{
				bloccaX.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(false);
				}
				bloccaX.setEnabled(true);
			}
		}

		if (arg0.getSource().equals(bloccaXpopup)) {
			bloccaX.setSelected(bloccaXpopup.isSelected());
			if (bloccaX.isSelected()) 
			{
				bloccaY.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(false);
				}
				bloccaY.setEnabled(true);
			}
		}

		// Only autofit changes; nothing is refitted until curves are next loaded.
		if (arg0.getSource().equals(autoscalingpopup)) {
			auto.setSelected(autoscalingpopup.isSelected());
			autofit=auto.isSelected();
		}

		
		// A colour mode change reloads every curve, so each one takes its row colour or keeps its
		// own.
		if (arg0.getSource().equals(coloriPopup)) {
			stileColoriGrafico.setSelected(coloriPopup.isSelected());
			aggiornaCurve();
		}

		if (arg0.getSource().equals(coloreSfondoB))
		{
		    // A cancelled chooser returns null and changes nothing.
		    Color color = JColorChooser.showDialog(this, Language.string("Colore sfondo del grafico"), coloreGrafico.getBackground());
		    if (color != null) 
		    {
		    	for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBackgroundColor(color);
				}
		    	coloreGrafico.setBackground(color);
		    }
			
		}

		if (arg0.getSource().equals(stileColoriGrafico)) {
			aggiornaCurve();
		}

		if (arg0.getSource().equals(grigliaH))
		{
			if (grigliaH.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(false);
				}
			}
		}

		if (arg0.getSource().equals(grigliaV))
		{
			if (grigliaV.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(false);
				}
			}
		}

		// Subsampling is global in the data structure, so all curves are reloaded after it
		// changes.
		if (arg0.getSource().equals(decima))
		{
				DanasDataStructure.getInstance().setSottoCampiona(decima.isSelected());
				aggiornaCurve();
		}

		// The curve lock lives in MainFrame, and mostraPopup reads it back each time.
		if (arg0.getSource().equals(sbloccaPopup))
		{
				DanasDataStructure.getInstance().getMainFrame().setBloccaCurve(sbloccaPopup.isSelected());
		}
		
		if (arg0.getSource().equals(bloccaX))
		{
			if (bloccaX.isSelected()) 
			{
				bloccaY.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(false);
				}
				bloccaY.setEnabled(true);
			}
		}

		if (arg0.getSource().equals(bloccaY))
		{
			if (bloccaY.isSelected()) 
			{
				bloccaX.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(false);
				}
				bloccaX.setEnabled(true);
			}
		}
		
		if (arg0.getSource().equals(auto))
		{
			autofit=auto.isSelected();
		}
	}
	
	
	/**
	 * Handles four sources in turn: this pane's tab switches, sincro events by type,
	 * data-structure changes and multiSincro cursor moves. Each branch compares the event source
	 * with one object, so an event is handled only by the branch of its own source.
	 */
	@Override
	public void stateChanged(ChangeEvent evento)
	{
		if (evento.getSource().equals(this))
		{
			// Options tab: the chart component leaves tab 0 while the table is shown, and columns
			// 9 and 10 are refreshed from the current axes so the user edits current values.
			if (getSelectedIndex() == 1){
				this.setComponentAt(0,null);
				aggiornaValoriMinMax();
			}
			
			
			if (getSelectedIndex() == 0){
					
				// Back on the charts: the component is put back and redrawn, both info dialogs are
				// rebuilt, and the X range typed on tab 1 is read into sincro. In time mode
				// parseHumanTime gives milliseconds, which are divided by 10, so "0:05" becomes
				// 500.
				this.setComponentAt(0,getGrafico());
				
				refreshAll();
			
				aggiornaCanaliInfo();
				aggiornaCanaliInfoNew();
				
				if (modoSpazio){
					sincro.setMin(Double.valueOf(minimoAsseX.getText()));
					sincro.setMax(Double.valueOf(massimoAsseX.getText()));
				}
				else{
					sincro.setMin(parseHumanTime(minimoAsseX.getText())/10);
					sincro.setMax(parseHumanTime(massimoAsseX.getText())/10);	
				}
			
				//Aggiorna l'asse in base alla finestra in cui mi trovo
				if (inseritiNuoviGrafici)
				{
					// After a channel was toggled in the multiple layout, the width is reset and
					// setAggiornaFuturoAsse is used; otherwise setAggiornaAsse.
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
				
				// The tab 1 fields follow sincro's range, in the format of the current mode.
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
			
				// The new position goes to multiSincro only if getAggionrnaMappaGrafico allows it,
				// converted from space to time in space mode. posizioneCursore records the result
				// so the echo from multiSincro is ignored.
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
				
				posizioneCursore = multiSincro.getPosizioneCursore();
				multiSincro.setAggiornaPosizioneCursore(true);
					
			} 
			
			//evento scaturito dal traslamento della singola sessione 
			if (sincro.getTipoEvento() == 3 && !modoSpazio && !sessioni
					&& DanasDataStructure.getInstance().getModTraslazione())
			{
				
				// Runs only in time mode with laps shown and getModTraslazione on. Every selected
				// lap that getTraslabile allows gets sincro's current offset as its time offset,
				// replacing the old one, and then the curves are reloaded.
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
				
				// The same selected, shiftable laps get getOffesetAttualeRapido added to their
				// existing offset instead of replacing it.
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
				// Reference lap, split, goal, new data and refresh-all changes first recompute the
				// lap distances and rebuild the split lines, before the view-specific handling
				// below.
				DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
				aggiornaLineeIntertempo();
			}
				
			
			// Session view: selecting or deselecting a session adds or removes only its curves,
			// and removed data clears everything. Lap-level, notes, reference-lap and lap colour
			// changes are ignored. Any other change reloads the multi names, the default curve,
			// all curves, the info dialogs and the channel names.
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
				// Lap view mirrors the session view with lap selection. For other changes, the
				// video offset follows the default lap before the full reload, and a reference-lap
				// change without a default lap is ignored.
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
					
					if (dati.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_LAP && dati.getDefaultLap() == null)
						return;
											
					if (dati.getDefaultLap()!= null)
					{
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
				// After a deselection, a garbage collection is requested on the event thread once
				// the current event has been handled.
				SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
				    	
				    	System.out.println("Forzo svuotamento garbage collector:"+System.currentTimeMillis());
				        System.gc();
				        System.out.println("Fine svuotamento garbage collector:"+System.currentTimeMillis());
				    }
				});
			}
			 
			
		}
		
		// When multiSincro moves, both info dialogs are refreshed. Unless the value equals
		// posizioneCursore or the charts are not in mode 7, sincro's cursor follows, converted to
		// distance in space mode.
		if (evento.getSource().equals(multiSincro))
		{
			//Aggiorna le info sui laps
			aggiornaInfo();
			aggiornaInfoNew();
			
			if (posizioneCursore == multiSincro.getPosizioneCursore() || getMode() != 7)
				return;
			
			if (!modoSpazio)
				sincro.setPosizioneCursore(multiSincro.getPosizioneCursore());
			else
				sincro.setPosizioneCursore(convertiTempoInSpazio(multiSincro.getPosizioneCursore()));
			
			sincro.setAggiornaCursore(true);
			
				
		}
	}
	
	/**
	 * Applies one table edit to the charts, by column. Every event is ignored while
	 * aggiornamentoTabella is false, during setModo's bulk load. The model fires single-cell
	 * updates, so the first row is the edited row.
	 */
	@Override
	public void tableChanged(TableModelEvent evento)
	{
		
		if (!aggiornamentoTabella)
			return;
		
		int col = evento.getColumn();
		int row = evento.getFirstRow();
		
		TableModel model = (TableModel)evento.getSource();		
		
		switch(col)
		{
		// Position icon changed: this acts only in the two-chart layout and only for a shown
		// channel. Its curves are pulled out of both charts' scenes, both scenes and axes are
		// hidden, and everything is placed on the chart the new icon selects, with the axis flag
		// of column 1. Margins and the Y range are then reapplied.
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
					
					setMargineLeft();
					
					getGraficoCampo(row).setAsseY(getRealMin(row), getRealMax(row), row,true);
					
					
				}
				
	
			}
			
			
			break;
		// The axis is shown or hidden on the row's chart, and margins are recomputed except in the
		// single layout.
		case 1:
		
			data = model.getValueAt(row, col);
			
			if ((Boolean)data)
				getGraficoCampo(row).mostraAsse(row, true);
			else
				getGraficoCampo(row).mostraAsse(row, false);
			
			
			if (numeroGrafici != 1)
				setMargineLeft();
			
			break;
		// Channel shown or hidden. Column 3 follows column 2, which fires its own event and
		// rebuilds the new info dialog. The chart work itself is queued to the event thread by a
		// worker that first shows the progress dialog, and the row and model are passed through
		// rowT and model1.
		case 2:	
			
			// Abilita la canale
								
			if (aggiornaThread != null && aggiornaThread.isAlive())
				aggiornaThread.stop();
			
			if (frame != null)
				frame.setVisible(false);
			
			//Costruisco la schermata di attesa e i contenitori di valori
			
			rowT = row;
			model1 = model;
			
			
			if ((Boolean)table.getValueAt(row, 2))
				table.setValueAt(true, row, 3);
			else
				table.setValueAt(false, row, 3);
						
			// The table stays disabled until the loading work finishes, so the user cannot start
			// another change meanwhile; if the thread is stopped before handing the work on, the
			// table is re-enabled only by the next run.
			table.setEnabled(false);
			
			aggiornaThread = new Thread() {
	            public void run() {
	                //Create and show the GUI.
	            
	            	createAndShowGUI();
	            	
	            	progressBar1.setVisibleB(true);
	            	
	            	// The charts and the table are changed on the event thread, and this thread only
	            	// hands the work on, so stop() finds nothing half done.
	            	SwingUtilities.invokeLater(new Runnable() {
	            	public void run() {
	            	// Reads row and model from the fields rowT and model1, not from the event; the
	            	// table stays disabled until this has run, so no other column-2 edit changes them.
	            	Object data = model1.getValueAt(rowT, 2);
	        		Object data2 = model1.getValueAt(rowT, 1);
	            	
	            	// Shown: the row's axis range comes from the table, its scene is made visible
	            	// and its curves are loaded, then refitted if autofit is on and Y is unlocked.
	            	// An unticked column 1 hides the axis again. X is fitted when this is the only
	            	// visible channel and X is unlocked.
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
	    				// Hidden: only the scene is hidden, and its curves stay in the scene.
	    				getGraficoCampo(rowT).setScenaVisibile(rowT, false);
	    			}
	    			
	    			// Multiple layout: the split chain is rebuilt for the new set of channels,
	    			// margins are recomputed, and the chart joins or leaves sincro. The heights
	    			// are then forced once through forzaRefreshAssiY with the current pane height.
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
	            	
	            	// The dialog is hidden and the table re-enabled at the end of the queued work.
	            	frame.setVisible(false);
	    			
	            	table.setEnabled(true);
	    			
	            	}
	            	});
	            }
	        };
	        
	        aggiornaThread.start();
			
			
			break;
			
		// Info tick: the new info dialog's rows are rebuilt.
		case 3:
			
			aggiornaCanaliInfoNew();
			
			break;
			
		// Colour, thickness and style go to the row's scene on the chart that owns it.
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
		
		// Range edits in columns 9 to 12 recompute the axis through getRealMin and getRealMax,
		// except while letturaDatiAssi marks the writes as this class's own.
		case 9:	
			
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
			
		// Reference type and value are always sent together, so changing either one reapplies the
		// pair.
		case 13:	
			
			getGraficoCampo(row).setRef(row, getModoRef(row), (Double) table.getValueAt(row, 14));
			
			break;
				
		case 14:	
			
			getGraficoCampo(row).setRef(row, getModoRef(row), (Double) table.getValueAt(row, 14));
			
			break;
		}
		
	}
	
	/**
	 * Window events are accepted but ignored.
	 */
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
};
