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

/**
 * Tabbed pane that handles its own action, change, table-model and window events, so one instance
 * is registered as the listener for all four kinds.
 */
public class ContenitoreGrafico extends JTabbedPane
        implements ActionListener, ChangeListener, TableModelListener, WindowListener {

    private static final long serialVersionUID = 1L;
    /**
     * These mode values are instance fields, not static, so they are read through an instance; the
     * three modes are 1, 2 and 3.
     */
    public final int GRAFICO_SINGOLO = 1;
    public final int GRAFICO_DOPPIO = 2;
    public final int GRAFICO_MULTIPLO = 3;
    /**
     * Position codes: TOP is 1 and BOTTOM is 0.
     */
    private final int TOP = 1;
    private final int BOTTOM = 0;

    private DefaultListModel elencoGrafici;

    // icone per tutto
    private ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
    /**
     * These icons and the one above load from the classpath when the object is built, so a missing
     * resource makes the constructor fail.
     */
    private ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
    private ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
    private ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
    private ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
    private ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
    private ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
    private ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));

    private JButton coloreSfondoB;

    private JTextField coloreGrafico;
    private JTextField minimoAsseX;
    private JTextField massimoAsseX;

    private JTable table;

    private JCheckBox bloccaX;
    private JCheckBox bloccaY;
    private JCheckBox stileColoriGrafico;

    private JCheckBox auto;
    private JCheckBox grigliaH;
    private JCheckBox grigliaV;

    private JCheckBox decima;
    /**
     * Starts at one chart.
     */
    private int numeroGrafici = 1;
    private JSplitPane splitGrafici;
    private boolean letturaDatiAssi = false;
    private SincronizzatoreGrafico sincro;

    private boolean inseritiNuoviGrafici = false;
    private boolean modoSpazio = false;
    /**
     * Stays null until a synchronizer is assigned, so readers must check for null.
     */
    private SincronizzatoreMappaGraficoVideo multiSincro = null;
    private double posizioneCursore = 0;

    private final int NUM_CURVE = 39;

    /**
     * Sized from NUM_CURVE (39 slots); the Integer entries stay null until each one is filled.
     */
    private Integer[] elencoNumeroCurve = new Integer[NUM_CURVE];
    
    private boolean autofit = true;
    private boolean sessioni = true;
    /**
     * Taken from the shared singleton, so every instance reads and writes the same data.
     */
    private DanasDataStructure dati = DanasDataStructure.getInstance();  
    private Curva curvaDefault = null;
    private InfoDialog infoD = null;
    private InfoNewDialog infoNewD = null;
    /**
     * Static, so a single dialog reference is shared by all instances of this class.
     */
    private static JDialog frame;
    private Thread aggiornaThread = null;    
    private boolean aggiornamentoTabella = true;
    private int localNumeroGrafici;
    private boolean localModoSpazio;
    
    // variabili popup menu
    private JPopupMenu popup;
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
    
    private DefaultListModel listaSplit;
    private boolean forzaAssiAbilitato = false;    
    int rowT;
    TableModel model1;
};
