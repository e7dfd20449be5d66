/*
 * Extends the Dasy4 settings dialog with a CAN bike type field and keeps all values in
 * DanasDataStructure.impostazioni6, using the HwDasy6 indexes. Its load and save buttons move the
 * settings through that shared object to and from the USB key through SDLoadDialog: the form is
 * written into it before a save and read back from it after a load. The dasyx flag tags saved
 * settings as DasyX.
 */
package i2m.Dialog;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The Dasy4 settings dialog for the Dasy6 (and DasyX): the same fields plus the CAN bike type,
 * held in DanasDataStructure.impostazioni6 and loaded from / saved to DATI.TXT on the USB key.
 */
public class SettingsDasy6 extends SettingsDasy4 {
	private static final long serialVersionUID = 1L;
	private final boolean dasyx;
	JFormattedTextField canTF;

	public SettingsDasy6(Frame owner) {
		this(owner, false);
	}

	/**
	 * Used with true by SettingsDasyX. The public constructor passes false.
	 */
	protected SettingsDasy6(Frame owner, boolean dasyx) {
		super(owner);
		this.dasyx = dasyx;
		setTitle(Language.string(dasyx ? "Settaggi DasyX" : "Settaggi Dasy6"));
		scriviSdB.setText(Language.string("Salva su USB"));
		caricaSdB.setText(Language.string("Carica da USB"));
		NumberFormat formato = NumberFormat.getIntegerInstance(Locale.US);
		formato.setGroupingUsed(false);
		canTF = new JFormattedTextField(formato);
		canTF.setColumns(4);
		// 0 means no CAN bike.
		canTF.setValue(0);
		JPanel pannelloCan = new JPanel();
		pannelloCan.add(new JLabel(Language.string("Tipo moto CAN (0-17, 0 = nessuno):")));
		pannelloCan.add(canTF);
		getContentPane().add(pannelloCan, BorderLayout.NORTH);
		pack();
	}

	@Override
	public void scriviValori() {
		// Reusing the existing object keeps indexes 9-16 as they were last read. A new HwDasy6
		// starts from its built-in defaults.
		HwDasy6 h = DanasDataStructure.impostazioni6 != null ? DanasDataStructure.impostazioni6 : new HwDasy6();
		int[] v = { Integer.valueOf(rpmTF.getText()), Integer.valueOf(vel1TF.getText()), Integer.valueOf(vel2TF.getText()),
				Integer.valueOf(campionamento.getText()) };
		// This order maps the checkboxes to indexes 4-8 (gps, rpm, remote, vel1, vel2), the
		// HwDasy6 layout. It differs from the order of the HwDasy4 constructor arguments.
		JCheckBox[] avvio = { velGpsCB, rpmCB, remotoCB, vel1CB, vel2CB };
		for (int i = 0; i < 4; i++)
			h.setSetting(i, v[i]);
		for (int i = 0; i < 5; i++)
			h.setSetting(4 + i, avvio[i].isSelected() ? 1 : 0);
		h.setSetting(17, Integer.valueOf(canTF.getText()));
		h.setDasyx(dasyx);
		DanasDataStructure.impostazioni6 = h;
	}

	@Override
	public boolean controllaValori() {
		// Adds the CAN range to the inherited checks: 17 passes, 18 or -1 fails.
		return super.controllaValori() && canTF.getValue() != null && Integer.valueOf(canTF.getText()) >= 0
				&& Integer.valueOf(canTF.getText()) <= 17;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(caricaSdB)) {
			// Writing the form first makes sure impostazioni6 is not null and holds the current
			// values before the load replaces them. The code below reads that object.
			scriviValori();
			SDLoadDialog.showLoadSDDialog(this, SDLoadDialog.LOAD, true);
			HwDasy6 h = DanasDataStructure.impostazioni6;
			rpmTF.setValue(h.getSetting(0));
			vel1TF.setValue(h.getSetting(1));
			vel2TF.setValue(h.getSetting(2));
			campionamento.setValue(h.getSetting(3));
			JCheckBox[] avvio = { velGpsCB, rpmCB, remotoCB, vel1CB, vel2CB };
			for (int i = 0; i < 5; i++)
				avvio[i].setSelected(h.getSetting(4 + i) == 1);
			canTF.setValue(h.getSetting(17));
		} else if (e.getSource().equals(scriviSdB)) {
			// Saving checks the inherited valoriValidi first, so invalid values never reach
			// scriviValori or the USB key.
			if (!valoriValidi())
				JOptionPane.showMessageDialog(null, Language.string("Controllare i valori impostati: mancanti o fuori dai limiti"),
						Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			else {
				scriviValori();
				SDLoadDialog.showLoadSDDialog(this, SDLoadDialog.SAVE, true);
			}
		} else
			super.actionPerformed(e);
	}
}
