/*
 * A modal Swing dialog edits 37 acquisition settings held in the Object array data, and loads and
 * saves them as "I,KEY=value" lines in .cfg files. The list on the left picks one of 12 entries,
 * and several entries share one card of text fields. When the selection changes, valueChanged
 * validates the card being left with checkRange, stores it into data with salvaSettaggiIndice,
 * then refills the card for the new entry with mostraSettaggiIndice. Loading runs apriSettaggi,
 * which calls estraiInfo once per key line. Saving runs salvaSettaggi, which calls scriviDati for
 * a new file or aggiornaFileDati to rewrite an existing one. The slot layout of data, the keys in
 * nomi and the entry-to-slot offsets must stay aligned.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Implements both listeners itself: valueChanged handles the entry list, and actionPerformed
 * handles the six buttons that register this, telling them apart by comparing the event source.
 */
public class SettingsDialog extends JDialog implements ListSelectionListener, ActionListener{

	private static final long serialVersionUID = 1L;
	
	//Pulsanti
	JButton annullaB;
	JButton salvaB;
	JButton salvaConNomeB;
	JButton openB;
	JButton calcolaB;
	JButton defaultB;
	
	//RadioButton per le marce
	JRadioButton vel1RB;
	JRadioButton vel2RB;

	//Campi di testo
	JTextField settaggioCorrenteTF;
	/**
	 * The minimum, maximum and name fields are one set shared by all eight analog entries;
	 * mostraSettaggiIndice refills them from data whenever a different analog entry is shown.
	 */
	JTextField minimoAnalogTF;
	JTextField massimoAnalogTF;
	JTextField nomeAnalogTF;
	/**
	 * The circumference, pinion and crown fields are likewise shared by the two speed entries, 0
	 * and 1.
	 */
	JTextField circonferenzaTF;
	JTextField pignoneTF;
	JTextField coronaTF;
	/**
	 * The six gear fields show data[30] to data[35], the block for list entry 10.
	 */
	JTextField gears1TF;
	JTextField gears2TF;
	JTextField gears3TF;
	JTextField gears4TF;
	JTextField gears5TF;
	JTextField gears6TF;
	
	/**
	 * The four panels are added in a fixed order; centerCL switches between them by position
	 * rather than by name.
	 */
	JPanel cards;
	/**
	 * The position of the selected item is turned into the numeric code in data[36], and back, by
	 * the switches in salvaSettaggiIndice and mostraSettaggiIndice.
	 */
	JComboBox moto;
	
	CardLayout centerCL;
	
	/**
	 * Entries 0-1 are the speed channels, 2-9 the analog channels, 10 the gears and 11 the
	 * motorcycle type. For entries 0-10, the entry index times three gives the first data slot of
	 * its block, e.g. entry 3 starts at slot 9.
	 */
	JList list;	
	/**
	 * Becomes true once a line starting with "I,CANALE_LAMBDA" has been read; after that, each
	 * GEARS line is converted and stored in reverse order. Only caricaSettaggi and the open button
	 * reset it to false, so otherwise it carries over from one load to the next.
	 */
	boolean chrome = false;
	
	/**
	 * Working copy of the 37 settings, index-aligned with nomi: 0-5 speed (circumference, pinion,
	 * crown per channel), 6-29 analog triples (name, minimum, maximum), 30-35 gears, and 36 the
	 * integer code written under I,TIPO_SENSORE_ACQUA. A slot holds an Integer, Float, Double or
	 * String, depending on which method wrote it.
	 */
	Object[] data;
	/**
	 * Values checkRange falls back to. It is given the data array itself, not a copy, so a revert
	 * restores whatever data currently holds for that block: the values last loaded or last stored
	 * by salvaSettaggiIndice.
	 */
	Object[] dataIniziali;
	
	/**
	 * Index of the entry whose values are in the GUI fields. valueChanged moves it only after the
	 * outgoing entry has been checked and stored, and estraiInfo uses it to refresh the visible
	 * card.
	 */
	int canaleSelezionato = 0;
	
	/**
	 * Target of the plain Save button. It is switched by open, Save as default, an approved Save
	 * as, and caricaSettaggi.
	 */
	File fileAttuale;
	
	/**
	 * Set by salvaSettaggi when the overwrite prompt is answered No or closed, so the Save as
	 * handler keeps the previous current file.
	 */
	private boolean sovrascritturaRifiutata = false;
	
	/**
	 * One key per data slot, in the same order, written by scriviDati and aggiornaFileDati;
	 * estraiInfo parses the same prefixes back, so any change to a key here must be repeated
	 * there.
	 */
	String[] nomi = {"I,VELOC1_CIRC=","I,VELOC1_PIGN=","I,VELOC1_CORO=",
			 "I,VELOC2_CIRC=","I,VELOC2_PIGN=","I,VELOC2_CORO=",
			 "I,ANALOG1_NAM=","I,ANALOG1_MIN=","I,ANALOG1_MAX=",
			 "I,ANALOG2_NAM=","I,ANALOG2_MIN=","I,ANALOG2_MAX=",
			 "I,ANALOG3_NAM=","I,ANALOG3_MIN=","I,ANALOG3_MAX=",
			 "I,ANALOG4_NAM=","I,ANALOG4_MIN=","I,ANALOG4_MAX=",
			 "I,ANALOG5_NAM=","I,ANALOG5_MIN=","I,ANALOG5_MAX=",
			 "I,ANALOG6_NAM=","I,ANALOG6_MIN=","I,ANALOG6_MAX=",
			 "I,ANALOG7_NAM=","I,ANALOG7_MIN=","I,ANALOG7_MAX=",
			 "I,ANALOG8_NAM=","I,ANALOG8_MIN=","I,ANALOG8_MAX=",
			 "I,GEARS1=","I,GEARS2=","I,GEARS3=","I,GEARS4=","I,GEARS5=","I,GEARS6=","I,TIPO_SENSORE_ACQUA="};
	
	/**
	 * Builds the button bar, the current-file row, the entry list and the four cards, then loads
	 * defaultSettings.cfg through inizializzaData. The field texts set here are placeholders: the
	 * speed fields are refilled from data for each line the loader parses, and the other fields
	 * when their entry is first shown.
	 */
	public SettingsDialog(Frame owner) {

		// The third argument, true, makes the dialog modal over owner.
		super(owner, Language.string("Settaggi"),true);
		
		//Inizializzo il pannello principale
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);
		
