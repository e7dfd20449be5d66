package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Modal dialog that offers one filter choice per data channel from a fixed list and saves the
 * chosen list positions through DanasPreferences. The saved choices are loaded when the dialog is
 * built, can be edited freely in the combos, and are written back only when the apply button is
 * pressed.
 */
public class FilterDialog extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;

  /**
   * Apply, close and reset buttons. The dialog listens to all three itself, and actionPerformed
   * tells them apart by comparing the event source with these references.
   */
  JButton applicaB;
  JButton esciB;
  JButton resetB;


  /**
   * Combos for the base channels, one per channel. All of them hold the same filterList entries,
   * so the selected index is what gets saved, not the text. For example, picking "5Hz" selects
   * index 4, and 4 is what is stored.
   */
  JComboBox<String> speed1CB;
  JComboBox<String> speed2CB;
  JComboBox<String> rpmCB;
  JComboBox<String> analog1CB;
  JComboBox<String> analog2CB;
  JComboBox<String> analog3CB;
  JComboBox<String> analog4CB;
  JComboBox<String> analog5CB;
  JComboBox<String> analog6CB;
  JComboBox<String> analog7CB;
  JComboBox<String> analog8CB;
  JComboBox<String> math1CB;
  JComboBox<String> math2CB;

  /**
   * Combos for the d( ) channels. Each is placed in the right half of the row that holds the
   * matching base channel's combo, so the pair sits side by side.
   */
  JComboBox<String> dspeed1CB;
  JComboBox<String> dspeed2CB;
  JComboBox<String> drpmCB;
  JComboBox<String> danalog1CB;
  JComboBox<String> danalog2CB;
  JComboBox<String> danalog3CB;
  JComboBox<String> danalog4CB;
  JComboBox<String> danalog5CB;
  JComboBox<String> danalog6CB;
  JComboBox<String> danalog7CB;
  JComboBox<String> danalog8CB;

  /**
   * Gear and gear-ratio combos. They share one row with each other, instead of following the
   * base/d( ) two-column pattern used for speed, rpm and analog.
   */
  JComboBox<String> gearsCB;
  JComboBox<String> RGearsCB;

  /**
   * Option list shared by all 26 combos. Its order defines the integers kept in preferences: 0 is
   * "--", 1 is "20Hz", and so on up to 6, which is "1Hz". Reordering or inserting entries changes
   * what every saved value selects. Removing entries can leave saved values past the last index.
   */
  String[] filterList = {"--", "20Hz", "10Hz", "7Hz", "5Hz", "2Hz", "1Hz"};

  Frame padre;

  /**
   * Builds the widgets, loads the saved selections into them and fixes the window size. The caller
   * still has to make the dialog visible.
   */
  public FilterDialog(Frame owner) {
    // The third argument makes the dialog modal, so once shown it blocks input to the owner until
    // it is closed.
    super(owner, Language.string("Configurazione filtri"), true);
    // This must run before inizializza, which calls setSelectedIndex on the combo fields. Those
    // fields stay null until costruisciInterfaccia assigns them, so reversing the two calls would
    // throw a NullPointerException.
    costruisciInterfaccia();
    inizializza();
    // pack computes a layout size, but the setSize that follows replaces it with a fixed 570 by
    // 540. setResizable(false) then stops the user from changing that size.
    pack();
    setResizable(false);
    setSize(new Dimension(570, 540));
    padre = owner;
  }

  /**
   * Builds the whole interface: a button strip at the bottom and, in the centre, a vertical stack
   * of rows. Each row is a horizontal BoxLayout holding label/combo pairs. Every button and combo
   * gets this dialog as its ActionListener, so all events go to actionPerformed.
   */
  public void costruisciInterfaccia() {
    JPanel pannelloPrincipale = new JPanel(new BorderLayout());
    // Installs a fresh BorderLayout panel as the content pane, so the SOUTH and CENTER regions
    // used below belong to this panel.
    setContentPane(pannelloPrincipale);

    applicaB = new JButton(Language.string("Applica"));
    applicaB.addActionListener(this);
    esciB = new JButton(Language.string("Esci"));
    esciB.addActionListener(this);
    resetB = new JButton(Language.string("Reset"));
    resetB.addActionListener(this);

    // The default FlowLayout centres the three buttons in insertion order: apply, reset, close.
    JPanel pannelloBottoni = new JPanel();
    pannelloBottoni.add(applicaB);
    pannelloBottoni.add(resetB);
    pannelloBottoni.add(esciB);
    pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

    pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

    // BoxLayout along Y stacks the row panels top to bottom, in the order they are added near the
    // end of this method.
    JPanel pannelloCentrale = new JPanel();
    pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS));

    // Every row panel lays out along X. The speed, rpm and analog rows later receive a second pair
    // for the matching d( ) channel, which gives the dialog its two columns.
    JPanel pannelloSpeed1 = new JPanel();
    pannelloSpeed1.setLayout(new BoxLayout(pannelloSpeed1, BoxLayout.X_AXIS));
    JPanel pannelloSpeed2 = new JPanel();
    pannelloSpeed2.setLayout(new BoxLayout(pannelloSpeed2, BoxLayout.X_AXIS));
    JPanel pannelloRpm = new JPanel();
    pannelloRpm.setLayout(new BoxLayout(pannelloRpm, BoxLayout.X_AXIS));
    JPanel pannelloAnalog1 = new JPanel();
    pannelloAnalog1.setLayout(new BoxLayout(pannelloAnalog1, BoxLayout.X_AXIS));
    JPanel pannelloAnalog2 = new JPanel();
    pannelloAnalog2.setLayout(new BoxLayout(pannelloAnalog2, BoxLayout.X_AXIS));
    JPanel pannelloAnalog3 = new JPanel();
    pannelloAnalog3.setLayout(new BoxLayout(pannelloAnalog3, BoxLayout.X_AXIS));
    JPanel pannelloAnalog4 = new JPanel();
    pannelloAnalog4.setLayout(new BoxLayout(pannelloAnalog4, BoxLayout.X_AXIS));
    JPanel pannelloAnalog5 = new JPanel();
    pannelloAnalog5.setLayout(new BoxLayout(pannelloAnalog5, BoxLayout.X_AXIS));
    JPanel pannelloAnalog6 = new JPanel();
    pannelloAnalog6.setLayout(new BoxLayout(pannelloAnalog6, BoxLayout.X_AXIS));
    JPanel pannelloAnalog7 = new JPanel();
    pannelloAnalog7.setLayout(new BoxLayout(pannelloAnalog7, BoxLayout.X_AXIS));
    JPanel pannelloAnalog8 = new JPanel();
    pannelloAnalog8.setLayout(new BoxLayout(pannelloAnalog8, BoxLayout.X_AXIS));   
    // The gears and math rows have no d( ) counterpart. Each holds two ordinary pairs instead:
    // gears with gear ratio, and Math1 with Math2.
    JPanel pannelloGears = new JPanel();
    pannelloGears.setLayout(new BoxLayout(pannelloGears, BoxLayout.X_AXIS));
    JPanel pannelloMath = new JPanel();
    pannelloMath.setLayout(new BoxLayout(pannelloMath, BoxLayout.X_AXIS));
    JPanel pannellodSpeed1 = new JPanel();
    pannellodSpeed1.setLayout(new BoxLayout(pannellodSpeed1, BoxLayout.X_AXIS));
    JPanel pannellodSpeed2 = new JPanel();
    pannellodSpeed2.setLayout(new BoxLayout(pannellodSpeed2, BoxLayout.X_AXIS));
    JPanel pannellodRpm = new JPanel();
    pannellodRpm.setLayout(new BoxLayout(pannellodRpm, BoxLayout.X_AXIS));
    JPanel pannellodAnalog1 = new JPanel();
    pannellodAnalog1.setLayout(new BoxLayout(pannellodAnalog1, BoxLayout.X_AXIS));
    JPanel pannellodAnalog2 = new JPanel();
    pannellodAnalog2.setLayout(new BoxLayout(pannellodAnalog2, BoxLayout.X_AXIS));
    JPanel pannellodAnalog3 = new JPanel();
    pannellodAnalog3.setLayout(new BoxLayout(pannellodAnalog3, BoxLayout.X_AXIS));
    JPanel pannellodAnalog4 = new JPanel();
    pannellodAnalog4.setLayout(new BoxLayout(pannellodAnalog4, BoxLayout.X_AXIS));
    JPanel pannellodAnalog5 = new JPanel();
    pannellodAnalog5.setLayout(new BoxLayout(pannellodAnalog5, BoxLayout.X_AXIS));
    JPanel pannellodAnalog6 = new JPanel();
    pannellodAnalog6.setLayout(new BoxLayout(pannellodAnalog6, BoxLayout.X_AXIS));
    JPanel pannellodAnalog7 = new JPanel();
    pannellodAnalog7.setLayout(new BoxLayout(pannellodAnalog7, BoxLayout.X_AXIS));
    JPanel pannellodAnalog8 = new JPanel();
    pannellodAnalog8.setLayout(new BoxLayout(pannellodAnalog8, BoxLayout.X_AXIS));



    // Every combo is built from the same array and capped at 60 by 20. Without that maximum size,
    // BoxLayout could stretch the combo to fill the spare width of its row.
    speed1CB = new JComboBox<String>(filterList);
    speed1CB.setMaximumSize(new Dimension(60, 20));
    // Combos also notify this dialog. actionPerformed does nothing for them because their source
    // matches none of the three buttons, so changing a selection stores nothing by itself.
    speed1CB.addActionListener(this);
    speed2CB = new JComboBox<String>(filterList);
    speed2CB.setMaximumSize(new Dimension(60, 20));
    speed2CB.addActionListener(this);
    rpmCB = new JComboBox<String>(filterList);
    rpmCB.setMaximumSize(new Dimension(60, 20));
    rpmCB.addActionListener(this);
    analog1CB = new JComboBox<String>(filterList);
    analog1CB.setMaximumSize(new Dimension(60, 20));
    analog1CB.addActionListener(this);
    analog2CB = new JComboBox<String>(filterList);
    analog2CB.setMaximumSize(new Dimension(60, 20));
    analog2CB.addActionListener(this);
    analog3CB = new JComboBox<String>(filterList);
    analog3CB.setMaximumSize(new Dimension(60, 20));
    analog3CB.addActionListener(this);
    analog4CB = new JComboBox<String>(filterList);
    analog4CB.setMaximumSize(new Dimension(60, 20));
    analog4CB.addActionListener(this);
    analog5CB = new JComboBox<String>(filterList);
    analog5CB.setMaximumSize(new Dimension(60, 20));
    analog5CB.addActionListener(this);
    analog6CB = new JComboBox<String>(filterList);
    analog6CB.setMaximumSize(new Dimension(60, 20));
    analog6CB.addActionListener(this);
    analog7CB = new JComboBox<String>(filterList);
    analog7CB.setMaximumSize(new Dimension(60, 20));
    analog7CB.addActionListener(this);
    analog8CB = new JComboBox<String>(filterList);
    analog8CB.setMaximumSize(new Dimension(60, 20));
    analog8CB.addActionListener(this);

    dspeed1CB = new JComboBox<String>(filterList);
    dspeed1CB.setMaximumSize(new Dimension(60, 20));
    dspeed1CB.addActionListener(this);
    dspeed2CB = new JComboBox<String>(filterList);
    dspeed2CB.setMaximumSize(new Dimension(60, 20));
    dspeed2CB.addActionListener(this);
    drpmCB = new JComboBox<String>(filterList);
    drpmCB.setMaximumSize(new Dimension(60, 20));
    drpmCB.addActionListener(this);
    danalog1CB = new JComboBox<String>(filterList);
    danalog1CB.setMaximumSize(new Dimension(60, 20));
    danalog1CB.addActionListener(this);
    danalog2CB = new JComboBox<String>(filterList);
    danalog2CB.setMaximumSize(new Dimension(60, 20));
    danalog2CB.addActionListener(this);
    danalog3CB = new JComboBox<String>(filterList);
    danalog3CB.setMaximumSize(new Dimension(60, 20));
    danalog3CB.addActionListener(this);
    danalog4CB = new JComboBox<String>(filterList);
    danalog4CB.setMaximumSize(new Dimension(60, 20));
    danalog4CB.addActionListener(this);
    danalog5CB = new JComboBox<String>(filterList);
    danalog5CB.setMaximumSize(new Dimension(60, 20));
    danalog5CB.addActionListener(this);
    danalog6CB = new JComboBox<String>(filterList);
    danalog6CB.setMaximumSize(new Dimension(60, 20));
    danalog6CB.addActionListener(this);
    danalog7CB = new JComboBox<String>(filterList);
    danalog7CB.setMaximumSize(new Dimension(60, 20));
    danalog7CB.addActionListener(this);
    danalog8CB = new JComboBox<String>(filterList);
    danalog8CB.setMaximumSize(new Dimension(60, 20));
    danalog8CB.addActionListener(this);
    
    // Same construction as the channel combos. Their indices are saved under GEARS and R_GEARS.
    gearsCB = new JComboBox<String>(filterList);
    gearsCB.setMaximumSize(new Dimension(60, 20));
    gearsCB.addActionListener(this);
    RGearsCB = new JComboBox<String>(filterList);
    RGearsCB.setMaximumSize(new Dimension(60, 20));
    RGearsCB.addActionListener(this);

    // The two math combos are saved under MATH1 and MATH2 with the same index encoding.
    math1CB = new JComboBox<String>(filterList);
    math1CB.setMaximumSize(new Dimension(60, 20));
    math1CB.addActionListener(this);
    math2CB = new JComboBox<String>(filterList);
    math2CB.setMaximumSize(new Dimension(60, 20));
    math2CB.addActionListener(this);

    
    // Each label text is passed to Language.string exactly as written, trailing spaces included,
    // so editing the padding changes the string it receives. setLabelFor links each label to its
    // combo.
    JLabel speed1Label = new JLabel(Language.string("Filtraggio vel1 :              "));
    speed1Label.setLabelFor(speed1CB);
    JLabel speed2Label = new JLabel(Language.string("Filtraggio vel2 :              "));
    speed2Label.setLabelFor(speed2CB);
    JLabel rpmLabel = new JLabel(Language.string("Filtraggio rpm  :               "));
    rpmLabel.setLabelFor(rpmCB);
    JLabel analog1Label = new JLabel(Language.string("Filtraggio analog1 :           "));
    analog1Label.setLabelFor(analog1CB);
    JLabel analog2Label = new JLabel(Language.string("Filtraggio analog2 :           "));
    analog2Label.setLabelFor(analog2CB);
    JLabel analog3Label = new JLabel(Language.string("Filtraggio analog3 :           "));
    analog3Label.setLabelFor(analog3CB);
    JLabel analog4Label = new JLabel(Language.string("Filtraggio analog4 :           "));
    analog4Label.setLabelFor(analog4CB);
    JLabel analog5Label = new JLabel(Language.string("Filtraggio analog5 :           "));
    analog5Label.setLabelFor(analog5CB);
    JLabel analog6Label = new JLabel(Language.string("Filtraggio analog6 :           "));
    analog6Label.setLabelFor(analog6CB);
    JLabel analog7Label = new JLabel(Language.string("Filtraggio analog7 :           "));
    analog7Label.setLabelFor(analog7CB);
    JLabel analog8Label = new JLabel(Language.string("Filtraggio analog8 :           "));
    analog8Label.setLabelFor(analog8CB);   
    JLabel gearLabel = new JLabel(Language.string("Filtraggio marce :             "));
    gearLabel.setLabelFor(gearsCB);
    JLabel rgearLabel = new JLabel(Language.string("Filtraggio rapporto marce : "));
    rgearLabel.setLabelFor(RGearsCB);
    JLabel dspeed1Label = new JLabel(Language.string("Filtraggio d(vel1) :               "));
    dspeed1Label.setLabelFor(dspeed1CB);
    JLabel dspeed2Label = new JLabel(Language.string("Filtraggio d(vel2) :               "));
    dspeed2Label.setLabelFor(dspeed2CB);
    JLabel drpmLabel = new JLabel(Language.string("Filtraggio d(rpm)  :                "));
    drpmLabel.setLabelFor(drpmCB);
    JLabel danalog1Label = new JLabel(Language.string("Filtraggio d(analog1) :        "));
    danalog1Label.setLabelFor(danalog1CB);
    JLabel danalog2Label = new JLabel(Language.string("Filtraggio d(analog2) :        "));
    danalog2Label.setLabelFor(danalog2CB);
    JLabel danalog3Label = new JLabel(Language.string("Filtraggio d(analog3) :        "));
    danalog3Label.setLabelFor(danalog3CB);
    JLabel danalog4Label = new JLabel(Language.string("Filtraggio d(analog4) :        "));
    danalog4Label.setLabelFor(danalog4CB);
    JLabel danalog5Label = new JLabel(Language.string("Filtraggio d(analog5) :        "));
    danalog5Label.setLabelFor(danalog5CB);
    JLabel danalog6Label = new JLabel(Language.string("Filtraggio d(analog6) :        "));
    danalog6Label.setLabelFor(danalog6CB);
    JLabel danalog7Label = new JLabel(Language.string("Filtraggio d(analog7) :        "));
    danalog7Label.setLabelFor(danalog7CB);
    JLabel danalog8Label = new JLabel(Language.string("Filtraggio d(analog8) :        "));
    danalog8Label.setLabelFor(danalog8CB);   
    JLabel math1Label = new JLabel(Language.string("Filtraggio Math1 :            "));
    math1Label.setLabelFor(math1CB);
    JLabel math2Label = new JLabel(Language.string("Filtraggio Math2 :            "));
    math2Label.setLabelFor(math2CB);


    // Equal preferred and maximum widths make the labels take the same space, so the combos line
    // up in columns. The base labels and the gears label use 190. The d( ) labels, the gear-ratio
    // label and both Math labels use 200.
    speed1Label.setPreferredSize(new Dimension(190, 15));
    speed1Label.setMaximumSize(new Dimension(190, 15));
    speed2Label.setPreferredSize(new Dimension(190, 15));
    speed2Label.setMaximumSize(new Dimension(190, 15));
    rpmLabel.setPreferredSize(new Dimension(190, 15));
    rpmLabel.setMaximumSize(new Dimension(190, 15));
    analog1Label.setPreferredSize(new Dimension(190, 15));
    analog1Label.setMaximumSize(new Dimension(190, 15));
    analog2Label.setPreferredSize(new Dimension(190, 15));
    analog2Label.setMaximumSize(new Dimension(190, 15));
    analog3Label.setPreferredSize(new Dimension(190, 15));
    analog3Label.setMaximumSize(new Dimension(190, 15));
    analog4Label.setPreferredSize(new Dimension(190, 15));
    analog4Label.setMaximumSize(new Dimension(190, 15));
    analog5Label.setPreferredSize(new Dimension(190, 15));
    analog5Label.setMaximumSize(new Dimension(190, 15));
    analog6Label.setPreferredSize(new Dimension(190, 15));
    analog6Label.setMaximumSize(new Dimension(190, 15));
    analog7Label.setPreferredSize(new Dimension(190, 15));
    analog7Label.setMaximumSize(new Dimension(190, 15));
    analog8Label.setPreferredSize(new Dimension(190, 15));
    analog8Label.setMaximumSize(new Dimension(190, 15));
    gearLabel.setPreferredSize(new Dimension(190, 15));
    gearLabel.setMaximumSize(new Dimension(190, 15));
    rgearLabel.setPreferredSize(new Dimension(200, 15));
    rgearLabel.setMaximumSize(new Dimension(200, 15));
    dspeed1Label.setPreferredSize(new Dimension(200, 15));
    dspeed1Label.setMaximumSize(new Dimension(200, 15));
    dspeed2Label.setPreferredSize(new Dimension(200, 15));
    dspeed2Label.setMaximumSize(new Dimension(200, 15));
    drpmLabel.setPreferredSize(new Dimension(200, 15));
    drpmLabel.setMaximumSize(new Dimension(200, 15));
    danalog1Label.setPreferredSize(new Dimension(200, 15));
    danalog1Label.setMaximumSize(new Dimension(200, 15));
    danalog2Label.setPreferredSize(new Dimension(200, 15));
    danalog2Label.setMaximumSize(new Dimension(200, 15));
    danalog3Label.setPreferredSize(new Dimension(200, 15));
    danalog3Label.setMaximumSize(new Dimension(200, 15));
    danalog4Label.setPreferredSize(new Dimension(200, 15));
    danalog4Label.setMaximumSize(new Dimension(200, 15));
    danalog5Label.setPreferredSize(new Dimension(200, 15));
    danalog5Label.setMaximumSize(new Dimension(200, 15));
    danalog6Label.setPreferredSize(new Dimension(200, 15));
    danalog6Label.setMaximumSize(new Dimension(200, 15));
    danalog7Label.setPreferredSize(new Dimension(200, 15));
    danalog7Label.setMaximumSize(new Dimension(200, 15));
    danalog8Label.setPreferredSize(new Dimension(200, 15));
    danalog8Label.setMaximumSize(new Dimension(200, 15));
    math1Label.setPreferredSize(new Dimension(200, 15));
    math1Label.setMaximumSize(new Dimension(200, 15));
    math2Label.setPreferredSize(new Dimension(200, 15));
    math2Label.setMaximumSize(new Dimension(200, 15));
 
    // The first pass fills the left half of each row: label, combo, then a 20-pixel horizontal gap
    // that separates it from the second pair added later.
    pannelloSpeed1.add(speed1Label);
    pannelloSpeed1.add(speed1CB);
    pannelloSpeed1.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloSpeed2.add(speed2Label);
    pannelloSpeed2.add(speed2CB);
    pannelloSpeed2.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloRpm.add(rpmLabel);
    pannelloRpm.add(rpmCB);
    pannelloRpm.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog1.add(analog1Label);
    pannelloAnalog1.add(analog1CB);
    pannelloAnalog1.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog2.add(analog2Label);
    pannelloAnalog2.add(analog2CB);
    pannelloAnalog2.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog3.add(analog3Label);
    pannelloAnalog3.add(analog3CB);
    pannelloAnalog3.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog4.add(analog4Label);
    pannelloAnalog4.add(analog4CB);
    pannelloAnalog4.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog5.add(analog5Label);
    pannelloAnalog5.add(analog5CB);
    pannelloAnalog5.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog6.add(analog6Label);
    pannelloAnalog6.add(analog6CB);
    pannelloAnalog6.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog7.add(analog7Label);
    pannelloAnalog7.add(analog7CB);
    pannelloAnalog7.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloAnalog8.add(analog8Label);
    pannelloAnalog8.add(analog8CB);
    pannelloAnalog8.add(Box.createRigidArea(new Dimension(20, 0)));
    // The gears and math rows get both of their pairs here, with the gap between them and none
    // after the second combo.
    pannelloGears.add(gearLabel);
    pannelloGears.add(gearsCB);
    pannelloGears.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloGears.add(rgearLabel);
    pannelloGears.add(RGearsCB);
    pannelloMath.add(math1Label);
    pannelloMath.add(math1CB);
    pannelloMath.add(Box.createRigidArea(new Dimension(20, 0)));
    pannelloMath.add(math2Label);
    pannelloMath.add(math2CB);


    // The second pass appends each d( ) pair after the gap already placed in the base rows. It has
    // to come after the first pass, because BoxLayout places children in the order they were
    // added.
    pannelloSpeed1.add(dspeed1Label);
    pannelloSpeed1.add(dspeed1CB);
    pannelloSpeed2.add(dspeed2Label);
    pannelloSpeed2.add(dspeed2CB);
    pannelloRpm.add(drpmLabel);
    pannelloRpm.add(drpmCB);
    pannelloAnalog1.add(danalog1Label);
    pannelloAnalog1.add(danalog1CB);
    pannelloAnalog2.add(danalog2Label);
    pannelloAnalog2.add(danalog2CB);
    pannelloAnalog3.add(danalog3Label);
    pannelloAnalog3.add(danalog3CB);
    pannelloAnalog4.add(danalog4Label);
    pannelloAnalog4.add(danalog4CB);
    pannelloAnalog5.add(danalog5Label);
    pannelloAnalog5.add(danalog5CB);
    pannelloAnalog6.add(danalog6Label);
    pannelloAnalog6.add(danalog6CB);
    pannelloAnalog7.add(danalog7Label);
    pannelloAnalog7.add(danalog7CB);
    pannelloAnalog8.add(danalog8Label);
    pannelloAnalog8.add(danalog8CB);



    // Rows go into the column with a 10-pixel vertical gap before, between and after them. The
    // order is: speed1, speed2, rpm, analog1 to analog8, gears, then math.
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloSpeed1);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloSpeed2);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloRpm);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog1);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog2);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog3);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog4);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog5);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog6);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog7);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloAnalog8);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloGears);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));
    pannelloCentrale.add(pannelloMath);
    pannelloCentrale.add(Box.createRigidArea(new Dimension(0, 10)));

    pannelloPrincipale.add(pannelloCentrale, BorderLayout.CENTER);
  }

  /**
   * Loads the saved value for each of the 26 channels and uses it directly as the combo index. For
   * example, a saved 2 selects "10Hz". setSelectedIndex accepts only -1 through 6 for these
   * seven-entry lists. Any other saved value throws IllegalArgumentException, and the combos after
   * it are not set.
   */
  public void inizializza() {
  	// Each call can fire the combo's action event. That event reaches actionPerformed and is
  	// ignored there, so loading never writes anything back.
  	speed1CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.SPEED1));
  	speed2CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.SPEED2));
  	rpmCB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.RPM));
  	analog1CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG1));
  	analog2CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG2));
  	analog3CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG3));
  	analog4CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG4));
  	analog5CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG5));
  	analog6CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG6));
  	analog7CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG7));
  	analog8CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.ANALOG8));
  	gearsCB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.GEARS));
  	RGearsCB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.R_GEARS));
  	math1CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.MATH1));
  	math2CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.MATH2));
  	dspeed1CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dSPEED1));
  	dspeed2CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dSPEED2));
  	drpmCB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dRPM));
  	danalog1CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG1));
  	danalog2CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG2));
  	danalog3CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG3));
  	danalog4CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG4));
  	danalog5CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG5));
  	danalog6CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG6));
  	danalog7CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG7));
  	danalog8CB.setSelectedIndex(DanasPreferences.getLunghezzaFiltro(ValueType.dANALOG8));
  	}


  /**
   * Dispatches on the event source with three separate checks. A given source can match at most
   * one button, and combo events match none.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Close only disposes the dialog. Selections that were not applied, including a reset, are
    // dropped, because nothing here writes to preferences.
    if (e.getSource().equals(esciB)) {
      dispose();
    }
    // Apply stores each combo's index under its own ValueType and leaves the dialog open for
    // further changes. For example, danalog3CB set to "7Hz" stores 3 under dANALOG3.
    if (e.getSource().equals(applicaB)) {
    	System.out.println("indice selezionato="+analog6CB.getSelectedIndex());
    	// Each combo must be paired with the ValueType that inizializza reads for it. If a pair
    	// were swapped here, one channel's choice would be saved under another channel and shown
    	// in the wrong combo on the next load.
    	DanasPreferences.setLunghezzaFiltro(ValueType.SPEED1,speed1CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.SPEED2,speed2CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.RPM,rpmCB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG1,analog1CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG2,analog2CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG3,analog3CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG4,analog4CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG5,analog5CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG6,analog6CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG7,analog7CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG8,analog8CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.GEARS,gearsCB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.R_GEARS,RGearsCB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dSPEED1,dspeed1CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dSPEED2,dspeed2CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dRPM,drpmCB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG1,danalog1CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG2,danalog2CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG3,danalog3CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG4,danalog4CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG5,danalog5CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG6,danalog6CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG7,danalog7CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.dANALOG8,danalog8CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.MATH1,math1CB.getSelectedIndex());
    	DanasPreferences.setLunghezzaFiltro(ValueType.MATH2,math2CB.getSelectedIndex());

      // A single REFRESH_ALL change is raised once, after all 26 values have been written, instead
      // of once per channel.
      DanasDataStructure.getInstance().setChange(ChangeType.REFRESH_ALL);
    }
    // Reset only moves every combo to index 0, which is "--". Nothing is stored until apply is
    // pressed, so closing right after a reset leaves the saved values unchanged.
    if (e.getSource().equals(resetB)) {
    	speed1CB.setSelectedIndex(0);
    	speed2CB.setSelectedIndex(0);
    	rpmCB.setSelectedIndex(0);
    	analog1CB.setSelectedIndex(0);
    	analog2CB.setSelectedIndex(0);
    	analog3CB.setSelectedIndex(0);
    	analog4CB.setSelectedIndex(0);
    	analog5CB.setSelectedIndex(0);
    	analog6CB.setSelectedIndex(0);
    	analog7CB.setSelectedIndex(0);
    	analog8CB.setSelectedIndex(0);
    	gearsCB.setSelectedIndex(0);
    	RGearsCB.setSelectedIndex(0);
    	dspeed1CB.setSelectedIndex(0);
    	dspeed2CB.setSelectedIndex(0);
    	drpmCB.setSelectedIndex(0);
    	danalog1CB.setSelectedIndex(0);
    	danalog2CB.setSelectedIndex(0);
    	danalog3CB.setSelectedIndex(0);
    	danalog4CB.setSelectedIndex(0);
    	danalog5CB.setSelectedIndex(0);
    	danalog6CB.setSelectedIndex(0);
    	danalog7CB.setSelectedIndex(0);
    	danalog8CB.setSelectedIndex(0);
    	math1CB.setSelectedIndex(0);
    	math2CB.setSelectedIndex(0);
    }
  }
}
