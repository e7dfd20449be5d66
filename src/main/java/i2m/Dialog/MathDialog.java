/*
 * Modal dialog with two tabs. The first tab edits the formula for one of two math channels; the
 * second holds the gear-ratio and rpm parameters of a gear simulation. A formula is built by
 * typing or by appending tokens from fixed function and variable lists, then checked by running it
 * once in a JavaScript engine with every input bound to 1.0, and written to the shared
 * DanasDataStructure singleton on Applica. A named library of formulas lives in two parallel list
 * models and is mirrored to ./myFunctions.fng as one name;formula line per entry. Simulation
 * values go to and from DanasPreferences by numeric index, and a mode toggle decides whether
 * Applica stores the formula or the simulation settings.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Registers itself as listener on every button and on both radio buttons, so all user actions meet
 * in actionPerformed, which tells them apart only by comparing the event source with the stored
 * component references.
 */
public class MathDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Each of these is wired to this dialog in the constructor and matched by reference in
     * actionPerformed. A new button needs both an addActionListener call and a matching branch
     * there, or its clicks are silently ignored.
     */
    private JButton applicaB, esciB, verificaB, usaFunzioneB, usavariabileB, salvaB, caricaB, cancellaB, simulazioneB;
    /**
     * pathTField holds the formula text that verifica evaluates, that Applica stores and that the
     * insert buttons append to. nameTField holds the display name stored alongside the formula.
     */
    private JTextField pathTField, nameTField;

    /**
     * Owner frame. After settings are applied it is told to refresh through
     * aggiornaCanaliMatematici and, in simulation mode, controllaSpuntaCanaliSimulazioni.
     */
    private MainFrame padre;
    /**
     * Placed in one ButtonGroup so exactly one is selected. The selected one decides which
     * data-structure slot the formula fields are loaded from and written to.
     */
    JRadioButton bottoneMath1, bottoneMath2;

    /**
     * memoriaJL displays only the names held in nomiMemoriaLM. The formula belonging to a selected
     * row is looked up in funzioniMemoriaLM at the same index.
     */
    JList funzioniJL, variabiliJL, memoriaJL;

    /**
     * Parallel models: entry i of nomiMemoriaLM and entry i of funzioniMemoriaLM together form one
     * saved formula. Every add, remove and clear in this class is applied to both, and
     * caricaFunzione and saveFile depend on the indices staying aligned.
     */
    private DefaultListModel nomiMemoriaLM, funzioniMemoriaLM;

    /**
     * Display text for the function list. inserisciFunzione switches on the position of each
     * entry, so reordering or inserting items here must be matched by the case numbers there.
     */
    String[] listaFunzioni = {"(", ")", "+", "-", "*", "/", "pow(a,b)", "log10", "log()", "E", "PI", "sqrt()", "sin()", "cos()", "tan()", "asin()", "acos()", "atan()", "abs()", "IF(condizione,then,else)"};
    /**
     * Display text for the variable list. The second word of each entry is the name inserted into
     * the formula, and that name must match a key that verifica binds in the script engine.
     * inserisciVariabile maps by position, so both places change together.
     */
    String listaVariabili[] = {"Rpm", "speed1 spd1", "speed2 spd2",
        "Analog1 An1", "Analog2 An2", "Analog3 An3",
        "Analog4 An4", "Analog5 An5", "Analog6 An6",
        "Analog7 An7", "Analog8 An8",
        "dRpm", "dspeed1 dspd1", "dspeed2 dspd2",
        "dAnalog1 dAn1", "dAnalog2 dAn2", "dAnalog3 dAn3",
        "dAnalog4 dAn4", "dAnalog5 dAn5", "dAnalog6 dAn6",
        "dAnalog7 dAn7", "dAnalog8 dAn8",
        "Multi1 mu1", "Multi2 mu2", "Multi3 mu3",
        "Multi4 mu4", "Multi5 mu5", "Multi6 mu6",
        "Multi7 mu7", "Multi8 mu8",
        "Multi9 mu9", "Multi10 mu10"};
    String nomeFunzione = null;  //nome della funzione da salvare in memoria
    /**
     * Written by the script worker thread and read by the thread that called verifica, which is
     * why it is reached only through the synchronized setter and getter.
     */
    boolean funzioneVerificata;

    //elementi per le marce
    JPanel pannelloSimulazione, pannelloOld, pannelloNew, pannelloOpzioni;
    /**
     * Previous transmission: primary, six gears, pinion and crown, stored at preference indices 1
     * to 9 in this order.
     */
    JFormattedTextField primariaOld, marcia1Old, marcia2Old, marcia3Old, marcia4Old, marcia5Old, marcia6Old, pignoneOld, coronaOld;
    /**
     * Simulated transmission, same order as the previous set, stored at preference indices 10 to
     * 18.
     */
    JFormattedTextField primariaNew, marcia1New, marcia2New, marcia3New, marcia4New, marcia5New, marcia6New, pignoneNew, coronaNew;
    JFormattedTextField rpmMin,rpmMax,sogliaTps;
    /**
     * Each options row pairs rpmMaxN with rpmMin(N+1): the row labelled for gear 1 holds rpmMin2
     * on the left and rpmMax1 on the right. Saved at indices 24 to 34 in the order rpmMax1,
     * rpmMin2, rpmMax2, and so on up to rpmMax6. rpmMinNull only fills the left slot of the sixth
     * row.
     */
    JFormattedTextField rpmMax1,rpmMin2,rpmMax2,rpmMin3,rpmMax3,rpmMin4,rpmMax4,rpmMin5,rpmMax5,rpmMin6,rpmMinNull,rpmMax6;
    /**
     * Saved as 1 when checked and 0 otherwise at preference index 22.
     */
    JCheckBox tipoMarcia;
    JPanel pannelloSopra;
    /**
     * canaleTps lists eight analog channels whose names aggiornaNomi refreshes; canaleMarce
     * chooses between calculated and CAN BUS gears. Their selected indices are saved through
     * dedicated DanasPreferences setters, not in the numeric table.
     */
    JComboBox canaleTps, canaleMarce;

    /**
     * True while gear simulation mode is chosen. abilitaInterfaccia keeps it the inverse of the
     * formula controls' enabled state, and Applica copies it into the data structure.
     */
    boolean simAttiva = false;

    /**
     * Builds both tabs and then fills them from stored state. The order matters: apriFile needs
     * the memory list and its models, creaPannelloSimulazione needs the three simulation panels,
     * aggiornaNomi and importaPreferenze need the combos it creates, and abilitaInterfaccia needs
     * every formula control. The dialog is modal, so showing it blocks the caller until it is
     * disposed.
     */
    public MathDialog(MainFrame owner) {
        super(owner, Language.string("Configura canali matematici"), true);
        padre = owner;

        // Bottom button bar; it ends up in the SOUTH slot of pannelloSotto, below the radio
        // buttons and name field.
        JPanel pannelloBottoni = new JPanel();
        applicaB = new JButton(Language.string("Applica"));
        applicaB.addActionListener(this);
        esciB = new JButton(Language.string("Esci"));
        esciB.addActionListener(this);
        verificaB = new JButton(Language.string("Verifica"));
        verificaB.addActionListener(this);
        simulazioneB = new JButton(Language.string("Simulazione Marce"));
        simulazioneB.addActionListener(this);

        pannelloBottoni.add(applicaB);
        pannelloBottoni.add(esciB);
        pannelloBottoni.add(verificaB);
        pannelloBottoni.add(simulazioneB);
        pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

        // Vertical box holding the formula row; it sits at the top of the first tab.
        pannelloSopra = new JPanel();
        pannelloSopra.setLayout(new BoxLayout(pannelloSopra, BoxLayout.PAGE_AXIS));
        pannelloSopra.add(Box.createRigidArea(new Dimension(10, 10)));

        //creo la parte dove si puo scrivere la formula
        JLabel messageLabel = new JLabel(Language.string("Formula:  "));
        JPanel formulaPanel = new JPanel();
        pathTField = new JTextField(60);
        pathTField.setEnabled(true);
        formulaPanel.add(messageLabel);
        formulaPanel.add(pathTField);
        pannelloSopra.add(formulaPanel);

        //creo la scelta se inserisco Math.1 o Math.2
        JPanel sceltaPanel = new JPanel();
        bottoneMath1 = new JRadioButton("Math.1");
        bottoneMath2 = new JRadioButton("Math.2");
        bottoneMath1.addActionListener(this);
        bottoneMath2.addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        group.add(bottoneMath1);
        group.add(bottoneMath2);
        // Math.1 starts selected, matching the Math1 formula and name loaded into the text fields
        // later in this constructor.
        bottoneMath1.setSelected(true);
        nameTField = new JTextField(10);
        nameTField.setEnabled(true);
        JLabel nameLabel = new JLabel(Language.string("     Nome formula:  "));
        sceltaPanel.add(bottoneMath1);
        sceltaPanel.add(bottoneMath2);
        sceltaPanel.add(nameLabel);
        sceltaPanel.add(nameTField);
        sceltaPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        //compono i 2 pannelli creati per formare quello sotto
        JPanel pannelloSotto = new JPanel(new BorderLayout());
        pannelloSotto.add(sceltaPanel, BorderLayout.NORTH);
        pannelloSotto.add(pannelloBottoni, BorderLayout.SOUTH);

        //pannello principale con tutte le scelte
        JPanel pannelloSCroll = new JPanel();
        JPanel pannelloFunzioni = new JPanel(new BorderLayout());
        JPanel pannelloVariabili = new JPanel(new BorderLayout());
        JPanel pannelloSalvataggio = new JPanel(new BorderLayout());

        //label e bottoni per la lista di funzioni
        JLabel funzioniLabel = new JLabel(Language.string("Elenco Funzioni:"));
        usaFunzioneB = new JButton(Language.string("Inserisci"));
        usaFunzioneB.addActionListener(this);
        //creo la lista delle funzioni
        funzioniJL = new JList(listaFunzioni);
        JScrollPane scrollFunzioni = new JScrollPane(funzioniJL, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pannelloFunzioni.add(scrollFunzioni, BorderLayout.CENTER);
        pannelloFunzioni.add(funzioniLabel, BorderLayout.NORTH);
        pannelloFunzioni.add(usaFunzioneB, BorderLayout.SOUTH);
        scrollFunzioni.setPreferredSize(new Dimension(200, 120));
        usaFunzioneB.setPreferredSize(new Dimension(200, 30));

        //label e bottoni per la lista di variabili
        JLabel variabiliLabel = new JLabel(Language.string("Elenco Variabili:"));
        usavariabileB = new JButton(Language.string("Inserisci"));
        usavariabileB.addActionListener(this);
        //creo la lista delle variabili
        variabiliJL = new JList(listaVariabili);
        JScrollPane scrollVariabili = new JScrollPane(variabiliJL, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pannelloVariabili.add(scrollVariabili, BorderLayout.CENTER);
        pannelloVariabili.add(variabiliLabel, BorderLayout.NORTH);
        pannelloVariabili.add(usavariabileB, BorderLayout.SOUTH);
        scrollVariabili.setPreferredSize(new Dimension(200, 120));
        usavariabileB.setPreferredSize(new Dimension(200, 30));

        //label e bottoni per la funzione in memoria
        JLabel memoriaLabel = new JLabel(Language.string("Funzioni in memoria:"));
        salvaB = new JButton(Language.string("Salva"));
        salvaB.setPreferredSize(new Dimension(90, 25));
        salvaB.setMaximumSize(new Dimension(90, 25));
        salvaB.setMinimumSize(new Dimension(90, 25));
        salvaB.addActionListener(this);

        caricaB = new JButton(Language.string("Carica"));
        caricaB.setPreferredSize(new Dimension(90, 25));
        caricaB.setMaximumSize(new Dimension(90, 25));
        caricaB.setMinimumSize(new Dimension(90, 25));
        caricaB.addActionListener(this);

        cancellaB = new JButton(Language.string("Elimina"));
        cancellaB.setPreferredSize(new Dimension(90, 25));
        cancellaB.setMaximumSize(new Dimension(90, 25));
        cancellaB.setMinimumSize(new Dimension(90, 25));
        cancellaB.addActionListener(this);

        // Vertical column of fixed-size Carica, Salva and Elimina buttons to the right of the
        // memory list; their equal preferred, maximum and minimum sizes keep BoxLayout from
        // stretching them.
        JPanel pannelloComandi = new JPanel();
        pannelloComandi.setLayout(new BoxLayout(pannelloComandi, BoxLayout.PAGE_AXIS));
        pannelloComandi.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        pannelloComandi.add(Box.createRigidArea(new Dimension(5, 5)));
        pannelloComandi.add(caricaB);
        pannelloComandi.add(Box.createRigidArea(new Dimension(5, 5)));
        pannelloComandi.add(salvaB);
        pannelloComandi.add(Box.createRigidArea(new Dimension(5, 5)));
        pannelloComandi.add(cancellaB);

        //creo la lista delle memoria
        nomiMemoriaLM = new DefaultListModel();
        funzioniMemoriaLM = new DefaultListModel();
        // Only the names model is attached to the list; the formulas model is never displayed.
        memoriaJL = new JList(nomiMemoriaLM);

        JScrollPane scrollMemoria = new JScrollPane(memoriaJL, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pannelloSalvataggio.add(scrollMemoria, BorderLayout.CENTER);
        pannelloSalvataggio.add(memoriaLabel, BorderLayout.NORTH);
        scrollMemoria.setPreferredSize(new Dimension(200, 150));
        pannelloComandi.setPreferredSize(new Dimension(100, 150));

        pannelloSCroll.add(Box.createRigidArea(new Dimension(5, 0)));
        pannelloSCroll.add(pannelloFunzioni);
        pannelloSCroll.add(Box.createRigidArea(new Dimension(5, 0)));
        pannelloSCroll.add(pannelloVariabili);
        pannelloSCroll.add(Box.createRigidArea(new Dimension(5, 0)));
        pannelloSCroll.add(pannelloSalvataggio);
        pannelloSCroll.add(Box.createRigidArea(new Dimension(5, 0)));
        pannelloSCroll.add(pannelloComandi);
        pannelloSCroll.add(Box.createRigidArea(new Dimension(5, 0)));

        // First tab: formula row on top, lists in the centre, slot choice and buttons at the
        // bottom.
        JPanel pannelloPrincipale = new JPanel(new BorderLayout());
        pannelloPrincipale.add(pannelloSopra, BorderLayout.NORTH);
        pannelloPrincipale.add(pannelloSCroll, BorderLayout.CENTER);
        pannelloPrincipale.add(pannelloSotto, BorderLayout.SOUTH);

        // The fields start with the Math.1 slot, consistent with the default radio selection.
        // Switching radio buttons later reloads from the other slot.
        pathTField.setText(DanasDataStructure.getInstance().getMath1());
        nameTField.setText(DanasDataStructure.getInstance().getMath1Name());
        // Loads the saved formula library from disk into the two parallel models. The list widget
        // and both models must already exist at this point.
        apriFile();

        //Creo gisotto il mini dialog per la simulazione marce
        pannelloSimulazione = new JPanel();
        pannelloSimulazione.setLayout(new BoxLayout(pannelloSimulazione, BoxLayout.X_AXIS));
        // One border instance is shared by the three titled borders, which only wrap it.
        Border blackline = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);

        pannelloOld = new JPanel();
        pannelloOld.setLayout(new BoxLayout(pannelloOld, BoxLayout.PAGE_AXIS));
        pannelloOld.setBorder(BorderFactory.createTitledBorder(blackline, Language.string("Valori Precedenti")));
        pannelloOld.setAlignmentY(JPanel.TOP_ALIGNMENT);

        pannelloNew = new JPanel();
        pannelloNew.setLayout(new BoxLayout(pannelloNew, BoxLayout.PAGE_AXIS));
        pannelloNew.setBorder(BorderFactory.createTitledBorder(blackline, "Valori simulati"));
        pannelloNew.setAlignmentY(JPanel.TOP_ALIGNMENT);

        pannelloOpzioni = new JPanel();
        pannelloOpzioni.setLayout(new BoxLayout(pannelloOpzioni, BoxLayout.PAGE_AXIS));
        pannelloOpzioni.setBorder(BorderFactory.createTitledBorder(blackline, Language.string("Opzioni simulazione")));
        pannelloOpzioni.setAlignmentY(JPanel.TOP_ALIGNMENT);

        // Creates every simulation field and both combos and fills the three sub-panels. They are
        // added to pannelloSimulazione only afterwards, placed left to right as options, previous
        // values, simulated values.
        creaPannelloSimulazione();

        pannelloSimulazione.add(pannelloOpzioni);
        pannelloSimulazione.add(pannelloOld);
        pannelloSimulazione.add(pannelloNew);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(Language.string("Canali matematici"), pannelloPrincipale);
        tabbedPane.addTab(Language.string("Simulazione marce"), pannelloSimulazione);

        // Renames the TPS combo entries from the current session before importaPreferenze restores
        // the saved TPS selection, so the restored index points into the refreshed list.
        aggiornaNomi();
        importaPreferenze();
        // Enables the formula controls only when the data structure reports simulation inactive.
        // As a side effect simAttiva takes the stored flag's value.
        abilitaInterfaccia(!DanasDataStructure.getInstance().getSimulazioneMarcieAttiva());
        setContentPane(tabbedPane);

        // Fixed size; with resizing off, the fixed-size rows and struts of both tabs stay laid out
        // as built.
        setSize(new Dimension(785, 380));
        setResizable(false);
    }
    /**
     * Replaces the combo items with the names of analog settings 0 to 7 of the default session,
     * then reselects the previous index. The index is read first because removeAllItems changes
     * the selection. Example: with the third channel selected (index 2), after the rebuild the
     * third session name is selected again. With no default session the method returns and the
     * existing items stay.
     */
    public void aggiornaNomi(){
        int selT=canaleTps.getSelectedIndex();

        if(DanasDataStructure.getInstance().getDefaultSession()==null) return;

            canaleTps.removeAllItems();

            for(int i = 0;i<8;i++) {
                canaleTps.addItem(DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(i).getName());
            }

            canaleTps.setSelectedIndex(selT);
    }
    /**
     * Copies stored simulation values into the fields, using the indices that salvaPreferenze
     * writes. Index 0 acts as a marker: while it is 0 nothing has been saved yet, and the defaults
     * set in creaPannelloSimulazione are kept.
     */
    public void importaPreferenze() {
        if (DanasPreferences.getPreferenzeSimulazioni(0) == 0) {
            return;
        }
        // Uses setText rather than setValue, so each field shows exactly the text String.valueOf
        // gives for the stored number. salvaPreferenze later reads that text back with
        // Double.valueOf.
        primariaOld.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(1)));
        marcia1Old.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(2)));
        marcia2Old.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(3)));
        marcia3Old.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(4)));
        marcia4Old.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(5)));
        marcia5Old.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(6)));
        marcia6Old.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(7)));
        pignoneOld.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(8)));
        coronaOld.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(9)));

        primariaNew.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(10)));
        marcia1New.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(11)));
        marcia2New.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(12)));
        marcia3New.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(13)));
        marcia4New.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(14)));
        marcia5New.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(15)));
        marcia6New.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(16)));
        pignoneNew.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(17)));
        coronaNew.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(18)));

        //parametri generali di ingresso per calcolare le marce
        sogliaTps.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(21)));
        //scelta marce precedenti o successive
        tipoMarcia.setSelected(DanasPreferences.getPreferenzeSimulazioni(22) == 1 ? true : false);
        //scelta canali adc analogici
        canaleTps.setSelectedIndex(DanasPreferences.getCanaleTpsSimulazione());
        canaleMarce.setSelectedIndex(DanasPreferences.getCanaleMarceSimulazione());

        //valori Rpm per le marce
        rpmMax1.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(24)));
        rpmMin2.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(25)));
        rpmMax2.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(26)));
        rpmMin3.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(27)));
        rpmMax3.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(28)));
        rpmMin4.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(29)));
        rpmMax4.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(30)));
        rpmMin5.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(31)));
        rpmMax5.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(32)));
        rpmMin6.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(33)));
        rpmMax6.setText(String.valueOf(DanasPreferences.getPreferenzeSimulazioni(34)));
    }

    /**
     * Writes every simulation field into DanasPreferences at the indices importaPreferenze reads,
     * then warns when any of indices 1 to 21 holds zero. All parsing happens inside one try. A bad
     * entry stops the writes at that field: earlier indices keep their new values, later ones and
     * index 22 keep their old values, and an error message is shown.
     */
    public void salvaPreferenze() {

        //messo per discriminatore per verificare se già salvato le preferenze
        DanasPreferences.setPreferenzeSimulazioni(0, 1);

        try {
            //trasmissione
            DanasPreferences.setPreferenzeSimulazioni(1, Double.valueOf(primariaOld.getText()));
            DanasPreferences.setPreferenzeSimulazioni(2, Double.valueOf(marcia1Old.getText()));
            DanasPreferences.setPreferenzeSimulazioni(3, Double.valueOf(marcia2Old.getText()));
            DanasPreferences.setPreferenzeSimulazioni(4, Double.valueOf(marcia3Old.getText()));
            DanasPreferences.setPreferenzeSimulazioni(5, Double.valueOf(marcia4Old.getText()));
            DanasPreferences.setPreferenzeSimulazioni(6, Double.valueOf(marcia5Old.getText()));
            DanasPreferences.setPreferenzeSimulazioni(7, Double.valueOf(marcia6Old.getText()));
            DanasPreferences.setPreferenzeSimulazioni(8, Double.valueOf(pignoneOld.getText()));
            DanasPreferences.setPreferenzeSimulazioni(9, Double.valueOf(coronaOld.getText()));

            DanasPreferences.setPreferenzeSimulazioni(10, Double.valueOf(primariaNew.getText()));
            DanasPreferences.setPreferenzeSimulazioni(11, Double.valueOf(marcia1New.getText()));
            DanasPreferences.setPreferenzeSimulazioni(12, Double.valueOf(marcia2New.getText()));
            DanasPreferences.setPreferenzeSimulazioni(13, Double.valueOf(marcia3New.getText()));
            DanasPreferences.setPreferenzeSimulazioni(14, Double.valueOf(marcia4New.getText()));
            DanasPreferences.setPreferenzeSimulazioni(15, Double.valueOf(marcia5New.getText()));
            DanasPreferences.setPreferenzeSimulazioni(16, Double.valueOf(marcia6New.getText()));
            DanasPreferences.setPreferenzeSimulazioni(17, Double.valueOf(pignoneNew.getText()));
            DanasPreferences.setPreferenzeSimulazioni(18, Double.valueOf(coronaNew.getText()));

            //parametri generali di ingresso per calcolare le marce
            DanasPreferences.setPreferenzeSimulazioni(21, Double.valueOf(sogliaTps.getText()));
            //scelta canali adc analogici
            DanasPreferences.setCanateTpsSimulato(canaleTps.getSelectedIndex());
            DanasPreferences.setCanateMarceSimulato(canaleMarce.getSelectedIndex());
            // Index 23 is reset to 0 on every successful pass through this block.
            DanasPreferences.setPreferenzeSimulazioni(23, 0);

            //valori Rpm per le marce
            DanasPreferences.setPreferenzeSimulazioni(24, Double.valueOf(rpmMax1.getText()));
            DanasPreferences.setPreferenzeSimulazioni(25, Double.valueOf(rpmMin2.getText()));
            DanasPreferences.setPreferenzeSimulazioni(26, Double.valueOf(rpmMax2.getText()));
            DanasPreferences.setPreferenzeSimulazioni(27, Double.valueOf(rpmMin3.getText()));
            DanasPreferences.setPreferenzeSimulazioni(28, Double.valueOf(rpmMax3.getText()));
            DanasPreferences.setPreferenzeSimulazioni(29, Double.valueOf(rpmMin4.getText()));
            DanasPreferences.setPreferenzeSimulazioni(30, Double.valueOf(rpmMax4.getText()));
            DanasPreferences.setPreferenzeSimulazioni(31, Double.valueOf(rpmMin5.getText()));
            DanasPreferences.setPreferenzeSimulazioni(32, Double.valueOf(rpmMax5.getText()));
            DanasPreferences.setPreferenzeSimulazioni(33, Double.valueOf(rpmMin6.getText()));
            DanasPreferences.setPreferenzeSimulazioni(34, Double.valueOf(rpmMax6.getText()));

            //scelta marce precedenti o successive
            if (tipoMarcia.isSelected()) {
                DanasPreferences.setPreferenzeSimulazioni(22, 1);
            } else {
                DanasPreferences.setPreferenzeSimulazioni(22, 0);
            }
        } catch (NumberFormatException e) {
            // After this message the zero check below still runs, using whatever the table holds
            // at that point.
            JOptionPane.showMessageDialog(null, Language.string("Parametri simulazione marce non validi."), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
        }
        //genero un messaggio nel caso di valori uguali a 0
        boolean zero = false;
        // Scans indices 1 to 21, covering both transmissions and the TPS threshold. Indices 19 and
        // 20 are not written by this method, so whatever they already hold also takes part.
        // Example: entering 0 for pignoneNew stores 0.0 at index 17 and triggers the warning.
        for (int i = 1; i < 22; i++) {
            if (DanasPreferences.getPreferenzeSimulazioni(i) == 0.0) {
                zero = true;
            }
        }
        // A zero only produces a warning; the values stay saved.
        if (zero) {
            JOptionPane.showMessageDialog(null, Language.string("Almeno uno deinparametri \u221a\u00ae a zero"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds each labelled numeric field as a horizontal box row with fixed sizes and rigid
     * spacers, adding the rows to pannelloOld, pannelloNew and pannelloOpzioni. All numeric fields
     * share one NumberFormat. Defaults: primary, pinion and crown are 1; gears 1 to 6 are 6, 5, 4,
     * 3, 2, 1; decelerating rpm is 5000; accelerating rpm is 12000; the TPS threshold is 50.
     */
    public void creaPannelloSimulazione() {
        // The US locale gives '.' as the decimal separator and grouping is off, so committed
        // values such as 12000 or 2.125 parse with Double.valueOf in salvaPreferenze. Values are
        // displayed with at most three fraction digits and ten integer digits.
        NumberFormat TFormat = NumberFormat.getNumberInstance(Locale.US);
        TFormat.setMaximumIntegerDigits(10);
        TFormat.setMaximumFractionDigits(3);
        TFormat.setGroupingUsed(false);

        JPanel panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel label1 = new JLabel(Language.string("Primaria       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        primariaOld = new JFormattedTextField(TFormat);
        primariaOld.setHorizontalAlignment(JFormattedTextField.RIGHT);
        primariaOld.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        // Equal maximum, preferred and minimum sizes pin the field at 100 by 20, so the horizontal
        // BoxLayout cannot stretch it across the row.
        primariaOld.setMaximumSize(new Dimension(100, 20));
        primariaOld.setPreferredSize(new Dimension(100, 20));
        primariaOld.setMinimumSize(new Dimension(100, 20));
        // setValue passes through the formatter, so the field shows 1 with no decimal part.
        primariaOld.setValue(1);
        label1.setLabelFor(primariaOld);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(primariaOld);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        // Rows stack top to bottom with 5-pixel gaps. The gap after Marcia 6 is 15, which
        // separates the gears from the pinion and crown rows.
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 1       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia1Old = new JFormattedTextField(TFormat);
        marcia1Old.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia1Old.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia1Old.setMaximumSize(new Dimension(100, 20));
        marcia1Old.setPreferredSize(new Dimension(100, 20));
        marcia1Old.setMinimumSize(new Dimension(100, 20));
        // Gear defaults descend from 6 for the first gear down to 1 for the sixth.
        marcia1Old.setValue(6);
        label1.setLabelFor(marcia1Old);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia1Old);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 2       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia2Old = new JFormattedTextField(TFormat);
        marcia2Old.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia2Old.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia2Old.setMaximumSize(new Dimension(100, 20));
        marcia2Old.setPreferredSize(new Dimension(100, 20));
        marcia2Old.setMinimumSize(new Dimension(100, 20));
        marcia2Old.setValue(5);
        label1.setLabelFor(marcia2Old);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia2Old);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 3       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia3Old = new JFormattedTextField(TFormat);
        marcia3Old.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia3Old.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia3Old.setMaximumSize(new Dimension(100, 20));
        marcia3Old.setPreferredSize(new Dimension(100, 20));
        marcia3Old.setMinimumSize(new Dimension(100, 20));
        marcia3Old.setValue(4);
        label1.setLabelFor(marcia3Old);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia3Old);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 4       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia4Old = new JFormattedTextField(TFormat);
        marcia4Old.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia4Old.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia4Old.setMaximumSize(new Dimension(100, 20));
        marcia4Old.setPreferredSize(new Dimension(100, 20));
        marcia4Old.setMinimumSize(new Dimension(100, 20));
        marcia4Old.setValue(3);
        label1.setLabelFor(marcia4Old);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia4Old);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 5       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia5Old = new JFormattedTextField(TFormat);
        marcia5Old.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia5Old.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia5Old.setMaximumSize(new Dimension(100, 20));
        marcia5Old.setPreferredSize(new Dimension(100, 20));
        marcia5Old.setMinimumSize(new Dimension(100, 20));
        marcia5Old.setValue(2);
        label1.setLabelFor(marcia5Old);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia5Old);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 6       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia6Old = new JFormattedTextField(TFormat);
        marcia6Old.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia6Old.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia6Old.setMaximumSize(new Dimension(100, 20));
        marcia6Old.setPreferredSize(new Dimension(100, 20));
        marcia6Old.setMinimumSize(new Dimension(100, 20));
        marcia6Old.setValue(1);
        label1.setLabelFor(marcia6Old);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia6Old);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        // Larger spacer ending the gear block, matching the one in the simulated column.
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 15)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Pignone       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        pignoneOld = new JFormattedTextField(TFormat);
        pignoneOld.setHorizontalAlignment(JFormattedTextField.RIGHT);
        pignoneOld.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        pignoneOld.setMaximumSize(new Dimension(100, 20));
        pignoneOld.setPreferredSize(new Dimension(100, 20));
        pignoneOld.setMinimumSize(new Dimension(100, 20));
        pignoneOld.setValue(1);
        label1.setLabelFor(pignoneOld);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(pignoneOld);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Corona        "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        coronaOld = new JFormattedTextField(TFormat);
        coronaOld.setHorizontalAlignment(JFormattedTextField.RIGHT);
        coronaOld.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        coronaOld.setMaximumSize(new Dimension(100, 20));
        coronaOld.setPreferredSize(new Dimension(100, 20));
        coronaOld.setMinimumSize(new Dimension(100, 20));
        coronaOld.setValue(1);
        label1.setLabelFor(coronaOld);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(coronaOld);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOld.add(panel);
        pannelloOld.add(Box.createRigidArea(new Dimension(0, 5)));

        //nuovi valori
        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Primaria       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        // The simulated column repeats the previous column's layout and defaults, so with
        // untouched fields both transmissions are identical.
        primariaNew = new JFormattedTextField(TFormat);
        primariaNew.setHorizontalAlignment(JFormattedTextField.RIGHT);
        primariaNew.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        primariaNew.setMaximumSize(new Dimension(100, 20));
        primariaNew.setPreferredSize(new Dimension(100, 20));
        primariaNew.setMinimumSize(new Dimension(100, 20));
        primariaNew.setValue(1);
        label1.setLabelFor(primariaNew);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(primariaNew);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 1       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia1New = new JFormattedTextField(TFormat);
        marcia1New.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia1New.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia1New.setMaximumSize(new Dimension(100, 20));
        marcia1New.setPreferredSize(new Dimension(100, 20));
        marcia1New.setMinimumSize(new Dimension(100, 20));
        marcia1New.setValue(6);
        label1.setLabelFor(marcia1New);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia1New);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 2       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia2New = new JFormattedTextField(TFormat);
        marcia2New.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia2New.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia2New.setMaximumSize(new Dimension(100, 20));
        marcia2New.setPreferredSize(new Dimension(100, 20));
        marcia2New.setMinimumSize(new Dimension(100, 20));
        marcia2New.setValue(5);
        label1.setLabelFor(marcia2New);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia2New);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 3       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia3New = new JFormattedTextField(TFormat);
        marcia3New.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia3New.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia3New.setMaximumSize(new Dimension(100, 20));
        marcia3New.setPreferredSize(new Dimension(100, 20));
        marcia3New.setMinimumSize(new Dimension(100, 20));
        marcia3New.setValue(4);
        label1.setLabelFor(marcia3New);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia3New);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 4       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia4New = new JFormattedTextField(TFormat);
        marcia4New.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia4New.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia4New.setMaximumSize(new Dimension(100, 20));
        marcia4New.setPreferredSize(new Dimension(100, 20));
        marcia4New.setMinimumSize(new Dimension(100, 20));
        marcia4New.setValue(3);
        label1.setLabelFor(marcia4New);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia4New);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 5       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia5New = new JFormattedTextField(TFormat);
        marcia5New.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia5New.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia5New.setMaximumSize(new Dimension(100, 20));
        marcia5New.setPreferredSize(new Dimension(100, 20));
        marcia5New.setMinimumSize(new Dimension(100, 20));
        marcia5New.setValue(2);
        label1.setLabelFor(marcia5New);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia5New);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Marcia 6       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        marcia6New = new JFormattedTextField(TFormat);
        marcia6New.setHorizontalAlignment(JFormattedTextField.RIGHT);
        marcia6New.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        marcia6New.setMaximumSize(new Dimension(100, 20));
        marcia6New.setPreferredSize(new Dimension(100, 20));
        marcia6New.setMinimumSize(new Dimension(100, 20));
        marcia6New.setValue(1);
        label1.setLabelFor(marcia6New);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(marcia6New);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 15)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Pignone       "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        pignoneNew = new JFormattedTextField(TFormat);
        pignoneNew.setHorizontalAlignment(JFormattedTextField.RIGHT);
        pignoneNew.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        pignoneNew.setMaximumSize(new Dimension(100, 20));
        pignoneNew.setPreferredSize(new Dimension(100, 20));
        pignoneNew.setMinimumSize(new Dimension(100, 20));
        pignoneNew.setValue(1);
        label1.setLabelFor(pignoneNew);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(pignoneNew);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Corona        "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        coronaNew = new JFormattedTextField(TFormat);
        coronaNew.setHorizontalAlignment(JFormattedTextField.RIGHT);
        coronaNew.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        coronaNew.setMaximumSize(new Dimension(100, 20));
        coronaNew.setPreferredSize(new Dimension(100, 20));
        coronaNew.setMinimumSize(new Dimension(100, 20));
        coronaNew.setValue(1);
        label1.setLabelFor(coronaNew);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(coronaNew);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloNew.add(panel);
        pannelloNew.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // Options rows start here. Each row shows the decelerating rpm labelled for one gear, held
        // in rpmMin of the next gear, followed by that gear's accelerating rpm.
        label1 = new JLabel(Language.string("1a Rpm dec.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMin2 = new JFormattedTextField(TFormat);
        rpmMin2.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMin2.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMin2.setMaximumSize(new Dimension(70, 20));
        rpmMin2.setPreferredSize(new Dimension(70, 20));
        rpmMin2.setMinimumSize(new Dimension(70, 20));
        rpmMin2.setValue(5000);
        label1.setLabelFor(rpmMin2);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMin2);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Rpm acc.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        // Right half of the first row; rpmMax1 is saved at index 24, just before rpmMin2 at index
        // 25.
        rpmMax1 = new JFormattedTextField(TFormat);
        rpmMax1.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMax1.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMax1.setMaximumSize(new Dimension(70, 20));
        rpmMax1.setPreferredSize(new Dimension(70, 20));
        rpmMax1.setMinimumSize(new Dimension(70, 20));
        rpmMax1.setValue(12000);
        label1.setLabelFor(rpmMax1);
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMax1);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        label1 = new JLabel(Language.string("2a Rpm dec.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMin3 = new JFormattedTextField(TFormat);
        rpmMin3.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMin3.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMin3.setMaximumSize(new Dimension(70, 20));
        rpmMin3.setPreferredSize(new Dimension(70, 20));
        rpmMin3.setMinimumSize(new Dimension(70, 20));
        rpmMin3.setValue(5000);
        label1.setLabelFor(rpmMin3);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMin3);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Rpm acc.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMax2 = new JFormattedTextField(TFormat);
        rpmMax2.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMax2.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMax2.setMaximumSize(new Dimension(70, 20));
        rpmMax2.setPreferredSize(new Dimension(70, 20));
        rpmMax2.setMinimumSize(new Dimension(70, 20));
        rpmMax2.setValue(12000);
        label1.setLabelFor(rpmMax2);
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMax2);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        label1 = new JLabel(Language.string("3a Rpm dec.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMin4 = new JFormattedTextField(TFormat);
        rpmMin4.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMin4.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMin4.setMaximumSize(new Dimension(70, 20));
        rpmMin4.setPreferredSize(new Dimension(70, 20));
        rpmMin4.setMinimumSize(new Dimension(70, 20));
        rpmMin4.setValue(5000);
        label1.setLabelFor(rpmMin4);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMin4);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Rpm acc.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMax3 = new JFormattedTextField(TFormat);
        rpmMax3.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMax3.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMax3.setMaximumSize(new Dimension(70, 20));
        rpmMax3.setPreferredSize(new Dimension(70, 20));
        rpmMax3.setMinimumSize(new Dimension(70, 20));
        rpmMax3.setValue(12000);
        label1.setLabelFor(rpmMax3);
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMax3);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        label1 = new JLabel(Language.string("4a Rpm dec.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMin5 = new JFormattedTextField(TFormat);
        rpmMin5.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMin5.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMin5.setMaximumSize(new Dimension(70, 20));
        rpmMin5.setPreferredSize(new Dimension(70, 20));
        rpmMin5.setMinimumSize(new Dimension(70, 20));
        rpmMin5.setValue(5000);
        label1.setLabelFor(rpmMin5);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMin5);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Rpm acc.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMax4 = new JFormattedTextField(TFormat);
        rpmMax4.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMax4.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMax4.setMaximumSize(new Dimension(70, 20));
        rpmMax4.setPreferredSize(new Dimension(70, 20));
        rpmMax4.setMinimumSize(new Dimension(70, 20));
        rpmMax4.setValue(12000);
        label1.setLabelFor(rpmMax4);
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMax4);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        label1 = new JLabel(Language.string("5a Rpm dec.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMin6 = new JFormattedTextField(TFormat);
        rpmMin6.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMin6.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMin6.setMaximumSize(new Dimension(70, 20));
        rpmMin6.setPreferredSize(new Dimension(70, 20));
        rpmMin6.setMinimumSize(new Dimension(70, 20));
        rpmMin6.setValue(5000);
        label1.setLabelFor(rpmMin6);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMin6);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Rpm acc.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMax5 = new JFormattedTextField(TFormat);
        rpmMax5.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMax5.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMax5.setMaximumSize(new Dimension(70, 20));
        rpmMax5.setPreferredSize(new Dimension(70, 20));
        rpmMax5.setMinimumSize(new Dimension(70, 20));
        rpmMax5.setValue(12000);
        label1.setLabelFor(rpmMax5);
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMax5);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        label1 = new JLabel(Language.string("6a Rpm dec.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        // Built without a formatter and with an empty value, and disabled. salvaPreferenze never
        // reads it; it only keeps the sixth row aligned with the others.
        rpmMinNull = new JFormattedTextField();
        rpmMinNull.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMinNull.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMinNull.setMaximumSize(new Dimension(70, 20));
        rpmMinNull.setPreferredSize(new Dimension(70, 20));
        rpmMinNull.setMinimumSize(new Dimension(70, 20));
        rpmMinNull.setValue("");
        rpmMinNull.setEnabled(false);
        label1.setLabelFor(rpmMinNull);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMinNull);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Rpm acc.: "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        rpmMax6 = new JFormattedTextField(TFormat);
        rpmMax6.setHorizontalAlignment(JFormattedTextField.RIGHT);
        rpmMax6.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        rpmMax6.setMaximumSize(new Dimension(70, 20));
        rpmMax6.setPreferredSize(new Dimension(70, 20));
        rpmMax6.setMinimumSize(new Dimension(70, 20));
        rpmMax6.setValue(12000);
        label1.setLabelFor(rpmMax6);
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(rpmMax6);
        panel.add(Box.createRigidArea(new Dimension(15, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        //soglia del TPS per la trasmissione
        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label1 = new JLabel(Language.string("Soglia TPS             "));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        // Saved at preference index 21 and included in the zero check of salvaPreferenze.
        sogliaTps = new JFormattedTextField(TFormat);
        sogliaTps.setHorizontalAlignment(JFormattedTextField.RIGHT);
        sogliaTps.setAlignmentY(JFormattedTextField.TOP_ALIGNMENT);
        sogliaTps.setMaximumSize(new Dimension(100, 20));
        sogliaTps.setPreferredSize(new Dimension(100, 20));
        sogliaTps.setMinimumSize(new Dimension(100, 20));
        sogliaTps.setValue(50);
        label1.setLabelFor(sogliaTps);
        panel.add(Box.createRigidArea(new Dimension(30, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(sogliaTps);
        panel.add(Box.createRigidArea(new Dimension(20, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        //scelta marce precedenti o successive
        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // Unchecked by default; importaPreferenze sets it from index 22 once preferences exist.
        tipoMarcia = new JCheckBox(Language.string("Usa marcia precedente"));

        panel.add(Box.createRigidArea(new Dimension(30, 10)));
        panel.add(tipoMarcia);
        panel.add(Box.createRigidArea(new Dimension(80, 10)));
        pannelloOpzioni.add(panel);
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 5)));

        panel = new JPanel();
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        label1 = new JLabel(Language.string("TPS:"));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        // Placeholder channel names, replaced by aggiornaNomi with session names when a default
        // session exists. Only the selected index is saved, not the text.
        String[] lista = {"Analog1", "Analog2", "Analog3", "Analog4", "Analog5", "Analog6", "Analog7", "Analog8"};
        canaleTps = new JComboBox(lista);
        canaleTps.setAlignmentY(JComboBox.TOP_ALIGNMENT);
        canaleTps.setMaximumSize(new Dimension(100, 20));
        canaleTps.setPreferredSize(new Dimension(100, 20));
        canaleTps.setMinimumSize(new Dimension(100, 20));
        label1.setLabelFor(canaleTps);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(canaleTps);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        label1 = new JLabel(Language.string("Marce:"));
        label1.setAlignmentY(JLabel.TOP_ALIGNMENT);
        // Index 0 means calculated gears and index 1 CAN BUS; that index is what salvaPreferenze
        // stores.
        String[] listaMarce = {Language.string("Calcolate"), Language.string("CAN BUS")};
        canaleMarce = new JComboBox(listaMarce);
        canaleMarce.setAlignmentY(JComboBox.TOP_ALIGNMENT);
        canaleMarce.setMaximumSize(new Dimension(100, 20));
        canaleMarce.setPreferredSize(new Dimension(100, 20));
        canaleMarce.setMinimumSize(new Dimension(100, 20));
        label1.setLabelFor(canaleMarce);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));
        panel.add(label1);
        panel.add(Box.createRigidArea(new Dimension(10, 10)));
        panel.add(canaleMarce);
        panel.add(Box.createRigidArea(new Dimension(5, 10)));

        pannelloOpzioni.add(panel);
        // The larger final spacer separates the combo row from the bottom of the options column.
        pannelloOpzioni.add(Box.createRigidArea(new Dimension(0, 15)));
    }

    /**
     * Synchronized with the getter, so a value written by the script worker thread is visible to
     * the thread reading it in verifica.
     */
    public synchronized void setFunzioneVerificata(boolean funzioneOk) {
        funzioneVerificata = funzioneOk;
    }

    public synchronized boolean getFunzioneVerificata() {
        return funzioneVerificata;
    }

    /**
     * Tests a formula by running it once in a JavaScript engine on a worker thread, with every
     * input variable bound to 1.0, and returns whether it ran without an exception. The calling
     * thread blocks in out.get until the worker has put a result: the computed value on success,
     * or 0.0 after an error. The error path sets the flag to false before its put, so the flag
     * read after get already reflects the outcome.
     */
    public boolean verifica() {
        // Starts as true; only the worker's catch block clears it.
        setFunzioneVerificata(true);

        // The exact text SLIP is accepted as valid without being evaluated.
        if (pathTField.getText().equals("SLIP")) return true;

        ScriptEngineManager factory = new ScriptEngineManager();
        // getEngineByName returns null when no JavaScript engine is installed; the formula is then
        // reported as invalid.
        ScriptEngine engine = factory.getEngineByName("JavaScript");
        if (engine == null) {
            setFunzioneVerificata(false);
            return false;
        }

        // Every input is 1.0, so the check shows only that the script parses and runs; the value
        // is printed but never compared. Example: sqrt(An1)*2 evaluates to 2.0. An1/(An2-1)
        // divides by zero, which JavaScript turns into Infinity without an exception, so it passes
        // too.
        double rpm = 1.0, spd1 = 1.0, spd2 = 1.0, An1 = 1.0, An2 = 1.0, An3 = 1.0,
                An4 = 1.0, An5 = 1.0, An6 = 1.0, An7 = 1.0, An8 = 1.0, drpm = 1.0, dspd1 = 1.0, dspd2 = 1.0,
                dAn1 = 1.0, dAn2 = 1.0, dAn3 = 1.0, dAn4 = 1.0, dAn5 = 1.0, dAn6 = 1.0, dAn7 = 1.0, dAn8 = 1.0,
                mu1 = 1.0, mu2 = 1.0, mu3 = 1.0, mu4 = 1.0, mu5 = 1.0, mu6 = 1.0, mu7 = 1.0, mu8 = 1.0, mu9 = 1.0, mu10 = 1.0;
        // Single-slot handoff between the worker thread and this method; the anonymous thread
        // below captures it, so it cannot be reassigned.
        final MyBuffer out = new MyBuffer();


        // Each binding becomes a global the formula can name. The keys must match the names
        // inserisciVariabile inserts; a name with no binding makes eval throw.
        engine.put("rpm", rpm);
        engine.put("spd1", spd1);
        engine.put("spd2", spd2);
        engine.put("An1", An1);
        engine.put("An2", An2);
        engine.put("An3", An3);
        engine.put("An4", An4);
        engine.put("An5", An5);
        engine.put("An6", An6);
        engine.put("An7", An7);
        engine.put("An8", An8);
        engine.put("drpm", drpm);
        engine.put("dspd1", dspd1);
        engine.put("dspd2", dspd2);
        engine.put("mu1", mu1);
        engine.put("mu2", mu2);
        engine.put("mu3", mu3);
        engine.put("mu4", mu4);
        engine.put("mu5", mu5);
        engine.put("mu6", mu6);
        engine.put("mu7", mu7);
        engine.put("mu8", mu8);
        engine.put("mu9", mu9);
        engine.put("mu10", mu10);
        engine.put("dAn1", dAn1);
        engine.put("dAn2", dAn2);
        engine.put("dAn3", dAn3);
        engine.put("dAn4", dAn4);
        engine.put("dAn5", dAn5);
        engine.put("dAn6", dAn6);
        engine.put("dAn7", dAn7);
        engine.put("dAn8", dAn8);
        // Exposes the buffer to the script so it can hand the result back through out.put.
        engine.put("out", out);

        // The formula text is placed inside with (Math), so bare names such as sin, PI or pow
        // resolve to Math members; log10 and IF are defined first as script functions. Example:
        // for pow(rpm,2)+IF(An1>0,1,0) the script computes y=pow(1,2)+1 and puts 2.0.
        String prog = "function log10(x){return Math.log(x)/Math.log(10);}function IF(cond,a,b){if (cond){return a;}else{return b;}}with (Math){y=" + pathTField.getText() + ";}" + "   out.put(y);";


        // Evaluation runs on its own thread and reports only through out and the synchronized
        // flag.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    engine.eval(prog);
                } catch (Exception ex) {
                    // Any exception from eval lands here, including syntax errors and unknown
                    // names.
                    System.out.println("Errore JavaScript");
                    ex.printStackTrace();
                    // The flag is cleared before the put, so the caller, which wakes only after
                    // the put, reads false.
                    setFunzioneVerificata(false);
                    try {
                        // Putting 0.0 releases the caller blocked in get, which would otherwise
                        // wait indefinitely after a failed evaluation.
                        out.put(0.0);
                    } catch (Exception e) {
                        System.out.println("Errore asegnamento");
                    }
                }
            }
        };
        t.start();
        try {
            // Blocks until the worker has put a value; the printed number is only diagnostic
            // output.
            System.out.println("Risultato test=" + out.get());
        } catch (Exception e) {
            System.out.println("Errore lettura get");
        }
        // Read after get has returned, so it reflects this run's outcome.
        return getFunzioneVerificata();
    }

    /**
     * Single-slot blocking buffer built on the object's own monitor. put waits while a value is
     * present; get waits while the slot is empty and clears it after reading. notifyAll wakes both
     * waiting putters and getters, and the while loops recheck their condition after every wakeup.
     */
    public class MyBuffer {

        private Double data = null;

        public synchronized double get() throws Exception {
            while (data == null) {
                wait();
            }
            // Unboxed before the slot is cleared, so the returned number survives the reset to
            // null.
            double d = data;
            data = null;
            notifyAll();
            return d;
        }

        public synchronized void put(double d) throws Exception {
            while (data != null) {
                wait();
            }
            // Stored only once the previous value has been taken, so no result is overwritten.
            data = d;
            notifyAll();
        }
    }

    /**
     * Copies the selected saved formula and its name into the edit fields; nothing happens unless
     * exactly one row is selected. The formula comes from funzioniMemoriaLM at the name's index,
     * which relies on the two models staying parallel. Loading does not apply the formula; Applica
     * still has to be pressed.
     */
    public void caricaFunzione() {
        if (memoriaJL.getSelectedIndices().length != 1) {
            return;
        }
        String funzione = (String) funzioniMemoriaLM.getElementAt(memoriaJL.getSelectedIndex());
        pathTField.setText(funzione);
        nameTField.setText((String) memoriaJL.getSelectedValue());
    }

    /**
     * Asks for confirmation, then removes the entry at the same index from both models and
     * rewrites the library file. Closing the confirmation window counts as no.
     */
    public void rimuoviFunzione() {
        if (memoriaJL.getSelectedIndices().length != 1) {
            return;
        }
        int index = memoriaJL.getSelectedIndex();

        int res = JOptionPane.showConfirmDialog(this, Language.string("La funzione verr\u00e0 eliminata. Proseguire?"), Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
        if ((res == JOptionPane.CLOSED_OPTION) || (res == JOptionPane.NO_OPTION)) {
            return;
        } else {
            // Both removals use the same index, keeping the two models aligned.
            funzioniMemoriaLM.removeElementAt(index);
            nomiMemoriaLM.removeElementAt(index);
            saveFile();
        }
    }

    /**
     * Adds the current formula to the library only after verifica accepts it; the name comes from
     * a separate dialog. The formula and name are appended at the end of the two models, and the
     * whole library is rewritten to disk.
     */
    public void salvaFunzione() {
        if (!verifica()) {
            JOptionPane.showMessageDialog(this, Language.string("L'espressione non risulta corretta"), Language.string("ATTENZIONE"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        inserisciNomeDialog d = new inserisciNomeDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);

        nomeFunzione = d.getName();

        // When getName yields null, nothing is added to the models and the file is not rewritten.
        if (nomeFunzione != null) {
            funzioniMemoriaLM.addElement(pathTField.getText());
            nomiMemoriaLM.addElement(nomeFunzione);
            saveFile();
        }
    }

    /**
     * Appends the token for the selected function entry to the end of the formula text, not at the
     * caret; nothing happens unless exactly one entry is selected. Entries with arguments insert
     * only the name and opening parenthesis, so pow(a,b) adds pow( and the user types the rest. IF
     * is the one exception and is inserted with its placeholder arguments.
     */
    public void inserisciFunzione() {
        if (funzioniJL.getSelectedIndices().length != 1) {
            return;
        }

        String s = pathTField.getText();
        String funzione;
        // Case numbers are positions in listaFunzioni; cases 0 to 19 cover its 20 entries.
        switch (funzioniJL.getSelectedIndex()) {
            case 0:
                funzione = "(";
                break;
            case 1:
                funzione = ")";
                break;
            case 2:
                funzione = "+";
                break;
            case 3:
                funzione = "-";
                break;
            case 4:
                funzione = "*";
                break;
            case 5:
                funzione = "/";
                break;
            case 6:
                funzione = "pow(";
                break;
            case 7:
                funzione = "log10(";
                break;
            case 8:
                funzione = "log(";
                break;
            case 9:
                funzione = "E";
                break;
            case 10:
                funzione = "PI";
                break;
            case 11:
                funzione = "sqrt(";
                break;
            case 12:
                funzione = "sin(";
                break;
            case 13:
                funzione = "cos(";
                break;
            case 14:
                funzione = "tan(";
                break;
            case 15:
                funzione = "asin(";
                break;
            case 16:
                funzione = "acos(";
                break;
            case 17:
                funzione = "atan(";
                break;
            case 18:
                funzione = "abs(";
                break;
            case 19:
                funzione = "IF(condizione,then,else)";
                break;
            // An index without a case appends an empty string, leaving the formula unchanged.
            default:
                funzione = "";
                break;
        }
        s = s + funzione;
        pathTField.setText(s);
    }

    /**
     * Appends the short name of the selected variable, the second word of its listaVariabili
     * entry, to the end of the formula; exactly one selection is required. Example: selecting
     * speed1 spd1 at index 1 appends spd1, and Rpm at index 0 appends rpm.
     */
    public void inserisciVariabile() {
        if (variabiliJL.getSelectedIndices().length != 1) {
            return;
        }

        String s = pathTField.getText();
        String funzione;
        // Case numbers follow the order of listaVariabili; its 32 entries map to cases 0 to 31.
        switch (variabiliJL.getSelectedIndex()) {
            case 0:
                funzione = "rpm";
                break;
            case 1:
                funzione = "spd1";
                break;
            case 2:
                funzione = "spd2";
                break;
            case 3:
                funzione = "An1";
                break;
            case 4:
                funzione = "An2";
                break;
            case 5:
                funzione = "An3";
                break;
            case 6:
                funzione = "An4";
                break;
            case 7:
                funzione = "An5";
                break;
            case 8:
                funzione = "An6";
                break;
            case 9:
                funzione = "An7";
                break;
            case 10:
                funzione = "An8";
                break;
            case 11:
                funzione = "drpm";
                break;
            case 12:
                funzione = "dspd1";
                break;
            case 13:
                funzione = "dspd2";
                break;
            case 14:
                funzione = "dAn1";
                break;
            case 15:
                funzione = "dAn2";
                break;
            case 16:
                funzione = "dAn3";
                break;
            case 17:
                funzione = "dAn4";
                break;
            case 18:
                funzione = "dAn5";
                break;
            case 19:
                funzione = "dAn6";
                break;
            case 20:
                funzione = "dAn7";
                break;
            case 21:
                funzione = "dAn8";
                break;
            case 22:
                funzione = "mu1";
                break;
            case 23:
                funzione = "mu2";
                break;
            case 24:
                funzione = "mu3";
                break;
            case 25:
                funzione = "mu4";
                break;
            case 26:
                funzione = "mu5";
                break;
            case 27:
                funzione = "mu6";
                break;
            case 28:
                funzione = "mu7";
                break;
            case 29:
                funzione = "mu8";
                break;
            case 30:
                funzione = "mu9";
                break;
            case 31:
                funzione = "mu10";
                break;
            default:
                funzione = "";
                break;
        }
        s = s + funzione;
        pathTField.setText(s);
    }

    /**
     * Reloads the formula library from ./myFunctions.fng in the working directory. Each line is
     * split on ';': the first token becomes the name and the second the formula, so ratio;rpm/spd1
     * gives the name ratio and the formula rpm/spd1. Only two tokens are kept, so text after a
     * second ';' is not loaded, and a line with a single token adds nothing.
     */
    public void apriFile() {
        BufferedReader in;
        File f;

        f = new File("./myFunctions.fng");
        // removeAll acts on the list's child components, not its items; the items are cleared
        // through the models below.
        memoriaJL.removeAll();

        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));

            // The models are cleared only after the file has opened. If opening fails, the
            // exception is printed and the current entries stay.
            memoriaJL.clearSelection();
            nomiMemoriaLM.clear();
            funzioniMemoriaLM.clear();
            String line;
            while ((line = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, ";");
                String t = st.nextToken();
                if (st.hasMoreTokens()) {
                    String t2 = st.nextToken();

                    nomiMemoriaLM.addElement(t);
                    funzioniMemoriaLM.addElement(t2);
                }

            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Enables or disables every formula-editing control together, relabels the simulation button,
     * and sets simAttiva to the opposite of abilita. The simulation fields and the Applica and
     * Esci buttons are not touched.
     */
    public void abilitaInterfaccia(boolean abilita) {
        pathTField.setEnabled(abilita);
        nameTField.setEnabled(abilita);
        usaFunzioneB.setEnabled(abilita);
        usavariabileB.setEnabled(abilita);
        salvaB.setEnabled(abilita);
        caricaB.setEnabled(abilita);
        cancellaB.setEnabled(abilita);
        bottoneMath1.setEnabled(abilita);
        bottoneMath2.setEnabled(abilita);

        funzioniJL.setEnabled(abilita);
        variabiliJL.setEnabled(abilita);
        memoriaJL.setEnabled(abilita);
        verificaB.setEnabled(abilita);
        if (abilita) {
            simulazioneB.setText(Language.string("Simulazione Marce"));
        } else {
            simulazioneB.setText(Language.string("Imposta manualmente"));
        }
        simAttiva = !abilita;
    }

    /**
     * Overwrites ./myFunctions.fng with one name;formula line per entry, in model order, the
     * format apriFile reads back. Only opening the file can throw here; PrintWriter reports write
     * errors through checkError rather than exceptions. Errors are only printed.
     */
    public void saveFile() {
        PrintWriter out;
        File f;

        f = new File("./myFunctions.fng");
        try {
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f)));
            // Selection is cleared before writing; the models themselves are unchanged.
            memoriaJL.clearSelection();

            for (int i = 0; i < nomiMemoriaLM.size(); i++) {
                out.println(nomiMemoriaLM.getElementAt(i) + ";" + funzioniMemoriaLM.getElementAt(i));
            }
            // close flushes the buffered writer; the file contents are complete only after this
            // call.
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the event source with independent if blocks, each matching at most one source.
     * Esci disposes the dialog without saving. Selecting a Math radio button reloads that slot's
     * stored formula and name, replacing any unapplied edits in the text fields.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == esciB) {
            dispose();
        }
        if (evt.getSource() == usaFunzioneB) {
            inserisciFunzione();
        }
        if (evt.getSource() == caricaB) {
            caricaFunzione();
        }
        if (evt.getSource() == cancellaB) {
            rimuoviFunzione();
        }
        if (evt.getSource() == salvaB) {
            salvaFunzione();
        }
        if (evt.getSource() == bottoneMath1 || evt.getSource() == bottoneMath2) {
            String s;
            String name;
            if (bottoneMath1.isSelected()) {
                s = DanasDataStructure.getInstance().getMath1();
                name = DanasDataStructure.getInstance().getMath1Name();
            } else {
                s = DanasDataStructure.getInstance().getMath2();
                name = DanasDataStructure.getInstance().getMath2Name();
            }
            pathTField.setText(s);
            nameTField.setText(name);
        }
        if (evt.getSource() == usavariabileB) {
            inserisciVariabile();
        }

        // Reports the verification result without storing anything.
        if (evt.getSource() == verificaB) {
            if (verifica()) {
                JOptionPane.showMessageDialog(this, Language.string("Espressione verificata"), Language.string("INFO"), JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(this, Language.string("L'espressione non risulta corretta"), Language.string("ATTENZIONE"), JOptionPane.WARNING_MESSAGE);
            }
        }
        // Applica stores the mode flag first, then saves only the active side. With simulation
        // off, the formula is verified and written to the selected slot, the owner refreshes its
        // math channels, and a NEW_SETTINGS change is signalled. With simulation on, the
        // simulation parameters are saved and the owner refreshes both its channels and its
        // simulation checks. A failed verification still leaves the mode flag stored.
        if (evt.getSource() == applicaB) {
            DanasDataStructure.getInstance().setSimulazioneMarcieAttiva(simAttiva);
            if (!simAttiva) {
                if (verifica()) {
                    if (bottoneMath1.isSelected()) {
                        DanasDataStructure.getInstance().setMath1(pathTField.getText());
                        DanasDataStructure.getInstance().setMath1Name(nameTField.getText());
                    } else {
                        DanasDataStructure.getInstance().setMath2(pathTField.getText());
                        DanasDataStructure.getInstance().setMath2Name(nameTField.getText());
                    }
                    // Called after the slot is written, so the owner rebuilds its channels from
                    // the new formula.
                    padre.aggiornaCanaliMatematici();
                    DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
                } else {
                    JOptionPane.showMessageDialog(this, Language.string("L'espressione non risulta corretta"), Language.string("ATTENZIONE"), JOptionPane.WARNING_MESSAGE);
                }
            } else {
                //salva i parametri della simulazione marce
                salvaPreferenze();
                padre.aggiornaCanaliMatematici();
                padre.controllaSpuntaCanaliSimulazioni();
            }
        }
        // Toggles the mode; abilitaInterfaccia then disables the formula controls when simulation
        // becomes active and renames this button. The data structure learns of the change only
        // when Applica is pressed.
        if (evt.getSource() == simulazioneB) {
            if (simAttiva) {
                simAttiva = false;
            } else {
                simAttiva = true;
            }
            abilitaInterfaccia(!simAttiva);
        }
    }

    /**
     * Opens the dialog without an owner frame; because it is modal, setVisible returns only after
     * the dialog is closed.
     */
    public static void main(String[] argv) {
        MathDialog test = new MathDialog(null);
        test.setVisible(true);

    }
}
