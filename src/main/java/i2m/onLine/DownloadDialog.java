/*
 * Downloads every session stored on a Danas, DAE or Dasy logger into one file. Pressing Scarica
 * starts a worker thread that connects with the chosen device type, reads the name and the session
 * count, and writes each session's lines after a "$NEW SESSION" marker. The worker updates the
 * progress bar through invokeLater. On success, the dialog records the file path and whether it
 * was saved, then closes. On any failure, it closes the link, deletes the partial file and
 * re-enables Scarica. After the modal dialog returns, the caller reads isDataDownloaded,
 * isSavedOnFile and getFileName.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Downloads the sessions stored on the logger into one session file ("$NEW SESSION" before the
 * lines of each session). The file is kept in the download folder as
 * <device name>_<sessions>_<date>.dat when "save" is ticked, else it is a temporary file.
 */
public class DownloadDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	// index = device type passed to DeviceConnection.connect (2 = Dasy6/DasyX, as OnLineDialog)
	static final String[] DISPOSITIVI = { "Danas", "DAE", "Dasy6 / DasyX" };

	private final DeviceConnection conn;
	/**
	 * Set only after the whole file is written and the device disconnected; fileName and
	 * saveOnFile are assigned just before it.
	 */
	private boolean dowloadedData = false;
	private boolean saveOnFile = false;
	private String fileName;
	private final JComboBox<String> dispositivoCB = new JComboBox<String>(DISPOSITIVI);
	private final JCheckBox salvaCB = new JCheckBox(Language.string("Salva i dati scaricati nella cartella:"));
	private final JLabel cartellaL = new JLabel();
	private final JProgressBar barra = new JProgressBar();
	private final JButton scaricaB = new JButton(Language.string("Scarica"));
	private final JButton cartellaB = new JButton(Language.string("Cartella..."));
	private final JButton annullaB = new JButton(Language.string("Annulla"));

	public DownloadDialog(Frame owner, String portName) throws UnknownPortException {
		super(owner, Language.string("Download dati"), true);
		conn = new DeviceConnection(portName);
		// The stored device index is used only if it is within range; otherwise the combo keeps
		// its first entry.
		if (DanasPreferences.getUltimoDevice() < DISPOSITIVI.length)
			dispositivoCB.setSelectedIndex(DanasPreferences.getUltimoDevice());
		salvaCB.setSelected(DanasPreferences.getPrefSaveDownload());
		String cartella = DanasPreferences.getPrefDirectory(DanasPreferences.DOWNLOAD_DIRECTORY);
		// Falls back to the user's home directory when no download folder has been remembered.
		cartellaL.setText(cartella != null ? cartella : System.getProperty("user.home"));
		cartellaB.addActionListener(this);
		annullaB.addActionListener(this);
		scaricaB.addActionListener(this);

		JPanel centro = new JPanel(new GridLayout(0, 1, 4, 4));
		centro.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel riga = new JPanel(new BorderLayout(5, 0));
		riga.add(new JLabel(Language.string("Dispositivo:")), BorderLayout.WEST);
		riga.add(dispositivoCB, BorderLayout.CENTER);
		centro.add(riga);
		centro.add(salvaCB);
		riga = new JPanel(new BorderLayout(5, 0));
		riga.add(cartellaL, BorderLayout.CENTER);
		riga.add(cartellaB, BorderLayout.EAST);
		centro.add(riga);
		centro.add(barra);
		JPanel bottoni = new JPanel();
		bottoni.add(scaricaB);
		bottoni.add(annullaB);
		getContentPane().add(centro, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cartellaB) {
			// Opens on the folder currently shown; a new choice is displayed and remembered at
			// once.
			JFileChooser fc = new JFileChooser(cartellaL.getText());
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				cartellaL.setText(fc.getSelectedFile().getAbsolutePath());
				DanasPreferences.setPrefDirectory(DanasPreferences.DOWNLOAD_DIRECTORY, cartellaL.getText());
			}
		} else if (e.getSource() == scaricaB) {
			// Disabled so a second download cannot start while one runs. It is re-enabled only
			// when a download fails.
			scaricaB.setEnabled(false);
			// The transfer runs off the event thread, so the dialog keeps repainting while the bar
			// advances.
			new Thread() {
				public void run() {
					scarica();
				}
			}.start();
		} else
			dispose();
	}

	private void scarica() {
		int tipo = dispositivoCB.getSelectedIndex();
		boolean salva = salvaCB.isSelected();
		// The choices are stored as preferences before connecting, whatever the outcome.
		DanasPreferences.setUltimoDevice(tipo);
		DanasPreferences.setPrefSaveDownload(salva);
		File f = null;
		try {
			// The combo index is the device type, so 0, 1 and 2 match TIPO_DANAS, TIPO_DAE and
			// TIPO_DASY.
			conn.connect(tipo);
			String nome = conn.valore(DeviceConnection.GET_NAME);
			// The reply text after the comma, trimmed. A non-numeric count throws
			// NumberFormatException, which the catch of Exception below handles like a link
			// failure.
			final int n = Integer.parseInt(conn.valore(DeviceConnection.GET_NSESSIONS).trim());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					barra.setMaximum(n);
				}
			});
			// The name is the device name, the session count, then the day, month, two-digit year,
			// hour and minute, each in two digits.
			if (salva)
				f = new File(cartellaL.getText(), nome + "_" + n + "_" + new SimpleDateFormat("ddMMyyHHmm").format(new Date()) + ".dat");
			else
				f = File.createTempFile("download_", ".dat");
			PrintWriter out = new PrintWriter(new FileWriter(f));
			try {
				// Sessions are numbered from 1 on the device. With n = 0 the file holds no lines
				// and the download still counts as done.
				for (int i = 1; i <= n; i++) {
					out.println("$NEW SESSION");
					for (String l : conn.leggiBlocco(DeviceConnection.GET_SESSION + "," + i))
						out.println(l);
					final int fatte = i;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							barra.setValue(fatte);
						}
					});
				}
			} finally {
				// Closed even when a read fails, so that the delete in the catch can remove the
				// partial file.
				out.close();
			}
			// A BYE that gets no answer is only printed; the port is closed either way.
			conn.disconnect();
			fileName = f.getAbsolutePath();
			saveOnFile = salva;
			dowloadedData = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Also reached for parse errors. The partial file is deleted even in the save folder,
			// so no truncated download is left behind.
			conn.chiudi();
			if (f != null)
				f.delete();
			JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
		// Runs on the event thread after both outcomes: success closes the dialog, failure lets
		// the user retry.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (dowloadedData)
					dispose();
				else
					scaricaB.setEnabled(true);
			}
		});
	}

	public boolean isDataDownloaded() {
		return dowloadedData;
	}

	public boolean isSavedOnFile() {
		return saveOnFile;
	}

	public String getFileName() {
		return fileName;
	}
}
