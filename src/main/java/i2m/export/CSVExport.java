/*
 * Writes the telemetry samples of the loaded sessions, or of their laps, to a CSV file the user
 * picks, with one row per distinct telemetry time. getPanel builds the check boxes whose positions
 * give the bits of the column mask. export reads that mask and the force-fill flag, opens the
 * file, writes the header and then passes each session or lap through saveData. saveData merges
 * the GPS and channel sample lists by time and hands each sample to one of two write overloads,
 * which find the nearest sample of the other kind and call the row writer. The header and row
 * writers emit the columns in the same order, each followed by a comma.
 */
package i2m.export;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Plugin DanasIIPP per l'esportazione in formato CSV
 */
public class CSVExport implements DanasExportModule {

	/**
	 * Built once by getPanel and returned on every later call; stays null until then, and export
	 * relies on the components created along with it.
	 */
	private JPanel panel;
	/**
	 * Grid row for the next check box added by addCheckBox; getPanel sets it back to 0 before
	 * filling each titled sub-panel.
	 */
	private int panel_y; // posizione verticale dell'inserimento

	/**
	 * Created by getPanel and read at the start of each export into force.
	 */
	private JCheckBox forceBox;

	/**
	 * A box's position in this list fixes its bit in the mask: checkMode gives index i the value
	 * 2^i. The order in getPanel must therefore match the flag fields below, with GPS Coordinates
	 * at index 0 and Gps Angle at index 26.
	 */
	private ArrayList<JCheckBox> checkBoxes;

	/**
	 * Column flags, one bit each, tested as (mode & FLAG) == FLAG; NONE means no box is ticked.
	 * Example: ticking only GPS Speed and RPM gives mode 2 + 4 = 6.
	 */
	private int NONE = 0;
	private int GPS_COORDS = 1;
	private int GPS_SPEED = 2;
	private int RPM = 4;
	private int VEL1 = 8;
	private int VEL2 = 16;
	private int ANALOG1 = 32;
	private int ANALOG2 = 64;
	private int ANALOG3 = 128;
	private int ANALOG4 = 256;
	private int ANALOG5 = 512;
	private int ANALOG6 = 1024;
	private int ANALOG7 = 2048;
	private int ANALOG8 = 4096;
	private int MULTI1 = (int) Math.pow(2, 13);
	private int MULTI2 = (int) Math.pow(2, 14);
	private int MULTI3 = (int) Math.pow(2, 15);
	private int MULTI4 = (int) Math.pow(2, 16);
	private int MULTI5 = (int) Math.pow(2, 17);
	private int MULTI6 = (int) Math.pow(2, 18);
	private int MULTI7 = (int) Math.pow(2, 19);
	private int MULTI8 = (int) Math.pow(2, 20);
	private int MULTI9 = (int) Math.pow(2, 21);
	private int MULTI10 = (int) Math.pow(2, 22);
	private int MATH1 = (int) Math.pow(2, 23);
	private int MATH2 = (int) Math.pow(2, 24);
	private int GEARS = (int) Math.pow(2, 25);
	private int ANGLE = (int) Math.pow(2, 26);

	/**
	 * Telemetry time of the last row written. It is static, so every instance shares it. write
	 * skips a row whose time equals it, and initCSVFile sets it to -1 at the start of each export.
	 */
	private static double last_ttime = -1;

	/**
	 * Column mask for the current export, filled by checkMode.
	 */
	private int mode = NONE;

	/**
	 * When true, a row started by one kind of sample is completed with the nearest sample of the
	 * other kind instead of empty fields.
	 */
	private boolean force = false;

	/**
	 * When true, unselected sessions or laps are left out of the counts and the export.
	 */
	private boolean only_selected_stuff = false;

	/**
	 * Output of the current export; the header and row writers use it and export closes it at the
	 * end.
	 */
	private BufferedWriter writer = null;

	/**
	 * Dialog that owns the messages and the progress bar.
	 */
	private DanasExportDialog parent = null;

	/**
	 * Rows written so far in this export, passed to the progress bar after each row.
	 */
	private int pc = 0; // avanzamento

