/*
 * Two-point calibration of up to eight analog channels on a DeviceConnection that the caller has
 * already connected. Each channel row has a checkbox, and for each of two points a field for the
 * known value, a Leggi button and a label showing the raw reading. Leggi takes one field of a
 * $VALUE reply. OK computes min and max for each ticked channel, sets the set flag and closes. The
 * getters then take 1-based channel numbers.
 */
package i2m.onLine;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Two-point calibration of the analog sensors: for each ticked channel the sensor is put in two
 * known positions, the raw value is read from the device at each, and the scale min/max (the
 * values at raw 0 and 1023) follow by linear extension.
 */
public class SensoriDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	// position of analog 1..8 in the $VALUE line
	private static final int[] CAMPO = { 9, 10, 2, 3, 11, 12, 13, 14 };
	/**
	 * Supplied by the caller and used without calling connect, so the caller must have opened it.
	 */
	private final DeviceConnection conn;
	private final JCheckBox[] usa = new JCheckBox[8];
	/**
	 * Indexed by [channel][point], like grezzo and leggiB.
	 */
	private final JTextField[][] valore = new JTextField[8][2];
	private final JLabel[][] grezzo = new JLabel[8][2];
	private final JButton[][] leggiB = new JButton[8][2];
	private final JButton okB = new JButton(Language.string("OK"));
	private final JButton annullaB = new JButton(Language.string("Annulla"));
	/**
	 * Only the entries of ticked channels are computed; the others stay at 0.
	 */
	private final float[] min = new float[8], max = new float[8];
	private boolean set = false;

	public SensoriDialog(JDialog owner, DeviceConnection conn) {
		super(owner, Language.string("Configura sensori"), true);
		this.conn = conn;
		// Nine rows: the header plus eight channels. The seven columns match the titles added
		// below.
		JPanel griglia = new JPanel(new GridLayout(9, 7, 4, 2));
		griglia.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		String[] titoli = { "Canale", "Valore 1", "", "Grezzo 1", "Valore 2", "", "Grezzo 2" };
		for (String t : titoli)
			griglia.add(new JLabel(Language.string(t)));
		for (int c = 0; c < 8; c++) {
			usa[c] = new JCheckBox(Language.string("Analogico") + " " + (c + 1));
			griglia.add(usa[c]);
			for (int p = 0; p < 2; p++) {
				valore[c][p] = new JTextField(6);
				grezzo[c][p] = new JLabel("-");
				leggiB[c][p] = new JButton(Language.string("Leggi"));
				leggiB[c][p].addActionListener(this);
				griglia.add(valore[c][p]);
				griglia.add(leggiB[c][p]);
				griglia.add(grezzo[c][p]);
			}
		}
		okB.addActionListener(this);
		annullaB.addActionListener(this);
		JPanel bottoni = new JPanel();
		bottoni.add(okB);
		bottoni.add(annullaB);
		getContentPane().add(new JLabel(Language.string(" Portare il sensore in due posizioni note e leggere il valore grezzo in ciascuna")),
				BorderLayout.NORTH);
		getContentPane().add(griglia, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okB)
			calcola();
		else if (e.getSource() == annullaB)
			dispose();
		else
			for (int c = 0; c < 8; c++)
				for (int p = 0; p < 2; p++)
					if (e.getSource() == leggiB[c][p])
						leggi(c, p);
	}

	private void leggi(int canale, int punto) {
		try {
			// Index CAMPO[canale] into the comma-split reply, counting the tag as field 0; analog
			// 1, for example, is field 9. Any exception, including a reply that is too short,
			// shows the connection message.
			grezzo[canale][punto].setText(conn.readOnLineData().split(",")[CAMPO[canale]].trim());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void calcola() {
		try {
			for (int c = 0; c < 8; c++) {
				if (!usa[c].isSelected())
					continue;
				// An empty field, or a raw label still showing "-", fails to parse and leads to
				// the warning.
				float v1 = Float.parseFloat(valore[c][0].getText()), v2 = Float.parseFloat(valore[c][1].getText());
				float r1 = Float.parseFloat(grezzo[c][0].getText()), r2 = Float.parseFloat(grezzo[c][1].getText());
				// Equal raw readings would divide by zero below, so they are sent to the same
				// warning.
				if (r1 == r2)
					throw new NumberFormatException();
				// Example: value 0 at raw 100 and value 50 at raw 600 give a slope of 0.1, min = 0
				// - 100*0.1 = -10 and max = 0 + 923*0.1 = 92.3.
				float pendenza = (v2 - v1) / (r2 - r1);
				min[c] = v1 - r1 * pendenza;
				max[c] = v1 + (1023 - r1) * pendenza;
			}
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, Language.string("Per ogni canale scelto servono due valori e due letture diverse"),
					Language.string("ATTENZIONE"), JOptionPane.WARNING_MESSAGE);
			// Channels handled before the failing one may already have new min and max values, but
			// set stays false and the dialog stays open.
			return;
		}
		set = true;
		dispose();
	}

	public boolean isSet() {
		return set;
	}

	/**
	 * canale runs from 1 to 8; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isAnalogSet(int canale) {
		return usa[canale - 1].isSelected();
	}

	public float getMinAnalog(int canale) {
		return min[canale - 1];
	}

	public float getMaxAnalog(int canale) {
		return max[canale - 1];
	}
}
