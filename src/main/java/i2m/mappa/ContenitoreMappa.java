/*
 * Shows a Mappa2D in a two-tab pane and lets the user change how it is drawn. Tab 0 holds the map
 * component and tab 1 holds an options panel: a one-row table (background colour, line icon, text
 * colour, font size, channel, finish-line size), legend and auto-scaling checkboxes, min/max
 * fields and an HTML help pane. The constructor loads the starting values from DanasPreferences
 * into these controls and pushes them to the map. stateChanged copies the options back to the map
 * and to the preferences each time tab 0 is selected again. actionPerformed handles the
 * auto-scaling checkbox and the channel combo, switching the map between colour mode 0 and mode 1.
 */
package i2m.mappa;

import i2m.ColorEditor;
import i2m.ColorRenderer;
import i2m.DanasPreferences;
import i2m.Language;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/** 
 * Classe per costruire e maneggiare la mappa.
 */

public class ContenitoreMappa extends JTabbedPane implements ChangeListener, ActionListener
{
	private static final long serialVersionUID = 1L;
	
	/** L'oggetto Mappa2D da visualizzare e maneggiare */
	private Mappa2D mappa;

	/**
	 * The same three icon instances go into the table cell and into the column 1 combo editor, so
	 * getOptionLineWidth can match the cell value against them with equals.
	 */
	private ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
	
	private ImageIcon iconaMedia   = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
	
	private ImageIcon iconaGrossa  = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
	
    private ImageIcon i2mGrande = new ImageIcon(getClass().getResource("/pix/I2M_bianco.png"));

	/** Text field per il valore minimo della legenda */
	private JFormattedTextField minimoLegendaTF;
	
	/** Text field per il valore massimo */
	private JFormattedTextField massimoLegendaTF;
	
	/** Per mostrare o meno la legenda */
	private JCheckBox mostraLegendaMappaCB;
	
	/** Per attivare o meno autoscaling */
	private JCheckBox autoScalingMappaCB;
	
	/** Scelta dati da visualizzare */
	private JComboBox comboBoxDato;
	
	/** La tabella di scelta dei parametri della mappa */
	private JTable tableMappa1;
	
	/**
	 * Values from 75 to 89 are read from preferences in the constructor and serve as the initial
	 * cells of the option table.
	 */
	private int dimensioneCarattere;
	
	private int dimensioneTraguardo;
	
	private float minimoLegenda;
	
	private float massimoLegenda;
	
	private boolean legendaVisibile;
	
	/**
	 * Chosen from the preferred line thickness: 2, 4 or 8 select the thin, medium or heavy icon.
	 */
	private ImageIcon iconaLinea;
	
	private Color coloreSfondo;
	
	private Color coloreTesto;
	
	/**
	 * Tab indexes for visualizza: the map is added first (index 0) and the options panel second
	 * (index 1).
	 */
	public static int MAPPA   = 0;
	public static int OPZIONI = 1;
	
