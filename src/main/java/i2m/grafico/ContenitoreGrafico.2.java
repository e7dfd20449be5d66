package i2m.grafico;

import i2m.ColorEditor;
import i2m.ColorRenderer;
import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Tabbed container with two tabs: the curve display and a page of options, where a table holds one
 * row of style settings per channel. The class listens to itself, to its synchroniser, to the
 * shared data structure and to the table model.
 */
public class ContenitoreGrafico extends JTabbedPane implements ActionListener, ChangeListener, TableModelListener, WindowListener {

    private DefaultListModel elencoGrafici;

    private ImageIcon iconaSottile = new ImageIcon(this.getClass().getResource("/pix/line_normal.gif")); //linea sottile x spessore
    private ImageIcon iconaMedia = new ImageIcon(this.getClass().getResource("/pix/line_medium.gif")); //linea media x spessore
    private ImageIcon iconaGrossa = new ImageIcon(this.getClass().getResource("/pix/line_heavy.gif")); //linea grossa x spessore
    private ImageIcon iconaUp = new ImageIcon(this.getClass().getResource("/pix/go-up.png"));
    private ImageIcon iconaDn = new ImageIcon(this.getClass().getResource("/pix/go-down.png"));

    private ImageIcon iconaPuntini = new ImageIcon(this.getClass().getResource("/pix/line_dotted.gif")); //puntini
    private ImageIcon iconaTratteggio = new ImageIcon(this.getClass().getResource("/pix/line_hatched.gif")); //tratteggio
    private ImageIcon iconaPuntoLinea = new ImageIcon(this.getClass().getResource("/pix/line_alternate.gif")); //punto e linea

    private JButton coloreSfondoB;
    private JTextField coloreGrafico;
    private JTextField minimoAsseX;
    private JTextField massimoAsseX;

    private JTable table; //tabella x la selezione degli stili delle linee

    private JCheckBox bloccaX; //blocco asse x
    private JCheckBox bloccaY; //blocco asse y

    private JCheckBox stileColoriGrafico; //colori divisi per giro
    private JCheckBox auto; //autoscaling mode
    private JCheckBox grigliaH; //griglia orizzontale
    private JCheckBox grigliaV; //griglia verticale
    private JCheckBox decima; //sottocampiona il grafico, se attivo
    private SincronizzatoreGrafico sincro; //sincronizzatore per i grafici
    private SincronizzatoreMappaGraficoVideo multiSincro = null;
    /**
     * Holds one counter per channel row. The size 39 matches the number of rows in stiliGrafico,
     * so a row index can be used here directly.
     */
    private Integer[] elencoNumeroCurve = new Integer[39];

