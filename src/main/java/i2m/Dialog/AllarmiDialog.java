/*
 * Builds a modal dialog for editing alarm settings and stores them through DanasPreferences. The
 * settings are a water threshold, a battery threshold, and two named alarms, each with two
 * channel, direction and threshold conditions plus an AND flag. The constructor builds the fields
 * with placeholder values, then ripristinaPreferenze rebuilds the channel lists and loads the
 * stored values over them. Apply writes every field back. Esci and the window close box only ask
 * the owner frame to refresh its alarm names, so they save nothing. Channel selections pass
 * through getCanaledaCombo and getIndexdaCanale, which offset combo indices from 12 upward by one.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AllarmiDialog extends JDialog implements WindowListener, ActionListener {

    /**
     * Owner frame. Esci and the close box both call aggiornaNomiAllarmi on it.
     */
    private MainFrame padre;
    private JButton applyButton, esciButton;
    /**
     * The first alarm uses the two ch1/ch2 fields and the second alarm uses the other two. In the
     * preferences they are slots 0 and 1 for the first alarm and 2 and 3 for the second.
     */
    private JFormattedTextField sogliaWater, sogliaBatteria,
            sogliaAllarme1ch1, sogliaAllarme1ch2,
            sogliaAllarme2ch1, sogliaAllarme2ch2;
    private JTextField allarme1, allarme2;
    /**
     * verso1 to verso4 and canale1 to canale4 pair up by number with preference slots 0 to 3.
     * Slots 0 and 1 belong to the first alarm and slots 2 and 3 to the second.
     */
    private JComboBox verso1, verso2, verso3, verso4, canale1, canale2, canale3, canale4;
    private JCheckBox testEntrambi;

    public AllarmiDialog(MainFrame owner) {
        // The true argument makes the dialog modal, so it blocks input to the owner until it is
        // disposed.
        super(owner, Language.string("Configurazione allarmi"), true);
        
        this.padre = owner;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        
        //*****************************
        //BUTTONS PANEL
        //*****************************
        JPanel buttonPanel = new JPanel();
        applyButton = new JButton(Language.string("Applica"));
        applyButton.addActionListener(this);        
        esciButton = new JButton(Language.string("Esci"));
        esciButton.addActionListener(this);
        buttonPanel.add(applyButton);
        buttonPanel.add(esciButton);
        // Only the top edge gets a one-pixel gray line, which separates the buttons from the
        // settings above.
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY)); //Bordo superiore

        //*****************************
        //SETTINGS PANEL
        //*****************************
        
        //ETICHETTE
        JLabel WaterLabel = new JLabel(Language.string("Allarme acqua:"));
        // The 14-point font is derived once and shared by both row labels.
        Font font_etichetta = WaterLabel.getFont().deriveFont(14f);
        WaterLabel.setFont(font_etichetta);
        JLabel BatteryLabel = new JLabel(Language.string("Allarme batteria:"));
        BatteryLabel.setFont(font_etichetta);

        // This format allows no fraction digits, so values parsed into the water field carry no
        // decimal part. Apply still rounds the value and keeps it within int range.
        NumberFormat TFormatIntero = NumberFormat.getNumberInstance(Locale.US);
        TFormatIntero.setMaximumIntegerDigits(10);
        TFormatIntero.setMaximumFractionDigits(0);
        TFormatIntero.setGroupingUsed(false);
        NumberFormat TFormat = NumberFormat.getNumberInstance(Locale.US);
        // Up to ten integer digits and two decimals, with Locale.US fixing the dot as the decimal
        // separator and no grouping commas.
        TFormat.setMaximumIntegerDigits(10);
        TFormat.setMaximumFractionDigits(2);
        TFormat.setGroupingUsed(false);

        //SOGLIE ALLARMI
        sogliaWater = new JFormattedTextField(TFormatIntero);
        // The placeholder values here and below are shown only until ripristinaPreferenze replaces
        // them later in the constructor.
        sogliaWater.setValue(110);
        sogliaWater.setHorizontalAlignment(JFormattedTextField.TRAILING);
        sogliaWater.setAlignmentX(Component.LEFT_ALIGNMENT);
        sogliaWater.setMinimumSize(new Dimension(80, 20));

        sogliaBatteria = new JFormattedTextField(TFormat);
        sogliaBatteria.setValue(13.0);
        sogliaBatteria.setHorizontalAlignment(JFormattedTextField.TRAILING);
        sogliaBatteria.setAlignmentX(Component.LEFT_ALIGNMENT);
        sogliaBatteria.setMinimumSize(new Dimension(80, 20));

        sogliaAllarme1ch1 = new JFormattedTextField(TFormat);
        sogliaAllarme1ch1.setValue(0);
        sogliaAllarme1ch1.setHorizontalAlignment(JFormattedTextField.TRAILING);
        sogliaAllarme1ch1.setAlignmentX(Component.LEFT_ALIGNMENT);
        sogliaAllarme1ch1.setMinimumSize(new Dimension(80, 20));
        
        sogliaAllarme1ch2 = new JFormattedTextField(TFormat);
        sogliaAllarme1ch2.setValue(0);
        sogliaAllarme1ch2.setHorizontalAlignment(JFormattedTextField.TRAILING);
        sogliaAllarme1ch2.setAlignmentX(Component.LEFT_ALIGNMENT);
        sogliaAllarme1ch2.setMinimumSize(new Dimension(80, 20));
        
        sogliaAllarme2ch1 = new JFormattedTextField(TFormat);
        sogliaAllarme2ch1.setValue(0);
        sogliaAllarme2ch1.setHorizontalAlignment(JFormattedTextField.TRAILING);
        sogliaAllarme2ch1.setAlignmentX(Component.LEFT_ALIGNMENT);
        sogliaAllarme2ch1.setMinimumSize(new Dimension(80, 20));
        
        sogliaAllarme2ch2 = new JFormattedTextField(TFormat);
        sogliaAllarme2ch2.setValue(0);
        sogliaAllarme2ch2.setHorizontalAlignment(JFormattedTextField.TRAILING);
        sogliaAllarme2ch2.setAlignmentX(Component.LEFT_ALIGNMENT);
        sogliaAllarme2ch2.setMinimumSize(new Dimension(80, 20));

        //NOMI ALLARMI
        allarme1 = new JTextField(10);
        allarme1.setHorizontalAlignment(JFormattedTextField.TRAILING);
        allarme1.setText("Allarme1");
        allarme2 = new JTextField(10);
        allarme2.setHorizontalAlignment(JFormattedTextField.TRAILING);
        allarme2.setText("Allarme2");

        //SPUNTA PER AND
        testEntrambi = new JCheckBox(Language.string("AND: Verifica gli allarmi Alarm1 e Alarm2 contemporaneamente"));
        
        //COMBOBOX
        String[] lista = new String[]{">", "<"};
        verso1 = new JComboBox(lista);
        verso2 = new JComboBox(lista);
        verso3 = new JComboBox(lista);
        verso4 = new JComboBox(lista);
        // Holds 37 entries, indices 0 to 36, matching the cases of getNomeCanale and the loop
        // bound in ripristinaPreferenze. It is shown only when no default session exists.
        String[] CanaliList = new String[]{"Nessuno","Rpm", "Speed1", "Speed2",
            "Analog1", "Analog2", "Analog3", "Analog4", "Analog5", "Analog6", "Analog7", "Analog8",
            "d(Rpm)", "d(Speed1)", "d(Speed2)", "d(Analog1)", "d(Analog2)", "d(Analog3)", "d(Analog4)", "d(Analog5)",
            "d(Analog6)", "d(Analog7)","d(Analog8)",
            "Gears", "Gears ratio",
            "Math1", "Math2",
            "Multi1", "Multi2", "Multi3", "Multi4", "Multi5", "Multi6", "Multi7", "Multi8", "Multi9", "Multi10"
        };
        canale1 = new JComboBox(CanaliList);
        canale2 = new JComboBox(CanaliList);
        canale3 = new JComboBox(CanaliList);
        canale4 = new JComboBox(CanaliList);

        // Seven columns with rows added as needed. The ten cells form a header row of seven and a
        // second row of three, so "Soglia gradi" sits above the threshold field in column two.
        JPanel waterPanel = new JPanel(new GridLayout(0, 7, 10, 0));
        waterPanel.add(new JLabel(""));//cella vuota
        waterPanel.add(new JLabel("Soglia gradi"));
        waterPanel.add(new JLabel(""));//cella vuota
        waterPanel.add(new JLabel(""));//cella vuota
        waterPanel.add(new JLabel(""));//cella vuota
        waterPanel.add(new JLabel(""));//cella vuota
        waterPanel.add(new JLabel(""));//cella vuota
        waterPanel.add(WaterLabel);
        waterPanel.add(sogliaWater);
        waterPanel.add(new JLabel(""));//cella vuota

        JPanel batteryPanel = new JPanel(new GridLayout(0, 7, 10, 0));
        batteryPanel.add(new JLabel(""));//cella vuota
        batteryPanel.add(new JLabel("Soglia Volts"));
        batteryPanel.add(new JLabel(""));//cella vuota
        batteryPanel.add(new JLabel(""));//cella vuota
        batteryPanel.add(new JLabel(""));//cella vuota
        batteryPanel.add(new JLabel(""));//cella vuota
        batteryPanel.add(new JLabel(""));//cella vuota
        batteryPanel.add(BatteryLabel);
        batteryPanel.add(sogliaBatteria);
        batteryPanel.add(new JLabel(""));//cella vuota

        // The fourteen cells form a header row and a row holding the name, two
        // channel/direction/threshold triples in the same column order as the headers.
        JPanel alarm1Panel = new JPanel(new GridLayout(0, 7, 10, 0));
        JLabel nomeLabel3 = new JLabel(Language.string("Nome Alarm1"));
        alarm1Panel.add(nomeLabel3);
        alarm1Panel.add(new JLabel("Canale"));
        alarm1Panel.add(new JLabel("Maggiore/minore"));
        alarm1Panel.add(new JLabel("Soglia"));
        alarm1Panel.add(new JLabel("Canale"));
        alarm1Panel.add(new JLabel("Maggiore/minore"));
        alarm1Panel.add(new JLabel("Soglia"));
        alarm1Panel.add(allarme1);
        alarm1Panel.add(canale1);
        alarm1Panel.add(verso1);
        alarm1Panel.add(sogliaAllarme1ch1);        
        alarm1Panel.add(canale2);
        alarm1Panel.add(verso2);
        alarm1Panel.add(sogliaAllarme1ch2);

        JPanel alarm2Panel = new JPanel(new GridLayout(0, 7, 10, 0));
        JLabel nomeLabel4 = new JLabel(Language.string("Nome Alarm2"));
        alarm2Panel.add(nomeLabel4);
        alarm2Panel.add(new JLabel("Canale"));
        alarm2Panel.add(new JLabel("Maggiore/minore"));
        alarm2Panel.add(new JLabel("Soglia"));
        alarm2Panel.add(new JLabel("Canale"));
        alarm2Panel.add(new JLabel("Maggiore/minore"));
        alarm2Panel.add(new JLabel("Soglia"));
        alarm2Panel.add(allarme2);
        alarm2Panel.add(canale3);
        alarm2Panel.add(verso3);
        alarm2Panel.add(sogliaAllarme2ch1);    
        alarm2Panel.add(canale4);
        alarm2Panel.add(verso4);
        alarm2Panel.add(sogliaAllarme2ch2);
        

        JPanel settingsPanel = new JPanel(new GridLayout(5, 0, 0, 7));        
        settingsPanel.add(waterPanel);        
        settingsPanel.add(batteryPanel);
        settingsPanel.add(waterPanel);
        settingsPanel.add(alarm1Panel);
        settingsPanel.add(alarm2Panel);
        settingsPanel.add(testEntrambi);
        
        // Must run after all fields exist, since it writes into every one of them.
        ripristinaPreferenze();
        setLayout(new BorderLayout());
        add(Box.createRigidArea(new Dimension(30, 10)), BorderLayout.WEST);
        add(Box.createRigidArea(new Dimension(30, 10)), BorderLayout.EAST);
        add(settingsPanel, BorderLayout.CENTER);

        add(buttonPanel, BorderLayout.SOUTH);
        // The fixed 1000x350 size is kept by setResizable(false), so the seven-column rows never
        // reflow.
        setSize(1000, 350);
        setResizable(false);

        addWindowListener(this);        
    }
    
    /**
     * Maps a channel number from 0 to 36 to its display name. Analog channels 4 to 11 and their
     * derivatives 15 to 22 read names from the default session's analog settings using offsets 0
     * to 7; for example, 17 gives "d(" plus the name of analog setting 2. Channels 25 and 26 use
     * the math names and 27 to 36 use multi indices 0 to 9. The analog cases need a non-null
     * default session, and any number outside 0 to 36 returns "Errore".
     */
    public String getNomeCanale(int numCanale) {
        switch (numCanale) {
            case 0:
                return Language.string("Nessuno");
            case 1:
                return "Rpm";
            case 2:
                return "Vel1";
            case 3:
                return "Vel2";
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(numCanale - 4).getName();
            case 12:
                return "d(Rpm)";
            case 13:
                return "d(Vel1)";
            case 14:
                return "d(Vel2)";
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return "d(" + DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(numCanale - 15).getName() + ")";
            case 23:
                return Language.string("Marce calcolate");
            case 24:
                return Language.string("Rapporto Marce");
            case 25:
                return DanasDataStructure.getInstance().getMath1Name();
            case 26:
                return DanasDataStructure.getInstance().getMath2Name();
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return DanasDataStructure.getInstance().getNomeMulti(numCanale - 27);
            default:
                return "Errore";
        }
    }

    public void ripristinaPreferenze() {
        //aggiorno la combobox con i nomi attuali
        if (DanasDataStructure.getInstance().getDefaultSession() != null) {

            // Emptying all four lists first means the loop never appends a second set of names
            // when this method is called again.
            canale1.removeAllItems();
            canale2.removeAllItems();
            canale3.removeAllItems();
            canale4.removeAllItems();
            // The bound 37 covers exactly cases 0 to 36, so "Errore" never enters the lists.
            for (int i = 0; i < 37; i++) {
                canale1.addItem(getNomeCanale(i));
                canale2.addItem(getNomeCanale(i));
                canale3.addItem(getNomeCanale(i));
                canale4.addItem(getNomeCanale(i));
            }
        }

        sogliaWater.setValue(DanasPreferences.getPrefAllarmeAcqua());
        sogliaBatteria.setValue(DanasPreferences.getPrefAllarmeBatteria());
        sogliaAllarme1ch1.setValue(DanasPreferences.getPrefValoreAllarme(0));
        sogliaAllarme1ch2.setValue(DanasPreferences.getPrefValoreAllarme(1));
        sogliaAllarme2ch1.setValue(DanasPreferences.getPrefValoreAllarme(2));
        sogliaAllarme2ch2.setValue(DanasPreferences.getPrefValoreAllarme(3));
               
        allarme1.setText(DanasPreferences.getPrefNomeAllarme(0));
        allarme2.setText(DanasPreferences.getPrefNomeAllarme(1));
        // Index 0 is ">" and 1 is "<". JComboBox.setSelectedIndex throws IllegalArgumentException
        // for a stored index outside that range.
        verso1.setSelectedIndex(DanasPreferences.getPrefVersoAllarme(0));
        verso2.setSelectedIndex(DanasPreferences.getPrefVersoAllarme(1));
        verso3.setSelectedIndex(DanasPreferences.getPrefVersoAllarme(2));
        verso4.setSelectedIndex(DanasPreferences.getPrefVersoAllarme(3));
        // A stored channel passes through getIndexdaCanale: stored 13 selects combo index 12 and
        // stored 5 selects index 5. Selection happens after the lists are rebuilt, because
        // removeAllItems drops any earlier selection.
        canale1.setSelectedIndex(getIndexdaCanale(DanasPreferences.getPrefCanaleAllarme(0)));
        canale2.setSelectedIndex(getIndexdaCanale(DanasPreferences.getPrefCanaleAllarme(1)));
        canale3.setSelectedIndex(getIndexdaCanale(DanasPreferences.getPrefCanaleAllarme(2)));
        canale4.setSelectedIndex(getIndexdaCanale(DanasPreferences.getPrefCanaleAllarme(3)));

        testEntrambi.setSelected(DanasPreferences.getPrefAndAllarmi());
    }
    
    // converte l'indice della combobox nel numero di canale salvato (salta il canale 12)
    private int getCanaledaCombo(int index){
        // Combo index 12 becomes channel 13 and index 36 becomes 37, while indices below 12 pass
        // through unchanged. No combo index yields channel 12.
        int indice;
        indice=index;
        if (index>=12)
            indice++;
        return indice;
    }
    
    // converte il numero di canale salvato nell'indice della combobox
    private int getIndexdaCanale(int canale){
        int indice;
        // The inverse of getCanaledaCombo: channel 13 maps to index 12, and channels below 12 are
        // unchanged.
        indice=canale;
        if (indice>=12)
            indice--;
        return indice;
    }

    public void actionPerformed(ActionEvent e) {
        // Edits not yet applied are discarded here. The owner only refreshes its alarm names from
        // whatever was last saved.
        if (e.getSource() == esciButton) {
            padre.aggiornaNomiAllarmi();
            dispose();
        }
        // Applying keeps the dialog open and rewrites every setting, including fields the user did
        // not change.
        if (e.getSource() == applyButton) {
            // The field value comes from TFormatIntero as a Number; it is rounded and kept
            // within int range before saving.
            DanasPreferences.setPrefAllarmeAcqua((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(((Number) sogliaWater.getValue()).doubleValue()))));
            // Converting through toString accepts whatever Number the field holds. A parsed Long
            // 13 gives "13", which becomes 13.0f, and a Double 12.5 gives 12.5f.
            DanasPreferences.setPrefAllarmeBatteria(Float.valueOf(sogliaBatteria.getValue().toString()));
            DanasPreferences.setPrefValoreAllarme(0, Float.valueOf(sogliaAllarme1ch1.getValue().toString()));
            DanasPreferences.setPrefValoreAllarme(1, Float.valueOf(sogliaAllarme1ch2.getValue().toString()));
            DanasPreferences.setPrefValoreAllarme(2, Float.valueOf(sogliaAllarme2ch1.getValue().toString()));            
            DanasPreferences.setPrefValoreAllarme(3, Float.valueOf(sogliaAllarme2ch2.getValue().toString()));
            DanasPreferences.setPrefNomeAllarme(0, allarme1.getText());
            DanasPreferences.setPrefNomeAllarme(1, allarme2.getText());
            // Saves the position, 0 for ">" and 1 for "<", not the symbol itself.
            DanasPreferences.setPrefversoAllarme(0, verso1.getSelectedIndex());
            DanasPreferences.setPrefversoAllarme(1, verso2.getSelectedIndex());
            DanasPreferences.setPrefversoAllarme(2, verso3.getSelectedIndex());
            DanasPreferences.setPrefversoAllarme(3, verso4.getSelectedIndex());
            // The inverse offset is applied before saving, so picking combo index 14 stores
            // channel 15.
            DanasPreferences.setPrefCanaleAllarme(0, getCanaledaCombo(canale1.getSelectedIndex()));
            DanasPreferences.setPrefCanaleAllarme(1, getCanaledaCombo(canale2.getSelectedIndex()));
            DanasPreferences.setPrefCanaleAllarme(2, getCanaledaCombo(canale3.getSelectedIndex()));
            DanasPreferences.setPrefCanaleAllarme(3, getCanaledaCombo(canale4.getSelectedIndex()));
            
            // When selected, the two alarms are meant to be tested together rather than
            // separately.
            DanasPreferences.setPrefAndAllarmi(testEntrambi.isSelected());
        }
    }

    //METODI DI WINDOWLISTENER
    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * The close box gets the same owner refresh as Esci. DISPOSE_ON_CLOSE then disposes the dialog
     * without saving.
     */
    public void windowClosing(WindowEvent e) {
        padre.aggiornaNomiAllarmi();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Opens the dialog on its own with no owner frame. Because the dialog is modal, setVisible
     * returns only after the dialog is closed.
     */
    public static void main(String[] args) {
        AllarmiDialog test = new AllarmiDialog(null);
        test.setVisible(true);
    }
}
