package i2m.onLine;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Dialog.HwDasy6;
import i2m.Language;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

public class OnLineDialog extends JDialog implements WindowListener, ActionListener {

	private static final long serialVersionUID = 1L;

	// Finestra principale
	private Frame padre;

	private DeviceConnection conn;

	private DigitalPanel digitalPanel;
	private AnalogPanel analogPanel;
	private AllPanel allPan;

	// Settaggi di default

	private int pignone1Default = 1;

	private int corona1Default = 1;

	private int wheelCirc1Default = 1;

	private int pignone2Default = 1;

	private int corona2Default = 1;

	private int wheelCirc2Default = 1;

	private float gear1Default = 1.1f;

	private float gear2Default = 2.4f;

	private float gear3Default = 3.4f;

	private float gear4Default = 4.4f;

	private float gear5Default = 5.5f;

	private float gear6Default = 6.6f;

	private float analog1MinDefault = 0f;

	private float analog1MaxDefault = 1023f;

	private float analog2MinDefault = 0f;

	private float analog2MaxDefault = 1023f;

	private float analog5MinDefault = 0f;

	private float analog5MaxDefault = 1023f;

	private float analog6MinDefault = 0f;

	private float analog6MaxDefault = 1023f;

	private float analog7MinDefault = 0f;

	private float analog7MaxDefault = 1023f;

	private float analog8MinDefault = 0f;

	private float analog8MaxDefault = 1023f;

	private float frontMinDefault = 0f;

	private float frontMaxDefault = 1023f;

	private float rearMinDefault = 0f;

	private float rearMaxDefault = 1023f;

	private boolean analog1InvertDefault = false;

	private boolean analog2InvertDefault = false;

	private boolean frontInvertDefault = false;

	private boolean rearInvertDefault = false;

	// Flags di controllo

	private boolean continusMode = false;

	private Thread continuousModeThread;

	public final int ANALOG1_MIN = 0;

	public final int ANALOG1_MAX = 1;

	public final int ANALOG2_MIN = 2;

	public final int ANALOG2_MAX = 3;

	public final int FRONT_MIN = 4;

	public final int FRONT_MAX = 5;

	public final int REAR_MIN = 6;

	public final int REAR_MAX = 7;

	public final int ANALOG5_MIN = 8;

	public final int ANALOG5_MAX = 9;

	public final int ANALOG6_MIN = 10;

	public final int ANALOG6_MAX = 11;

	public final int INVERT1 = 12;
	public final int INVERT2 = 13;

	public final int INVERT_FRONT = 14;

	public final int INVERT_REAR = 15;

	public final int INVERT5 = 16;
	public final int INVERT6 = 17;

	/**
	 * These share the values 12-17 with the INVERT constants, so the two groups index different
	 * tables.
	 */
	public final int PIGNONE1 = 12;

	public final int CORONA1 = 13;

	public final int CIRCONFERENZA1 = 14;

	public final int PIGNONE2 = 15;

	public final int CORONA2 = 16;

	public final int CIRCONFERENZA2 = 17;

	public final int ANALOG7_MIN = 18;

	public final int ANALOG7_MAX = 19;

	public final int ANALOG8_MIN = 20;

	public final int ANALOG8_MAX = 21;

	public final int INVERT7 = 22;
	public final int INVERT8 = 23;

	private boolean dowloadedData = false;
	private boolean saveOnFile = false;

	private int tipoMotoCan = 0;

	private int tipoDispositivo = 2;

	private int tipoMotoGlobale = 8;

	Object[] data;
	Object[] dataIniziali;

	Object[] datiInterni;

	String[] nomi = { "I,VELOC1_CIRC=", "I,VELOC1_PIGN=", "I,VELOC1_CORO=", "I,VELOC2_CIRC=", "I,VELOC2_PIGN=", "I,VELOC2_CORO=", "I,ANALOG1_NAM=", "I,ANALOG1_MIN=", "I,ANALOG1_MAX=", "I,ANALOG2_NAM=", "I,ANALOG2_MIN=", "I,ANALOG2_MAX=", "I,ANALOG3_NAM=", "I,ANALOG3_MIN=", "I,ANALOG3_MAX=", "I,ANALOG4_NAM=", "I,ANALOG4_MIN=", "I,ANALOG4_MAX=", "I,ANALOG5_NAM=", "I,ANALOG5_MIN=", "I,ANALOG5_MAX=", "I,ANALOG6_NAM=", "I,ANALOG6_MIN=", "I,ANALOG6_MAX=", "I,GEARS1=", "I,GEARS2=", "I,GEARS3=", "I,GEARS4=", "I,GEARS5=", "I,GEARS6=", "I,ANALOG7_NAM=", "I,ANALOG7_MIN=", "I,ANALOG7_MAX=", "I,ANALOG8_NAM=", "I,ANALOG8_MIN=", "I,ANALOG8_MAX=" };