	/**
	 * Costruttore
	 */
	public ContenitoreMappa(Mappa2D map)
	{

		mappa = map;	

		// creo i vari pannelli e loro layout
		
		JPanel datiMappaPanel = new JPanel();

		JPanel sottoTbellaMappaPanel = new JPanel();
		
		JPanel sopraTabellaPanel = new JPanel();
		
		sopraTabellaPanel.setLayout(new BoxLayout(sopraTabellaPanel, BoxLayout.X_AXIS ));
		
		sottoTbellaMappaPanel.setLayout(new BoxLayout(sottoTbellaMappaPanel, BoxLayout.X_AXIS ));
		
		datiMappaPanel.setLayout(new BoxLayout(datiMappaPanel, BoxLayout.Y_AXIS ));
		
		dimensioneCarattere = DanasPreferences.getPrefCaratteremappaSize();
		
		dimensioneTraguardo = DanasPreferences.getPrefsetPrefDimensioneTraguardo();
		
		minimoLegenda = DanasPreferences.getPrefMinimoLegenda();
		
		massimoLegenda = DanasPreferences.getPrefMassimoLegenda();
		
		legendaVisibile = DanasPreferences.getPrefVisibleLegenda();
		
		coloreSfondo = new Color(DanasPreferences.getPrefColoreSfonfdoMappa());
		
		coloreTesto = new Color(DanasPreferences.getPrefColoreTestoMappa());
		
		// Preference values 2, 4 and 8 map to the three icons; getOptionLineWidth performs the
		// reverse mapping when options are applied.
		if(DanasPreferences.getPrefSpessoreLineaMappa() == 2)
		{
			iconaLinea = iconaSottile;
		}
		
		if(DanasPreferences.getPrefSpessoreLineaMappa() == 4)
		{
			iconaLinea = iconaMedia;
		}
		
		if(DanasPreferences.getPrefSpessoreLineaMappa() == 8)
		{
			iconaLinea = iconaGrossa;
		}
		
		// creo un formato adatto ad essere usato dai JFormattedText field
		NumberFormat minMaxFormat = NumberFormat.getNumberInstance(Locale.US);

		// Grouping is off and Locale.US is used, so a value like 1200 is shown as 1200.00 with no
		// separator and a dot decimal.
		minMaxFormat.setGroupingUsed(false);
		
		// Always at least two decimals, e.g. 0 shows as 0.00.
		minMaxFormat.setMinimumFractionDigits(2);
		    
		// ora creo i componenti da mettere nei pannelli
		mostraLegendaMappaCB= new JCheckBox(Language.string("Mostra Legenda  "));
		
		mostraLegendaMappaCB.setSelected(legendaVisibile);

		autoScalingMappaCB  = new JCheckBox(Language.string("Auto"));
		
		// Auto-scaling always starts on, whatever the preferences say; the min/max fields are
		// disabled below to match.
		autoScalingMappaCB.setSelected(true);
		    
	    mappa.setAutoscaling(true);
		    
	    autoScalingMappaCB.addActionListener(this);
		
		minimoLegendaTF = new JFormattedTextField(minMaxFormat);
	    
	    minimoLegendaTF.setHorizontalAlignment(JTextField.TRAILING);
	    
	    minimoLegendaTF.setMaximumSize(new Dimension(100,20));
		
		// The float is autoboxed to Float; after the user edits the field the value may come back
		// as another Number type, so readers cast to Number.
		minimoLegendaTF.setValue(minimoLegenda);
	    
	    JLabel  minimoLegendaLabel = new JLabel("  Min: ");
	    
	    minimoLegendaLabel.setLabelFor(minimoLegendaTF);
	    
	    massimoLegendaTF = new JFormattedTextField(minMaxFormat);
	    
	    massimoLegendaTF.setValue(massimoLegenda);
	    
	    massimoLegendaTF.setHorizontalAlignment(JTextField.TRAILING);
	    
	    massimoLegendaTF.setMaximumSize(new Dimension(100,20));
	    
	    minimoLegendaTF.setEnabled(false);
	    
	    massimoLegendaTF.setEnabled(false);
	    
	    JLabel  massimoLegendaLabel = new JLabel("  Max: ");
	    
	    massimoLegendaLabel.setLabelFor(massimoLegendaTF);
	    
		sottoTbellaMappaPanel.add(mostraLegendaMappaCB);
		
		sottoTbellaMappaPanel.add(autoScalingMappaCB);
		
		sottoTbellaMappaPanel.add(minimoLegendaLabel);
		
		sottoTbellaMappaPanel.add(minimoLegendaTF);
		
		sottoTbellaMappaPanel.add(massimoLegendaLabel);
		
		sottoTbellaMappaPanel.add(massimoLegendaTF);
		
		
		// Local model holding a single row whose six columns are addressed by index elsewhere: 0
		// background, 1 line icon, 2 text colour, 3 font size, 4 channel label, 5 finish-line
		// size.
		class tableModelMappa1 extends AbstractTableModel 
		{
			
			private static final long serialVersionUID = 1L;
			
	        private String[] columnNames =
			    {
					Language.string("Sfondo"),
					Language.string("Linee"),
					Language.string("Testo"),
					Language.string("Carattere"),
					Language.string("Canale"),
					Language.string("Dim. traguardo")
			    };
			
			/**
			 * Built when the model is created at 282, after the preference fields above have been
			 * filled.
			 */
			private Object[][] stiliMappa1 = 
		    {
			    {
			    	coloreSfondo,
			        iconaLinea,
			        coloreTesto,
			        dimensioneCarattere,
			        Language.string("Giri/Sessioni"),
			        dimensioneTraguardo
			    }
		    };
			
	        public int getColumnCount() 
	        {
	            return columnNames.length;
	        }

	        public int getRowCount() 
	        {
	            return stiliMappa1.length;
	        }

	        public String getColumnName(int col) 
	        {
	            return columnNames[col];
	        }

	        public Object getValueAt(int row, int col)
	        {
	            return stiliMappa1[row][col];
	        }

	        /*
	         * JTable uses this method to determine the default renderer
	         * editor for each cell.
	         */
	        public Class<? extends Object> getColumnClass(int c) 
	        {
	            // The class is taken from row 0, so the columns resolve to Color, ImageIcon,
	            // Integer, String and Integer; this is what lets the Color renderer/editor at 291
	            // apply to columns 0 and 2.
	            return getValueAt(0, c).getClass();
	        }

	        /*
	         * Tutte le celle sono modificabili.
	         */
	        public boolean isCellEditable(int row, int col)
	        {
	            return true;
	        }

	        /*
	         * Don't need to implement this method unless your table's
	         * data can change.
	         */
	        public void setValueAt(Object value, int row, int col) 
	        {
	            // The combo editors store the selected item object itself, so columns 3 and 5 hold
	            // Integer and column 1 holds one of the three ImageIcons.
	            stiliMappa1[row][col] = value;
	            fireTableCellUpdated(row, col);
	        }
		}

	
		tableMappa1 = new JTable(new tableModelMappa1());
		
		/* non permette il riordinamento delle colonne */
		
		tableMappa1.getTableHeader().setReorderingAllowed(false);

		
	    tableMappa1.setFillsViewportHeight(true);
	    
	    // Colour cells are drawn and edited by the ColorRenderer and ColorEditor registered for
	    // Color.class.
	    tableMappa1.setDefaultRenderer(Color.class, new ColorRenderer(true));
        tableMappa1.setDefaultEditor(Color.class, new ColorEditor());
        tableMappa1.setSelectionBackground(Color.WHITE);
        tableMappa1.getColumnModel().getColumn(0).setPreferredWidth(20);
        tableMappa1.getColumnModel().getColumn(1).setPreferredWidth(20);
        tableMappa1.getColumnModel().getColumn(2).setPreferredWidth(20);
        tableMappa1.getColumnModel().getColumn(3).setPreferredWidth(20);
        tableMappa1.getColumnModel().getColumn(4).setPreferredWidth(45);
        
		// Column 1 is edited by choosing one of the three line icons.
		TableColumn colonna = tableMappa1.getColumnModel().getColumn(1);
		
		JComboBox comboBox = new JComboBox<Object>();

		comboBox.addItem(iconaSottile);
		
		comboBox.addItem(iconaMedia);
		
		comboBox.addItem(iconaGrossa);
 
		colonna.setCellEditor(new DefaultCellEditor(comboBox));
		

		// Column 3 offers font sizes from 6 to 22 in steps of 2.
		colonna = tableMappa1.getColumnModel().getColumn(3);
		
		comboBox = new JComboBox<Object>();

		comboBox.addItem(6);
		
		comboBox.addItem(8);
		
		comboBox.addItem(10);
		
		comboBox.addItem(12);
		
		comboBox.addItem(14);
		
		comboBox.addItem(16);
		
		comboBox.addItem(18);
		
		comboBox.addItem(20);
		
		comboBox.addItem(22);
 
		colonna.setCellEditor(new DefaultCellEditor(comboBox));
		

		// The item order matters: index 0 means lap colouring, and index i>0 becomes map channel
		// i-1 in actionPerformed, e.g. "RPM" at index 2 selects channel 1.
		colonna = tableMappa1.getColumnModel().getColumn(4);
		
		comboBoxDato = new JComboBox<Object>();

		comboBoxDato.addItem(Language.string("Giri/Sessioni"));
		
		comboBoxDato.addItem(Language.string("Velocità GPS"));
		
		comboBoxDato.addItem("RPM");
		
		comboBoxDato.addItem(Language.string("Velocità 1"));
		
		comboBoxDato.addItem(Language.string("Velocità 2"));
 
		comboBoxDato.addItem("Analog1");
		
		comboBoxDato.addItem("Analog2");
		
		comboBoxDato.addItem("Analog3");
		
		comboBoxDato.addItem("Analog4");
		
		comboBoxDato.addItem("Analog5");
		
		comboBoxDato.addItem("Analog6");
		
		comboBoxDato.addItem("Analog7");
		
		comboBoxDato.addItem("Analog8");
		
		comboBoxDato.addItem(Language.string("dVelocità GPS"));
          
		comboBoxDato.addItem("dRPM");
		
		comboBoxDato.addItem(Language.string("dVelocità 1"));
		
		comboBoxDato.addItem(Language.string("dVelocità 2"));

		comboBoxDato.addItem("dAnalog1");
		        
		comboBoxDato.addItem("dAnalog2");
		        
		comboBoxDato.addItem("dAnalog3");
		        
		comboBoxDato.addItem("dAnalog4");
		        
		comboBoxDato.addItem("dAnalog5");
		        
		comboBoxDato.addItem("dAnalog6");
		        
		comboBoxDato.addItem("dAnalog7");
		        
		comboBoxDato.addItem("dAnalog8");
		        
		comboBoxDato.addItem(Language.string("marce"));
		        
		comboBoxDato.addItem(Language.string("Rapporti"));
		
		comboBoxDato.addItem("Math1");	
		
		comboBoxDato.addItem("Math2");
		
		comboBoxDato.addItem("Multi");
		
		comboBoxDato.addItem("Multi2");
		
		comboBoxDato.addItem("Multi3");
		
		comboBoxDato.addItem("Multi4");
		
		comboBoxDato.addItem("Multi5");
		       
		comboBoxDato.addItem("Multi6");
		       
		comboBoxDato.addItem("Multi7");
		       
		comboBoxDato.addItem("Multi8");   
		
		comboBoxDato.addItem("Multi9");
		
		comboBoxDato.addItem("Multi10");
		
		comboBoxDato.addItem("GPS Angle");
		
		// This listener makes changes in the channel combo switch the map's colour mode
		// immediately.
		comboBoxDato.addActionListener(this);
		
		colonna.setCellEditor(new DefaultCellEditor(comboBoxDato));
		
		colonna.setMinWidth(100);
		
		// Column 5 offers finish-line sizes from 50 to 100 in steps of 5;
		// setOptionDimensioneTraguardoMiniLAP writes 75, one of these values.
		colonna = tableMappa1.getColumnModel().getColumn(5);
		
		comboBox = new JComboBox<Object>();

		comboBox.addItem(50);
		
		comboBox.addItem(55);
		
		comboBox.addItem(60);
		
		comboBox.addItem(65);
		
		comboBox.addItem(70);
		
		comboBox.addItem(75);
		
		comboBox.addItem(80);
		
		comboBox.addItem(85);
		
		comboBox.addItem(90);
		
		comboBox.addItem(95);
		
		comboBox.addItem(100);
 
		colonna.setCellEditor(new DefaultCellEditor(comboBox));

		JLabel topL=new JLabel(i2mGrande);
		
		topL.setAlignmentX(2.0f);
		
		sopraTabellaPanel.add(topL);
		sopraTabellaPanel.setBackground(Color.WHITE);
		sopraTabellaPanel.setMaximumSize(new Dimension(1600,40));
		sopraTabellaPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		
		// creo il pannello di testo delle spiegazioni
		
		JEditorPane editorPane = new JEditorPane();
		
        editorPane.setEditable(false);
        
        editorPane.setBackground(null);
        
        URL testoURL;
        
        // The Italian help page is used when the language preference is "it"; any other value gets
        // the English page.
        if(DanasPreferences.getPrefLanguage().equals("it")) testoURL = getClass().getResource("/res/SpiegazioneOpzioniMappa.html");
        
        else testoURL = getClass().getResource("/res/SpiegazioneOpzioniMappa_en.html");
		
        try 
        {
            // If the page cannot be read, the message goes to stderr and the pane stays empty.
            editorPane.setPage(testoURL);
            
        } 
        catch (IOException e) 
        {
            System.err.println("Attempted to read a bad URL: " + testoURL);
            
        }
        
        //Put the editor pane in a scroll pane.
        JScrollPane editorScrollPane = new JScrollPane(editorPane);
        
        editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		
		//	compongo i pannelli con i componenti
		
		datiMappaPanel.add(sopraTabellaPanel);
		datiMappaPanel.add(tableMappa1.getTableHeader());
		datiMappaPanel.add(tableMappa1);
		datiMappaPanel.add(new JLabel(" "));
		datiMappaPanel.add(sottoTbellaMappaPanel);
		datiMappaPanel.add(new JLabel(" "));
		datiMappaPanel.add(editorScrollPane);
		
		// applico alla mappa i valori scelti
		float min = ((Number)(minimoLegendaTF.getValue())).floatValue();
		float max = ((Number)(massimoLegendaTF.getValue())).floatValue();
		// Applies the initial options before the tabs exist; the getOption* calls also write line
		// width, font size and finish-line size back to the preferences.
		mappa.setMinimoLegenda(min);
		mappa.setMassimoLegenda(max);
		mappa.setLegendaVisibile(mostraLegendaMappaCB.isSelected());
		mappa.setBackgroundColor(getOptionBackgroundColor());
		mappa.setLineWidth(getOptionLineWidth());
		mappa.setColoreTesto(getOptionTextColor());
		mappa.setDimensioneCarattere(getOptionDimCarattere());
		
		mappa.setDimensioneTraguardo(getOptionDimensioneTraguardo());
	    
		// The map component becomes tab 0 (MAPPA) and the options panel tab 1 (OPZIONI).
		addTab(Language.string("Mostra mappa"),mappa.getMappa());
	    addTab(Language.string("Opzioni mappa"),datiMappaPanel);
		
	    setBorder(BorderFactory.createEmptyBorder());
		
		// Registered after the tabs are added, so the selection change caused by adding the first
		// tab does not run stateChanged.
		this.addChangeListener(this);
	}
	
