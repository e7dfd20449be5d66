package i2m.onLine;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Modal settings dialog for the on-line device link. The dialog itself handles the continuous-read
 * and connect buttons, while each panel handles its own read, apply and default buttons.
 */
public class OnLineDialog 
					extends JDialog 
					implements WindowListener,
							   ActionListener
						{
	
	/**
	 * Queried by the key handlers so that edits can enable Apply only while a device is connected.
	 */
	private DeviceConnection conn;
	
	/**
	 * Default transmission values, all 1 until usaDatiDefault overwrites them from datiInterni.
	 */
	private int pignone1Default = 1;
	private int corona1Default = 1;
	private int wheelCirc1Default = 1;
	
	private int pignone2Default = 1;
	private int corona2Default = 1;
	private int wheelCirc2Default = 1;
	
	/**
	 * Default gear values, replaced by the parsed gear fields whenever usaDatiDefault runs.
	 */
	private float gear1Default = 1.1f;
	private float gear2Default = 2.4f;
	private float gear3Default = 3.4f;
	private float gear4Default = 4.4f;
	private float gear5Default = 5.5f;
	private float gear6Default = 6.6f;

	/**
	 * Output of salvaParametri. Slots 0-5 hold wheelCirc1, pignone1, corona1, wheelCirc2,
	 * pignone2, corona2, in that order.
	 */
	Object[] data;
	/**
	 * Source of usaDatiDefault, using the same 0-5 layout as data, with gears 1-6 in slots 24-29.
	 * It must therefore hold at least 30 entries.
	 */
	Object[] datiInterni;

	
/**
 * Panel variant that only reacts to key presses by enabling Apply.
 */
private class AnalogPanel extends JPanel
		implements ActionListener, KeyListener{
	
	private JButton continuousReadButton;
	private JButton applyButton;
		
	/**
	 * Any key in a watched field marks the settings as changed. Apply is enabled only while
	 * connected and while the continuous-read button does not show its stop label, so edits cannot
	 * be applied during an acquisition.
	 */
	public void keyPressed(KeyEvent e){
				
		if(conn.isConnected() && continuousReadButton.getText() != Language.string("Stop Acquisizione")){
			applyButton.setEnabled(true);
		}
	}

	public void keyReleased(KeyEvent e){}
	
	public void keyTyped(KeyEvent e){}
	
}
	
/**
 * Settings panel: three measurement channels (speed 1, speed 2, RPM), six gear values, and
 * read-only raw and processed readouts.
 */
private class DigitalPanel extends JPanel
								implements ActionListener, KeyListener{
	
	private static final long serialVersionUID = 1L;
	
	private JButton readButton;
	private JButton continuousReadButton;
	private JButton connectButton;
	private JButton applyButton;
	private JButton defaultButton;
	
	private JTextField impulseSpeed1TField;
	private JTextField impulseSpeed2TField;
	private JTextField impulseRpmTField;
	private JTextField pignone1TField;
	private JTextField pignone2TField;
	private JTextField corona1TField;
	private JTextField corona2TField;
	private JTextField wheelCirc1TField;
	private JTextField wheelCirc2TField;

	private JTextField rawSpeed1TField;
	private JTextField rawSpeed2TField;
	private JTextField rawRpmTField;

	private JTextField speed1TField;
	private JTextField speed2TField;
	private JTextField rpmTField;
	
	private JTextField gear1TField;
	private JTextField gear2TField;
	private JTextField gear3TField;
	private JTextField gear4TField;
	private JTextField gear5TField;
	private JTextField gear6TField;
	
	/**
	 * Copies the editable transmission fields into data by slot index. Gear and impulse fields are
	 * not saved here. An empty or non-integer field makes Integer.parseInt throw
	 * NumberFormatException part-way through, leaving the earlier slots already overwritten.
	 */
	public void salvaParametri(){
		data[0] = Integer.parseInt(this.wheelCirc1TField.getText());
		data[1] = Integer.parseInt(this.pignone1TField.getText());
		data[2] = Integer.parseInt(this.corona1TField.getText());
		data[3] = Integer.parseInt(this.wheelCirc2TField.getText());
		data[4] = Integer.parseInt(this.pignone2TField.getText());
		data[5] = Integer.parseInt(this.corona2TField.getText());
	}
	
	/**
	 * Builds the layout. Grid cells fill row by row in the order components are added, so the add
	 * order below decides which label sits above which field.
	 */
	public DigitalPanel(){
		JPanel buttonPanel = new JPanel();
		this.readButton = new JButton(Language.string("Acquisisci"));
		this.readButton.addActionListener(this);
		this.defaultButton = new JButton(Language.string("Usa Default"));
		this.defaultButton.addActionListener(this);
		this.continuousReadButton = new JButton(Language.string("Acquisisci continuo"));
		// Continuous read and connect go to the enclosing dialog, not to this panel, because they
		// act on the shared connection.
		this.continuousReadButton.addActionListener(OnLineDialog.this);
		this.connectButton = new JButton(Language.string("Connetti"));
		this.connectButton.addActionListener(OnLineDialog.this);
		this.applyButton = new JButton(Language.string("Applica"));
		this.applyButton.addActionListener(this);
		buttonPanel.add(this.continuousReadButton);
		buttonPanel.add(this.connectButton);
		buttonPanel.add(this.applyButton);
		buttonPanel.add(this.defaultButton);
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.GRAY));
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel datiFinalPanel = new JPanel(new GridLayout(0,2));
		// Each 2x5 grid has a label row and then a field row. Column 0 holds the row caption
		// (blank on top, the channel name below), and the next four columns pair each header with
		// the field under it.
		JPanel speed1Panel = new JPanel(new GridLayout(2,5,10,0));
		JPanel speed2Panel = new JPanel(new GridLayout(2,5,10,0));
		JPanel rpmPanel = new JPanel(new GridLayout(2,5,10,0));		
		JPanel gearPanel = new JPanel(new GridLayout(2,5,10,0));
		JPanel gear2Panel = new JPanel(new GridLayout(2,5,10,0));
		// Five rows: speed 1, speed 2, RPM, gears 1-4 and gears 5-6.
		JPanel settingsPanel = new JPanel(new GridLayout(5,0,0,7));
		// Label/field pairs stacked in one column, so three readouts take six rows.
		JPanel rawPanel = new JPanel(new GridLayout(6,0,0,7));		
		JPanel finalPanel = new JPanel(new GridLayout(6,0,0,7));		

		JPanel rawPanelBorder = new JPanel(new BorderLayout());
		JPanel finalPanelBorder = new JPanel(new BorderLayout());
		JPanel settingsPanelBorder = new JPanel(new BorderLayout());
		this.impulseSpeed1TField = new JTextField(5);
		this.impulseSpeed2TField = new JTextField(5);
		this.impulseRpmTField = new JTextField(5);
		this.pignone1TField = new JTextField(5);		
		this.pignone2TField = new JTextField(5);
		this.corona1TField = new JTextField(5);
		this.corona2TField = new JTextField(5);
		this.wheelCirc1TField = new JTextField(5);
		this.wheelCirc2TField = new JTextField(5);
		this.gear1TField = new JTextField(5);	
		this.gear2TField = new JTextField(5);	
		this.gear3TField = new JTextField(5);
		this.gear4TField = new JTextField(5);	
		this.gear5TField = new JTextField(5);	
		this.gear6TField = new JTextField(5);	
		this.gear1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear3TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear4TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear5TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear6TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.impulseSpeed1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.impulseSpeed2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.impulseRpmTField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.pignone1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.pignone2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.corona1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.corona2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.wheelCirc1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.wheelCirc2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Only editable settings fields get the key listener. The raw and processed readouts are
		// read-only and never trigger Apply.
		this.impulseSpeed1TField.addKeyListener(this);
		this.impulseSpeed2TField.addKeyListener(this);
		this.impulseRpmTField.addKeyListener(this);
		this.pignone1TField.addKeyListener(this);		
		this.pignone2TField.addKeyListener(this);
		this.corona1TField.addKeyListener(this);
		this.corona2TField.addKeyListener(this);
		this.wheelCirc1TField.addKeyListener(this);
		this.wheelCirc2TField.addKeyListener(this);
		this.gear1TField.addKeyListener(this);	
		this.gear2TField.addKeyListener(this);	
		this.gear3TField.addKeyListener(this);
		this.gear4TField.addKeyListener(this);	
		this.gear5TField.addKeyListener(this);	
		this.gear6TField.addKeyListener(this);

		JLabel speed1Label = new JLabel(Language.string("Velocita' 1:"));
		// A 14-point copy of the default label font, shared by the channel captions.
		Font font_etichetta = speed1Label.getFont().deriveFont(14.f);
		speed1Label.setFont(font_etichetta);
		speed1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel speed2Label = new JLabel(Language.string("Velocita' 2:"));
		speed2Label.setHorizontalAlignment(SwingConstants.CENTER);
		speed2Label.setFont(font_etichetta);
		JLabel impulseSpeed1Label = new JLabel(Language.string("N. Impulsi"));
		impulseSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel impulseSpeed2Label = new JLabel(Language.string("N. Impulsi "));
		impulseSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel rpmLabel = new JLabel(Language.string("RPM:"));
		rpmLabel.setFont(font_etichetta);
		rpmLabel.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel marciaLabel = new JLabel(Language.string("MARCIE:"));
		marciaLabel.setFont(font_etichetta);
		marciaLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel marcia2Label = new JLabel(Language.string("MARCIE:"));
		marcia2Label.setFont(font_etichetta);
		marcia2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel impulseRpmLabel = new JLabel(Language.string("N. Impulsi"));
		impulseRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		JLabel pignone1Label = new JLabel(Language.string("Denti pignone"));
		impulseSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel corona1Label = new JLabel(Language.string("Denti corona"));
		impulseSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel wheelCirc1Label = new JLabel(Language.string("Circonf. [mm]"));
		impulseRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel pignone2Label = new JLabel(Language.string("Denti pignone"));
		impulseSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel corona2Label = new JLabel(Language.string("Denti corona"));
		impulseSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel wheelCirc2Label = new JLabel(Language.string("Circonf. [mm]"));
		impulseRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear1Label = new JLabel(Language.string("Marcia1"));
		gear1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear2Label = new JLabel(Language.string("Marcia2"));
		gear2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear3Label = new JLabel(Language.string("Marcia3"));
		gear3Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear4Label = new JLabel(Language.string("Marcia4"));
		gear4Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear5Label = new JLabel(Language.string("Marcia5"));
		gear5Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear6Label = new JLabel(Language.string("Marcia6"));
		gear6Label.setHorizontalAlignment(SwingConstants.CENTER);

		// Blank caption cell above the "Velocita' 1" caption, keeping the header row aligned with
		// the field row.
		speed1Panel.add(new JLabel("    "));
		speed1Panel.add(impulseSpeed1Label);		
		speed1Panel.add(pignone1Label);
		speed1Panel.add(corona1Label);
		speed1Panel.add(wheelCirc1Label);
		speed1Panel.add(speed1Label);	
		speed1Panel.add(this.impulseSpeed1TField);
		speed1Panel.add(this.pignone1TField);
		speed1Panel.add(this.corona1TField);
		speed1Panel.add(this.wheelCirc1TField);		

		speed2Panel.add(new JLabel(""));
		speed2Panel.add(impulseSpeed2Label);	
		speed2Panel.add(pignone2Label);
		speed2Panel.add(corona2Label);
		speed2Panel.add(wheelCirc2Label);	
		speed2Panel.add(speed2Label);
		speed2Panel.add(this.impulseSpeed2TField);	
		speed2Panel.add(this.pignone2TField);
		speed2Panel.add(this.corona2TField);
		speed2Panel.add(this.wheelCirc2TField);
		
		// RPM has only an impulse count, so the other three columns are padded with empty labels
		// to keep the 2x5 grid aligned.
		rpmPanel.add(new JLabel(""));		
		rpmPanel.add(impulseRpmLabel);
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));		
		rpmPanel.add(rpmLabel);
		rpmPanel.add(this.impulseRpmTField);
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));
		
		gearPanel.add(new JLabel(""));
		gearPanel.add(gear1Label);
		gearPanel.add(gear2Label);
		gearPanel.add(gear3Label);
		gearPanel.add(gear4Label);		
		gearPanel.add(marciaLabel);
		gearPanel.add(gear1TField);	
		gearPanel.add(gear2TField);	
		gearPanel.add(gear3TField);
		gearPanel.add(gear4TField);	

		// Gears 5 and 6 use a second grid. The two trailing columns are padding so the cells match
		// the widths of the first gear row.
		gear2Panel.add(new JLabel(""));
		gear2Panel.add(gear5Label);
		gear2Panel.add(gear6Label);
		gear2Panel.add(new JLabel(""));
		gear2Panel.add(new JLabel(""));		
		gear2Panel.add(marcia2Label);
		gear2Panel.add(gear5TField);
		gear2Panel.add(gear6TField);
		gear2Panel.add(new JLabel(""));
		gear2Panel.add(new JLabel(""));
				
		settingsPanel.add(speed1Panel);
		settingsPanel.add(speed2Panel);
		settingsPanel.add(rpmPanel);
		settingsPanel.add(gearPanel);
		settingsPanel.add(gear2Panel);		
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,1,5));
		settingsPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Settaggi")));
		settingsPanelBorder.add(settingsPanel, BorderLayout.CENTER);
		
		this.rawSpeed1TField = new JTextField(5);
		this.rawSpeed2TField = new JTextField(5);
		this.rawRpmTField = new JTextField(5);
		// Raw readouts are display-only and start at "0" until data is acquired.
		this.rawSpeed1TField.setEditable(false);
		this.rawSpeed2TField.setEditable(false);
		this.rawRpmTField.setEditable(false);
		this.rawSpeed1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rawSpeed2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rawRpmTField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rawSpeed1TField.setText("0");
		this.rawSpeed2TField.setText("0");
		this.rawRpmTField.setText("0");
		JLabel rawSpeed1Label = new JLabel(Language.string("Vel1 imp./h"));
		rawSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel rawSpeed2Label = new JLabel(Language.string("Vel2 imp./h"));
		rawSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel rawRpmLabel = new JLabel(Language.string("imp/min"));
		rawRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rawPanel.add(rawSpeed1Label);
		rawPanel.add(this.rawSpeed1TField);	
		rawPanel.add(rawSpeed2Label);
		rawPanel.add(this.rawSpeed2TField);
		rawPanel.add(rawRpmLabel);
		rawPanel.add(this.rawRpmTField);
		rawPanel.setBorder(BorderFactory.createEmptyBorder(0,6,1,5));
		rawPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Dati grezzi")));
		rawPanelBorder.add(rawPanel, BorderLayout.CENTER);
		
		this.speed1TField = new JTextField(5);
		this.speed2TField = new JTextField(5);
		this.rpmTField = new JTextField(5);
		// Processed readouts are display-only and start at "0".
		this.speed1TField.setEditable(false);
		this.speed2TField.setEditable(false);
		this.rpmTField.setEditable(false);
		this.speed1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.speed2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rpmTField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.speed1TField.setText("0");
		this.speed2TField.setText("0");
		this.rpmTField.setText("0");		
		
		JLabel finalSpeed1Label = new JLabel(Language.string("Vel1 Km/h"));
		finalSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel finalSpeed2Label = new JLabel(Language.string("Vel2 Km/h"));
		finalSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel finalRpmLabel = new JLabel(Language.string("RPM"));
		finalRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		finalPanel.add(finalSpeed1Label);
		finalPanel.add(this.speed1TField);	
		finalPanel.add(finalSpeed2Label);
		finalPanel.add(this.speed2TField);	
		finalPanel.add(finalRpmLabel);
		finalPanel.add(this.rpmTField);
		finalPanel.setBorder(BorderFactory.createEmptyBorder(0,5,1,6));
		finalPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Dati elaborati")));
		finalPanelBorder.add(finalPanel, BorderLayout.CENTER);

		datiFinalPanel.add(rawPanelBorder);
		datiFinalPanel.add(finalPanelBorder);
		mainPanel.add(settingsPanelBorder, BorderLayout.CENTER);
		// Readouts sit at the line end, beside the settings, and the buttons run along the bottom.
		mainPanel.add(datiFinalPanel, BorderLayout.LINE_END);
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		// Called last because it can touch the buttons and fields, which must already exist.
		setConnected(false);
	}
	
	/**
	 * Loads datiInterni into the fields, then parses the field text back into the default members.
	 * The fields must be filled first, since the defaults are read from them. A null slot becomes
	 * the text "null" and makes parsing throw. Gear slots must be float-parsable and transmission
	 * slots int-parsable, or a NumberFormatException stops the method after the fields are already
	 * updated.
	 */
	public void usaDatiDefault(){
		
		// Slot mapping: 1/4 pinion, 2/5 crown, 0/3 circumference, for channels 1 and 2.
		this.pignone1TField.setText(String.valueOf(datiInterni[1]));
		this.pignone2TField.setText(String.valueOf(datiInterni[4]));
		this.corona1TField.setText(String.valueOf(datiInterni[2]));
		this.corona2TField.setText(String.valueOf(datiInterni[5]));
		this.wheelCirc1TField.setText(String.valueOf(datiInterni[0]));
		this.wheelCirc2TField.setText(String.valueOf(datiInterni[3]));
		
		// Gears come from slots 24-29.
		this.gear1TField.setText(String.valueOf(datiInterni[24]));
		this.gear2TField.setText(String.valueOf(datiInterni[25]));
		this.gear3TField.setText(String.valueOf(datiInterni[26]));
		this.gear4TField.setText(String.valueOf(datiInterni[27]));
		this.gear5TField.setText(String.valueOf(datiInterni[28]));
		this.gear6TField.setText(String.valueOf(datiInterni[29]));
		
		// The defaults follow exactly what was shown, so for example "2.4" in slot 25 gives
		// gear2Default = 2.4f.
		gear1Default = Float.parseFloat(gear1TField.getText());
		gear2Default = Float.parseFloat(gear2TField.getText());
		gear3Default = Float.parseFloat(gear3TField.getText());
		gear4Default = Float.parseFloat(gear4TField.getText());
		gear5Default = Float.parseFloat(gear5TField.getText());
		gear6Default = Float.parseFloat(gear6TField.getText());
		
		pignone1Default = Integer.parseInt(pignone1TField.getText());
	
		corona1Default = Integer.parseInt(corona1TField.getText());
		
		wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
	
		pignone2Default = Integer.parseInt(pignone2TField.getText());
		
		corona2Default = Integer.parseInt(corona2TField.getText());
		
		wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
	
	}
		
}

}