	public class FileNameExtensionFilter extends FileFilter {
		private String descr;
		private String ext;

		public FileNameExtensionFilter(String descr, String ext) {
			this.descr = descr;
			this.ext = ext;
		}

		@Override
		public boolean accept(File f) {
			// Compares the lower-cased name, so ext must be given in lower case to match.
			// Directories are always accepted so the chooser can browse into them.
			String name = f.getName().toLowerCase();
			if (!name.endsWith(ext) && !f.isDirectory())
				return false;
			return true;
		}

		@Override
		public String getDescription() {
			return descr;
		}
	}

	public OnLineDialog(Frame owner, String portName) throws IOException {
		super(owner, Language.string("Connessione On-line"), true);
		padre = owner;

		// Pannello contenente le schede
		JTabbedPane tabbedPane = new JTabbedPane();

		// Crea i vari pannelli
		digitalPanel = new DigitalPanel();
		analogPanel = new AnalogPanel();
		allPan = new AllPanel();

		// Aggiunge i pannelli per gli ingressi
		tabbedPane.addTab(Language.string("Ingressi Digitali"), digitalPanel);
		tabbedPane.addTab(Language.string("Ingressi Analogici"), analogPanel);
		tabbedPane.addTab(Language.string("Tutti gli ingressi"), allPan);

		// Aggiunge a questo dialogo il pannello delle schede
		getContentPane().add(tabbedPane);

		setSize(740, 400);
		setResizable(false);

		addWindowListener(this);

		// The user confirms the cable is plugged in before the connection object is created on the
		// port.
		JOptionPane.showMessageDialog(this, Language.string("Verificare che il cavo sia collegato alla porta COM prescelta prima di proseguire"), Language.string("ATTENZIONE"), JOptionPane.INFORMATION_MESSAGE);
		conn = new DeviceConnection(portName);

		// Loads the defaults and config file once at construction, so data is filled before any
		// save.
		inizializzaDataDefault();
	}