    /**
     * Serve per abilitare la possibilità di colorare la mappa secondo un dato.
     * @param abilita boolean
     */
    public void abilitaSceltaDati(boolean abilita)
    {
    	// When disabled, any action event from the combo is handled in actionPerformed as lap
    	// colouring (mode 0).
    	comboBoxDato.setEnabled(abilita);
    }
	
	/**
	 * Setta il modo giri nella mappa, la rende pulita quindi.
	 */
	public void setModoColore()
	{
		// The combo is the cell editor, not the cell, so the table value at column 4 must be reset
		// separately to keep the displayed label in step.
		comboBoxDato.setSelectedIndex(0);
		tableMappa1.setValueAt(Language.string("Giri/Sessioni"), 0, 4);
		mappa.setModoColore(0);
	}
	
	/**
	 * Recupera dalla tabella il colore di sfondo.
	 * @return Color
	 */
	private Color getOptionBackgroundColor()
	{
		return (Color)tableMappa1.getValueAt(0, 0);
	}
	
	/**
	 * Recupera dalla tabella la dimensione del traguardo e la salva nelle preferenze.
	 * @return double
	 */
	private double getOptionDimensioneTraguardo()
	{
        // Reads the Integer from column 5, stores it as a preference, and returns it widened to
        // double.
        DanasPreferences.setPrefDimensioneTraguardo((Integer)tableMappa1.getValueAt(0, 5));
		return (Integer)tableMappa1.getValueAt(0, 5);
	}
	
