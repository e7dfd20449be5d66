/*
 * Loads a telemetry log file into the shared DanasDataStructure, or applies a settings file to one
 * session, running as a Runnable off the caller's thread. For a load, run turns change
 * notifications off, and fillDSfromFile counts the lines to size a progress window. It then reads
 * each line and dispatches on its leading $ header to a parser that adds GPS, value, IR, lap,
 * note, date, video, colour or settings data to the current session. Each "$NEW SESSION" line
 * starts a new session and applies the default settings file to it. The progress window's Abort
 * button sets a static flag that the read loop polls. The static ds field, set by either
 * constructor, is shared by all instances and by the static settings parsers.
 */
package i2m.DataStructure.danasDataStructure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Runnable that either loads a whole .log file into the shared data structure ("Fill") or applies
 * one settings file to session sid (any other operazione).
 */
public class DanasParserTask implements Runnable {

	/**
	 * Shared by every instance and by the static settings parsers; only the constructors assign
	 * it, so one of them must have run before parseImposFile or parseInternalImpos is called.
	 */
	private static DanasDataStructure ds;
	/**
	 * Log file read by a "Fill" task; unset for settings tasks.
	 */
	private File f;
	private String operazione;
	/**
	 * Settings file path, used only when operazione is not "Fill".
	 */
	private String imposFileName;
	/**
	 * Session that a settings task updates.
	 */
	private int sid;
	/**
	 * Set by the Abort button; the read loop in fillDSfromFile checks it for each line, then
	 * clears the data structure and resets it to false.
	 */
	static Boolean terminate = false;
	/**
	 * Telemetry time of the last accepted GPS line; newSessionParser resets this and
	 * lastValueTelemetry to 0 so ordering is checked per session.
	 */
	double lastGPSTelemetry = 0;
	double lastValueTelemetry = 0;

	/**
	 * Created by the progressBar1 constructor, so createAndShowGUI must run before any setValue
	 * call.
	 */
	private static JProgressBar progressBar;
	private static JFrame frame;

	public DanasParserTask(File f, String operazione, DanasDataStructure ds) {
		this.f = f;
		this.operazione = operazione;
		DanasParserTask.ds = ds;
	}

	public DanasParserTask(String f, String operazione, DanasDataStructure ds, int sid) {
		this.imposFileName = f;
		this.operazione = operazione;
		DanasParserTask.ds = ds;
		this.sid = sid;
	}