	public void salvaSettaggi() {
		File f = new File("./defaultSettings.cfg");
		// Only an existing, writable file is updated. This method never creates a new one.
		if (f.exists() && f.canWrite()) {
			try {
				aggiornaFileDati(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
	}

	public void setTitolo(String titolo) {
		setTitle(titolo);
	}

	/**
	 * Questo metodo gestisce l'aggiornamento del file dei settaggi, immettendovi i
	 * valori in data[].
	 */
	public void aggiornaFileDati(File lettura) throws IOException {
		BufferedReader inputStream = null;
		PrintWriter outputStream = null;
		// The temporary file is created up front so the settings file is only replaced after the
		// new content has been fully written and both streams are closed.
		File temporaneo = new File(File.createTempFile("aggiornamentoSettings", ".tmp").getAbsolutePath());

		try {
			inputStream = new BufferedReader(new FileReader(lettura));
			outputStream = new PrintWriter(new FileWriter(temporaneo));
			// Writes the 36 named entries first, pairing nomi[i] with data[i]. Index layout: 0-5
			// speed (circumference, pinion, crown for sensors 1 and 2), 6-23 ANALOG1-6 as
			// name/min/max triples, 24-29 gears, 30-35 ANALOG7-8 triples. data[36], the bike type,
			// has no name here and is not written.
			for (int i = 0; i < 36; i++)
				outputStream.println(nomi[i] + data[i].toString());
			String l = null;
			while ((l = inputStream.readLine()) != null) {
				System.out.println(l);
				// Keeps every line of the old file except "I," settings, which were just rewritten
				// above. I,TIPO_SENSORE lines are the one "I," entry carried over unchanged.
				if (!l.startsWith("I,") || l.startsWith("I,TIPO_SENSORE"))
					outputStream.println(l);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		// The original is deleted and then rebuilt from the temporary copy, so its path stays the
		// same.
		lettura.delete();
		copy(temporaneo, lettura);
	}

	void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at end of stream, so the loop stops there.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public boolean isSavedOnFile() {
		return saveOnFile;
	}

	public boolean isDataDownloaded() {
		return dowloadedData;
	}

	/**
	 * Questo metodo gestisce la connessione.
	 */
	private void connect() {
		if (conn.isConnected())
			return;

		// Connecting and reading settings run off the event thread so the indeterminate progress
		// dialog stays responsive while ports are probed.
		new Thread() {
			public void run() {
				JDialog f1 = new JDialog(OnLineDialog.this, Language.string("ATTENZIONE!"));
				URL ImgUrl = getClass().getResource("/pix/icon_warning.png");

				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

				panel.add(new JLabel("      "));
				panel.add(new JLabel(new ImageIcon(ImgUrl)));
				panel.add(new JLabel("      "));
				panel.add(new JLabel("<html>" + Language.string("Il sistema sta verificando le porte COM disponibili") + ".<br>" + Language.string("L'operazione potrebbe richiedere qualche minuto") + "<br></html>"));
				panel.add(new JLabel("      "));

				JPanel pannelloCentrale = new JPanel();
				pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS));

				f1.setContentPane(pannelloCentrale);

				pannelloCentrale.add(new JLabel("    "));
				pannelloCentrale.add(panel);
				pannelloCentrale.add(new JLabel("    "));

				JProgressBar progressBar = new JProgressBar(0, 100);
				progressBar.setIndeterminate(true);
				progressBar.setMaximumSize(new Dimension(330, 40));
				pannelloCentrale.add(progressBar);
				pannelloCentrale.add(new JLabel("    "));

				f1.pack();
				f1.setLocationRelativeTo(null);
				f1.setAlwaysOnTop(true);
				f1.setVisible(true);
				f1.setResizable(false);

				try {
					tipoDispositivo = 2;

					conn.connect(tipoDispositivo);
					String imposLette = conn.leggiSettaggi6();
					DanasDataStructure.impostazioni6 = new HwDasy6();
					DanasDataStructure.impostazioni6.parseImposString6(imposLette);
					// Legge il tipo di moto
					tipoMotoCan = DanasDataStructure.impostazioni6.getSetting(17);
					System.out.println("Tipo di moto letto=" + tipoMotoCan);

					// Su DasyX mostra la versione nel titolo
					if (DanasDataStructure.impostazioni6.isDasyx()) {
						String versione = conn.leggiVersione();
						setTitolo(Language.string("Connessione On-line    DasyX:")+versione);
					}
				} catch (Exception e) {
					f1.setVisible(false);
					JOptionPane.showMessageDialog(OnLineDialog.this, Language.string("Errore di connessione col sistema remoto: impossibile creare la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					setEnabled(true);
					padre.requestFocus();
					requestFocus();

					digitalPanel.setConnected(false);
					analogPanel.setConnected(false);
					allPan.setConnected(false);
					return;
				} finally {
					f1.setVisible(false);
					setEnabled(true);
					padre.requestFocus();
					requestFocus();
				}

				// Inizializza i dati regolabili
				inizializzaDataDefault();

				try {
					// Legge gli impostaggi interni
					String interni = conn.leggiInternalSettings();
					// If the reply does not start with "$SETTING", or if reading fails, the
					// internal data falls back to the 37 values loaded at start-up (indices 0-36).
					if (!interni.startsWith("$SETTING"))
						for (int i = 0; i < 37; i++)
							datiInterni[i] = dataIniziali[i];
					else
						estraiSettaggiInterni(interni);
				} catch (IOException ex) {
					System.out.println("Dati interni Dasy X non letti:" + ex.getMessage());
					for (int i = 0; i < 37; i++)
						datiInterni[i] = dataIniziali[i];
				}

				digitalPanel.setConnected(true);
				analogPanel.setConnected(true);
				allPan.setConnected(true);
				OnLineDialog.this.requestFocus();
			}
		}.start();
	}

	/**
	 * Questo metodo gestisce la disconnessione.
	 */
	private void disconnect() {
		if (!conn.isConnected())
			return;

		// Continuous reading is stopped and its thread finished before the port is closed, so no
		// read is in progress when the connection goes away.
		if (continusMode) {
			continusMode = false;

			try {
				// scaricaContinuo calls disconnect from the continuous-read thread itself. Joining
				// that thread from inside itself would never return, so the join happens only when
				// another thread is the caller.
				if (Thread.currentThread() != continuousModeThread)
					continuousModeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			digitalPanel.continuosMode(false);
			analogPanel.continuosMode(false);
			allPan.continuosMode(false);
		}

		try {
			conn.disconnect();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, Language.string("Errore di disconnessione col sistema remoto: impossibile chiudere la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			requestFocus();
		}

		digitalPanel.setConnected(false);
		analogPanel.setConnected(false);
		allPan.setConnected(false);
	}

	/**
	 * Questo metodo gestisce il download continuo dei dati dal sistema remoto
	 */
	public void scaricaContinuo() {
		String continuosString = null;

		// Polls about every 100 ms plus the read time. A read failure shows a message, closes the
		// connection and ends the loop.
		while (continusMode) {
			try {
				continuosString = conn.readOnLineData();
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
				disconnect();
				return;
			}

			analogPanel.scriviLinea(continuosString);
			digitalPanel.scriviLinea(continuosString);
			allPan.scriviLinea(continuosString);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Questo metodo gestisce le azioni dei bottoni delle varie finestre.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// Any panel's connect button toggles the connection, and any panel's continuous button
		// toggles polling. All three panels are always updated together.
		if (evt.getSource() == digitalPanel.connectButton || evt.getSource() == analogPanel.connectButton || evt.getSource() == allPan.connectButton)			
			if (conn.isConnected())
				disconnect();
			else
				connect();
		else if (evt.getSource() == digitalPanel.continuousReadButton || evt.getSource() == analogPanel.continuousReadButton || evt.getSource() == allPan.continuousReadButton)
			if (!continusMode) {
				continusMode = true;
				digitalPanel.continuosMode(true);
				analogPanel.continuosMode(true);
				allPan.continuosMode(true);

				continuousModeThread = new Thread() {
					public void run() {
						scaricaContinuo();
					}
				};
				// A daemon thread does not keep the JVM alive if the application exits while
				// polling.
				continuousModeThread.setDaemon(true);
				continuousModeThread.start();
			} else {
				// Clearing the flag ends the loop in scaricaContinuo after its current read and
				// 100 ms pause. The join waits for that, so the panels leave continuous mode only
				// once no more lines will arrive.
				continusMode = false;

				try {
					if (Thread.currentThread() != continuousModeThread)
						continuousModeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				digitalPanel.continuosMode(false);
				analogPanel.continuosMode(false);
				allPan.continuosMode(false);
			}
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Closing the window releases the port and stops continuous reading.
		if (conn.isConnected())
			disconnect();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowOpened(WindowEvent arg0) {

	}

	/**
	 * Inizializza tutti i settaggi
	 */
	public void inizializzaDataDefault() {
		// datiInterni and data share the same 37-entry layout as nomi, plus index 36 for the bike
		// type. Both must keep this order for the index loops elsewhere.
		datiInterni = new Object[] {  2030, // circonferenza 1
				15, // pignone 1
				45, // corona 1
				2000, // circonferenza 2
				1, // pignone 2
				1, // corona 2

				"ANALOG1", 0, 1023, "ANALOG2", 0, 1023,
				"ANALOG3", 0, 1023,
				"ANALOG4", 0, 1023,

				"ANALOG5", 0, 1023, "ANALOG6", 0, 1023,

				1, 2, 3, 4, 5, 6, // Marce 

				"ANALOG7", 0, 1023, "ANALOG8", 0, 1023,

				8 };  // tipo di moto   
		
		data = new Object[] { 2030, // circonferenza 1
				15, // pignone 1
				45, // corona 1
				2000, // circonferenza 2
				1, // pignone 2
				1, // corona 2

				"ANALOG1", 0, 1023, "ANALOG2", 0, 1023,
				"ANALOG3", 0, 1023,
				"ANALOG4", 0, 1023,

				"ANALOG5", 0, 1023, "ANALOG6", 0, 1023,

				1, 2, 3, 4, 5, 6, // Marce 

				"ANALOG7", 0, 1023, "ANALOG8", 0, 1023,

				8 };   // tipo di moto 

		File f = new File("./defaultSettings.cfg");
		// Values from the file override the hard-coded defaults above. If the file is missing, the
		// IOException is only printed and the defaults stay.
		apriSettaggi(f);
		// This assigns the same array, not a copy, so later changes to data are also seen through
		// dataIniziali.
		dataIniziali = data;
		// Index 36 must hold an Integer, or the cast throws ClassCastException.
		tipoMotoGlobale = (Integer) dataIniziali[36];
	}

	public void apriSettaggi(File f) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			String line;
			// Only lines starting with "I," are passed to estraiInfo; all other lines are ignored.
			while ((line = in.readLine()) != null)
				if (line.startsWith("I,"))
					estraiInfo(line);

			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