	/**
	 * Setta la dimensione del traguardo per la minilap.
	 */
	public void setOptionDimensioneTraguardoMiniLAP()
	{
		// Writes 75 into the finish-line cell, then pushes it to the map and redraws without
		// waiting for a tab change.
		tableMappa1.setValueAt(75, 0, 5);
		mappa.setDimensioneTraguardo(getOptionDimensioneTraguardo());
		mappa.refresh();
	}
	
	/**
	 * Recupera dalla tabella la dimensione del carattere e la salva nelle preferenze.
	 * @return int
	 */
	private int getOptionDimCarattere()
	{
        // Column 3 holds an Integer, either the initial preference or the item chosen in the
        // font-size combo.
        DanasPreferences.setPrefCaratteremappaSize((Integer)tableMappa1.getValueAt(0, 3));
		return (Integer)tableMappa1.getValueAt(0, 3);
	}
	
	/**
	 * Recupera dalla tabella il colore del testo.
	 * @return Color
	 */
	private Color getOptionTextColor()
	{
		return (Color)tableMappa1.getValueAt(0, 2);
	}

	/**
	 * Recupera dalla tabella lo spessore delle linee e lo salva nelle preferenze.
	 * @return int
	 */
	private int getOptionLineWidth()
	{
		// Compares the cell against the shared icon instances; if none matches, 2 is returned
		// without saving a preference.
		if(tableMappa1.getValueAt(0, 1).equals(iconaSottile))
		{
	        DanasPreferences.setPrefSpessoreLineaMappa(2);
			
			return 2;
		}
		
		if(tableMappa1.getValueAt(0, 1).equals(iconaMedia))
		{
	        DanasPreferences.setPrefSpessoreLineaMappa(4);
			
			return 4;
		}
		
		if(tableMappa1.getValueAt(0, 1).equals(iconaGrossa))
		{
	        DanasPreferences.setPrefSpessoreLineaMappa(8);
			
			return 8;
		}
		return 2;
	}
	
