/*
 * Builds a tabbed Swing control panel for a Player: playback buttons and time fields, a volume
 * slider with preset check boxes, a rate slider with x1–x4 preset buttons, and a file info tab.
 * User actions call Player methods directly and then hand keyboard focus back to the player. The
 * panel also registers as a JMF ControllerListener, so start, deallocate and rate-change events
 * from the player update the buttons and the rate slider. A background thread polls the player
 * position every 25 ms and writes it into the time display.
 */
package i2m.video;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.RateChangeEvent;
import javax.media.StartEvent;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Controlli extends JPanel implements ControllerListener {

    private static final long serialVersionUID = 1L;
    private Player player = null; //Player di riferimento

    private JTabbedPane tabbedPane = null; //Lo UI del JPanel è organizzato in TAB.
    private JPanel infoTab = null; //Pannello che contiene la lista di informazioni del video (nome, dimensione, risoluzione)
    private JPanel homeTab = null; //Pannello che contiene i controlli principali del player
    private JPanel volTab = null, rateTab = null;


    //Controlli volume
    private JCheckBox mute = null, basso = null, medio = null;
    private AbstractButton alto = null;
    private JSlider sv = null; //Permette di modificare il valore del volume tramite uno slider con valori minimi, massimi e intermedi.

    //Controlli riproduzione
    private JButton play = null, pause = null, stop = null;
    private JTextField tempo = null, tempo1 = null;
    private JButton setTime = null;
    private JButton getTime = null;
    public ShowTempo tempoThread = null;
    private JSlider sr = null; //Permette di modificare il valore della velocità tramite uno slider con valori minimi, massimi e intermedi.
    /**
     * Converter between player positions and display text; the polling thread reads it and the Set
     * Time button uses it to parse tempo1.
     */
    private time time = null;
    /**
     * p1 holds the playback buttons and time fields; p2 holds the component returned by
     * player.getControlliPlayer().
     */
    private JPanel p1 = null, p2 = null;

    public Controlli(Player v) {
        player = v; //Player di riferimento
        tabbedPane = new JTabbedPane();
        // Must run first, because each add*Control method fills a tab panel that is created only
        // here.
        setTabbed();
        addRateControl();
        addVolControl();
        addHomeControl();
        addInfoControl();
        this.setLayout(new BorderLayout());
        this.add(tabbedPane);
        // The polling thread starts before time is assigned on the next line, so its null check
        // makes it skip updates until the converter exists.
        showTime();
        time = new time();
        // Registers for controller events last, so controllerUpdate never runs before sr, play,
        // pause and stop exist.
        v.addListenerVideo(this);
    }

    /**
     * Loops forever with no exit condition; an interrupt is printed and the loop carries on, so
     * the thread runs for the life of the program.
     */
    private class ShowTempo extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                if (player != null)
                    if (tempo != null)
                        if (time != null)
                            tempo.setText(time.toString(player.getPosition()));
                try {
                    sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call starts a new polling thread and replaces the reference in tempoThread; earlier
     * threads keep running.
     */
    public void showTime() {
        tempoThread = new ShowTempo();
        tempoThread.start();
    }

    /**
     * The polling thread rewrites tempo every 25 ms, so this reset lasts only until the next poll
     * finds both player and time set.
     */
    public void azzeraTime() {
        tempo.setText("00:00:00");
    }

    private void addInfoControl() {
        // Four rows but only three labels, so the last row stays empty.
        infoTab.setLayout(new GridLayout(4, 1));
        infoTab.add(new JLabel("File: " + player.getFileName()));
        infoTab.add(new JLabel("Dimensione: " + player.getFileDim() + " Mb"));
        infoTab.add(new JLabel("Risoluzione: " + player.getResolution()));
    }

    private void addHomeControl()
    {
        play = new JButton("Play");
        play.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                player.playVideo();
                player.requestFocus();
            }
        });

        pause = new JButton("Pause");
        pause.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                player.pausaVideo();
                player.requestFocus();
            }
        });

        stop = new JButton("Stop");
        stop.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                player.stopVideo();
                player.requestFocus();
            }
        });

        // Read-only display that the polling thread fills; tempo1 below is the editable input for
        // seeking.
        tempo = new JTextField("--:--:--");
        tempo.setEditable(false);
        tempo.setHorizontalAlignment(SwingConstants.CENTER);

        tempo1 = new JTextField();
        tempo1.setColumns(7);
        tempo1.setText("00:00:00");
        tempo1.setToolTipText("Inserire il tempo da settare nel formato mm:ss:cs");

        setTime = new JButton("Set Time");
        setTime.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Converts the typed text, hinted by the tooltip as mm:ss:cs, into centiseconds
                // and seeks the player there.
                player.setPosition(time.toCentiSecond(tempo1.getText()));
                player.requestFocus();

            }
        });

        getTime = new JButton("Get Time");
        getTime.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Prints the raw position to standard output for inspection; the display field is
                // left unchanged.
                System.out.println(player.getPosition());
                player.requestFocus();

            }
        });

        // Initial state has only Play enabled; setPlay, setPausa and setStop switch these three
        // buttons as playback changes.
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);
        homeTab.setLayout(new BorderLayout());
        p1 = new JPanel();
        p2 = new JPanel();
        p2.setLayout(new BorderLayout());
        p1.add(play);
        p1.add(stop);
        p1.add(pause);
        p1.add(tempo);
        p1.add(setTime);
        p1.add(tempo1);
        p1.add(getTime);
        // p2 uses BorderLayout, so adding without a constraint places the player's controls in its
        // center.
        p2.add(player.getControlliPlayer());
        homeTab.add(p1, "North");
        homeTab.add(p2, "South");
    }

    private void addVolControl() {
        mute = new JCheckBox("Muto");
        mute.setSelected(false);
        mute.setMnemonic(KeyEvent.VK_M);
        basso = new JCheckBox("Basso");
        basso.setSelected(false);
        basso.setMnemonic(KeyEvent.VK_B);
        medio = new JCheckBox("Medio");
        medio.setSelected(false);
        medio.setMnemonic(KeyEvent.VK_D);
        alto = new JCheckBox("Alto");
        alto.setSelected(false);
        alto.setMnemonic(KeyEvent.VK_A);

        // The group makes the four boxes mutually exclusive, so at most one preset is selected at
        // a time.
        ButtonGroup checkMenu = new ButtonGroup();

        checkMenu.add(mute);
        checkMenu.add(basso);
        checkMenu.add(medio);
        checkMenu.add(alto);

        JPanel radioPanel = new JPanel(new GridLayout(2, 2));
        radioPanel.add(mute);
        radioPanel.add(basso);
        radioPanel.add(medio);
        radioPanel.add(alto);
        mute.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The listener ignores whether the item was selected or deselected, so a
                // deselection also drives the slider to that box's preset value.
                sv.setValue(0);
                player.requestFocus();
            }
        });

        basso.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                sv.setValue(35);
                player.requestFocus();
            }
        });

        medio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                sv.setValue(70);
                player.requestFocus();
            }
        });
        alto.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                sv.setValue(100);
                player.requestFocus();
            }
        });

        // Range 0 to 100, starting at 100; the change listener later turns this into a 0.0–1.0
        // volume.
        sv = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
        volTab.add(sv);
        volTab.add(radioPanel);
        sv.setPaintTicks(true);
        sv.setMajorTickSpacing(20);
        sv.setMinorTickSpacing(2);

        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(new Integer(0), new JLabel("0"));
        labelTable.put(new Integer(20), new JLabel("20"));
        labelTable.put(new Integer(40), new JLabel("40"));
        labelTable.put(new Integer(60), new JLabel("60"));
        labelTable.put(new Integer(80), new JLabel("80"));
        labelTable.put(new Integer(100), new JLabel("100%"));

        sv.setLabelTable(labelTable);
        sv.setPaintLabels(true);
        Font font = new Font("Serif", Font.ITALIC, 10);
        sv.setFont(font);

        sv.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (!sv.getValueIsAdjusting()) {
                    // Applied only once the user stops dragging; a call to setValue from a preset
                    // box is not an adjustment, so it applies at once. Example: Basso sets 35,
                    // giving setVol(0.35f).
                    player.setVol(sv.getValue() / 100f);
                    player.requestFocus();
                }
            }
        });
    }

    private void addRateControl()
    {
        JPanel ratePanel = new JPanel(new GridLayout(2, 3));
        JButton x1 = new JButton("x1");
        x1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The slider uses 20 units per x1 of speed, so x1 to x4 map to 20, 40, 60 and 80.
                sr.setValue(20);
                player.requestFocus();
            }
        });

        JButton x2 = new JButton("x2");
        x2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sr.setValue(40);
                player.requestFocus();
            }
        });

        JButton x3 = new JButton("x3");
        x3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sr.setValue(60);
                player.requestFocus();
            }
        });

        JButton x4 = new JButton("x4");
        x4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sr.setValue(80);
                player.requestFocus();
            }
        });

        //Ogni 20 unità dello slider corrispondono a x1 di velocità
        sr = new JSlider(JSlider.HORIZONTAL, 0, 80, 20);
        // Major ticks every 5 units, but labels only at multiples of 20, matching the x1–x4
        // presets.
        rateTab.add(sr);
        ratePanel.add(x1);
        ratePanel.add(x2);
        ratePanel.add(x3);
        ratePanel.add(x4);
        rateTab.add(ratePanel);

        sr.setPaintTicks(true);
        sr.setMajorTickSpacing(5);
        sr.setMinorTickSpacing(1);

        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(new Integer(0), new JLabel("0"));
        labelTable.put(new Integer(20), new JLabel("x1"));
        labelTable.put(new Integer(40), new JLabel("x2"));
        labelTable.put(new Integer(60), new JLabel("x3"));
        labelTable.put(new Integer(80), new JLabel("x4"));

        sr.setLabelTable(labelTable);
        sr.setPaintLabels(true);
        Font font = new Font("Serif", Font.ITALIC, 10);
        sr.setFont(font);

        sr.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (!sr.getValueIsAdjusting()) {
                    // Divides by 20 to get the rate factor: 60 gives 3.0, and 0 gives a rate of 0.
                    player.setRate(sr.getValue() / 20f);
                    player.requestFocus();


                }
            }
        });
    }

    private void setTabbed() {
        // Tab indexes follow the order of addTab calls, and the setMnemonicAt indexes below depend
        // on that order.
        tabbedPane.addTab("Player", homeTab = new JPanel());
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);
        tabbedPane.addTab("Volume", volTab = new JPanel());
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_V);
        tabbedPane.addTab("Rate", rateTab = new JPanel());
        tabbedPane.setMnemonicAt(2, KeyEvent.VK_R);
        tabbedPane.addTab("Info", infoTab = new JPanel());
        tabbedPane.setMnemonicAt(3, KeyEvent.VK_F);
        tabbedPane.setPreferredSize(new Dimension(600, 100));
    }

    /**
     * Called on StartEvent: while playing, only Pause and Stop are available.
     */
    public void setPlay() {
        play.setEnabled(false);
        pause.setEnabled(true);
        stop.setEnabled(true);
    }

    /**
     * Paused state leaves Play and Stop enabled so playback can resume or end.
     */
    public void setPausa() {
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(true);
    }

    /**
     * Called on DeallocateEvent, restoring the same button states as at construction.
     */
    public void setStop() {
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);
    }

    public void addAllCtrl() {
        // Puts the player's control component back into p2, where addHomeControl first placed it.
        p2.add(player.getControlliPlayer());
    }

    public void remAllCtrl() {
        // Pairs with addAllCtrl; both call getControlliPlayer and act on the component it returns.
        p2.remove(player.getControlliPlayer());
    }

    @Override
    public void controllerUpdate(ControllerEvent event) {

        if (event instanceof RateChangeEvent)
            sr.setValue((int) (((RateChangeEvent) event).getRate() * 20));
        if (event instanceof DeallocateEvent)
            setStop();
        if (event instanceof StartEvent)
            setPlay();

    }
}
