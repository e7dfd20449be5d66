package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.List;
import javax.media.ControllerListener;
import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener {

    // Common Components
    JToolBar infoBar;
    JLabel infoText;
    JProgressBar progressBar;

    JCheckBoxMenuItem cbALarmWater;
    JCheckBoxMenuItem cbAlarmBattery;
    JMenuItem alarm1Item;
    JMenuItem alarm2Item;
    JMenuItem nomeMenuItem;
    ContenitoreGrafico graficoTabbed;

    private Thread testAlarmThread = null;

    private MyItemAction sceltaCOM;
    private MyItemAction download;
    private MyItemAction configuraMini;
    private MyItemAction configuraChrome;
    private MyItemAction aggiornamentoDasyX;
    private MyItemAction configuraDae;
    private MyItemAction configuraDasy;

    private MyItemAction apriSessione;
    private MyItemAction apriAllSessioni;
    private MyItemAction salvaSelezionate;
    private MyItemAction salvaSessioni;
    private MyItemAction cancellaSessioni;
    private MyItemAction esporta;
    private MyItemAction esci;
    private MyItemAction cancellaSelezionate;

    private MyItemAction italianoAction;
    private MyItemAction ingleseAction;

    private MemoryWatcher visoreMemoria = new MemoryWatcher();

    private JComboBox comboMode;
    private int modoAttuale = 1;
    // variabili per la schermata di test
    private int percentualeTest = 0;
    private boolean testAllarmiInCorso = false;
    private long tempoTest = 0;

    /**
     * Menu action whose label is stored under NAME, so any menu item built from it shows that
     * text. setName can relabel the item later.
     */
    abstract class MyItemAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        MyItemAction(String nome) {
            setName(nome);
        }

        void setName(String nome) {
            putValue(NAME, nome);
        }
    }

    /**
     * Only the mode combo box is enabled or disabled. The frame itself is left untouched.
     */
    @Override
    public void setEnabled(boolean abilita) {
        this.comboMode.setEnabled(abilita);
    }

    public long getTempoTest() {
        return tempoTest;
    }

    public int getLarghezzaGrafico() {
        return graficoTabbed.getWidth();
    }

    /**
     * Scans every selected session point by point and checks the water and battery limits and the
     * two configurable alarm tests read from DanasPreferences. At the end it shows one dialog: the
     * list of failed checks, or a pass message. It writes testAllarmiInCorso, percentualeTest and
     * testAlarmThread as it goes, and resets the last two flags on exit.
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
        // The stored preference is an ordinal into ValueType.values(), so it must stay within the
        // enum's range or this lookup throws. Ordinal 0 is treated below as "channel not used".
        DanasDataStructureConstants.ValueType canale1 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(0)];
        DanasDataStructureConstants.ValueType canale2 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(1)];
        DanasDataStructureConstants.ValueType canale3 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(2)];
        DanasDataStructureConstants.ValueType canale4 = DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleAllarme(3)];
        boolean valido1;
        // Only a channel index above 0 enables the channel. With 0 the matching test never reads
        // data.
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
        // Direction 0 means "alarm when the value is above the threshold"; any other value means
        // "alarm when below".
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
            usaEntrambi = false;
        }
        // Set before the scan so the loop condition below can see it. Clearing it from elsewhere
        // while the scan runs stops the scan after the current point.
        testAllarmiInCorso = true;
        System.out.println("Fine caricamento preferenze:" + (System.currentTimeMillis() - inizio));
        // valutazione numero punti
        for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions();
                i++) {
            DanasSession sess = DanasDataStructure.getInstance().getSession(
                    i);
            if (sess.isSelected()) {
                numeroTotalePunti += sess.getAllValueData().size();
            }
        }
        System.out.println("Fine valutazione punti:" + (System.currentTimeMillis() - inizio));
        for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions();
                i++) {
            DanasSession sess = DanasDataStructure.getInstance().getSession(
                    i);
            if (sess.getAllValueData().size() < 22) {
                return;
            }
            List<DanasValueData> elementi = sess.getAllValueData();
            if (sess.isSelected()) {
                if (testAllarmiInCorso) {
                    // The first 10 and last 10 points of each session are never examined. With 22
                    // points, only indices 10 and 11 are tested.
                    for (int index = 10; index < (elementi.size() - 10)
                            && testAllarmiInCorso; index++) {
                        DanasValueData val = elementi.get(index);
                        // Points whose converted RPM is below 1000 are skipped entirely. They are
                        // not counted as examined either, so the percentage can finish below 100.
                        if (!(MeasuresUtil.GenericDataConverter(val.getRPM(),
                                DanasDataStructureConstants.ValueType.RPM, i) < 1000.0)) {
                            // The water alarm latches: one point over the limit is enough, and
                            // later points cannot clear it.
                            if (testWater) {
                                double waterCurr = sess.getDato(DanasDataStructureConstants.ValueType.MULTI,
                                        index);
                                if (waterCurr > limitWater) {
                                    ALARM_WATER = true;
                                }
                            }
                            // The battery alarm latches the same way, but fires when the MULTI3
                            // value drops below its limit.
                            if (testBattery) {
                                double bateryCurr = sess.getDato(DanasDataStructureConstants.ValueType.MULTI3,
                                        index);
                                if (bateryCurr < limitBattery) {
                                    ALARM_BATTERY = true;
                                }
                            }
                            // These per-point flags are reset for every point. The combined alarm
                            // therefore needs both tests to fail on the same sample, not just
                            // anywhere in the session.
                            ALARM_TEST_TEMP_1 = false;
                            ALARM_TEST_TEMP_2 = false;
                            // 1** codifica
                            if (testAlarm1) {
                                boolean parziale1 = false;
                                // parziale2 starts true, so with the second channel disabled the
                                // test depends on the first channel alone.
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
                                    // The second channel only narrows the first. Both conditions
                                    // must hold on the same point to set the alarm.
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
                                // ALARM_TEST_1 latches for the whole run. ALARM_TEST_TEMP_1 is
                                // only for this point's combined check.
                                if (parziale1 && parziale2) {
                                    ALARM_TEST_1 = true;
                                    ALARM_TEST_TEMP_1 = true;
                                }
                            }
                            // 2** codifica
                            if (testAlarm2) {
                                boolean parziale1 = false;
                                // Same rule as test 1, using channels 3 and 4 and their own
                                // thresholds and directions.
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
                            // Combined alarm: both tests failed on this same point.
                            if (ALARM_TEST_TEMP_1 && ALARM_TEST_TEMP_2) {
                                ALARM_TEST = true;
                            }
                            numeroPuntiEsaminati++;
                            // Integer percentage of all points in the selected sessions. For
                            // example, 50 points examined out of 200 gives 25.
                            percentualeTest = numeroPuntiEsaminati * 100 / numeroTotalePunti;
                        }
                    }
                } else {
                    break;
                }
            }
        }
        // In combined mode, individual test failures do not raise an error; only a point failing
        // both tests does. Water and battery always count.
        if (ALARM_WATER || ALARM_BATTERY || (ALARM_TEST_2 && !usaEntrambi) || (ALARM_TEST_1 && !usaEntrambi) || (ALARM_TEST && usaEntrambi)) {
            error = true;
        }
        // In combined mode the per-test messages are suppressed, so only the combined line
        // appears.
        if (usaEntrambi) {
            ALARM_TEST_1 = false;
            ALARM_TEST_2 = false;
        }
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
        // Releases the thread reference and marks the test as finished, so a new test can be
        // started.
        testAlarmThread = null;
        testAllarmiInCorso = false;
    }

    /**
     * Rebuilds the 20 mode names from the preferences. Combo index is mode minus 1, so modoAttuale
     * must stay between 1 and 20.
     */
    public void aggiornaComboModo() {
        comboMode.removeAllItems();
        for (int i = 1; i < 21; i++) {
            comboMode.addItem(DanasPreferences.getModoName(i));
        }
        // Reselects the current mode after the rebuild. Removing and re-adding the items would
        // otherwise leave the selection on the first entry.
        comboMode.setSelectedIndex(modoAttuale - 1);
    }

    /**
     * Builds the bottom bar with the status text and the memory watcher panel. It fills infoText
     * and progressBar, which setStatusInfo and setStatusBar use, so it must run before either is
     * called.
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
        // Starts at 100 so an idle bar reads as complete.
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

    /**
     * Creates the File menu actions and the menu itself. Labels go through Language.string, so
     * they reflect the language active at startup.
     */
    public JMenu createFileMenu() {
        // file menu
        apriSessione = new MyItemAction(Language.string("Apri e scegli...")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The first flag selects between "open and choose" and "open everything"; compare
                // with apriAllSessioni below.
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
                doApriSessioni(false, false, null);
            }
        };
        italianoAction = new MyItemAction(Language.string("Italiano")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the stored preference changes. Labels already built stay in the old
                // language until the next start, as the dialog tells the user.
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
        JMenu submenu = new JMenu(Language.string("Importa"));
        menuItem = new JMenuItem("Excell..");
        menuItem.addActionListener(this);
        menuItem = new JMenuItem(esporta);

        menu.add(menuItem);
        menu.addSeparator();

        // settaggi
        submenu = new JMenu(Language.string("Lingua"));
        // Grouping the two language entries makes them mutually exclusive. If the stored language
        // is neither "it" nor "en", neither entry starts selected.
        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(italianoAction);

        if (DanasPreferences.getPrefLanguage().equals("it")) {
            rbMenuItem.setSelected(true);
        }
        // Besides its own action, each entry also notifies this frame's actionPerformed.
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
     * Creates the Online menu. Each item runs its own action and also notifies this frame through
     * addActionListener, except the firmware update item.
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
        // The firmware update is kept apart from the other online commands by a separator.
        menu.addSeparator();

        menuItem = new JMenuItem(aggiornamentoDasyX);
        menu.add(menuItem);
        return menu;
    }

}