	/**
	 * Cambia il pannello attualmente visualizzato (MAPPA oppure OPZIONI).
	 * @param pannello int
	 */
	public void visualizza(int pannello)
	{
		// Only 0 and 1 are accepted; other values are ignored.
		if (pannello > -1 && pannello < 2) setSelectedIndex(pannello);
	}
	
	/**
	 * Implementato per capire quando si cambia pannello di visualizzazione.
	 * @param e ChangeEvent
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Only changes of this pane's own selection are handled.
		if(e.getSource().equals(this))
			{		
				// Switching to the options tab empties tab 0; it is filled again with the map when
				// tab 0 is selected.
				if(getSelectedIndex()==1) 
					{
						// tolgo la mappa dalla prima scheda mentre si mostrano le opzioni
						setComponentAt(0, null);

						// e setto l'opzione a modo giri
						if(mappa.getModoColore() == 0)
						{
							// With the map in mode 0, both the combo and the table cell are set
							// back to the lap entry.
							comboBoxDato.setSelectedIndex(0);
							tableMappa1.setValueAt(Language.string("Giri/Sessioni"), 0, 4);
						}
					}
				
				// Returning to the map tab: the options are saved to the preferences, applied to
				// the map, the map component is put back in tab 0 and redrawn.
				if(getSelectedIndex()==0)
					{
					    // Cast to Number because the value is a Float until edited and may be
					    // another Number type after the user types in it.
					    float min = ((Number)(minimoLegendaTF.getValue())).floatValue();
					    float max = ((Number)(massimoLegendaTF.getValue())).floatValue();
					    DanasPreferences.setPrefMinimoLegenda(min);
					    DanasPreferences.setPrefMassimoLegenda(max);
					    DanasPreferences.setPrefVisibleLegenda(mostraLegendaMappaCB.isSelected());
					    DanasPreferences.setPrefColoreSfonfdoMappa(getOptionBackgroundColor().getRGB());
					    DanasPreferences.setPrefColoreTestoMappa(getOptionTextColor().getRGB());
					    mappa.setMinimoLegenda(min);
					    mappa.setMassimoLegenda(max);
					    mappa.setLegendaVisibile(mostraLegendaMappaCB.isSelected());
					    mappa.setBackgroundColor(getOptionBackgroundColor());
					    mappa.setLineWidth(getOptionLineWidth());
					    mappa.setColoreTesto(getOptionTextColor());
					    mappa.setDimensioneCarattere(getOptionDimCarattere());
					    mappa.setDimensioneTraguardo(getOptionDimensioneTraguardo());
					    
						this.setComponentAt(0, mappa.getMappa());
						visualizza(MAPPA);
						mappa.refresh();
					}
			}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Auto-scaling on disables the manual fields; in mode 1 the map recomputes its range and
		// the fields show the result.
		if(e.getSource().equals(autoScalingMappaCB))
		{
		    if(autoScalingMappaCB.isSelected())
		    {
		    	minimoLegendaTF.setEnabled(false);
		    	
		    	massimoLegendaTF.setEnabled(false);
		    	
		    	mappa.setAutoscaling(true);
		    	
		    	if(mappa.getModoColore() == 1)
				{
					mappa.scegliGiriVisibili();
					
					minimoLegendaTF.setValue(mappa.getMinimoLegenda());
					
					massimoLegendaTF.setValue(mappa.getMassimoLegenda());
				}
		    }
		    else
		    {
		    	// With auto-scaling off, the user may type limits; they reach the map only in
		    	// stateChanged when tab 0 is shown again.
		    	minimoLegendaTF.setEnabled(true);
		    	
		    	massimoLegendaTF.setEnabled(true);
		    	
		    	mappa.setAutoscaling(false);
		    }
		}
		
		if(e.getSource().equals(comboBoxDato))
		{
			// Index 0 or a disabled combo puts the map in lap colouring and rebuilds its traces.
			if(comboBoxDato.getSelectedIndex() == 0 || !comboBoxDato.isEnabled())
			{
				mappa.setModoColore(0);

				mappa.aggiornaTracciati();
			}
			else
			{
				// Channel colouring is refused with more than 5 traces or when the map's view mode
				// is 1; the combo is reset to index 0, and that selection comes back through this
				// method as mode 0.
				if(mappa.getNumeroTracciati() > 5 || mappa.getModoVisualizzazioni() == 1)
				{
					JOptionPane.showMessageDialog(null,Language.string("Funzione disponibile solo in modalità giri e con max 5 curve."), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
					comboBoxDato.setSelectedIndex(0);
					tableMappa1.setValueAt(Language.string("Giri/Sessioni"), 0, 4);
				}
				else
				{
					// Shifts the combo index by one because index 0 is the lap entry, e.g. index 1
					// becomes channel 0.
					mappa.setCanale(comboBoxDato.getSelectedIndex() - 1);
					mappa.setModoColore(1);
					mappa.scegliGiriVisibili();
					// The fields show the range the map chose after scegliGiriVisibili.
					minimoLegendaTF.setValue(mappa.getMinimoLegenda());
					massimoLegendaTF.setValue(mappa.getMassimoLegenda());
				}
			}
		}
	}
	
}