		//Pulsanti
		annullaB = new JButton(Language.string("Esci"));
		annullaB.addActionListener(this);
		
		defaultB = new JButton(Language.string("Salva come default"));
		defaultB.addActionListener(this);
		
		salvaB = new JButton(Language.string("Salva"));
		salvaB.addActionListener(this);
		
		salvaConNomeB = new JButton(Language.string("Salva con nome..."));
		salvaConNomeB.addActionListener(this);
		
	
		//Aggiungo i bottoni al pannello
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(annullaB);
		pannelloBottoni.add(defaultB);
		pannelloBottoni.add(salvaB);
		pannelloBottoni.add(salvaConNomeB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		
		//Aggiungo il pannello dei bottoni al pannello principale
		pannelloPrincipale.add(pannelloBottoni,BorderLayout.SOUTH);
		
		// Read-only display of the current settings file name; it starts as defaultSettings.cfg to
		// match the file that inizializzaData loads.
		settaggioCorrenteTF = new JTextField("defaultSettings.cfg", 15);
		settaggioCorrenteTF.setEditable(false);
		settaggioCorrenteTF.setHorizontalAlignment(JTextField.TRAILING);
		JLabel settaggioCorrenteL = new JLabel(Language.string("   File settaggio corrente : "));
		settaggioCorrenteL.setLabelFor(settaggioCorrenteTF);
		
		openB = new JButton(Language.string(" Apri settaggio"));
		openB.addActionListener(this);
		
		JPanel pannelloNomeSettaggio = new JPanel();
		pannelloNomeSettaggio.add(settaggioCorrenteL);
		pannelloNomeSettaggio.add(settaggioCorrenteTF);
		pannelloNomeSettaggio.add(new JLabel("   "));
		pannelloNomeSettaggio.add(openB);
		pannelloNomeSettaggio.add(new JLabel("   "));
		pannelloNomeSettaggio.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));		
		
		pannelloPrincipale.add(pannelloNomeSettaggio,BorderLayout.NORTH);
		
		// Local String array that shadows the data field; its order fixes the entry indices that
		// checkRange, salvaSettaggiIndice and mostraSettaggiIndice branch on.
		String[] data = {Language.string("Velocità1"), Language.string("Velocità2"), 
		"Analog1", "Analog2", "Analog3", "Analog4", 
		"Analog5", "Analog6", "Analog7", "Analog8", Language.string("Marce"), Language.string("Tipo di moto")};
		
		list = new JList(data);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		// Selected before the listener is added, so valueChanged does not run here and the initial
		// canaleSelezionato of 0 matches the selection.
		list.setSelectedIndex(0);
		list.setPreferredSize(new Dimension(100,220));
		list.addListSelectionListener(this);
		
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(150, 210));
		listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		JPanel pannelloCentrale = new JPanel(new BorderLayout());
		
		//Pannello con i valori	
		nomeAnalogTF = new JTextField("ANALOG1", 20);
		nomeAnalogTF.setHorizontalAlignment(JTextField.TRAILING);
		nomeAnalogTF.setMaximumSize(new Dimension(100,20));
		JLabel nomeLabel = new JLabel(Language.string("Nome del canale selezionato :  "));
		nomeLabel.setLabelFor(nomeAnalogTF);
		
		minimoAnalogTF = new JTextField("0", 20);
		minimoAnalogTF.setHorizontalAlignment(JTextField.TRAILING);
		minimoAnalogTF.setMaximumSize(new Dimension(100,20));
		JLabel minimoLabel = new JLabel(Language.string("Valore minimo per il canale selezionato :  "));
		minimoLabel.setLabelFor(minimoAnalogTF);
		
		massimoAnalogTF = new JTextField("1023", 20);
		massimoAnalogTF.setHorizontalAlignment(JTextField.TRAILING);
		massimoAnalogTF.setMaximumSize(new Dimension(100,20));
		JLabel massimoLabel = new JLabel(Language.string("Valore massimo per il canale selezionato :  "));
		massimoLabel.setLabelFor(massimoAnalogTF);
		
			        
		JPanel pannelloDati = new JPanel();
		pannelloDati.setLayout(new BoxLayout(pannelloDati, BoxLayout.Y_AXIS));
		
		pannelloDati.add(new JLabel("  "));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(nomeLabel); panel.add(nomeAnalogTF); 
		pannelloDati.add(panel);
		
		pannelloDati.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(minimoLabel); panel.add(minimoAnalogTF); 
		pannelloDati.add(panel);
		
		pannelloDati.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(massimoLabel); panel.add(massimoAnalogTF); 
		pannelloDati.add(panel);
		
		// istruzioni analogici
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setBackground(null);
		URL testoURL;
		// The Italian help pages are used only when the language preference is exactly "it"; any
		// other value falls back to the _en pages.
		if(DanasPreferences.getPrefLanguage().equals("it"))
			testoURL = getClass().getResource("/res/SpiegazioneSettaggi.html");
		else
			testoURL = getClass().getResource("/res/SpiegazioneSettaggi_en.html");
		// A failed page load only prints to stderr, and the dialog is still built.
		try {
			editorPane.setPage(testoURL);
		} catch (IOException e) {
			System.err.println("Attempted to read a bad URL: " + testoURL);
		}
		JScrollPane editorScrollPane = new JScrollPane(editorPane);
		editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
		pannelloDati.add(editorScrollPane);
		
		
		
		//Calcolatore velocita
		circonferenzaTF = new JTextField("2030", 20);
		circonferenzaTF.setHorizontalAlignment(JTextField.TRAILING);
		circonferenzaTF.setMaximumSize(new Dimension(100,20));
		JLabel circonferenzaLabel = new JLabel(Language.string("Circonferenza della ruota in mm :  "));
		circonferenzaLabel.setLabelFor(circonferenzaTF);
		
		pignoneTF = new JTextField("17", 20);
		pignoneTF.setHorizontalAlignment(JTextField.TRAILING);
		pignoneTF.setMaximumSize(new Dimension(100,20));
		JLabel pignoneLabel = new JLabel(Language.string("Numero di denti del pignone :  "));
		pignoneLabel.setLabelFor(pignoneTF);
		
		coronaTF = new JTextField("45", 20);
		coronaTF.setHorizontalAlignment(JTextField.TRAILING);
		coronaTF.setMaximumSize(new Dimension(100,20));
		JLabel coronaLabel = new JLabel(Language.string("Numero di denti della corona :  "));
		coronaLabel.setLabelFor(coronaTF);
		
		//Pannello con i valori
		JPanel pannelloDati2 = new JPanel();
		pannelloDati2.setLayout(new BoxLayout(pannelloDati2, BoxLayout.Y_AXIS));
		
		pannelloDati2.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(circonferenzaLabel); panel.add(circonferenzaTF); 
		pannelloDati2.add(panel);
		
		pannelloDati2.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(pignoneLabel); panel.add(pignoneTF); 
		pannelloDati2.add(panel);
		
		pannelloDati2.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(coronaLabel); panel.add(coronaTF); 
		pannelloDati2.add(panel);
		
		// istruzioni velocita
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setBackground(null);
		if(DanasPreferences.getPrefLanguage().equals("it"))
			testoURL = getClass().getResource("/res/SpiegazioneSettaggiVelocita.html");
		else
			testoURL = getClass().getResource("/res/SpiegazioneSettaggiVelocita_en.html");
		try {
			editorPane.setPage(testoURL);
			} catch (IOException e) {
			System.err.println("Attempted to read a bad URL: " + testoURL);
		}
		editorScrollPane = new JScrollPane(editorPane);
		editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
		pannelloDati2.add(editorScrollPane);
		
		
		
		// Caricamento dati Marce
		calcolaB = new JButton(Language.string("Calcola"));
		calcolaB.setMinimumSize(new Dimension(150,20));
		calcolaB.setMaximumSize(new Dimension(150,20));
		calcolaB.addActionListener(this);
		
		vel1RB = new JRadioButton(Language.string("Vel1"));
		vel2RB = new JRadioButton(Language.string("Vel2"));
		vel1RB.setSelected(true);
		
		ButtonGroup group = new ButtonGroup();
		group.add(vel1RB);
		group.add(vel2RB);
		
		gears1TF = new JTextField("1", 20);
		gears1TF.setHorizontalAlignment(JTextField.TRAILING);
		gears1TF.setMaximumSize(new Dimension(100,20));
        gears1TF.setMinimumSize(new Dimension(100,20));
		JLabel gears1Label = new JLabel(Language.string("Marcia 1:  "));
		minimoLabel.setLabelFor(gears1TF);
		
		gears2TF = new JTextField("2", 20);
		gears2TF.setHorizontalAlignment(JTextField.TRAILING);
		gears2TF.setMaximumSize(new Dimension(100,20));
        gears2TF.setMinimumSize(new Dimension(100,20));
		JLabel gears2Label = new JLabel(Language.string("Marcia 2:  "));
		minimoLabel.setLabelFor(gears2TF);
		
		gears3TF = new JTextField("3", 20);
		gears3TF.setHorizontalAlignment(JTextField.TRAILING);
		gears3TF.setMaximumSize(new Dimension(100,20));
        gears3TF.setMinimumSize(new Dimension(100,20));
		JLabel gears3Label = new JLabel(Language.string("Marcia 3:  "));
		minimoLabel.setLabelFor(gears3TF);
		
		gears4TF = new JTextField("4", 20);
		gears4TF.setHorizontalAlignment(JTextField.TRAILING);
		gears4TF.setMaximumSize(new Dimension(100,20));
        gears4TF.setMinimumSize(new Dimension(100,20));
		JLabel gears4Label = new JLabel(Language.string("Marcia 4:  "));
		minimoLabel.setLabelFor(gears4TF);
		
		gears5TF = new JTextField("5", 20);
		gears5TF.setHorizontalAlignment(JTextField.TRAILING);
		gears5TF.setMaximumSize(new Dimension(100,20));
        gears5TF.setMinimumSize(new Dimension(100,20));
		JLabel gears5Label = new JLabel(Language.string("Marcia 5:  "));
		minimoLabel.setLabelFor(gears5TF);
		
		gears6TF = new JTextField("6", 20);
		gears6TF.setHorizontalAlignment(JTextField.TRAILING);
		gears6TF.setMaximumSize(new Dimension(100,20));
        gears6TF.setMinimumSize(new Dimension(100,20));
		JLabel gears6Label = new JLabel(Language.string("Marcia 6:  "));
		minimoLabel.setLabelFor(gears6TF);
			        
		JPanel pannelloDati3 = new JPanel();
		pannelloDati3.setLayout(new BoxLayout(pannelloDati3, BoxLayout.Y_AXIS));
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT); panel.add(calcolaB); panel.add(Box.createRigidArea(new Dimension(50,0))); panel.add(gears1Label); panel.add(gears1TF); 
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT); panel.add(Box.createRigidArea(new Dimension(55,0))); panel.add(gears2Label); panel.add(gears2TF); 
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT); panel.add(Box.createRigidArea(new Dimension(55,0))); panel.add(gears3Label); panel.add(gears3TF); 
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT); panel.add(gears4Label); panel.add(gears4TF); 
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT); panel.add(gears5Label); panel.add(gears5TF); 
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT); panel.add(gears6Label); panel.add(gears6TF); 
		pannelloDati3.add(panel);
			  
		// Item positions 0-10 are the cases of the switches in salvaSettaggiIndice and
		// mostraSettaggiIndice; inserting or reordering items changes which code each item maps
		// to.
		moto = new JComboBox();
		moto.addItem("Default");
		moto.addItem("Kawasaki ZX10R");
		moto.addItem("Kawasaki ZX10R Race");
		moto.addItem("BMW S1000RR");
		moto.addItem("BMW HP4");
		moto.addItem("Ducati 1198");
		moto.addItem("MV F3 675");
		moto.addItem("DUCATI Panigale");
		moto.addItem("Motec M800");
		moto.addItem("Aprilia RSV4");
		moto.addItem("Yamaha R1 2015");
		moto.setMaximumSize(new Dimension(200,20));
		
        JPanel pannelloDati4 = new JPanel();
		pannelloDati4.setLayout(new BoxLayout(pannelloDati4, BoxLayout.Y_AXIS));
		
		pannelloDati4.add(new JLabel("  "));
		JPanel panelMoto = new JPanel();
		panelMoto.setLayout(new BoxLayout(panelMoto, BoxLayout.X_AXIS));
		panelMoto.setAlignmentX(Component.RIGHT_ALIGNMENT); 
		panelMoto.add(Box.createRigidArea(new Dimension(50,100))); panelMoto.add(new JLabel(Language.string("Tipo di moto"))); 
		panelMoto.add(Box.createRigidArea(new Dimension(75,100))); panelMoto.add(moto);
		panelMoto.add(Box.createRigidArea(new Dimension(500,100))); 
		pannelloDati4.add(panelMoto);
		
		//Tutte le card della window
		centerCL = new CardLayout();
		cards= new JPanel(centerCL);
		// Add order matters: mostraSettaggiIndice reaches cards by position (first, next, last),
		// so the order must stay speed, analog, gears, motorcycle type.
		cards.add(pannelloDati2, Language.string("velocita"));
		cards.add(pannelloDati, Language.string("analogici"));
		cards.add(pannelloDati3, Language.string("marce"));
		cards.add(pannelloDati4, Language.string("Tipo di moto"));
		// Shows the speed card, matching the preselected list entry 0.
		centerCL.first(cards);
		
		//Aggiungo gli oggetti al pannello
		pannelloCentrale.add(listScroller,BorderLayout.WEST);
		pannelloCentrale.add(cards,BorderLayout.CENTER);
		pannelloPrincipale.add(pannelloCentrale, BorderLayout.CENTER);
		
		// The dialog has a fixed 540x350 size. inizializzaData runs after this and needs every
		// field created above, because each parsed line calls mostraSettaggiIndice on the current
		// entry.
		this.setPreferredSize(new Dimension(540,350));
		this.setResizable(false);
		
		// Inizializzo col primo file e riempio l'array
		inizializzaData();
		
		this.pack();
			
	}
	
	/**
	 * Resets data to built-in defaults, points the dialog at ./defaultSettings.cfg, and overlays
	 * whatever keys that file contains. A missing or unreadable file leaves the defaults in place,
	 * since apriSettaggi only prints the IOException.
	 */
	public void inizializzaData(){
		// Defaults in data slot order; the final 8 is the motorcycle-type code that
		// mostraSettaggiIndice maps to combo item 0.
		data = new Object[] {
				// circonferenza, pignone, corona
				 2030, 15, 45, 2000, 1, 1, 
				// nome, minimo, massimo
				 "ANALOG1", 0, 1023, 
				 "ANALOG2", 0, 1023, 
				 "ANALOG3", 0, 1023,
				 "ANALOG4", 0, 1023,
				 "ANALOG5", 0, 1023,
				 "ANALOG6", 0, 1023,
				 "ANALOG7", 0, 1023,
				 "ANALOG8", 0, 1023,
				 // Marce, tipo di moto
				 1, 2, 3, 4, 5, 6, 8 };
		
		// A relative path, resolved against the process working directory.
		File f = new File("./defaultSettings.cfg");
		fileAttuale = f;
		settaggioCorrenteTF.setText(f.getName());
		apriSettaggi(f);
		
		dataIniziali = data;
	}
	
	/**
	 * Reverts fields of entry i that would make salvaSettaggiIndice throw or that hold
	 * out-of-range values, so the listener and the save buttons call it before storing. Entry 11
	 * gets no check.
	 */
	private void checkRange(int i){ // deve essere usato subito dopo un cambio selezione List
		// Analog entries: only the minimum and maximum must parse as floats, and the name is free
		// text. One bad field reverts both, e.g. entry 3 with minimum "abc" restores both fields
		// from data[10] and data[11].
		if(i>1 && i<10){ // controllo se i valori sono numerici, altrimenti riporto ai valori iniziali
			try{
				float tmpMin = Float.valueOf(minimoAnalogTF.getText()).floatValue();
				float tmpMax = Float.valueOf(massimoAnalogTF.getText()).floatValue();
			}
			catch(NumberFormatException nfe){
				minimoAnalogTF.setText(String.valueOf(dataIniziali[i*3+1]));
				massimoAnalogTF.setText(String.valueOf(dataIniziali[i*3+2]));
			}
		}
		// Gears: any unparsable field reverts all six, from slots 30 to 35.
		if(i==10){ // controllo se i valori sono numerici, altrimenti riporto ai valori iniziali
			try{
				float tmpGear = Float.valueOf(gears1TF.getText()).floatValue();
				tmpGear = Float.valueOf(gears2TF.getText()).floatValue();
				tmpGear = Float.valueOf(gears3TF.getText()).floatValue();
				tmpGear = Float.valueOf(gears4TF.getText()).floatValue();
				tmpGear = Float.valueOf(gears5TF.getText()).floatValue();
				tmpGear = Float.valueOf(gears6TF.getText()).floatValue();
			}
			catch(NumberFormatException nfe){
				gears1TF.setText(String.valueOf(dataIniziali[i*3]));
				gears2TF.setText(String.valueOf(dataIniziali[i*3+1]));
				gears3TF.setText(String.valueOf(dataIniziali[i*3+2]));
				gears4TF.setText(String.valueOf(dataIniziali[i*3+3]));
				gears5TF.setText(String.valueOf(dataIniziali[i*3+4]));
				gears6TF.setText(String.valueOf(dataIniziali[i*3+5]));
			}
		}
		// Speed entries must be integers; one unparsable field reverts all three and skips the
		// range test. Otherwise each value outside its range is reverted on its own: circumference
		// 1-3000, pinion and crown 1-100. E.g. a circumference of 3500 on entry 1 is replaced by
		// slot 3.
		if(i<2){
			int tmpCirc, tmpPign, tmpCoro;
			try{
				tmpCirc = Integer.parseInt(circonferenzaTF.getText());
				tmpPign = Integer.parseInt(pignoneTF.getText());
				tmpCoro = Integer.parseInt(coronaTF.getText());
			}
			catch(NumberFormatException nfe){
				circonferenzaTF.setText(String.valueOf(dataIniziali[i*3]));
				pignoneTF.setText(String.valueOf(dataIniziali[i*3+1]));
				coronaTF.setText(String.valueOf(dataIniziali[i*3+2]));
				return;
			}
			if(tmpCirc<1 || tmpCirc>3000)
				circonferenzaTF.setText(String.valueOf(dataIniziali[i*3]));
			if(tmpPign<1 || tmpPign>100)
				pignoneTF.setText(String.valueOf(dataIniziali[i*3+1]));
			if(tmpCoro<1 || tmpCoro>100)
				coronaTF.setText(String.valueOf(dataIniziali[i*3+2]));
		}
	}
	
	/**
	 * Copies the fields of entry i into data, using i*3 as the block start. It parses without
	 * catching, so checkRange must run first; otherwise a bad field throws NumberFormatException
	 * out of the listener.
	 */
	public void salvaSettaggiIndice(int i){// Salva i dati nella struttura temporanea mentre cambio settaggi in GUI
		if(i==0 || i==1){
			data[i*3] = Integer.parseInt(circonferenzaTF.getText());
			data[i*3+1] = Integer.parseInt(pignoneTF.getText());
			data[i*3+2] = Integer.parseInt(coronaTF.getText());
		}
		// Gears are stored as Float even when they were read in as Integer or Double, so they are
		// written back with a decimal part, e.g. "1.0".
		if(i==10){
			data[i*3] = Float.valueOf(gears1TF.getText()).floatValue();
			data[i*3+1] = Float.valueOf(gears2TF.getText()).floatValue();
			data[i*3+2] = Float.valueOf(gears3TF.getText()).floatValue();
			data[i*3+3] = Float.valueOf(gears4TF.getText()).floatValue();
			data[i*3+4] = Float.valueOf(gears5TF.getText()).floatValue();
			data[i*3+5] = Float.valueOf(gears6TF.getText()).floatValue();
		}
		if(i>1 && i<10){
			// Names are cut to 8 characters before storing, and the field then shows the cut
			// value, e.g. "ANALOGICO1" becomes "ANALOGIC".
			if(nomeAnalogTF.getText().length()>8){
				nomeAnalogTF.setText(nomeAnalogTF.getText().substring(0, 8));
			}
			data[i*3] = nomeAnalogTF.getText(); 
			data[i*3+1] = Float.valueOf(minimoAnalogTF.getText()).floatValue();
			data[i*3+2] = Float.valueOf(massimoAnalogTF.getText()).floatValue();
		}
		// Maps combo position to code, e.g. item 2 stores 22. mostraSettaggiIndice also accepts
		// neighbouring codes (9-13, 16, 17, 20, 21, 39): a file holding 16 shows item 3, and 15 is
		// stored back once this runs for entry 11.
		if(i==11){
			switch(moto.getSelectedIndex()){
			case 0: data[36] = 8; break; // default
			case 1: data[36] = 14; break; // kawasaki zx10r
			case 2: data[36] = 22; break; // kawasaki zx10r race
			case 3: data[36] = 15; break; // bmw s1000rr
			case 4: data[36] = 19; break; // BMW HP4
			case 5: data[36] = 18; break; // Ducati 1198
			case 6: data[36] = 29; break; // MV F3 675
			case 7: data[36] = 38; break; // Ducati panigale
			case 8: data[36] = 37; break; // Motec M800
			case 9: data[36] = 40; break; // Aprilia RSV4
			case 10: data[36] = 44; break; // Yamaha R1 2015
			}
		}
	}
	
	/**
	 * Brings up the card for entry i and fills its fields from data; the fields of the other cards
	 * are left unchanged.
	 */
	public void mostraSettaggiIndice(int i){ // mostra i dati dalla struttura data alla GUI
		if(i==0 || i==1) {
			centerCL.first(cards);
			circonferenzaTF.setText(data[i*3].toString());
			pignoneTF.setText(data[i*3+1].toString());
			coronaTF.setText(data[i*3+2].toString());
		}
		if(i>1 && i<10){
			// The analog card is second, so it is reached with next after first.
			centerCL.first(cards); centerCL.next(cards);
			nomeAnalogTF.setText(data[i*3].toString());
			minimoAnalogTF.setText(data[i*3+1].toString());
			massimoAnalogTF.setText(data[i*3+2].toString());
		}
		if(i==10){
			centerCL.first(cards); centerCL.next(cards); centerCL.next(cards);
			gears1TF.setText(data[i*3].toString());
			gears2TF.setText(data[i*3+1].toString());	
			gears3TF.setText(data[i*3+2].toString());
			gears4TF.setText(data[i*3+3].toString());
			gears5TF.setText(data[i*3+4].toString());
			gears6TF.setText(data[i*3+5].toString());
		}
		if(i==11){
				centerCL.last(cards);
				// The cast unboxes, so data[36] must hold an Integer, which inizializzaData,
				// estraiInfo and salvaSettaggiIndice all store. A code not listed leaves the combo
				// on its previous item, and storing entry 11 then writes that item's code.
				switch((int)data[36]){
					case 8: moto.setSelectedIndex(0); break; // default
					case 9: moto.setSelectedIndex(0); break;
					case 10: moto.setSelectedIndex(0); break;
					case 11: moto.setSelectedIndex(0); break;
					case 12: moto.setSelectedIndex(0); break;
					case 13: moto.setSelectedIndex(0); break; // default
					case 14: moto.setSelectedIndex(1); break; // kawasaki zx10r
					case 15: moto.setSelectedIndex(3); break; // bmw s1000rr
					case 16: moto.setSelectedIndex(3); break; // bmw s1000rr
					case 17: moto.setSelectedIndex(5); break; // Ducati 1198
					case 18: moto.setSelectedIndex(5); break; // Ducati 1198
					case 19: moto.setSelectedIndex(4); break; // BMW HP4
					case 20: moto.setSelectedIndex(4); break; // BMW HP4
					case 21: moto.setSelectedIndex(2); break; // kawasaki zx10r race
					case 22: moto.setSelectedIndex(2); break; // kawasaki zx10r race
					case 29: moto.setSelectedIndex(6); break; // MV F3 675
					case 37: moto.setSelectedIndex(8); break; // Motec M800
					case 38: moto.setSelectedIndex(7); break; // Ducati panigale
					case 39: moto.setSelectedIndex(7); break; // Ducati panigale
					case 40: moto.setSelectedIndex(9); break; // Aprilia RSV4
					case 44: moto.setSelectedIndex(10); break; // Yamaha R1 2015
			}
		}	
	}
	
	/**
	 * Reads f line by line and passes each line starting with "I," to estraiInfo; other lines are
	 * ignored. A file named exactly "Default" is redirected to ./defaultSettings.cfg. On an
	 * IOException the stack trace is printed, and data keeps the values it held before the
	 * failure.
	 */
	public void apriSettaggi(File f){ // apre il file di settaggi e ne legge le informazioni
		File f1 = f;
		try{
			if(f.getName().equals("Default")){
				f1 = new File("./defaultSettings.cfg");
			}
					
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f1)));  
	 		String line;
			while ((line = in.readLine()) != null) {	
				if (line.startsWith("I,"))
					estraiInfo(line);
			}
			in.close();	

		} catch(IOException ex){
			ex.printStackTrace();
		} 
	}

	/**
	 * Matches l against every known key prefix and stores the text after "=" in the matching data
	 * slot: Integer for speed and the sensor code, String for names, Float for limits. A malformed
	 * number is caught, and that line leaves its slot unchanged. The visible entry is refreshed
	 * after every line, replacing unsaved edits in its fields with the loaded values.
	 */
	public void estraiInfo(String l){
	
		try{
			float raw = (float) 1;
			// Each of these prefixes is 14 characters long, so substring(14) is exactly the value
			// part, e.g. "I,VELOC1_CIRC=2030" gives 2030.
			if (l.startsWith("I,VELOC1_CIRC=") && l.substring(14) != null)
				data[0] = Integer.parseInt(l.substring(14));
			if (l.startsWith("I,VELOC1_PIGN=") && l.substring(14) != null)
				data[1] = Integer.parseInt(l.substring(14));
			if (l.startsWith("I,VELOC1_CORO=") && l.substring(14) != null)
				data[2] = Integer.parseInt(l.substring(14));
			
			if (l.startsWith("I,VELOC2_CIRC=") && l.substring(14) != null)
				data[3] = Integer.parseInt(l.substring(14));
			if (l.startsWith("I,VELOC2_PIGN=") && l.substring(14) != null)
				data[4] = Integer.parseInt(l.substring(14));
			if (l.startsWith("I,VELOC2_CORO=") && l.substring(14) != null)
				data[5] = Integer.parseInt(l.substring(14));
			
			if (l.startsWith("I,ANALOG1_NAM=") && l.substring(14) != null)
				data[6] =  l.substring(14);
			if (l.startsWith("I,ANALOG1_MIN=") && l.substring(14) != null)
				data[7] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG1_MAX=") && l.substring(14) != null)
				data[8] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG2_NAM=") && l.substring(14) != null)
				data[9] =  l.substring(14);
			if (l.startsWith("I,ANALOG2_MIN=") && l.substring(14) != null)
				data[10] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG2_MAX=") && l.substring(14) != null)
				data[11] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG3_NAM=") && l.substring(14) != null)
				data[12] =  l.substring(14);
			if (l.startsWith("I,ANALOG3_MIN=") && l.substring(14) != null)
				data[13] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG3_MAX=") && l.substring(14) != null)
				data[14] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG4_NAM=") && l.substring(14) != null)
				data[15] =  l.substring(14);
			if (l.startsWith("I,ANALOG4_MIN=") && l.substring(14) != null)
				data[16] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG4_MAX=") && l.substring(14) != null)
				data[17] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG5_NAM=") && l.substring(14) != null)
				data[18] =  l.substring(14);
			if (l.startsWith("I,ANALOG5_MIN=") && l.substring(14) != null)
				data[19] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG5_MAX=") && l.substring(14) != null)
				data[20] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG6_NAM=") && l.substring(14) != null)
				data[21] =  l.substring(14);
			if (l.startsWith("I,ANALOG6_MIN=") && l.substring(14) != null)
				data[22] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG6_MAX=") && l.substring(14) != null)
				data[23] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG7_NAM=") && l.substring(14) != null)
				data[24] =  l.substring(14);
			if (l.startsWith("I,ANALOG7_MIN=") && l.substring(14) != null)
				data[25] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG7_MAX=") && l.substring(14) != null)
				data[26] = Float.valueOf(l.substring(14)).floatValue();
			
			if (l.startsWith("I,ANALOG8_NAM=") && l.substring(14) != null)
				data[27] =  l.substring(14);
			if (l.startsWith("I,ANALOG8_MIN=") && l.substring(14) != null)
				data[28] = Float.valueOf(l.substring(14)).floatValue();
			if (l.startsWith("I,ANALOG8_MAX=") && l.substring(14) != null)
				data[29] = Float.valueOf(l.substring(14)).floatValue();
			
			// GEARS prefixes are 9 characters. Without chrome, GEARSn goes to data[29+n]. With
			// chrome the order is reversed (GEARS1 to data[35], GEARS6 to data[30]), and the value
			// becomes 160000/raw, truncated to an int, divided by 1000. E.g. raw 64 gives 2500,
			// then 2.5; raw 3 gives 53333, then 53.333; raw 0 gives Infinity, cast to 2147483647,
			// so 2147483.647.
			if (l.startsWith("I,GEARS1=")){
				if (l.substring(9) != null) {
					raw = Float.valueOf(l.substring(9));
				} 
				if(chrome) data[35] = ((int)(160000.0f/raw))/1000.0;
				else data[30] = raw;
			}
			if (l.startsWith("I,GEARS2=")){
				if (l.substring(9) != null) {
					raw = Float.valueOf(l.substring(9));
				} 
				if(chrome) data[34] = ((int)(160000.0f/raw))/1000.0;
				else data[31] = raw;
			}
			if (l.startsWith("I,GEARS3=")){
				if (l.substring(9) != null) {
					raw = Float.valueOf(l.substring(9));
				} 
				if(chrome) data[33] = ((int)(160000.0f/raw))/1000.0;
				else data[32] = raw;
			}
			if (l.startsWith("I,GEARS4=")){
				if (l.substring(9) != null) {
					raw = Float.valueOf(l.substring(9));
				} 
				if(chrome) data[32] = ((int)(160000.0f/raw))/1000.0;
				else data[33] = raw;
			}
			if (l.startsWith("I,GEARS5=")) {
				if (l.substring(9) != null) {
					raw = Float.valueOf(l.substring(9));
				} 
				if(chrome) data[31] = ((int)(160000.0f/raw))/1000.0;
				else data[34] = raw;
			}
			if (l.startsWith("I,GEARS6=")) {
				if (l.substring(9) != null) {
					raw = Float.valueOf(l.substring(9));
				} 
				if(chrome) data[30] = ((int)(160000.0f/raw))/1000.0;
				else data[35] = raw;
			}
			// This prefix is 21 characters. The value is kept as Integer because
			// mostraSettaggiIndice unboxes it.
			if (l.startsWith("I,TIPO_SENSORE_ACQUA=") && l.substring(21) != null)
				data[36] = Integer.valueOf(l.substring(21));		
			
			// Only GEARS lines that come after this line in the file are converted; earlier ones
			// have already been stored raw.
			if (l.startsWith("I,CANALE_LAMBDA")) {
				chrome = true;
			}
		} catch (NumberFormatException e) {e.printStackTrace();};
		 
		mostraSettaggiIndice(canaleSelezionato);
	}
	
	/**
	 * Writes data to f. A file that does not exist is created and filled by scriviDati; an
	 * existing one is rewritten by aggiornaFileDati. With avvisa true, an existing file needs a
	 * Yes first; a refusal sets sovrascritturaRifiutata and nothing is written.
	 */
	public void salvaSettaggi(File f, Boolean avvisa){  
		sovrascritturaRifiutata = false;
		dataIniziali = data; // cambiati i dati dei settaggi reali del programma
	
		// A name ending in neither .cfg nor .tmp gets .cfg appended, e.g. "pista" becomes
		// "pista.cfg"; .tmp names are kept as they are.
		if (!f.getPath().endsWith(".cfg")
				&& !f.getPath().endsWith(".tmp"))
			f = new File(f.getPath() + ".cfg");
		if (!f.isAbsolute()) {
			f = new File(f.getAbsolutePath());
		}
		// Reached when f is missing or read-only. A read-only existing file is rejected. A missing
		// one is rejected unless its parent is an existing writable directory, e.g. a path under a
		// folder that does not exist shows the error and returns.
		if (!f.exists() || !f.canWrite() ) {
			if (f.exists()
					|| !(f.getParentFile().exists()
					&& f.getParentFile().isDirectory()
					&& f.getParentFile().canWrite()))
			{
				JOptionPane.showMessageDialog(
						this,
						Language.string("Nome del file o percorso non valido"),
						Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			else{//il file non esiste
				// New files get only the 37 key lines. If createNewFile throws, the trace is
				// printed and control falls through to aggiornaFileDati below.
				try{
					f.createNewFile();
					scriviDati(f);
					return;
				}
				catch (IOException e) {e.printStackTrace();}
			}
		}
		else if(Boolean.TRUE.equals(avvisa)){
			int resultSovrascrivo = JOptionPane.showConfirmDialog(this, Language.string("Sovrascrivere il file esistente?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);
			// -1 is CLOSED_OPTION and 1 is NO_OPTION, so closing the prompt counts as a refusal.
			if ((resultSovrascrivo == -1)||(resultSovrascrivo == 1)){
				sovrascritturaRifiutata = true;
				return;
			}
		}
		
		// Existing writable files arrive here after the prompt was accepted or skipped.
		try {
			aggiornaFileDati(f);
		} catch (IOException e) {e.printStackTrace();}
	}
	
	/**
	 * Writes the 37 keys in nomi order, each followed by the toString of its data slot, replacing
	 * any previous content of f.
	 */
	public void scriviDati(File f){
		
		try {
			PrintWriter out = new PrintWriter(new FileWriter(f));  
			for(int i = 0; i < 37; i++){
				out.println(nomi[i]+data[i].toString());
			}
			out.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {e.printStackTrace();}
		
	}
	
	/**
	 * Rewrites an existing file. A temp file in the system temp directory first gets the 37 key
	 * lines, then every line of lettura that does not start with "I,", in their original order.
	 * lettura is then deleted and the temp file is copied back to its path. Both streams are
	 * closed in finally before the delete.
	 */
	public void aggiornaFileDati(File lettura) throws IOException{
		BufferedReader inputStream = null;
		PrintWriter outputStream = null;
		//Creo un file temporaneo
		File scrittura = new File(File.createTempFile("aggiornamentoSettings", ".tmp").getAbsolutePath());
		
		try{
			String l;
			inputStream = new BufferedReader(new FileReader(lettura));
			outputStream = new PrintWriter(new FileWriter(scrittura));
			
			for(int i = 0; i < 37; i++){
				outputStream.println(nomi[i]+data[i].toString());
			}
			// Every other "I," line in the original, such as I,CANALE_LAMBDA, is dropped, so
			// reading the rewritten file no longer turns chrome on.
			while ((l = inputStream.readLine()) != null) {
				if (!l.startsWith("I,"))
					outputStream.println(l);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}

		//Cancello il vecchio file
		lettura.delete();
		
		//Copio
		copy(scrittura, lettura);
	}
	
	/**
	 * Copies src to dst in 1024-byte chunks; FileOutputStream creates dst or truncates it.
	 */
	void copy(File src, File dst) throws IOException {
	       InputStream in = new FileInputStream(src);
	       OutputStream out = new FileOutputStream(dst);

	       // Transfer bytes from in to out
	       byte[] buf = new byte[1024];
	       int len;
	       while ((len = in.read(buf)) > 0) {
	           out.write(buf, 0, len);
	       }
	       in.close();
	       out.close();
	   }
	
	/**
	 * Asks the shared DanasDataStructure instance to reload its settings; the save handlers make
	 * the same call directly when sessions exist.
	 */
	public void applicaSettaggi(){
		DanasDataStructure.getInstance().refreshSettings();
	}
	
	/**
	 * Loads f as the current settings file without showing a chooser. A name ending in "tmp" is
	 * shown with the localized label "Interno" instead of the file name. chrome is reset before
	 * reading, so only this file's lines can turn it on.
	 */
	public void caricaSettaggi(File f){
		fileAttuale = f;
		if(f.getName().endsWith("tmp")) settaggioCorrenteTF.setText(Language.string("Interno"));
		else settaggioCorrenteTF.setText(f.getName());
		chrome = false;
		apriSettaggi(f);
	}

	/**
	 * Runs on every change of list selection, and an empty selection (-1) is ignored. Order
	 * matters: checkRange and salvaSettaggiIndice act on the entry being left, whose values are
	 * still in the shared fields. mostraSettaggiIndice then overwrites those fields for the new
	 * entry, and only after that does canaleSelezionato move.
	 */
	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		if (list.getSelectedIndex() == -1 ) {
        //Non seleziono niente
		} else {
			checkRange(canaleSelezionato);
			salvaSettaggiIndice(canaleSelezionato);
			mostraSettaggiIndice(list.getSelectedIndex());
			canaleSelezionato = list.getSelectedIndex();
		}
	}
	
	/**
	 * Dispatches on the button that fired. Each save path first runs checkRange and
	 * salvaSettaggiIndice on the visible entry, because edits that exist only in the fields are
	 * not yet in data.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast holds because this listener is registered only on JButtons.
		JButton source = (JButton) e.getSource();
		// Open: the chooser starts in the last remembered folder and stores the folder it ends in,
		// even on cancel. On approval it repeats the steps of caricaSettaggi, except that the file
		// name is always shown.
		if(source.equals(openB)) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileNameExtensionFilter("Settaggi", "cfg"));
			String s = DanasPreferences
					.getPrefDirectory("openSettaggi");
			if (s != null)
				fileChooser.setCurrentDirectory(new File(s));
			int res = fileChooser.showOpenDialog(SettingsDialog.this);
			DanasPreferences.setPrefDirectory("openSettaggi",
					fileChooser.getCurrentDirectory().toString());
			if (res == JFileChooser.APPROVE_OPTION) {
				File f = fileChooser.getSelectedFile();
				fileAttuale = f;
				settaggioCorrenteTF.setText(f.getName());
				chrome = false;
				apriSettaggi(f);
			}
		}
		
		// Exit disposes the dialog without storing field edits into data or writing any file.
		if(source.equals(annullaB)){
			this.dispose();
		}
		// Calcola fills only the gear fields; the values reach data when entry 10 is next stored,
		// by a selection change or a save.
		if(source.equals(calcolaB)){
			Vector<Double> marce = null;
			if(DanasDataStructure.getInstance().getDefaultSession() == null){
				JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione disponibile"), Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			int res = JOptionPane.showConfirmDialog(this, Language.string("Le marce verranno calcolate sulla sessione di default. Proseguire?"), Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
			if (res == JOptionPane.CLOSED_OPTION || res == JOptionPane.NO_OPTION )
				return;
			else{
				marce = DanasDataStructure.getInstance().getDefaultSession().calculateGears();
				// calculateGears may return fewer than six values, in which case no field is
				// changed.
				if (marce.size() < 6){
					JOptionPane.showMessageDialog(this, Language.string("Impossibile calcolare tutte e 6 le marce"), Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				gears1TF.setText(String.valueOf(marce.get(0)));
				gears2TF.setText(String.valueOf(marce.get(1)));
				gears3TF.setText(String.valueOf(marce.get(2)));
				gears4TF.setText(String.valueOf(marce.get(3)));
				gears5TF.setText(String.valueOf(marce.get(4)));
				gears6TF.setText(String.valueOf(marce.get(5)));
			}
		}
		// Save writes to the current file with no overwrite prompt, then refreshes settings only
		// if at least one session is loaded.
		if(source.equals(salvaB)){
			checkRange(canaleSelezionato);
			salvaSettaggiIndice(canaleSelezionato);
			salvaSettaggi(fileAttuale,false);
			if(DanasDataStructure.getInstance().getNSessions() != 0)
				DanasDataStructure.getInstance().refreshSettings();
		}
		// Save as default switches the current file to ./defaultSettings.cfg, saves there without
		// a prompt, and closes the dialog.
		if(source.equals(defaultB)){
			checkRange(canaleSelezionato);
			salvaSettaggiIndice(canaleSelezionato);
			File f = new File("./defaultSettings.cfg");
			fileAttuale = f;
			settaggioCorrenteTF.setText(f.getName());
			salvaSettaggi(fileAttuale,false);
			if(DanasDataStructure.getInstance().getNSessions() != 0)
				DanasDataStructure.getInstance().refreshSettings();
			this.dispose();
		}
		// Save as stores the fields into data before the chooser opens, so cancelling still leaves
		// the edits in data, even though no file is written.
		if(source.equals(salvaConNomeB)){
			checkRange(canaleSelezionato);
			salvaSettaggiIndice(canaleSelezionato); // salva quello che c'è nella GUI nella struttura data
			JFileChooser fileChooser = new JFileChooser();
			String s = DanasPreferences.getPrefDirectory("saveSettaggi");
			if (s != null)
				fileChooser.setCurrentDirectory(new File(s));
			int returnVal = fileChooser.showSaveDialog(this);
			DanasPreferences.setPrefDirectory("saveSettaggi", fileChooser.getCurrentDirectory().toString());
			// The current file is switched only on approval, and not when an overwrite is declined.
			// Settings are refreshed even if the dialog was cancelled, as long as sessions exist.
			File f = fileChooser.getSelectedFile();
            if (returnVal == JFileChooser.APPROVE_OPTION) {
            	salvaSettaggi(f,true);
            	if (!sovrascritturaRifiutata) {
            		fileAttuale = f;
            		settaggioCorrenteTF.setText(f.getName());
            	}
            }
            if(DanasDataStructure.getInstance().getNSessions() != 0)
				DanasDataStructure.getInstance().refreshSettings();
		}
	}

}