	/**
	 * Export del modulo
	 * 
	 * @param data_mode
	 *            o Session type or Laps type
	 */
	@Override
	public int export(DanasExportDialog parent, int data_mode,
			boolean only_selected_stuff) {
		System.out.println("MULTI1=" + MULTI1);
		this.only_selected_stuff = only_selected_stuff;
		this.parent = parent;
		// The mask and the force flag come from the panel's components, so getPanel must have run
		// before export. The mask is computed first so that an empty selection is refused before
		// any file dialog opens.
		mode = checkMode();
		force = forceBox.isSelected();
		pc = 0;
		this.parent = parent;
		System.out.println("Entro nella classe");
		// Returns -1 without opening a file when no column is ticked.
		if (mode == NONE) {
			JOptionPane.showMessageDialog(parent.getDialog(),
					Language.string("Please select at least a value to export"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return -1;
		}

		// Returns -1 before any file dialog when no session is loaded.
		if (DanasDataStructure.getInstance().getNSessions() == 0) {
			JOptionPane.showMessageDialog(parent.getDialog(),
					Language.string("No sessions loaded!"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return -1;
		}

		// initCSVFile returns null when the user cancels, declines to overwrite, or the file
		// cannot be opened; export then stops with -1 before any header is written.
		try {
			System.out.println("inizializzo CSV");
			writer = initCSVFile();
			System.out.println("inizializzato CSV");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent.getDialog(), e.getMessage(),
					"Error opening file", JOptionPane.ERROR_MESSAGE);
		}
		if (writer == null) {
			System.out.println("writer=null");
			return -1;
		}

		System.out.println("creo header");
		// Crea l'header
		createCSVHeader();
		System.out.println("header creato");

		// --------
		int res = -1;
		// The header is already written at this point, so an unsupported data_mode leaves a file
		// holding only the header line. data_mode 1 exports lap by lap and 0 session by session,
		// each with its own progress estimate; the bar is closed once the rows are written.
		if (data_mode == 1) {
			this.parent.initProgress(calculateLapsMax());
			res = exportLaps();
			this.parent.closeProgress();
		} else if (data_mode == 0) {
			System.out.println("calcolo sessioni max");
			this.parent.initProgress(calculateSessionsMax());
			System.out.println("calcolate sessioni max");
			res = exportSessions();
			System.out.println("esportati");
			this.parent.closeProgress();
		} else {
			JOptionPane.showMessageDialog(parent.getDialog(),
					"Unsupported data mode: " + data_mode,
					"Unable to export", JOptionPane.ERROR_MESSAGE);
		}

		// Chiusura del file
		try {
			// Closing flushes the BufferedWriter. A failure here is only printed, and the result
			// of the data pass is still returned: 0 on success, -1 for an unsupported mode.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Progress maximum for a lap export. For each lap it adds the larger of its GPS and channel
	 * sample counts, skipping unselected sessions and laps when only_selected_stuff is set.
	 * Example: a lap with 300 GPS and 1200 channel samples adds 1200. Sessions are numbered from 1
	 * to getNSessions() inclusive.
	 */
	private int calculateLapsMax() {
		int tot = 0;
		for (int sessionNumber = 1; sessionNumber <= DanasDataStructure
				.getInstance().getNSessions(); sessionNumber++) {
			DanasSession session = DanasDataStructure.getInstance().getSession(
					sessionNumber);
			if (only_selected_stuff && !session.isSelected()) {
				continue;
			}
			for (Iterator<?> itt = session.getLaps().iterator(); itt.hasNext();) {
				DanasLap lap = (DanasLap) itt.next();
				if (only_selected_stuff && !lap.getSelected()) {
					continue;
				}
				int gpsn = 0;
				int valn = 0;
				gpsn = lap.getAllGPSData().size();
				valn = lap.getAllValueData().size();
				tot += Math.max(gpsn, valn);
			}
		}
		return tot;
	} // calculateLapsMax()

	/**
	 * The same estimate taken over each whole session. write advances the progress once for each
	 * row actually written, and there can be up to the sum of both counts: 300 and 1200 samples at
	 * distinct times give 1500 rows.
	 */
	private int calculateSessionsMax() {
		int tot = 0;
		for (int sessionNumber = 1; sessionNumber <= DanasDataStructure
				.getInstance().getNSessions(); sessionNumber++) {
			DanasSession session = DanasDataStructure.getInstance().getSession(
					sessionNumber);
			if (only_selected_stuff && !session.isSelected()) {
				continue;
			}
			int gpsn = 0;
			int valn = 0;
			gpsn = session.getAllGpsData().size();
			valn = session.getAllValueData().size();
			tot += Math.max(gpsn, valn);
		}
		return tot;
	} // calculateSessionsMax()

	/**
	 * Open file
	 */
	private BufferedWriter initCSVFile() {
		System.out.println("entro nell'init");
		BufferedWriter writer = null;
		// Reset here so the first row of this export is never taken for a repeat of the last row
		// of an earlier one.
		last_ttime = -1;
		int choice = JOptionPane.NO_OPTION;
		File file = null;
		JFileChooser fileChooser = new JFileChooser();
		// Shows only .csv files in the chooser; the filter has an empty description.
		fileChooser.setFileFilter(new FileNameExtensionFilter("", "csv"));
		int res = fileChooser.showSaveDialog(parent.getDialog());
		// Any chooser result other than approval leaves file null, and null is returned below.
		if (res == JFileChooser.APPROVE_OPTION) {
			System.out.println("scelto ok");
			file = fileChooser.getSelectedFile();
			if (file == null) {
				return null; // annullato
			}
			// controllo estensione
			String fname = file.getName();
			// A name without the .csv suffix gets it appended to its canonical path, so "run1"
			// becomes ".../run1.csv". If the canonical path cannot be read, the name is kept as
			// chosen.
			if (!fname.endsWith(".csv")) {
				try {
					file = new File(file.getCanonicalPath() + ".csv"); // lo aggiungo
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			// For an existing file only an explicit Yes continues. No, Cancel or closing the
			// confirmation returns null and leaves the file untouched.
			if (file.exists()) {
				choice = JOptionPane
						.showConfirmDialog(
								parent,
								Language.string("Sovrascrivere il file esistente?"),
								Language.string("ATTENZIONE"),
								JOptionPane.YES_NO_CANCEL_OPTION);
				if (choice != JOptionPane.YES_OPTION) {
					return null; // uscita
				}
			}
		}
		if (file == null) {
			return null; // annullato
		}
		// FileWriter truncates an existing file. If opening fails, the message is shown and null
		// is returned.
		try {
			writer = new BufferedWriter(new FileWriter(file));
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(parent, ioe.getMessage(),
					"Error opening file to write", JOptionPane.ERROR_MESSAGE);
		}
		return writer;
	} // initCSVFile()

	/**
	 * Crea l'header
	 */
	private void createCSVHeader() {
		// >>> Creo l'Header
		String head = "Telemetry Time,";
		// Columns follow a fixed order that write(double, ...) repeats field for field: time, the
		// three GPS coordinate columns, GPS speed, angle, RPM, the two speeds, eight analogs, ten
		// multis, two maths and gear. Every column, the last one included, ends with a comma.
		if (GPS_COORDS == (mode & GPS_COORDS)) {
			head += "GPS Longitude,GPS Latitude,Elevation,";
		}
		if (GPS_SPEED == (mode & GPS_SPEED)) {
			head += "GPS Speed (kph),";
		}
		// The angle is written with the GPS columns (see write()), so its title follows them.
		if (ANGLE == (mode & ANGLE)) {
			head += "ANGLE ,";
		}
		if (RPM == (mode & RPM)) {
			head += "RPM,";
		}
		if (VEL1 == (mode & VEL1)) {
			head += "Vel1 (kph),";
		}
		if (VEL2 == (mode & VEL2)) {
			head += "Vel2 (kph),";
		}
		// Analog titles take the channel name from the default session's settings, indices 0 to 7,
		// plus a tag; a name "Oil" gives "Oil (ANALOG1),".
		if (ANALOG1 == (mode & ANALOG1)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(0)
					.getName()
					+ " (ANALOG1),";
		}
		if (ANALOG2 == (mode & ANALOG2)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(1)
					.getName()
					+ " (ANALOG2),";
		}
		if (ANALOG3 == (mode & ANALOG3)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(2)
					.getName()
					+ " (ANALOG3),";
		}
		if (ANALOG4 == (mode & ANALOG4)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(3)
					.getName()
					+ " (ANALOG4),";
		}
		if (ANALOG5 == (mode & ANALOG5)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(4)
					.getName()
					+ " (ANALOG5),";
		}
		if (ANALOG6 == (mode & ANALOG6)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(5)
					.getName()
					+ " (ANALOG6),";
		}
		if (ANALOG7 == (mode & ANALOG7)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(6)
					.getName()
					+ " (ANALOG7),";
		}
		if (ANALOG8 == (mode & ANALOG8)) {
			head += DanasDataStructure.getInstance().getDefaultSession()
					.getSessionSettings()
					.getAnalogSetting(7)
					.getName()
					+ " (ANALOG8),";
		}
		// Multi titles use the data structure's names for indices 0 to 9, and math titles use its
		// two math names.
		if (MULTI1 == (mode & MULTI1)) {
			head += DanasDataStructure.getInstance().getNomeMulti(0)
					+ " (MULTI1),";
		}
		if (MULTI2 == (mode & MULTI2)) {
			head += DanasDataStructure.getInstance().getNomeMulti(1)
					+ " (MULTI2),";
		}
		if (MULTI3 == (mode & MULTI3)) {
			head += DanasDataStructure.getInstance().getNomeMulti(2)
					+ " (MULTI3),";
		}
		if (MULTI4 == (mode & MULTI4)) {
			head += DanasDataStructure.getInstance().getNomeMulti(3)
					+ " (MULTI4),";
		}
		if (MULTI5 == (mode & MULTI5)) {
			head += DanasDataStructure.getInstance().getNomeMulti(4)
					+ " (MULTI5),";
		}
		if (MULTI6 == (mode & MULTI6)) {
			head += DanasDataStructure.getInstance().getNomeMulti(5)
					+ " (MULTI6),";
		}
		if (MULTI7 == (mode & MULTI7)) {
			head += DanasDataStructure.getInstance().getNomeMulti(6)
					+ " (MULTI7),";
		}
		if (MULTI8 == (mode & MULTI8)) {
			head += DanasDataStructure.getInstance().getNomeMulti(7)
					+ " (MULTI8),";
		}
		if (MULTI9 == (mode & MULTI9)) {
			head += DanasDataStructure.getInstance().getNomeMulti(8)
					+ " (MULTI9),";
		}
		if (MULTI10 == (mode & MULTI10)) {
			head += DanasDataStructure.getInstance().getNomeMulti(9)
					+ " (MULTI10),";
		}
		if (MATH1 == (mode & MATH1)) {
			head += DanasDataStructure.getInstance().getMath1Name() + " (MATH1),";
		}
		if (MATH2 == (mode & MATH2)) {
			head += DanasDataStructure.getInstance().getMath2Name() + " (MATH2),";
		}
		if (GEARS == (mode & GEARS)) {
			head += "GEAR ,";
		}

		// Stampa l'header
		try {
			// The header is one line ended by "\n". A write error is printed and the export goes
			// on.
			writer.write(head + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// <<<
	} // createCSVHeader()

	/**
	 * Walks every session and each lap within it, filtering only on lap selection when
	 * only_selected_stuff is set. Each lap's own GPS and channel lists go to saveData together
	 * with its session. Always returns 0.
	 */
	private int exportLaps() {
		for (int sessionNumber = 1; sessionNumber <= DanasDataStructure
				.getInstance().getNSessions(); sessionNumber++) {
			DanasSession session = DanasDataStructure.getInstance().getSession(
					sessionNumber);
			for (Iterator<?> it = session.getLaps().iterator(); it.hasNext();) {
				DanasLap lap = (DanasLap) it.next();
				if (only_selected_stuff && !lap.getSelected()) {
					continue;
				}
				Collection<DanasGPSData> gpss = lap.getAllGPSData();
				Collection<DanasValueData> values = lap.getAllValueData();
				saveData(gpss, values, session);
			}
		}
		return 0;
	} // exportLaps()

	/**
	 * Merges the GPS and channel lists of one lap or session into rows in telemetry-time order,
	 * relying on each list being sorted by time already. Each step writes the earlier of the two
	 * current samples. On equal times the channel sample goes first, and once one list runs out
	 * the rest of the other follows. Example: channel times 0.0 and 0.2 with a GPS time of 0.1
	 * give rows at 0.0, 0.1 and 0.2.
	 */
	private void saveData(Collection<DanasGPSData> gpss,
			Collection<DanasValueData> values, DanasSession session) {
		// gli angoli GPS sono calcolati solo su richiesta
		if (ANGLE == (mode & ANGLE) && !session.getAngoliCalcolati()) session.calcolaRaggi();
		// An empty list gets a new empty object here, but that object never decides a branch: an
		// empty list makes its counter 0, and gn == 0 alone selects the first branch.
		DanasValueData value;
		if (values.size() != 0) {
			value = (DanasValueData) values.toArray()[0];
		} else {
			value = new DanasValueData();
		}
		DanasGPSData gps;
		if (gpss.size() != 0) {
			gps = (DanasGPSData) gpss.toArray()[0];
		} else {
			gps = new DanasGPSData();
		}

		// One loop pass per sample, so each sample of both lists reaches a write overload exactly
		// once. write may still drop a row whose time repeats the previous row's.
		int size = gpss.size() + values.size(); // number of samples
		Iterator<DanasValueData> vit = values.iterator();
		Iterator<DanasGPSData> git = gpss.iterator();
		// value and gps already hold the first samples: the iterators start after them, and vn, gn
		// count the samples of each list not yet written.
		if (vit.hasNext()) vit.next();
		if (git.hasNext()) git.next();
		int vn = values.size(), gn = gpss.size();
		int last_gps_idx, last_value_idx;
		last_value_idx = last_gps_idx = 0;

		// campioni GPS e canali scritti in ordine di tempo di telemetria
		for (int i = 0; i < size; i++) {
			// || binds loosest. A channel row is written either when channel samples remain and
			// the current one is not later than the current GPS sample, or when no GPS samples
			// remain.
			if ((vn > 0 && value.getTelemetryTime() <= gps
					.getTelemetry_time()) || gn == 0) {
				last_gps_idx = write(value, session, last_gps_idx);
				vn--;
				// After the last sample the current object stays in place; vn reaching 0 keeps it
				// out of later comparisons.
				if (vit.hasNext()) value = vit.next();
			} else if (gn > 0) {
				last_value_idx = write(gps, session, last_value_idx);
				gn--;
				if (git.hasNext()) gps = git.next();
			} else {
				System.err.println("Internal error");
				return;
			}
		}
	} // saveData(Collection<DanasGPSData> gpss,Collection<DanasValueData>
		// values,DanasSession session)

	private int exportSessions() {
		// Sends each session's complete GPS and channel lists through saveData, skipping
		// unselected sessions when only_selected_stuff is set. Always returns 0.
		for (int sessionNumber = 1; sessionNumber <= DanasDataStructure
				.getInstance().getNSessions(); sessionNumber++) {
			DanasSession session = DanasDataStructure.getInstance().getSession(
					sessionNumber);
			if (!session.isSelected() && only_selected_stuff) { // salta
				continue;
			}
			List<DanasGPSData> gpss = session.getAllGpsData();
			List<DanasValueData> values = session.getAllValueData();
			saveData(gpss, values, session);
		}
		return 0;
	} // exportSessions()

	/**
	 * Builds and writes one row for time ttime. A null gps or value leaves that group's columns
	 * empty but still emits their commas, so every row has as many fields as the header. index is
	 * the channel sample position used for the multi and math lookups through session.getDato.
	 */
	private void write(double ttime, DanasGPSData gps, DanasValueData value,
			DanasSession session, int index) {
		// Only the time of the immediately previous row is compared, across sessions too because
		// last_ttime is static. Since ties go to the channel sample, a GPS sample with the same
		// time as a channel sample gets no row of its own.
		if (ttime == last_ttime) { // tempo gia' scritto
			return;
		}
		last_ttime = ttime;
		// For a time of 12.5 the row starts "12.5,".
		StringBuffer sb = new StringBuffer(Double.toString(ttime));
		sb.append(',');
		if (gps != null) { // se buono GPS
			if (GPS_COORDS == (mode & GPS_COORDS)) {
				// Longitude and latitude are divided by 600000 as doubles, so a raw 27000000 is
				// written as 45.0; elevation is written as stored.
				sb.append(((double) gps.getLon()) / ((double) 600000));
				sb.append(',');
				sb.append(((double) gps.getLat()) / ((double) 600000));
				sb.append(',');
				sb.append(gps.getElev());
				sb.append(',');
			}
			if (GPS_SPEED == (mode & GPS_SPEED)) {
				// GPS speed, RPM, the two speeds and the analogs go through
				// MeasuresUtil.GenericDataConverter with their value type and the session ID. The
				// analog getter takes channel numbers 1 to 8, while the header used settings 0 to
				// 7.
				sb.append(MeasuresUtil.GenericDataConverter(gps.getSpeed(),
						DanasDataStructureConstants.ValueType.VEL_GPS,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANGLE == (mode & ANGLE)) {
				sb.append(gps.getAngle());
				sb.append(',');
			}
		} else { // GPS non buono
			if (GPS_COORDS == (mode & GPS_COORDS)) {
				// Three empty fields for longitude, latitude and elevation.
				sb.append(",,,");
			}
			if (GPS_SPEED == (mode & GPS_SPEED)) {
				sb.append(',');
			}
			if (ANGLE == (mode & ANGLE)) {
				sb.append(',');
			}
		} // GPS?
		if (value != null) { // buoni canali
			if (RPM == (mode & RPM)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getRPM(),
						DanasDataStructureConstants.ValueType.RPM,
						session.getSessionID()));
				sb.append(',');
			}
			if (VEL1 == (mode & VEL1)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getSpeed1(),
						DanasDataStructureConstants.ValueType.SPEED1,
						session.getSessionID()));
				sb.append(',');
			}
			if (VEL2 == (mode & VEL2)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getSpeed2(),
						DanasDataStructureConstants.ValueType.SPEED2,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG1 == (mode & ANALOG1)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(1),
						DanasDataStructureConstants.ValueType.ANALOG1,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG2 == (mode & ANALOG2)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(2),
						DanasDataStructureConstants.ValueType.ANALOG2,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG3 == (mode & ANALOG3)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(3),
						DanasDataStructureConstants.ValueType.ANALOG3,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG4 == (mode & ANALOG4)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(4),
						DanasDataStructureConstants.ValueType.ANALOG4,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG5 == (mode & ANALOG5)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(5),
						DanasDataStructureConstants.ValueType.ANALOG5,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG6 == (mode & ANALOG6)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(6),
						DanasDataStructureConstants.ValueType.ANALOG6,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG7 == (mode & ANALOG7)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(7),
						DanasDataStructureConstants.ValueType.ANALOG7,
						session.getSessionID()));
				sb.append(',');
			}
			if (ANALOG8 == (mode & ANALOG8)) {
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(8),
						DanasDataStructureConstants.ValueType.ANALOG8,
						session.getSessionID()));
				sb.append(',');
			}
			// Multi and math columns are read from the session by value type and index, not from
			// value. The first multi uses the type MULTI and the others MULTI2 to MULTI10.
			if (MULTI1 == (mode & MULTI1)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI, index));
				sb.append(',');
			}
			if (MULTI2 == (mode & MULTI2)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI2, index));
				sb.append(',');
			}
			if (MULTI3 == (mode & MULTI3)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI3, index));
				sb.append(',');
			}
			if (MULTI4 == (mode & MULTI4)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI4, index));
				sb.append(',');
			}
			if (MULTI5 == (mode & MULTI5)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI5, index));
				sb.append(',');
			}
			if (MULTI6 == (mode & MULTI6)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI6, index));
				sb.append(',');
			}
			if (MULTI7 == (mode & MULTI7)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI7, index));
				sb.append(',');
			}
			if (MULTI8 == (mode & MULTI8)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI8, index));
				sb.append(',');
			}
			if (MULTI9 == (mode & MULTI9)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI9, index));
				sb.append(',');
			}
			if (MULTI10 == (mode & MULTI10)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MULTI10, index));
				sb.append(',');
			}
			if (MATH1 == (mode & MATH1)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MATH1, index));
				sb.append(',');
			}
			if (MATH2 == (mode & MATH2)) {
				sb.append(session.getDato(
						DanasDataStructureConstants.ValueType.MATH2, index));
				sb.append(',');
			}
			if (GEARS == (mode & GEARS)) {
				// The gear column is InsertedGear applied to the GearRatio computed from this
				// channel sample, both for the session ID.
				sb.append(MeasuresUtil.InsertedGear(MeasuresUtil.GearRatio(
						value, session.getSessionID()), session.getSessionID()));
				sb.append(',');
			}
		} else {
			// canali non buoni

			if (RPM == (mode & RPM)) {
				// One empty field per selected channel column, in the same order as the filled
				// branch above.
				sb.append(',');
			}
			if (VEL1 == (mode & VEL1)) {
				sb.append(',');
			}
			if (VEL2 == (mode & VEL2)) {
				sb.append(',');
			}
			if (ANALOG1 == (mode & ANALOG1)) {
				sb.append(',');
			}
			if (ANALOG2 == (mode & ANALOG2)) {
				sb.append(',');
			}
			if (ANALOG3 == (mode & ANALOG3)) {
				sb.append(',');
			}
			if (ANALOG4 == (mode & ANALOG4)) {
				sb.append(',');
			}
			if (ANALOG5 == (mode & ANALOG5)) {
				sb.append(',');
			}
			if (ANALOG6 == (mode & ANALOG6)) {
				sb.append(',');
			}
			if (ANALOG7 == (mode & ANALOG7)) {
				sb.append(',');
			}
			if (ANALOG8 == (mode & ANALOG8)) {
				sb.append(',');
			}
			if (MULTI1 == (mode & MULTI1)) {
				sb.append(',');
			}
			if (MULTI2 == (mode & MULTI2)) {
				sb.append(',');
			}
			if (MULTI3 == (mode & MULTI3)) {
				sb.append(',');
			}
			if (MULTI4 == (mode & MULTI4)) {
				sb.append(',');
			}
			if (MULTI5 == (mode & MULTI5)) {
				sb.append(',');
			}
			if (MULTI6 == (mode & MULTI6)) {
				sb.append(',');
			}
			if (MULTI7 == (mode & MULTI7)) {
				sb.append(',');
			}
			if (MULTI8 == (mode & MULTI8)) {
				sb.append(',');
			}
			if (MULTI9 == (mode & MULTI9)) {
				sb.append(',');
			}
			if (MULTI10 == (mode & MULTI10)) {
				sb.append(',');
			}
			if (MATH1 == (mode & MATH1)) {
				sb.append(',');
			}
			if (MATH2 == (mode & MATH2)) {
				sb.append(',');
			}
			if (GEARS == (mode & GEARS)) {
				sb.append(',');
			}
		}
		// Each row is flushed right after it is written, so the file holds every row written so
		// far. Write errors are printed and the export continues.
		sb.append('\n');
		try {
			writer.write(sb.toString());
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Progress counts only rows actually written, since a repeated time returns before this
		// point.
		parent.setProgress(++pc);
	} // write(double ttime,DanasGPSData gps,DanasValueData
		// value,DanasSession

	private int write(DanasGPSData gps, DanasSession session, int last_value_idx) {
		double ttime = gps.getTelemetry_time();
		last_value_idx = session
				.indexOfNearestValuetoTTime(
						ttime,
						DanasDataStructureConstants.BoundLap.NEAREST);
		DanasValueData value = null;
		if (force) {
			value = (DanasValueData) session.getAllValueData().get(
					last_value_idx);
		}
		write(ttime, gps, value, session, last_value_idx);
		return last_value_idx;
	} // write(DanasGPSData gps,DanasSession session,int last_value_idx)

	/**
	 * Row for a channel sample. It finds the nearest GPS index and the nearest channel index for
	 * its time. The GPS sample fills the GPS columns only with force, while the channel index
	 * drives the multi and math lookups. Returns the GPS index.
	 */
	private int write(DanasValueData value, DanasSession session,
			int last_gps_idx) {
		double ttime = value.getTelemetryTime();
		last_gps_idx = session.indexOfNearestGPStoTTime(ttime,
				DanasDataStructureConstants.BoundLap.NEAREST);
		// The multi and math columns need this sample's position in the session's channel list,
		// which is looked up by time.
		int last_value_idx2 = session
				.indexOfNearestValuetoTTime(ttime,
						DanasDataStructureConstants.BoundLap.NEAREST);
		DanasGPSData gps = null;
		if (force) {
			gps = session.getAllGpsData().get(last_gps_idx);
		}
		write(ttime, gps, value, session, last_value_idx2);
		return last_gps_idx;
	} // write(DanasValueData value,DanasSession session,int last_gps_idx)

	/**
	 * Calcola la maschera dei canali selezionati da esportare
	 */
	private int checkMode() {
		// Adds 2^i for each ticked box at index i, which is the same as setting bit i; the
		// compound assignment narrows the double from Math.pow back to int. Example: boxes 0 and 2
		// ticked give 1 + 4 = 5, that is GPS_COORDS and RPM.
		int mode = 0;
		for (int i = 0; i < checkBoxes.size(); i++) {
			JCheckBox cb = checkBoxes.get(i);
			if (cb.isSelected()) {
				mode += Math.pow(2, i);
			}
		}
		return mode;
	} // checkMode()

	/**
	 * Fixed identifying text of the module, returned through DanasExportModule like the name,
	 * description and version below.
	 */
	@Override
	public String getAuthor() {
		return "Example Telemetry";
	}

	@Override
	public String getDescription() {
		return "Export selected values to a CSV file. CSV files contains values "
				+ "separeted by a simple comma (,). Such files can be opened with "
				+ "Excel(c) like programs, just be careful with the data format.";
	}

	@Override
	public String getName() {
		return "Comma Separated Values";
	}

	/**
	 * Prende il pannello grafico del modulo
	 */
	@Override
	public JPanel getPanel() {
		// Built only on the first call; later calls return the same panel, so the check-box labels
		// keep the names read at that time.
		if (panel == null) {
			panel = new JPanel(new BorderLayout());

			// 1. Checkboxes
			JPanel subpanel = new JPanel(new GridBagLayout());
			subpanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), "Export values"));
			panel_y = 0; // reset height
			checkBoxes = new ArrayList<JCheckBox>();
			checkBoxes.add(addCheckBox(subpanel, "GPS Coordinates"));
			checkBoxes.add(addCheckBox(subpanel, "GPS Speed"));
			checkBoxes.add(addCheckBox(subpanel, "RPM"));
			checkBoxes.add(addCheckBox(subpanel, "Vel1"));
			checkBoxes.add(addCheckBox(subpanel, "Vel2"));
			// Without a default session the generic labels are used. Otherwise the labels come
			// from the default session's analog settings and the multi and math names. Both
			// branches add 20 boxes (eight analog, ten multi, two math), which keeps GEARS at
			// index 25 and Gps Angle at 26 to match their flags.
			if (DanasDataStructure.getInstance().getDefaultSession() == null) {
				checkBoxes.add(addCheckBox(subpanel, "Analog1"));
				checkBoxes.add(addCheckBox(subpanel, "Analog2"));
				checkBoxes.add(addCheckBox(subpanel, "Analog3"));
				checkBoxes.add(addCheckBox(subpanel, "Analog4"));
				checkBoxes.add(addCheckBox(subpanel, "Analog5"));
				checkBoxes.add(addCheckBox(subpanel, "Analog6"));
				checkBoxes.add(addCheckBox(subpanel, "Analog7"));
				checkBoxes.add(addCheckBox(subpanel, "Analog8"));
				checkBoxes.add(addCheckBox(subpanel, "Multi1"));
				checkBoxes.add(addCheckBox(subpanel, "Multi2"));
				checkBoxes.add(addCheckBox(subpanel, "Multi3"));
				checkBoxes.add(addCheckBox(subpanel, "Multi4"));
				checkBoxes.add(addCheckBox(subpanel, "Multi5"));
				checkBoxes.add(addCheckBox(subpanel, "Multi6"));
				checkBoxes.add(addCheckBox(subpanel, "Multi7"));
				checkBoxes.add(addCheckBox(subpanel, "Multi8"));
				checkBoxes.add(addCheckBox(subpanel, "Multi9"));
				checkBoxes.add(addCheckBox(subpanel, "Multi10"));
				checkBoxes.add(addCheckBox(subpanel, "Math1"));
				checkBoxes.add(addCheckBox(subpanel, "Math2"));
			} else {
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(0)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(1)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(2)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(3)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(4)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(5)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(6)
										.getName()));
				checkBoxes
						.add(addCheckBox(
								subpanel,
								DanasDataStructure
										.getInstance()
										.getDefaultSession()
										.getSessionSettings()
										.getAnalogSetting(7)
										.getName()));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(0)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(1)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(2)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(3)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(4)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(5)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(6)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(7)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(8)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getNomeMulti(9)));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getMath1Name()));
				checkBoxes.add(addCheckBox(subpanel, DanasDataStructure
						.getInstance().getMath2Name()));
			}
			checkBoxes.add(addCheckBox(subpanel, "GEARS"));
			checkBoxes.add(addCheckBox(subpanel, "Gps Angle"));
			panel.add(subpanel, BorderLayout.CENTER);
			panel_y = 0; // reset height

			// 2. Opzioni
			subpanel = new JPanel(new GridBagLayout());
			subpanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), "Options"));
			GridBagConstraints gc = new GridBagConstraints();

			// 2.1. Force export
			forceBox = new JCheckBox("Force fill");
			// HTML tooltip text, so it breaks over two lines on a pale background.
			String msg = "<html><body bgcolor=#FFFFEE>This will force the output line to be filled with each selected value,<br> even if no information is granted for that time</body></html>";
			forceBox.setToolTipText(msg);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.weightx = 0;
			gc.fill = GridBagConstraints.HORIZONTAL;
			subpanel.add(forceBox, gc);
			JLabel warnLabel = new JLabel();
			ToolTipManager.sharedInstance().registerComponent(warnLabel);
			// The dismiss delay is set on the shared ToolTipManager, so the 60000 ms (one minute)
			// applies to every tooltip it handles, the force-fill one included.
			ToolTipManager.sharedInstance().setDismissDelay(60000);
			// The label sits to the right of the force box and takes the spare width (weightx 1).
			gc.gridx = 1;
			gc.weightx = 1;
			subpanel.add(warnLabel, gc);
			panel.add(subpanel, BorderLayout.SOUTH);
		}
		return panel;
	}

	/**
	 * Adds a full-width check box in column 0 at row panel_y and moves panel_y down one. Boxes
	 * therefore stack in the order they are added, which is also their bit order in checkMode.
	 */
	private JCheckBox addCheckBox(JPanel panel, String label) {
		JCheckBox checkBox = new JCheckBox(label);
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = panel_y;
		gc.gridx = 0;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(checkBox, gc);
		panel_y++;
		return checkBox;
	} // addCheckBox(...)

	@Override
	public String getVersion() {

		return "2.0";
	}
} // CSVExport