    public ContenitoreGrafico() {

        // Sets the default locale for the whole JVM, not only this component. Decimal text, such
        // as the axis limits typed below, is then formatted with a dot, for example "0.5" rather
        // than "0,5".
        Locale.setDefault(Locale.US);

        // Starts every counter at zero so no element is left null when it is later unboxed.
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

        // Registers before the table exists, so a change event from the data structure can arrive
        // while the constructor is still running.
        DanasDataStructure.getInstance().addChangeListener(this);

        /**
         * preparo la tabella
         */
        class MyTableModel extends AbstractTableModel {

            private static final long serialVersionUID = 1L;

            /**
             * Upper bound on the axes one graph may show. Turning on "Mostra asse" is refused once
             * the graph already has 4 axes.
             */
            private final int NUMERO_MAX_ASSI = 4;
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

            /**
             * The column count comes from columnNames. Every row of stiliGrafico must have the
             * same 15 entries in the same order, or getValueAt will index out of range.
             */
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
             * The column class is taken from row 0. That is why row 0 must hold a non-null value
             * of the right type in every column: Boolean columns then render as check boxes and
             * Color columns use the colour renderer and editor.
             */
            @Override
            public Class<? extends Object> getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }

            /**
             * Channel number and channel name (columns 4 and 5) are never editable. Column 3 is
             * locked for rows 26 and 27 while gear simulation is active. Column 1 (show axis) can
             * only be edited when column 2 (show curve) of the same row is true.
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

            @Override
            public void setValueAt(Object value, int row, int col) {
                // An edit is refused only in one case: switching column 1 on when that row's graph
                // already shows NUMERO_MAX_ASSI axes. Every other column, and switching column 1
                // off, is always accepted.
                boolean accetta = false;

                if (col != 1)
                    accetta = true;
                else {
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
                    // On a refused edit the cell is refreshed, so the view goes back to the stored
                    // value instead of showing the rejected one.
                    fireTableCellUpdated(row, col);
                    return;
                }
                // Showing a curve (column 2) also turns on its axis (column 1), but only if there
                // is room for another axis. Hiding the curve always hides its axis too, so an axis
                // never stays visible for a hidden curve.
                if (col == 2) {
                    //quando aggiungo al display curva, aumento il n. assi
                    if ((Boolean) value == true) {
                        //e' stato attivato, aumento l'asse se posso
                        Grafico2D mioGrafico = getGraficoCampo(row);
                        if (mioGrafico.getNumeroAssi() < NUMERO_MAX_ASSI) {
                            // The value is stored as an autoboxed Boolean, which keeps the type
                            // that getColumnClass expects for column 1.
                            stiliGrafico[row][col - 1] = true;
                            fireTableCellUpdated(row, col - 1);
                        }
                    } else if ((Boolean) value == false) {
                        //e' stato disattivato
                        stiliGrafico[row][col - 1] = false;
                        fireTableCellUpdated(row, col - 1);
                    }
                    // Both cells are notified, so the table model listener sees the change to the
                    // axis column as well as the change to the curve column.
                    fireTableCellUpdated(row, col);
                } else {
                    fireTableCellUpdated(row, col);
                }
            }
        }

        table = new JTable(new MyTableModel());

        class MyTableCellRenderer extends DefaultTableCellRenderer {

            private static final long serialVersionUID = 1L;

            /**
             * Centres only the reference-type column (13). The renderer is a single shared
             * instance, so the alignment it sets on a call carries over to the cells rendered
             * after it.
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
        // Applies only to columns whose class has no more specific renderer. Boolean columns keep
        // their check boxes, and the Color column gets its own renderer below.
        table.setDefaultRenderer(Object.class, tcr);

        // Column moves are disabled because the code addresses columns by fixed index (0, 7, 8, 13
        // and the model checks). Reordering could make those indexes point at the wrong columns in
        // the view.
        table.getTableHeader().setReorderingAllowed(false);

        // The container itself listens to table edits, so every change to a channel style reaches
        // tableChanged.
        table.getModel().addTableModelListener(this);

        table.setPreferredSize(new Dimension(220, 625));
        table.setFillsViewportHeight(true);

        table.setDefaultRenderer(Color.class, new ColorRenderer(true));
        table.setDefaultEditor(Color.class, new ColorEditor());

        table.getColumnModel().getColumn(0).setPreferredWidth(20);
        table.getColumnModel().getColumn(1).setPreferredWidth(20);
        table.getColumnModel().getColumn(2).setPreferredWidth(20);
        table.getColumnModel().getColumn(3).setPreferredWidth(20);
        // The multi-channel names are prepared first, so that aggiornaNomiCanali can copy them
        // into the name columns of the table.
        DanasDataStructure.getInstance().setNomiMulti();
        aggiornaNomiCanali();

        TableColumn colonna = table.getColumnModel().getColumn(7);

        JComboBox comboBox = new JComboBox();
        comboBox.addItem(iconaSottile);
        comboBox.addItem(iconaMedia);
        comboBox.addItem(iconaGrossa);
        // Line width is chosen from three icons. The selected ImageIcon is stored in the cell, so
        // the icon object identifies the width.
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        colonna = table.getColumnModel().getColumn(8);

        // The medium-line icon also stands for the solid style, which is the default in column 8
        // of every row.
        comboBox = new JComboBox();
        comboBox.addItem(iconaMedia);
        comboBox.addItem(iconaPuntini);
        comboBox.addItem(iconaTratteggio);
        comboBox.addItem(iconaPuntoLinea);
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        // The position column switches between the up and down icons. Rows 0 to 12 start with up,
        // and the rest start with down.
        colonna = table.getColumnModel().getColumn(0);

        comboBox = new JComboBox();
        comboBox.addItem(iconaUp);
        comboBox.addItem(iconaDn);
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        // Reference type is edited as a string chosen from this list.
        colonna = table.getColumnModel().getColumn(13);

        comboBox = new JComboBox();
        comboBox.addItem("No Ref.");
        comboBox.addItem("Max");
        comboBox.addItem("Min");
        comboBox.addItem("Avg.");
        comboBox.addItem(Language.string("Valore"));
        colonna.setCellEditor(new DefaultCellEditor(comboBox));

        stileColoriGrafico = new JCheckBox(Language.string("Colori divisi per giro  "));
        stileColoriGrafico.addActionListener(this);

        coloreSfondoB = new JButton(Language.string("Colore sfondo"));
        coloreSfondoB.addActionListener(this);

        // The X-axis limits start at 0 and 1. They are kept as text, and Locale.US fixes the
        // decimal separator these values use.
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

        // This field is not editable. It works only as a colour swatch, and its background shows
        // the chosen colour, starting with black.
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
        // Subsampling, autoscaling and both grid lines are on by default. Axis locking and per-lap
        // colours start off.
        decima.setSelected(true);

        auto = new JCheckBox(Language.string("Autoscaling"));
        auto.setSelected(true);
        auto.addActionListener(this);

        URL testoURL;
        JEditorPane editorPane;
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        // A null background makes the help pane take its colour from its parent panel.
        editorPane.setBackground(null);
        // The help page is chosen by the language preference: the Italian file for "it" and the
        // English file for any other value.
        if (DanasPreferences.getPrefLanguage().equals("it")) {
            testoURL = this.getClass().getResource("/res/SpiegazioneOpzioniGrafico.html");
        } else {
            testoURL = this.getClass().getResource("/res/SpiegazioneOpzioniGrafico_en.html");
        }
        // If the page cannot be read, a message is written to stderr and the options tab is still
        // built, only without the help text.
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

        JPanel sottoTabellaPanelCoppia = new JPanel(new BorderLayout());
        sottoTabellaPanelCoppia.add(sottoTabellaPanel, BorderLayout.NORTH);
        sottoTabellaPanelCoppia.add(new JLabel(" "), BorderLayout.CENTER);
        sottoTabellaPanelCoppia.add(sottoTabellaPanel3, BorderLayout.SOUTH);

        JPanel sottoTabellaPanel2 = new JPanel(new BorderLayout());
        sottoTabellaPanel2.add(sottoTabellaPanelCoppia, BorderLayout.NORTH);
        // The width of 10 is only a minimum. BorderLayout.CENTER stretches the pane, and the
        // height keeps the help text to a strip about 80 pixels tall.
        editorPane.setPreferredSize(new Dimension(10, 80));

        sottoTabellaPanel2.add(editorPane, BorderLayout.CENTER);

        // The table is not inside its own scroll pane, so its header has to be added by hand. The
        // whole options page scrolls through scrollPane instead.
        tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        tablePanel.add(new JLabel("  "), BorderLayout.SOUTH);
        datiGrafico.add(tablePanel, BorderLayout.NORTH);
        datiGrafico.add(sottoTabellaPanel2, BorderLayout.CENTER);

        datiGrafico.setPreferredSize(new Dimension(800, 800));

        JScrollPane scrollPane = new JScrollPane(datiGrafico);
        elencoGrafici = new DefaultListModel();
        // The model was just created, so this clear has nothing to remove.
        elencoGrafici.clear();

        // Creates 41 graphs, two more than the 39 channel rows. Each one receives multiSincro,
        // which is still null at this point.
        for (int i=0; i<41; i++) {
            Grafico2D graficoTemp = new Grafico2D();
            elencoGrafici.addElement(graficoTemp);
            //inizializzo i grafici singoli con il sincro multiplo
            graficoTemp.setSincronizzatoreMappaGraficoVideo(multiSincro);
        }

        // Registered here so that tab changes reach stateChanged. The listener is also registered
        // with sincro below.
        this.addChangeListener(this);

        // Only the first graph is linked to the general synchroniser.
        Grafico2D g = (Grafico2D) elencoGrafici.getElementAt(0); //prendo il primo grafico e collego il sincronizzatore generico
        g.aggiungiSincronizzatore(sincro);

        // getGrafico is called after the list has been filled, so it can pull graphs from
        // elencoGrafici. The display tab is index 0 and the options tab is index 1.
        addTab(Language.string("Mostra grafico curve"), getGrafico());
        addTab(Language.string("Opzioni grafico Curve"), scrollPane);
        setSelectedIndex(0);
        sincro.addChangeListener(this);
        // Requests an axis update on the first synchronisation.
        sincro.setAggiornaAsse(true);

        creaMenuPopup();

        // JTabbedPane binds LEFT and RIGHT to moving between tabs. Mapping both keys to "none" in
        // all three input maps stops the arrow keys from switching tabs, so they stay free for the
        // graph.
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("RIGHT"), "none");
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("RIGHT"), "none");
        this.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("RIGHT"), "none");
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("LEFT"), "none");
        this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("LEFT"), "none");
        this.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke("LEFT"), "none"); 
        
    }
    
    
}