	@Override
	public void run() {
		// Remembers whether notifications were on so the load restores that state rather than
		// always enabling them.
		boolean abilitato = DanasDataStructure.getInstance().getEnableNotifier();
		if (operazione.equals("Fill")) {
			// Notifications stay off during the load so the many per-line additions do not each
			// raise a change.
			DanasDataStructure.getInstance().disableNotifier();
			fillDSfromFile();
			if (abilitato)
				DanasDataStructure.getInstance().enableNotifier();
		} else {
			try {
				// Errors opening or reading the settings file are only printed.
				parseImposFile(imposFileName, sid);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("DanasParserTask:finito il run");
	}

	private void fillDSfromFile() {
		DanasDataStructure.getInstance().getNSessions();
		DanasDataStructure.getInstance().getNSessions();
		// The first pass counts lines only to size the progress steps; if the file cannot be
		// opened the count stays 0.
		int totalLines = 0;

		createAndShowGUI();

		progressBar1.setVisibleB(true);
		try {
			FileInputStream fis2 = new FileInputStream(f);
			InputStreamReader isr2 = new InputStreamReader(fis2);
			BufferedReader br2 = new BufferedReader(isr2);
			String line2 = br2.readLine();

			while (line2 != null) {
				totalLines++;
				line2 = br2.readLine();
			}
			fis2.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Starts from the highest existing session ID so sessions from this file get IDs after
		// those already loaded; e.g. with sessions 1 and 2 present, the first new one becomes 3.
		int sid = 0;
		// pid is the session's position within this file, counting from 1.
		int pid = 0;
		int lapid = 0;
		for (DanasSession s : ds.getSessions()) {
			if (s.getSessionID() > sid) {
				sid = s.getSessionID();
			}
		}
		long lineNumber = 0;
		try {
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();

			int linesPerStep = 0;
			int linesSinceStep = 0;
			while ((line != null) && (terminate == false)) {
				// One bar step per about totalLines/95 lines, leaving 5 for the end; e.g. 9500
				// lines gives 100, and the bar advances each time linesSinceStep reaches 99, about
				// 95 times in all.
				linesPerStep = totalLines / 95;
				linesSinceStep++;
				if ((linesSinceStep >= linesPerStep - 1) && (linesSinceStep <= linesPerStep + 1)) {
					progressBar.setValue(progressBar.getValue() + 1);
					linesSinceStep = 0;
				}
				lineNumber++;
				// Matched as a whole line before the enum lookup because this header contains a
				// space.
				if (line.compareTo("$NEW SESSION") == 0) {
					sid++;
					pid++;
					newSessionParser(line, sid, pid, f.getName());
					lapid = 0;
					// lapid continues from the highest lap ID already in the new session.
					for (DanasLap l : ds.getSession(sid).getLaps()) {
						if (l.getLapID() > lapid)
							lapid = l.getLapID();
					}
					try {
						// Every new session first gets the default settings; a $SETTINGS line
						// later in the session can replace them.
						parseImposFile(DanasDataStructure.getInstance().getDefaultSettingsFile(), sid);
					} catch (Exception ex) {
						ex.printStackTrace();
						System.err.println("ERROR defaultSettings.cfg\n");
					}
				} else if (!line.equals("")) { // salta le righe vuote
					// Non-empty lines that do not start with '$' are ignored.
					if (line.charAt(0) == '$') {
						StringTokenizer st = new StringTokenizer(line, ",");
						String t = st.nextToken();
						t.replace(" ", "");
						try {
							// An unknown header makes valueOf throw, which lands in the catch
							// below and is reported with the line number; known headers without a
							// case, such as $IMPOS, $PATH and $MINILAP, are skipped silently.
							LineDescriptor ld = LineDescriptor.valueOf(t);
							switch (ld) {
							case $DATE:
								parseDate(line, sid);
								break;
							case $GPS:
								parseGps(line, sid);
								break;
							case $VALUE:
								parseValue(line, sid);
								break;
							case $IR:
								lapid++;
								parseIr(line, sid, lapid);
								break;
							case $VIDEO:
								parseVideo(line, sid);
								break;
							case $NEW_LAP:
								parseNewlap(line, sid);
								break;
							case $SESSION_COLOR:
								StringTokenizer st1 = new StringTokenizer(line, ",");
								String tt = st1.nextToken();
								tt = st1.nextToken();
								// The colour field is nine digits, three per channel; e.g.
								// "255000128" gives red 255, green 0, blue 128.
								Color c = new Color(Integer.parseInt((String) tt.subSequence(0, 3)),
										Integer.parseInt((String) tt.subSequence(3, 6)),
										Integer.parseInt((String) tt.subSequence(6, 9)));
								ds.getSession(sid).setColor(c);
								break;
							case $NOTE:
								parseNote(line, sid);
								break;
							case $SETTINGS:
								// Settings embedded in the log are applied only when the main
								// frame's settings type is 0.
								if (DanasDataStructure.getInstance().getMainFrame().getTipoSettaggi() == 0) {
									System.out.println("Trovato settaggio interno, file:" + f.getName() + " Sessione="
											+ sid);
									parseInternalImpos(line,sid,f.getName());
								}
								break;
							default:
							}
						} catch (Exception ex) {
							System.err.println("ERROR in file: " + f.getAbsolutePath() + " at line: " + lineNumber);
							System.err.println(line);
						}
					}
				}
				// Abort clears the data structure and stops reading; the default-session and
				// default-lap steps below still run.
				if (terminate == true) {
					terminate = false;
					DanasDataStructure.getInstance().clearDataStructure();
					break;
				}
				line = br.readLine();
			}
			// The first session becomes the default one.
			if (ds.getSessions().size() > 0)
				ds.setDefaultSession(ds.getSessions().get(0));

			for (DanasSession dans : ds.getSessions()) {
				// Sessions that have IR marks but no $NEW_LAP lines get their laps built from the
				// IR data.
				if ((dans.getAllIRData().size() > 0) && (dans.getLaps().size() == 0)) {
					System.out.println("Giri IR creati");
					dans.createLaps(false);
				}
			}

			// Only when no default lap exists yet does the first lap of the first session that has
			// laps become the default.
			if (ds.getNSessions() > 0 && ds.getDefaultLap() == null) {
				for (DanasSession das : ds.getSessions()) {
					if (das.getNumberOfLaps() > 0) {
						ds.setDefaultLap(das.getLaps().get(0));
						break;
					}
				}
			}
			// Adds the 5 steps held back from the per-line progress; JProgressBar keeps the value
			// within its 0..100 range.
			progressBar.setValue(progressBar.getValue() + 5);
			try {
				// Short pause so the filled bar is visible before the window closes.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			;
			progressBar1.setVisibleB(false);

			fis.close();
		} catch (FileNotFoundException e) {
			System.err.println("ERROR file: " + f.getAbsolutePath() + " not found");
			// A failed load resets the bar, hides the window, shows the error and clears the data
			// structure.
			progressBar.setValue(0);
			frame.setVisible(false);
			JOptionPane.showMessageDialog(new JPanel(), "File not found!\n" + f.getAbsolutePath(), "Error",
					JOptionPane.ERROR_MESSAGE);
			ds.clearDataStructure();
		} catch (IOException e) {
			System.err.println("ERROR in file: " + f.getAbsolutePath() + " I/O error");
			progressBar.setValue(0);
			frame.setVisible(false);
			JOptionPane.showMessageDialog(new JPanel(), " I/O error!\n" + f.getAbsolutePath(), "Error",
					JOptionPane.ERROR_MESSAGE);
			ds.clearDataStructure();
		}

	}

	private void parseNote(String line, int sid) {
		// Everything after the first comma is the note, so commas inside it are kept; '#' marks
		// line breaks, e.g. "$NOTE,wet#cold" stores "wet", a newline, then "cold".
		String t = line.substring(line.indexOf(',') + 1);
		t = t.replace('#', '\n');

		ds.getSession(sid).setNotes(t);
	}

	/*
	 * This function will get the Video filename for the specified session
	 * ($VIDEO,filename)
	 */
	private void parseVideo(String line, int sid) {
		StringTokenizer st = new StringTokenizer(line, ",");
		String t = st.nextToken();
		// The second field is the file name; later fields are ignored.
		t = st.nextToken();
		ds.getSession(sid).setVideoFilename(t);
	}

	/*
	 * This function parses line containing information about IRData ($IR,
	 * telemetry(s)) The IRData will be added to the session to which they
	 * belong, the tokenizer will read values from the line and update every
	 * IRData field
	 */
	private void parseIr(String line, int sid, int lapid) throws Exception {
		StringTokenizer st = new StringTokenizer(line, ",");
		String t = st.nextToken();
		DanasIRData irData = new DanasIRData();
		t = st.nextToken();
		// Only the telemetry time is stored; the mark goes into the session's IR list, which
		// createLaps can turn into laps.
		irData.setTelemetry(Double.parseDouble(t));
		ds.getSession(sid).getAllIRData().add(irData);
	}

	/*
	 * This function parses the lines from the file containing information about
	 * new laps ($NEW_LAP,telemetry_start, telemetry_end, RGB_Color,
	 * id_lap, selected?)
	 */
	private void parseNewlap(String line, int sid) throws Exception {
		StringTokenizer st = new StringTokenizer(line, ",");
		String t = st.nextToken();

		// Fields in order: start time, end time, nine-digit RGB as in $SESSION_COLOR, lap ID, and
		// "true"/"false" for selected; a missing field throws to the caller, which reports the
		// line.
		double start = Double.parseDouble(st.nextToken());
		double end = Double.parseDouble(st.nextToken());

		t = st.nextToken();
		int red = Integer.parseInt(t.substring(0, 3));
		int green = Integer.parseInt(t.substring(3, 6));
		int blue = Integer.parseInt(t.substring(6, 9));

		Color c = new Color(red, green, blue);

		int lapid = Integer.parseInt(st.nextToken());

		boolean selected = Boolean.parseBoolean(st.nextToken());
		DanasLap l = new DanasLap(ds.getSession(sid), start, end, c, lapid, selected);
		ds.getSession(sid).getLaps().add(l);
	}

	/*
	 * This function parses the lines from the file containing information about
	 * Value ($VALUE,telemetry_seconds, F-Susp, R-Susp, VehicleSpeed, WheelSpeed,
	 * RPM, EnvTemp, ThermcoupleTemp, ALOG1, ALOG2 and up to five more analog
	 * values)
	 */
	private void parseValue(String line, int sid) throws Exception {
		// Scanner keeps empty fields, so they are seen here instead of shifting the later fields.
		Scanner st = new Scanner(line).useDelimiter(",");
		// The first token is the header.
		String t = st.next();
		String tempoT;
		Boolean parsingIncompleto = false;

		DanasValueData valueData = new DanasValueData();
		try {
			// le righe VALUE possono essere incomplete in fondo
			t = st.next();
			// The time is kept as text and parsed only after the other fields, then used for the
			// ordering check.
			tempoT = t;

			// The nine fields after the time are required; a missing one makes next() throw and an
			// empty one fails parseDouble, and either way the catch below drops the line.
			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setFront(Double.parseDouble(t));
			// i valori di frontale e posteriore vengono considerati anche
			// come analogici
			valueData.setAnalogs(Double.parseDouble(t), 3);

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setRear(Double.parseDouble(t));
			valueData.setAnalogs(Double.parseDouble(t), 4);

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setSpeed1(Double.parseDouble(t));

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setSpeed2(Double.parseDouble(t));

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setRPM(Integer.parseInt(t));

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setEnv_temp(Double.parseDouble(t));

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setThermocouple_temp(Double.parseDouble(t));

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setAnalogs(Double.parseDouble(t), 1);

			t = st.next();
			if (t == null || t.isEmpty())
				parsingIncompleto = true;
			valueData.setAnalogs(Double.parseDouble(t), 2);

			// analogici opzionali 5..9
			if (st.hasNext()) {
				// Optional analogs 5 to 9 are read only if present; an empty one counts as 0.
				t = st.next();
				if (t == null || t.isEmpty())
					t = "0";
				valueData.setAnalogs(Double.parseDouble(t), 5);
			}
			if (st.hasNext()) {
				t = st.next();
				if (t == null || t.isEmpty())
					t = "0";
				valueData.setAnalogs(Double.parseDouble(t), 6);
			}
			if (st.hasNext()) {
				t = st.next();
				if (t == null || t.isEmpty())
					t = "0";
				valueData.setAnalogs(Double.parseDouble(t), 7);
			}
			if (st.hasNext()) {
				t = st.next();
				if (t == null || t.isEmpty())
					t = "0";
				valueData.setAnalogs(Double.parseDouble(t), 8);
			}
			if (st.hasNext()) {
				t = st.next();
				if (t == null || t.isEmpty())
					t = "0";
				valueData.setAnalogs(Double.parseDouble(t), 9);
			}
			// i valori in eccesso non vengono letti
			if (st.hasNext())
				System.err.println("too many analog values at line " + line);

			valueData.setTelemetryTime(Double.parseDouble(tempoT));
			// A time earlier than the last accepted one drops the line; an equal time is accepted,
			// e.g. after 12.5 another 12.5 passes but 12.4 is dropped.
			if (Double.parseDouble(tempoT) < lastValueTelemetry) {
				System.err.println(line + "\n" + "Value not in order\nLast telemetry time: " + lastValueTelemetry);
				return;
			} else {
				if (parsingIncompleto == false)
					lastValueTelemetry = Double.parseDouble(tempoT);
			}
			// Only complete lines are stored, and only they advance lastValueTelemetry.
			if (parsingIncompleto == false)
				ds.getSession(sid).getAllValueData().add(valueData);
		} catch (Exception ex) {
			System.err.println("Errore nel parsing della linea:" + line + " valore scartato");
		}

	}

	/*
	 * This function parses the lines from the file containing information about
	 * GPS ($GPS, telemetry_seconds, GPS_Data)
	 */
	private void parseGps(String line, int id) throws Exception {
		StringTokenizer st = new StringTokenizer(line, ",");
		String t = st.nextToken();
		String tempo;
		DanasGPSData gpsd = new DanasGPSData();
		try {
			// The raw line is kept alongside the parsed data.
			gpsd.setOrig_gps_line(line);
			// Lines with no time, no status, or a status other than "A" are dropped without a
			// message.
			if (!st.hasMoreTokens()) {
				return;
			}
			t = st.nextToken();
			tempo = t;

			gpsd.setTelemetry_time(Double.parseDouble(t));
			if (!st.hasMoreTokens()) {
				return;
			}
			;
			if (!st.nextToken().equals("A")) {
				return;
			}

			double lat = 0.0;
			String s = st.nextToken();
			// Latitude is degrees and minutes run together; padding to nine characters with four
			// decimals leaves two minute digits before the point. E.g. 4530.1234 splits into "45"
			// and "30.1234", so lat = 45*60*10000 + 30.1234*10000 = 27301234, in ten-thousandths
			// of a minute.
			s = String.format(Locale.US, "%09.4f", Double.parseDouble(s));

			StringTokenizer st2 = new StringTokenizer(s, ".");
			String temp0 = st2.nextToken();

			String temp1 = temp0.substring(0, temp0.length() - 2);
			String temp2 = temp0.substring(temp0.length() - 2);

			String temp3 = st2.nextToken();
			lat = ((Double.parseDouble(temp1) * 60 * 10000) + (Double.parseDouble(temp2 + "." + temp3) * 10000));
			// Any hemisphere other than "N" makes the value negative.
			if (!((st.nextToken()).equals("N"))) {
				lat *= (-1);
			}

			double lon = 0.0;
			s = st.nextToken();
			// Longitude is padded to ten characters so the degrees take three digits; e.g. 912.5
			// becomes "00912.5000", with degrees "009" and minutes "12.5000", giving 9*600000 +
			// 125000 = 5525000.
			s = String.format(Locale.US, "%010.4f", Double.parseDouble(s));

			st2 = new StringTokenizer(s, ".");
			temp0 = st2.nextToken();

			temp1 = temp0.substring(0, temp0.length() - 2);
			temp2 = temp0.substring(temp0.length() - 2);
			temp3 = st2.nextToken();
			lon = ((Double.parseDouble(temp1) * 60 * 10000) + (Double.parseDouble(temp2 + "." + temp3) * 10000));
			if (!(st.nextToken().equals("E"))) {
				lon *= (-1);
			}
			// Rounded to whole ten-thousandths of a minute.
			lat = Math.round(lat);
			lon = Math.round(lon);

			gpsd.setLat(lat);
			gpsd.setLon(lon);
			// Speed and GPS time are optional trailing fields.
			if (st.hasMoreTokens()) {
				gpsd.setSpeed(Double.parseDouble(st.nextToken()));
			}
			if (st.hasMoreTokens()) {
				gpsd.setGps_time(st.nextToken());
			}

			// A missing or unreadable elevation is stored as NaN rather than dropping the line.
			try {
				gpsd.setElev(Double.parseDouble(st.nextToken()));
				;
			} catch (Exception e) {
				gpsd.setElev(Double.NaN);
			}
			;

			// Same ordering rule as value lines: a time earlier than the last accepted GPS time
			// drops the line.
			if (Double.parseDouble(tempo) < lastGPSTelemetry) {
				System.err.println(line + "\n" + "GPSData not in order\nLast telemetry time: " + lastGPSTelemetry);
				return;
			} else {
				lastGPSTelemetry = Double.parseDouble(tempo);
			}

			ds.getSession(id).getAllGpsData().add(gpsd);
		} catch (Exception ex) {
			System.err.println("Errore nel parsing della linea:" + line + " valore scartato");
		}

	}

	/*
	 * This functions parses the $IMPOS file name from the file IMPOS lines are
	 * like this: $IMPOS,FileName
	 */
	private void parseImposF(String line, int sid) throws Exception {
		StringTokenizer st = new StringTokenizer(line, ",");
		String t = st.nextToken();
		t = st.nextToken();

		parseImposFile(t.trim(), sid);
	}

	private void newSessionParser(String line, int id, int pid, String fileName) {
		DanasSession dss = new DanasSession();
		// Resets the per-session order checks so the new session's times may start again from
		// zero.
		lastGPSTelemetry = 0.0;
		lastValueTelemetry = 0.0;

		dss.setDanasDataStructure(ds);
		dss.setSessionID(id);
		dss.setSessionName("Session" + id);
		dss.setFilename(fileName);
		dss.setFilePosition(pid);

		// Random colour, each channel 0 to 254; a later $SESSION_COLOR line can replace it.
		dss.setColor(new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255)));

		// Only a session added to an empty data structure while getApriPrimaSessione is set starts
		// selected; all others start deselected.
		if (DanasDataStructure.getInstance().getNSessions() <= 0 && ds.getApriPrimaSessione()) {// apre solo la prima sessione
			dss.select();
		} else
			dss.deselect();

		ds.addSession(dss);
	}

	/*
	 * This function parses the date from the file DATE format is: $DATE,
	 * date
	 */
	private void parseDate(String line, int index) throws Exception {
		StringTokenizer st = new StringTokenizer(line, ",");
		String t = st.nextToken();
		t = st.nextToken();

		// The date field is two digits each for day, month and year, with no separators.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
		Date date = sdf.parse(t);
		ds.getSession(index).setDate(date);
	}

	/*
	 * This function parses the lines from the file containing information about
	 * $SETTINGS ($SETTINGS, ........)
	 */
	public static final void parseInternalImpos(String line, int sid, String fileName) {
		// Builds new settings for session sid from a fixed-layout $SETTINGS line, writes them to a
		// temporary file named after the log file and session, and installs them on the session.
		DanasDataStructure.getInstance().getSession(sid);
		DanasSessionSettings dImp = new DanasSessionSettings();

		dImp.setSessionID(sid);
		File fileSettingInterno = null;

		try {
			// The temp file's path becomes the settings file name, so the session points at a file
			// holding these embedded values.
			fileSettingInterno = File.createTempFile(fileName + "-" + sid + "-", ".tmp");
			System.out.println("file temporaneo=" + fileSettingInterno.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		dImp.setSettingsFileName(fileSettingInterno.getAbsolutePath());

		System.out.println("line=" + line);
		StringTokenizer st = new StringTokenizer(line, ",");

		try {
			// Fixed layout after the header: eight name,min,max triples for analogs 1 to 8, then
			// circumference, pinion and ring teeth for speed 1 and then speed 2, six ratios for
			// gears 1 to 6, and the bike type, 37 fields in all.
			String t = st.nextToken(); // $SETTINGS

			for (int i = 0; i < 8; i++) {
				t = st.nextToken(); // name
				DanasAnalogSetting das = new DanasAnalogSetting();
				das.setId(i + 1);
				das.setName(t);

				t = st.nextToken(); // min
				das.setMin(Double.parseDouble(t));

				t = st.nextToken(); // max
				das.setMax(Double.parseDouble(t));

				dImp.addAnalogSetting(das);
			}

			// lettura CIRF
			DanasSpeedSetting dss = new DanasSpeedSetting();
			dss.setId(1);
			t = st.nextToken();
			// The circumference may have decimals; the fraction is dropped, e.g. 1850.7 becomes
			// 1850.
			dss.setWheelCirconference((int) Double.parseDouble(t));

			// lettura PIGNF
			t = st.nextToken();
			dss.setPinionTeeth(Integer.parseInt(t));

			// lettura COROF
			t = st.nextToken();
			dss.setRingGearTeeth(Integer.parseInt(t));

			dImp.addSpeedSetting(dss);

			// lettura CIRR
			dss = new DanasSpeedSetting();
			dss.setId(2);
			t = st.nextToken();
			dss.setWheelCirconference((int) Double.parseDouble(t));

			// lettura PIGNC
			t = st.nextToken();
			dss.setPinionTeeth(Integer.parseInt(t));

			// lettura CORONA
			t = st.nextToken();
			dss.setRingGearTeeth(Integer.parseInt(t));

			dImp.addSpeedSetting(dss);

			for (int i = 1; i < 7; i++) {
				t = st.nextToken();
				dImp.setGears(Double.parseDouble(t), i);
			}

			// lettura tipo di moto
			t = st.nextToken();
			dImp.setTipoMoto(Integer.valueOf(t));

			// debug stampo
			System.out.println("dati interni estratti=" + dImp.exportLineSettings());

			dImp.saveSettingsToFile(fileSettingInterno);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Errore Parsing file interno");
			JOptionPane.showMessageDialog(null, "Error parsing internal file!", "Error", JOptionPane.ERROR_MESSAGE);
		}

		ds.getSession(sid).setSessionSettings(dImp);
		// Signals listeners that settings changed.
		ds.setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
	}

	/*
	 * This function parses the .impos file which name is passed as Argument, the
	 * results are stored in the settings of the session sid
	 */
	public static final void parseImposFile(String fileName, int sid) throws IOException {
		// Updates the existing settings of session sid in place from a file of lines like
		// "x,NAME=value"; the first field of each line is skipped.
		StringTokenizer st;
		Boolean chrome = false;

		DanasDataStructure.getInstance().getSession(sid);
		DanasSessionSettings dImp = DanasDataStructure.getInstance().getSession(sid).getSessionSettings();

		dImp.setSessionID(sid);

		File f = new File(fileName);

		// The settings name is "Default" for the default settings file or for a path that does not
		// exist; otherwise it is the given path.
		if (!f.getName().equals("defaultSettings.cfg")) {
			if (f.exists())
				dImp.setSettingsFileName(fileName);
			else
				dImp.setSettingsFileName("Default");
		} else
			dImp.setSettingsFileName("Default");

		// A missing file throws FileNotFoundException to the caller before any line is read.
		FileInputStream fis = new FileInputStream(f);

		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		String line;
		line = br.readLine();

		int lineNum = 0;

		while (line != null) {
			lineNum++;
			line.replace(" ", "");
			st = new StringTokenizer(line, ",");
			try {
				if (!line.equals("")) {
					String t = st.nextToken();
					t = st.nextToken();
					// Splits at the last '=', so the name is everything before it.
					int indexValueImp = t.lastIndexOf("=");
					String nameImpos = t.substring(0, indexValueImp);

					// analog
					if (nameImpos.startsWith("ANALOG")) {
						// Names look like ANALOG<id>_<type>; e.g. "ANALOG3_MIN=0.5" gives id 3,
						// type MIN and value "0.5". The value is lowercased, which applies to
						// analog names too.
						int analogId = Integer.parseInt(nameImpos.substring(6, nameImpos.lastIndexOf("_")));
						String val = t.substring(indexValueImp + 1).toLowerCase();
						String analogValType = t.substring((t.lastIndexOf("_") + 1), t.lastIndexOf("="));

						if (analogValType.equals("NAM")) {
							boolean pres = false;
							// An existing setting with the same id is updated, otherwise a new one
							// is added, so the lines for one id may come in any order.
							for (DanasAnalogSetting das : dImp.getAnalogSettings()) {
								// cerco le analogiche gia presenti
								if (das.getId() == analogId) {
									pres = true;
									das.setName(val);
								}
							}
							if (pres == false) {
								DanasAnalogSetting das = new DanasAnalogSetting();
								das.setId(analogId);
								das.setName(val);
								dImp.addAnalogSetting(das);
							}
						} else if (analogValType.equals("MIN")) {
							boolean pres = false;
							for (DanasAnalogSetting das : dImp.getAnalogSettings()) {
								if (das.getId() == analogId) {
									pres = true;
									das.setMin(Double.parseDouble(val));
								}
							}
							if (pres == false) {
								DanasAnalogSetting das = new DanasAnalogSetting();
								das.setId(analogId);
								das.setMin(Double.parseDouble(val));
								dImp.addAnalogSetting(das);
							}
						} else if (analogValType.equals("MAX")) {
							boolean pres = false;
							for (DanasAnalogSetting das : dImp.getAnalogSettings()) {
								if (das.getId() == analogId) {
									pres = true;
									das.setMax(Double.parseDouble(val));
								}
							}
							if (pres == false) {
								DanasAnalogSetting das = new DanasAnalogSetting();
								das.setId(analogId);
								das.setMax(Double.parseDouble(val));
								dImp.addAnalogSetting(das);
							}
						}
					}
					// end of analog
					// speed
					else if (nameImpos.substring(0, 5).equals("VELOC")) {
						// The type is taken from the whole line, between its last '_' and last
						// '='; e.g. "VELOC2_PIGN=14" gives type PIGN, id 2, value 14. CIRC, PIGN
						// and CORO set circumference, pinion teeth and ring-gear teeth.
						String velocType = line.substring((line.lastIndexOf("_") + 1), line.lastIndexOf("="));
						int velocId = Integer.parseInt(nameImpos.substring(5, nameImpos.lastIndexOf("_")));
						nameImpos = t.substring(0, indexValueImp);
						String valueImpos = t.substring(indexValueImp + 1).toLowerCase();
						if (velocType.equals("CIRC")) {
							boolean pres = false;
							for (DanasSpeedSetting das : dImp.getSpeedsSettings()) {
								// cerco le velocita' gia presenti
								if (das.getId() == velocId) {
									pres = true;
									das.setWheelCirconference(Integer.parseInt(valueImpos));
								}
							}
							if (pres == false) {
								DanasSpeedSetting dss = new DanasSpeedSetting();
								dss.setId(velocId);
								dss.setWheelCirconference(Integer.parseInt(valueImpos));
								dImp.addSpeedSetting(dss);
							}
						}
						if (velocType.equals("PIGN")) {
							boolean pres = false;
							for (DanasSpeedSetting das : dImp.getSpeedsSettings()) {
								// cerco le velocita' gia presenti
								if (das.getId() == velocId) {
									pres = true;
									das.setPinionTeeth(Integer.parseInt(valueImpos));
								}
							}
							if (pres == false) {
								DanasSpeedSetting dss = new DanasSpeedSetting();
								dss.setId(velocId);
								dss.setPinionTeeth(Integer.parseInt(valueImpos));
								dImp.addSpeedSetting(dss);
							}
						}
						if (velocType.equals("CORO")) {
							boolean pres = false;
							for (DanasSpeedSetting das : dImp.getSpeedsSettings()) {
								// cerco le velocita' gia presenti
								if (das.getId() == velocId) {
									pres = true;
									das.setRingGearTeeth(Integer.parseInt(valueImpos));
								}
							}
							if (pres == false) {
								DanasSpeedSetting dss = new DanasSpeedSetting();
								dss.setId(velocId);
								dss.setRingGearTeeth(Integer.parseInt(valueImpos));
								dImp.addSpeedSetting(dss);
							}
						}
					}
					// end of speed
					else if (nameImpos.substring(0, 5).equals("GEARS")) {
						// Only one digit is read as the gear number, e.g. "GEARS4=2.1" sets gear 4
						// to 2.1.
						int gearId = Integer.parseInt(nameImpos.substring(5, 6));
						// After a CANALE_LAMBDA line, later gear lines are numbered in reverse (7
						// - id, so 1 becomes 6) and their values converted. E.g. 40 gives
						// 160000/40 = 4000, truncated to an int and divided by 1000, so 4.0. Gear
						// lines before CANALE_LAMBDA are read as plain values.
						if (chrome == true)
							gearId = 7 - gearId;
						nameImpos = t.substring(0, indexValueImp);
						String valueImpos = t.substring(indexValueImp + 1).toLowerCase();
						if (chrome == false)
							dImp.setGears(Double.parseDouble(valueImpos), gearId);
						else
							dImp.setGears((int) (160000 / Double.parseDouble(valueImpos)) / 1000.0, gearId);
					} else if (nameImpos.startsWith("TIPO_SENSORE_ACQUA")) {
						// The value starts after "TIPO_SENSORE_ACQUA=", which is 19 characters
						// long.
						if (t.substring(19) != null)
							dImp.setTipoMoto(Integer.valueOf(t.substring(19)));

					} else if (nameImpos.startsWith("CANALE_LAMBDA")) {
						chrome = true;
					}

				}
				line = br.readLine();
			} catch (NoSuchElementException ex) {
				// Lines without a second field land here; the error is shown and parsing continues
				// with the next line.
				System.out.println("          --->Error parsing config file: " + ex.toString() + "<---");
				System.out.println("          --->Line " + lineNum + ":" + line + "<---");
				System.out.println("          --->Parsing next line<---");
				JOptionPane.showMessageDialog(null, "Error parsing config file! \n" + line + "\n Line number: " + lineNum, "Error", JOptionPane.ERROR_MESSAGE);
				line = br.readLine();
			}
		}
		dImp.toString();

		// Stores the same object back and signals listeners.
		ds.getSession(sid).setSessionSettings(dImp);
		ds.setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
		br.close();
	}

	/*
	 * This function creates the GUI for the progress bar when loading a new log
	 */
	public static void createAndShowGUI() {

		// The window is built hidden; fillDSfromFile shows and hides it through
		// progressBar1.setVisibleB.
		frame = new JFrame("Loading...");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.setResizable(false);
		frame.setLocationRelativeTo(null);

		frame.setResizable(false);
		// Constructing the panel also creates the static progressBar that the loader updates.
		JComponent newContentPane = new progressBar1();
		newContentPane.setOpaque(true);
		frame.setContentPane(newContentPane);
		frame.pack();
		frame.setAlwaysOnTop(true);
		frame.setVisible(false);

	}

	/*
	 * Enum used to read headers from the .log files when parsing
	 */
	private enum LineDescriptor {
		/**
		 * Constant names match the header text exactly, dollar sign included, because headers are
		 * looked up with valueOf.
		 */
		$NEWSESSION, $DATE, $IMPOS, $PATH, $GPS, $VALUE, $IR, $VIDEO, $NEW_LAP, $SESSION_COLOR, $NOTE, $MINILAP, $SETTINGS
	}

	/*
	 * Class to manage Progress bar
	 */
	public static class progressBar1 extends JPanel {

		private static final long serialVersionUID = 1L;

		private progressBar1() {
			super(new BorderLayout());
			JButton button = new JButton("Abort");
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {

					// Only sets the shared flag; the loading thread notices it after its current
					// line.
					terminate = true;
				}
			});

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The 0..100 range matches the 95 per-line steps plus the final 5.
			progressBar = new JProgressBar(0, 100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(2, 1));
			panel.add(progressBar);
			panel.add(button);
			add(panel, BorderLayout.PAGE_START);
			setBorder(BorderFactory.createEmptyBorder(20, 30, 30, 20));
		}

		public static void setVisibleB(boolean b) {
			// Acts on the static frame, so createAndShowGUI must have run first.
			frame.setVisible(b);

		}
	}
}
