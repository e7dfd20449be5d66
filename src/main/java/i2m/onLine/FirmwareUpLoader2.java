/*
 * Loads a firmware file, chosen at construction, into memory. On Invia it sends the file to a
 * DasyX on the serial port stored in preferences, using a worker thread. If the chooser is
 * cancelled or the read fails, the constructor returns before building any controls and erroreFile
 * stays true, so the caller should check getErroreFile before showing the dialog. The transfer is
 * FWSTART with the length, hex chunks with FWDATA, then FWEND carrying a 16-bit byte sum. Every
 * command goes through comando, so an $ERR reply at any step ends in the failure message.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Sends a firmware file to the DasyX on the chosen COM port: FWSTART with the size, FWDATA lines
 * of 64 bytes in hex, FWEND with the byte sum that the device checks. getErroreFile() is true
 * when no firmware file could be had (chooser cancelled, or the file missing or unreadable).
 */
public class FirmwareUpLoader2 extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * True until the file's bytes have been read, so a cancelled chooser also reports an error.
	 */
	private boolean erroreFile = true;
	private byte[] firmware;
	private final JProgressBar barra = new JProgressBar();
	private final JButton inviaB = new JButton(Language.string("Invia"));
	private final JButton chiudiB = new JButton(Language.string("Chiudi"));

	public FirmwareUpLoader2(Frame owner) {
		super(owner, Language.string("Aggiorna firmware DasyX"), true);
		JFileChooser fc = new JFileChooser();
		if (fc.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
			return;
		File f = fc.getSelectedFile();
		try {
			firmware = Files.readAllBytes(f.toPath());
			erroreFile = false;
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(owner, Language.string("File del firmware inesistente o illeggibile:") + " " + f,
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The progress bar counts bytes sent, not chunks.
		barra.setMaximum(firmware.length);
		inviaB.addActionListener(this);
		chiudiB.addActionListener(this);
		JPanel centro = new JPanel(new BorderLayout(5, 5));
		centro.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		centro.add(new JLabel(f.getName() + " (" + firmware.length + " byte)"), BorderLayout.NORTH);
		centro.add(barra, BorderLayout.CENTER);
		JPanel bottoni = new JPanel();
		bottoni.add(inviaB);
		bottoni.add(chiudiB);
		getContentPane().add(centro, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	public boolean getErroreFile() {
		return erroreFile;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chiudiB) {
			dispose();
			return;
		}
		// Disabled while sending; invia re-enables it after either outcome, so a failed update can
		// be retried.
		inviaB.setEnabled(false);
		new Thread() {
			public void run() {
				invia();
			}
		}.start();
	}

	private void invia() {
		String esito;
		DeviceConnection conn = null;
		try {
			// A new connection is made for each send. An unknown or unset port raises
			// UnknownPortException before conn is assigned.
			conn = new DeviceConnection(DanasPreferences.getPrefCom());
			conn.connect(DeviceConnection.TIPO_DASY);
			conn.comando(DeviceConnection.FW_START + "," + firmware.length);
			int somma = 0;
			// Chunks of 64 bytes. For example, a 150-byte file sends bytes 0 to 63, 64 to 127 and
			// 128 to 149, as FWDATA lines with 128, 128 and 44 hex digits.
			for (int i = 0; i < firmware.length; i += 64) {
				StringBuilder hex = new StringBuilder();
				for (int k = i; k < Math.min(i + 64, firmware.length); k++) {
					hex.append(String.format("%02X", firmware[k] & 0xFF));
					// & 0xFF counts each byte as unsigned, so byte -1 adds 255. Masking at every
					// step keeps the sum modulo 65536.
					somma = (somma + (firmware[k] & 0xFF)) & 0xFFFF;
				}
				conn.comando(DeviceConnection.FW_DATA + "," + hex);
				final int inviati = Math.min(i + 64, firmware.length);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						barra.setValue(inviati);
					}
				});
			}
			// The device checks this sum; a refusal comes back as $ERR and lands in the
			// IOException branch.
			conn.comando(DeviceConnection.FW_END + "," + somma);
			conn.disconnect();
			esito = "Firmware aggiornato";
		} catch (UnknownPortException ex) {
			esito = "Porta seriale inesistente o non selezionata!";
		} catch (IOException ex) {
			ex.printStackTrace();
			// conn is never null here, because its constructor throws UnknownPortException, not
			// IOException.
			conn.chiudi();
			esito = "Aggiornamento non riuscito: il sistema remoto non risponde o ha rifiutato il firmware";
		}
		JOptionPane.showMessageDialog(this, Language.string(esito));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				inviaB.setEnabled(true);
			}
		});
	}
}
