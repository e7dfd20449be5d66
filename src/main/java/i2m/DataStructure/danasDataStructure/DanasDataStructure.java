/*
 * Holds the single shared store of loaded telemetry sessions and the analysis settings around
 * them. It turns the sessions' samples into laps, splits, curves and map tracks for the views. Lap
 * and split building finds where consecutive GPS samples pass near a finish point, interpolates
 * the crossing time and hands those times to each session. Curve, XY and map builders read samples
 * through DanasGenericDataIterator, smooth them, decode multiplexed channels and pack the result
 * with times and distances. State changes go through setChange, which stores the change type and
 * calls every registered ChangeListener unless the notifier is disabled. Many loops fetch sessions
 * by ID from 1 to getNSessions(), so the ID-based removal methods renumber the remaining sessions
 * to keep IDs contiguous.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.Dialog.HwDasy4;
import i2m.Dialog.HwDasy6;
import i2m.Language;
import i2m.MainFrame;
import i2m.grafico.Curva;
import i2m.grafico.CurvaXY;
import i2m.mappa.Mappa2D;
import i2m.mappa.Tracciato;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DanasDataStructure {

	/*
	 * GESTIONE OFFSET TEMPO BLOCCATO
	 */
	private static int offsetGPS=1000;

	public static HwDasy4 impostazioni=null;
	public static HwDasy6 impostazioni6=null;

	/**
	 * Static, so setMainFrame on the instance updates the same frame that saveDataStructure later
	 * uses as the parent of its error dialog.
	 */
	public static MainFrame danasFrame=null;
	/**
	 * Static flag; getModTraslazione is an instance method but reads this shared value.
	 */
	private static boolean modTraslazione=false;

	/**
	 * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
	 * obtain an object.
	 */
	private static DanasDataStructure instance=null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * non-static state below is shared by every caller.
	 */
	public static DanasDataStructure getInstance() {

		if (instance==null) {
			instance=new DanasDataStructure();

		}

		return instance;

	}

	public static void setModTraslazione(boolean trasla) {
		modTraslazione=trasla;
	}

	public boolean getModTraslazione() {
		return modTraslazione;
	}

	public static void setOffsetGps(int offset) {
		offsetGPS=offset;
	}

	public static int getOffsetGps() {
		return offsetGPS;
	}

	public void setMainFrame(MainFrame danas) {
		danasFrame=danas;
	}

	public MainFrame getMainFrame() {
		return danasFrame;
	}

	private DanasDataStructure() {
	}

	/**
	 * Resets to an empty store. Notifications are switched back on first, so the final REMOVE_DATA
	 * event reaches listeners even if a caller left them disabled.
	 */
	public void clearDataStructure() {
		enableNotifier();
		// Clearing the reference lap here goes through setDefaultLap, which emits SET_REF_LAP
		// while the sessions are still in the list; they are dropped right after.
		removeAllSessions2();
		setCircuitName("");
		setGPSOffset(0);
		setChange(ChangeType.REMOVE_DATA);

	}

	/**
	 * Receives a ChangeEvent from notifyStateChanged; add, remove and notify all lock on this
	 * list.
	 */
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * Set by setChange and cleared once listeners have been called. After a call it stays true
	 * only when the two-argument setChange ran with the notifier off.
	 */
	private boolean isChanged;
	/**
	 * Last change type sent. Listeners read it with getChange from inside stateChanged, because
	 * the ChangeEvent carries only this object as its source.
	 */
	private ChangeType Change;
	/**
	 * Extra text for the last change. The one-argument setChange sets it to an empty string and
	 * the two-argument one maps null to empty, so it is never null once a change has been set.
	 */
	private String ChangeParameter;
	/**
	 * When false, setChange(ChangeType) does nothing at all and notifyStateChanged returns without
	 * calling listeners.
	 */
	private boolean
	NotifierEnabled=true;

	/**
	 * Formula strings for the two math channels, stored and returned exactly as given.
	 */
	private String MathFormula1="0";
	private String MathFormula2="0";
	private String Math1Name="M1";
	private String Math2Name="M2";
	private boolean sottoCampiona=true;

	/**
	 * Labels for the ten multiplexed channels, filled by setNomiMulti; null until that runs, so
	 * getNomeMulti(int) needs it called first.
	 */
	private String[] nomiMulti;

	private boolean singoloDefault=true;
	private boolean confrontaDefault=false;
	private boolean mostraMassimi=false;

	/**
	 * When true, calcolaGiri appends each session's last GPS time as an extra crossing time before
	 * handing the list to createLapsNew.
	 */
	private boolean chiudiGiro=false;
	private int posizioneTabellaAttuale=0;

	private boolean mostraPosizioniTabella=false;

	private boolean simulazioneMarcieAttiva=false;

	/**
	 * Filled by calcolaParametriSimulazione. Index 0 holds a ratio applied to every gear and
	 * indexes 1 to 6 hold one ratio per gear; cambioSim holds the same for the simulated setup.
	 */
	Double[] cambio = new Double[7];
	Double[] cambioSim = new Double[7];
	/**
	 * Per-gear rpm window for the simulated setup. Only indexes 1 to 6 are filled; index 0 stays
	 * null.
	 */
	Double[] minimiRpm = new Double[7];
	Double[] massimiRpm = new Double[7];
	/**
	 * Quotient of two preference values, used as a divisor on the real side and as a factor on the
	 * simulated side of getMarceSimulate.
	 */
	double rappValue;
	double rappSimValue;
	Double rpmMin;
	Double rpmMax;
	Double sogliaTps;
	/**
	 * Selects the gear getValoriSimulati starts from: the current gear when true, the previous
	 * gear otherwise. It is true when preference 22 equals 1.
	 */
	boolean usaOld;
	boolean apriPrimaSessione=false;

	boolean aggiornareViewer=false;

	boolean aggiornaViewerSempre=true;

	/**
	 * All loaded sessions in insertion order. Lookups by ID scan this list, and the numbered loops
	 * assume IDs run from 1 to size.
	 */
	private Vector<DanasSession> DanasSessions=new Vector<DanasSession>();

	private DanasSession defaultSession=null;
	/**
	 * Reference lap. setDefaultLap zeroes its time offset and makes it non-translatable, and
	 * calcolaSpaziPercorsiLap measures every lap against its distances.
	 */
	private DanasLap defaultLap=null;
	/**
	 * Static analysis object shared by all instances; each public removal method stops it before
	 * changing the session list.
	 */
	private static DanasGenericDataAnalysys gda = new DanasGenericDataAnalysys();
	/**
	 * One row per ValueType ordinal, with column 0 for max, 1 for min and 2 for average, as read
	 * by the getters further down.
	 */
	private double[][] GenericValueAnalisys=new double[ValueType.values().length][3];
	private String DefaultSettingsFile="./defaultSettings.cfg";
	private String CircuitName;
	/**
	 * Instance-level offset, cleared by clearDataStructure; it is separate from the static
	 * offsetGPS and its accessors.
	 */
	private int GPSOffset;


	public void setApriPrimaSessione(boolean aggiorna) {
		apriPrimaSessione=aggiorna;
	}

	public boolean getApriPrimaSessione() {
		return apriPrimaSessione;
	}

	public void setAggiornaViewer(boolean aggiorna) {
		aggiornareViewer=aggiorna;
	}

	public boolean getAggiornareViewer() {
		return aggiornareViewer;
	}

	public void setAggiornaViewerSempre(boolean aggiorna) {
		aggiornaViewerSempre=aggiorna;
	}

	public boolean getAggiornareViewerSempre() {
		return aggiornaViewerSempre;
	}

	/**
	 * Loads the gear simulation parameters from numbered preferences.
	 * setSimulazioneMarcieAttiva(true) calls it, so getValoriSimulati works with the values read
	 * at activation time.
	 */
	public void calcolaParametriSimulazione() {
		// Preferences 1 to 7 fill cambio[0..6] and preferences 10 to 16 fill cambioSim[0..6].
		for (int i=0;i<7;i++) {
			cambio[i]=DanasPreferences.getPreferenzeSimulazioni(i+1);
			cambioSim[i]=DanasPreferences.getPreferenzeSimulazioni(i+10);
		}

		// Each gear reads a pair of preferences starting at 23: gear 1 reads 23 and 24, and gear 6
		// reads 33 and 34.
		for (int i=0;i<6;i++) {
			minimiRpm[i+1]=DanasPreferences.getPreferenzeSimulazioni((2*i)+23);
			massimiRpm[i+1]=DanasPreferences.getPreferenzeSimulazioni((2*i)+24);
		}


		// Preference 9 is divided by preference 8, and 18 by 17 for the simulated side. A zero
		// denominator gives an infinite or NaN double, not an exception.
		rappValue=DanasPreferences.getPreferenzeSimulazioni(9)/DanasPreferences.getPreferenzeSimulazioni(8);
		rappSimValue=DanasPreferences.getPreferenzeSimulazioni(18)/DanasPreferences.getPreferenzeSimulazioni(17);
		rpmMin=DanasPreferences.getPreferenzeSimulazioni(19);
		rpmMax=DanasPreferences.getPreferenzeSimulazioni(20);
		sogliaTps=DanasPreferences.getPreferenzeSimulazioni(21);
		if (DanasPreferences.getPreferenzeSimulazioni(22)==1) {
			usaOld=true;
		}
		else {
			usaOld=false;
		}

	}

	/**
	 * Converts one rpm reading in real gear marcia into the rpm the simulated setup would show in
	 * each gear from 1 to 6; R[0] stays null. The real side divides by rappValue, cambio[0] and
	 * cambio[marcia], and the simulated side multiplies by rappSimValue, cambioSim[0] and
	 * cambioSim[i]. Example: rpm 8000, rappValue 2, cambio[0] 1 and cambio[2] 2 give 2000; with
	 * rappSimValue 1, cambioSim[0] 1 and cambioSim[3] 3, R[3] is 6000. The arrays must already be
	 * filled by calcolaParametriSimulazione, or unboxing a null ratio throws.
	 */
	public Double[] getMarceSimulate(int marcia, double rpm) {

		Double[] R = new Double[7]; 

		for (int i=1;i<=6;i++) {
			R[i]=(rpm/rappValue/cambio[0]/cambio[marcia]*rappSimValue*cambioSim[0]*cambioSim[i]);
		}

		return R;
	}

	/**
	 * Returns {simulated rpm, simulated gear} for one sample. The real gear is projected onto all
	 * simulated gears. The start gear is kept if its projected rpm lies strictly inside that
	 * gear's window; otherwise another gear is searched for. An exception inside the search is
	 * printed, and the values found so far are returned.
	 */
	public Double[] getValoriSimulati(double _rpm, double _tps, int _gear, int gearPrecedente) {

		Double[] out = new Double[2];

		Double tps=_tps;
		int gear=_gear;
		Double rpm=_rpm;
		Double rpmSim=0d;
		int gearSim=1;

		//controlllo range
		if (gear<1) gear=1;
		if (gear>6) gear=6;

		// The real gear has been forced into the range 1 to 6 just above, so it always indexes a
		// filled ratio.
		Double[] x = getMarceSimulate(gear,rpm);

		if (usaOld) {
			gearSim=gear;
		} else {
			// gearPrecedente indexes x and the rpm windows directly, so it has to be between 1 and
			// 6: index 0 holds null and there is no index above 6.
			gearSim=gearPrecedente;
		}
		rpmSim=x[gearSim];

		try {
			// Out of window means at or above the gear's maximum, or at or below its minimum. A
			// value strictly between them keeps the start gear and its rpm.
			if (x[gearSim]>=massimiRpm[gearSim] || x[gearSim]<=minimiRpm[gearSim]) {
				//in overboost
				if (tps>sogliaTps) {
					//salita


					for (int m=1; m<7;m++) {
						// With throttle above sogliaTps, the scan runs upward from gear 1 and
						// takes the lowest gear whose projected rpm is at most its maximum. If no
						// gear qualifies, the start gear stays.
						if (x[m]<=massimiRpm[m]) {
							gearSim=m;
							rpmSim=x[m];
							break;
						}
					}

				}
				else {
					//decelerazione
					rpmSim=x[gearSim];
					// Off throttle, a start gear that is over its maximum moves up to the first
					// higher gear that fits under that gear's maximum.
					if (x[gearSim]>=massimiRpm[gearSim]) {
						for (int m=gearSim; m<7;m++) {
							if (x[m]<=massimiRpm[m]) {
								gearSim=m;
								rpmSim=x[m];
								break;
							}
						}
					}

					// If the gear now sits at or below its minimum, lower gears are tried in
					// descending order, and gear m is accepted when its projected rpm is below the
					// minimum of gear m+1. Example: from gear 4, m=3 is taken if x[3] <
					// minimiRpm[4]; otherwise m=2 is tested against minimiRpm[3].
					if (x[gearSim]<=minimiRpm[gearSim] && gearSim>1) {
						for (int m=gearSim-1; m>=1;m--) {
							if (x[m]<minimiRpm[m+1]) {
								gearSim=m;
								rpmSim=x[m];
								break;
							}
						}
					}

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Errore calcolo marce simulate");
		}
		// The gear is stored as a double so both results fit in one Double array.
		out[0]=rpmSim;
		out[1]=(double)gearSim;
		return out;
	}

	/**
	 * Activating reloads the simulation parameters from the preferences; deactivating leaves the
	 * last loaded values in place.
	 */
	public void setSimulazioneMarcieAttiva(boolean attivo) {
		simulazioneMarcieAttiva=attivo;

		if (attivo) {
			calcolaParametriSimulazione();
		}
	}

	public boolean getSimulazioneMarcieAttiva() {
		return simulazioneMarcieAttiva;
	}

	public void setMostraPosizioniTabella(boolean attivo) {
		mostraPosizioniTabella=attivo;
	}

	public boolean getMostraPosizioniTabella() {
		return mostraPosizioniTabella;
	}

	public void setPosizioneTabellaAttuale(int posizione) {
		posizioneTabellaAttuale=posizione;
	}

	public int getPosizioneTabellaAttuale() {
		return posizioneTabellaAttuale;
	}


	public void setMostraMassimiMinimi(boolean attivo) {
		mostraMassimi=attivo;
	}

	public boolean getMostramassimiMinimi() {
		return mostraMassimi;
	}


	public void setConfrontaDefault(boolean attivo) {
		confrontaDefault=attivo;
	}

	public boolean getConfrontaDefault() {
		return confrontaDefault;
	}


	public void setSingoloDefault(boolean attivo) {
		singoloDefault=attivo;
	}

	public boolean getSingoloDefault() {
		return singoloDefault;
	}






	public void setChiudiGiro(boolean chiudi) {
		chiudiGiro=chiudi;
	}

	public void setSottoCampiona(boolean decima) {
		sottoCampiona=decima;
	}

	public boolean getSottoCampiona() {
		return sottoCampiona;
	}

	public void setMath1Name(String nome) {
		Math1Name=nome;
	}
	public void setMath2Name(String nome) {
		Math2Name=nome;
	}

	/**
	 * While gear simulation is active, the two math channel slots carry the simulated rpm and gear
	 * labels instead of their stored names.
	 */
	public String getMath1Name() {
		if (simulazioneMarcieAttiva)
			return "Sim.Rpm";
		else
			return Math1Name;
	}

	public String getMath2Name() {
		if (simulazioneMarcieAttiva)
			return "Sim.Gear";
		else
			return Math2Name;
	}

	public void setMath1 (String s) {
		MathFormula1=s;
	}

	public void setMath2 (String s) {
		MathFormula2=s;
	}

	public String getMath1 () {
		return MathFormula1;
	}

	public String getMath2 () {
		return MathFormula2;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public ChangeType getChange() {
		return Change;
	}

	public String getChangeParameter() {
		return ChangeParameter;
	}

	/**
	 * Records the change and calls the listeners at once. With the notifier off, the call is
	 * dropped entirely, so neither the type nor the flag changes.
	 */
	public void setChange(ChangeType c) {
		if (!NotifierEnabled) return;
		isChanged = true;
		this.Change=c;
		this.ChangeParameter="";
		notifyStateChanged();
	}

	/**
	 * Sessions are scanned by ID from 1, so the result is the first GPS point of the
	 * lowest-numbered session that has any, or null when no session has GPS data.
	 */
	public DanasGPSData getPrimoPuntoGPS() {
		if (getNSessions()==0) return null;
		for (int i=1;i<=getNSessions();i++) {
			DanasSession sess = getSession(i);
			if (sess.getAllGpsData().size()!=0)
				return sess.getAllGpsData().get(0);
		}
		return null;
	}


	/**
	 * Rebuilds the laps of every session after startingSession, using the times at which the
	 * finish line is crossed. The first session that yields laps supplies the reference lap,
	 * unless one is already set in a session before them.
	 */
	public void calcolaGiri(double latitudine, double longitudine, double dimensioneTraguardo, long verso, int startingSession) {
		Vector<Double> elencoTempi=new Vector<Double>();
		boolean aggiuntoDefaultLap=false;

		// A reference lap from a session about to be rebuilt is dropped, because that session's
		// laps are removed below. One from an earlier session is kept, and it blocks the choice of
		// a new one.
		if (getDefaultLap()!=null && getDefaultLap().getSession().getSessionID()>startingSession)
			setDefaultLap(null);
		if (getDefaultLap()!=null)
			aggiuntoDefaultLap=true;

		// Session IDs start at 1, so when startingSession is at or above the count there is no
		// later session to rebuild.
		if (startingSession>=getNSessions()) return;

		for (int j=startingSession+1;j<=getNSessions();j++) {
			DanasSession sess = getSession(j);
			// A missing ID ends the whole pass, so the sessions after it keep their old laps.
			if (sess==null) return;
			//ritorna gli istanti di tempo in cui è stato superato il traguardo
			elencoTempi = calcolaAttraversamenti( latitudine,  longitudine,  dimensioneTraguardo, verso, j);

			if (chiudiGiro && sess.getAllGpsData().size()!=0) {
				elencoTempi.add(sess.getAllGpsData().get(sess.getAllGpsData().size()-1).getTelemetry_time());
			}



			// Old laps are removed before createLapsNew builds new ones from this session's
			// crossing times.
			sess.removeLaps();
			sess.createLapsNew(elencoTempi, false);

			if (!aggiuntoDefaultLap&&sess.getNumberOfLaps()!=0) {
				this.setDefaultLap(sess.getLaps().elementAt(0));
				aggiuntoDefaultLap=true;
			}
		}

	}

	/**
	 * Replaces one session's laps with laps built from times given relative to the session start.
	 * Each time is shifted by getStartTelemetryTime() before createLapsNew; example: start 5000
	 * turns the times 0 and 65000 into 5000 and 70000. A reference lap from this session is
	 * dropped first. If no other reference lap remains, the first new lap becomes the reference.
	 */
	public void inserisciTempi(int session, Vector<Double> vettoreTempi) {
		Vector<Double> elencoTempi=new Vector<Double>();
		Vector<Double> elencoTempiOffset=new Vector<Double>();
		elencoTempiOffset=new Vector<Double>();
		boolean aggiuntoDefaultLap=false;

		if (getDefaultLap()!=null && getDefaultLap().getSession().getSessionID()==session)
			setDefaultLap(null);
		if (getDefaultLap()!=null)
			aggiuntoDefaultLap=true;

		elencoTempi=vettoreTempi;

		// If no session has this ID, the method returns here, but any reference lap with that ID
		// has already been cleared above.
		DanasSession sess = getSession(session);

		if (sess==null)
			return;



		sess.removeLaps();

		for (int i=0;i<elencoTempi.size();i++) {
			elencoTempiOffset.add(elencoTempi.get(i)+sess.getStartTelemetryTime());
		}

		sess.createLapsNew(elencoTempiOffset, false);

		if (!aggiuntoDefaultLap&&sess.getNumberOfLaps()!=0) {
			this.setDefaultLap(sess.getLaps().elementAt(0));
			aggiuntoDefaultLap=true;
		}

	}

	/**
	 * Finds the direction of travel at the finish point from one session. The first pair of points
	 * that is fast enough and crosses the line, with the direction check off, gives its heading
	 * from calcolaVerso. Returns -1 when no crossing is found.
	 */
	public double calcolaVersoAutomatico(double latitudine, double longitudine, double dimensioneTraguardo, int velocitaMinima, int numeroSessione) {
		double verso=0d;
		double vel=0d;
		// The limit is compared with the stored GPS speed after dividing by 1.85, so a
		// velocitaMinima of 37 gives 20.
		vel= (double)velocitaMinima/1.85;

		DanasSession sess = getSession(numeroSessione);
		List<DanasGPSData> elencoPunti=sess.getAllGpsData();

		for (int i=0;i<elencoPunti.size();i++) {
			// Only the first point of each pair is checked against the speed limit; the second
			// point may be slower.
			if (elencoPunti.get(i).getSpeed()<vel) {
				continue;
			}

			if (i+1<elencoPunti.size()) {

				// Passing -1 as verso turns off the direction filter in traguardoAttraversato,
				// since the direction is what this method is looking for.
				if (traguardoAttraversato(elencoPunti.get(i),elencoPunti.get(i+1),
						latitudine,longitudine,dimensioneTraguardo, -1)) {

					verso = calcolaVerso(elencoPunti.get(i),elencoPunti.get(i+1));

					if (verso!=-1) {
						return verso;
					}
				}
				else
					if (i+2<elencoPunti.size()) {
						// When the adjacent pair does not cross, the crossing is looked for across
						// a gap of two samples instead.
						if (traguardoAttraversato(elencoPunti.get(i),elencoPunti.get(i+2),
								latitudine,longitudine,dimensioneTraguardo, -1)) {
							verso = calcolaVerso(elencoPunti.get(i),elencoPunti.get(i+2));

							if (verso!=-1) {
								return verso;
							}
						}
					}

			}
		}
		return -1;

	}

	/**
	 * Heading from start to stop in degrees, from 0 up to but not including 360; 0 points along +x
	 * and the angle grows toward +y. y is the latitude difference and x is the difference of the
	 * Mappa2D.convertiX values. Adding 360 before the modulo brings negative atan2 results into
	 * range, so about -90 becomes about 270.
	 */
	public double calcolaVerso (DanasGPSData start, DanasGPSData stop) {
		double angolo = 0;

		double y = stop.getLat()-start.getLat();
		double x= (Mappa2D.convertiX(stop.getLon(), stop.getLat()))-
		(Mappa2D.convertiX(start.getLon(), start.getLat()));

		angolo = 360+(180/3.14)*Math.atan2(y, x);

		angolo= angolo % 360;
		return angolo;
	}


	/**
	 * Counts selected laps only inside selected sessions; a selected lap of an unselected session
	 * is not counted.
	 */
	public int getNumberSelectedLaps() {
		int giriSelezionati=0;

		for (int i=1;i<=getNSessions();i++) {
			if(getSession(i).isSelected()) {
				for (int j=1;j<=getSession(i).getNumberOfLaps();j++) {
					if (getSession(i).getLap(j).getSelected())
						giriSelezionati++;
				}
			}
		}

		return giriSelezionati;
	}

	public int getNumberSelectedSessions() {
		int sessioniSelezionate=0;
		for (int i=1;i<=getNSessions();i++) {
			if(getSession(i).isSelected()) {
				sessioniSelezionate++;
			}
		}

		return sessioniSelezionate;

	}

	/**
	 * Refreshes the table and session viewer windows, then emits SET_GOAL.
	 */
	public void ricalcolaValoriGiri() {
		System.out.println("refresh all table 1");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();

		this.setChange(ChangeType.SET_GOAL);

	}

	public void aggiornaOffset() {

		// Distances of every session are recomputed before the windows refresh, so the windows
		// read the new values; REFRESH_ALL follows.
		calcolaSpaziPercorsiSessioni(0);

		System.out.println("refresh all table 2");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();

		this.setChange(ChangeType.REFRESH_ALL);

	}

	/**
	 * Adds one split time to each lap of the sessions after startingSession: the first crossing of
	 * the given point that falls strictly inside the lap. A lap with no such crossing gets a null
	 * split, so split number k keeps referring to the same call's point in every lap.
	 */
	public void calcolaSplit(double latitudine, double longitudine, double dimensioneTraguardo, long verso, int startingSession) {
		Vector<Double> elencoTempi=new Vector<Double>();
		boolean aggiuntoSplit=false;

		// This returns only when startingSession is above the count; when it equals the count, the
		// loop simply runs no iterations.
		if (startingSession>getNSessions()) return;

		for (int j=startingSession+1;j<=getNSessions();j++) {
			DanasSession sess = getSession(j);
			// Missing IDs are skipped here, whereas calcolaGiri stops at the first one.
			if (sess==null) continue;
			//ritorna gli istanti di tempo in cui è stato superato il traguardo

			elencoTempi = calcolaAttraversamenti( latitudine,  longitudine,  dimensioneTraguardo, verso, j);

			for( int l=1;l<=sess.getNumberOfLaps();l++) {
				DanasLap lap=sess.getLap(l);
				aggiuntoSplit=false;
				for (int t=0;t<elencoTempi.size();t++) {
					// The bounds are strict, so a crossing exactly at the lap start or end is not
					// used as a split.
					if (elencoTempi.get(t)>lap.getStart()&&elencoTempi.get(t)<lap.getEnd()) {
						lap.addSplit(elencoTempi.get(t));
						aggiuntoSplit=true;
						break;
					}
				}
				if (!aggiuntoSplit)
					lap.addSplit(null);
			}

		}

	}

	/**
	 * Clears the splits of every lap in every session; no change event is sent.
	 */
	public void rimuoviAllSplit() {
		for (int j=1;j<=getNSessions();j++) {
			DanasSession sess = getSession(j);
			if (sess==null) continue;

			for( int l=1;l<=sess.getNumberOfLaps();l++) {
				DanasLap lap=sess.getLap(l);
				lap.removeAllSplit();
			}

		}
	}




	/**
	 * Returns the interpolated times at which the session's track passes within
	 * dimensioneTraguardo of the finish point, and, when verso is not -1, in that direction.
	 * Returns null when the session number is outside 1 to getNSessions().
	 */
	public Vector<Double> calcolaAttraversamenti( double latitudine, double longitudine, double dimensioneTraguardo,
			long verso, int numeroSessione) {

		Vector<Double> elencoTempi=new Vector<Double>();

		if (numeroSessione<=getNSessions()&&numeroSessione>0) {

			DanasSession sess = getSession(numeroSessione);

			List<DanasGPSData> elencoPunti=sess.getAllGpsData();

			// The loop starts at 2 so the wider check can look back to i-2. The i+1 bound means
			// the last sample never ends a tested pair.
			for (int i=2;i<elencoPunti.size();i++) {

				if (i+1<elencoPunti.size()) {

					if (traguardoAttraversato(elencoPunti.get(i-1),elencoPunti.get(i),
							latitudine,longitudine,dimensioneTraguardo, verso)) {

						elencoTempi.add(calcolaTempo(elencoPunti.get(i-1),elencoPunti.get(i),
								latitudine,longitudine,dimensioneTraguardo, verso));
						// After a hit, the index skips ahead by 2 plus the loop step, so the
						// samples just past the line cannot report the same crossing again.
						i=i+2;
					}
					else
						if (i+2<elencoPunti.size()) {
							// The wider pair from i-2 to i is tried only when the adjacent pair
							// misses, and its skip is one larger.
							if (traguardoAttraversato(elencoPunti.get(i-2),elencoPunti.get(i),
									latitudine,longitudine,dimensioneTraguardo, verso)) {

								elencoTempi.add(calcolaTempo(elencoPunti.get(i-2),elencoPunti.get(i),
										latitudine,longitudine,dimensioneTraguardo, verso));
								i=i+3;
							}
						}
				}
			}
			System.out.println("tempi="+elencoTempi);

			return elencoTempi;
		}
		else {
			return null;
		}
	}



	/**
	 * Removes the laps of every session and clears the reference lap. Sessions are fetched by ID
	 * from 1 to getNSessions(), so IDs must be contiguous. Listeners receive SET_REF_LAP from
	 * setDefaultLap, then SET_GOAL.
	 */
	public void removeAllLaps() {

		for (int j=1;j<=getNSessions();j++) {
			DanasSession sess = getSession(j);
			sess.removeLaps();
		}
		System.out.println("refresh all table 3");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();

		this.setDefaultLap(null);
		this.setChange(ChangeType.SET_GOAL);

	}

	/**
	 * Decides whether the step from start to stop passes the finish point. Both points are moved
	 * into coordinates centred on the finish point, and the closest point of their line to that
	 * centre is computed. The step counts when that closest point lies between the two samples, is
	 * not the start sample itself, and is within dimensione of the centre.
	 */
	public boolean traguardoAttraversato(
			DanasGPSData start,
			DanasGPSData stop,
			double latitudine,
			double longitudine,
			double dimensione,
			long verso) {

		double ya= start.getLat()-latitudine;
		double xa= (Mappa2D.convertiX(start.getLon(), start.getLat()))-
		(Mappa2D.convertiX(longitudine, latitudine));

		double yb= stop.getLat()-latitudine;
		double xb= (Mappa2D.convertiX(stop.getLon(), stop.getLat()))-
		(Mappa2D.convertiX(longitudine, latitudine));

		// With a direction given, the step's heading must be within 45 degrees of verso, wrapping
		// at 360. Example: heading 350 against verso 10 gives a difference of 340, which is
		// outside 45 to 315, so the step passes.
		if (verso!=-1) {
			double angolo = 360+(180/3.14)*Math.atan2(yb-ya, xb-xa);
			angolo= angolo % 360;
			double deltaAngolo=Math.abs(angolo-verso);

			if (deltaAngolo>45&&deltaAngolo<315) {
				return false;
			}

		}

		//evito che per sbaglio due punti uguali mi rovinino la base del
		//traguardo e quindi mi creino dei problemi di divisione per 0
		if (start.getLat()==stop.getLat() && start.getLon()==stop.getLon()) return false;

		// These values give the foot of the perpendicular from the origin to line AB: the cross
		// product xa*yb-xb*ya, divided by the squared length, scales the direction (yb-ya, xa-xb).
		// Example: A(-1,2) and B(1,2) give a cross product of -4 and a squared length of 4, so the
		// foot is (0,2), at distance 2 from the centre.
		double numParziale=xa*yb-xb*ya;
		double numParzialex=yb-ya;
		double denominatore=(xa-xb)*(xa-xb)+(ya-yb)*(ya-yb);
		double numParzialey=(xa-xb);

		double x0=numParziale*numParzialex/denominatore;
		double y0=numParziale*numParzialey/denominatore;

		//controllo che la retta contenga il punto
		if (((xa >= x0 && x0 >= xb) || (xa <= x0 && x0 <= xb)) && (((ya >= y0 && y0 >= yb) || (ya <= y0 && y0 <= yb)))) {
			// A foot equal to the start sample is rejected, so a sample lying exactly at the
			// closest point counts only for the step that ends on it.
			if (xa!=x0 || ya!=y0) {
				if (Math.sqrt(x0*x0+y0*y0)<=dimensione)
					return true;
				else
					return false;
			} else return false;
		}
		else
			return false;
	}

	/**
	 * Interpolates the crossing time between the two samples. The foot of the perpendicular is
	 * found as in traguardoAttraversato, and its fraction along the step is measured on whichever
	 * axis moves more. Example: start at time 1000 with y -0.5 and stop at time 1100 with y 0.5
	 * put the foot at y 0, a fraction of 0.5, so the result is 1050.
	 */
	public double calcolaTempo(DanasGPSData start, DanasGPSData stop, double latitudine, double longitudine, double dimensione, long verso) {
		//restituisce un istante di tempo interpolando

		double ya= start.getLat()-latitudine;
		// Here x is the plain longitude difference, without the Mappa2D.convertiX projection that
		// traguardoAttraversato applies.
		double xa= start.getLon()-longitudine;

		double yb= stop.getLat()-latitudine;
		double xb= stop.getLon()-longitudine;

		double numParziale=xa*yb-xb*ya;
		double numParzialex=yb-ya;
		double denominatore=(xa-xb)*(xa-xb)+(ya-yb)*(ya-yb);
		double numParzialey=(xa-xb);

		double x0=numParziale*numParzialex/denominatore;
		double y0=numParziale*numParzialey/denominatore;

		double deltaAB;
		double delta0;

		// Measuring along the larger axis avoids dividing by a near-zero span when the step runs
		// almost parallel to one axis.
		if (Math.abs(yb-ya)>Math.abs(xb-xa))
		{
			deltaAB=Math.abs(yb-ya);
			delta0=Math.abs(y0-ya);
		}
		else
		{
			deltaAB=Math.abs(xb-xa);
			delta0=Math.abs(x0-xa);
		}

		//interpolo i tempi su una retta con L=tempo e H=x o y
		double deltaTempo=(stop.getTelemetry_time()-start.getTelemetry_time())*delta0/(deltaAB);


		return start.getTelemetry_time()+deltaTempo;
	}

	/**
	 * Unlike the one-argument form, this one does not check the notifier, so the fields are
	 * updated even when it is off. notifyStateChanged then skips the listeners, and isChanged
	 * stays true.
	 */
	public void setChange(ChangeType c, String cp) {
		isChanged = true;
		this.Change=c;
		if (cp==null)
			this.ChangeParameter="";
		else
			this.ChangeParameter=cp;
		notifyStateChanged();
	}

	/**
	 * The list accepts duplicates, so a listener added twice is called twice for each change.
	 */
	public void addChangeListener(ChangeListener l) {
		synchronized(listeners) {
			listeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		synchronized(listeners) {
			listeners.remove(l);
		}
	}

	public boolean getEnableNotifier() {
		return NotifierEnabled;
	}

	public void enableNotifier() {
		NotifierEnabled = true;
	}
	public void disableNotifier() {
		NotifierEnabled = false;
	}

	/**
	 * Listeners are called on the caller's thread while the list's lock is held, and the flag is
	 * reset only after all of them have returned.
	 */
	private void notifyStateChanged() {
		if (!NotifierEnabled) return;
		ChangeEvent e = new ChangeEvent(this);
		synchronized(listeners) {
			for(ChangeListener l : listeners) {
				l.stateChanged(e);
			}
		}
		isChanged = false;  // message sent, reset flag
	}


	/**
	 * Stores the reference session and emits SET_REF_SESSION.
	 */
	public void setDefaultSession(DanasSession defaultSession) {
		if (DanasSessions.size()==0) this.defaultSession=null;
		this.defaultSession = defaultSession;
		setChange(ChangeType.SET_REF_SESSION);
	}

	public DanasSession getDefaultSession() {
		return defaultSession;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it skip the events and
	 * renumbering done by this class.
	 */
	public Vector<DanasSession> getSessions() {
		return DanasSessions;
	}


	/**
	 * Linear scan by ID that returns null when no session matches. Many callers here assume every
	 * ID from 1 to getNSessions() exists.
	 */
	public DanasSession getSession(int sessionID) {
		for (int i=0;i<DanasSessions.size();i++)
			if (DanasSessions.get(i).getSessionID()==sessionID) {
				return DanasSessions.get(i);
			}

		return null;
	}

	public DanasSession getSession(String sessionName) {
		for (int i=0;i<DanasSessions.size();i++)
			if (DanasSessions.get(i).getSessionName().equals(sessionName)) {
				return DanasSessions.get(i);
			}
		return null;
	}

	/**
	 * Appends the session as given, without changing its ID, and emits NEW_DATA.
	 */
	public void addSession(DanasSession newSession) {
		DanasSessions.add(newSession);
		this.setChange(ChangeType.NEW_DATA);

	}

	/**
	 * Removes the session with this ID and renumbers the rest from 1 in list order. Each remaining
	 * session is renamed "Session" plus its new number, and the new ID is copied into its
	 * settings. No change event is sent.
	 */
	public void removeSession(int sessionID) {
		gda.stop();
		for (int i=0;i<DanasSessions.size();i++)
			if (DanasSessions.get(i).getSessionID()==sessionID) {
				DanasSessions.removeElementAt(i);
			}

		for (int i=0;i<DanasSessions.size();i++) {
			DanasSessions.get(i).setSessionID(i+1);
			DanasSessions.get(i).getSessionSettings().setSessionID(i+1);
			DanasSessions.get(i).setSessionName("Session"+(i+1));


		}

	}

	/**
	 * Removes all listed IDs, then renumbers, keeping the settings IDs in step.
	 */
	public void removeSession(Vector<Integer> sessionID) {
		gda.stop();

		// Every ID is matched before any renumbering, so each listed ID refers to the numbering
		// the caller saw; removing them one at a time with the int overload would shift the later
		// IDs. The Integer is unboxed for the comparison, so IDs match by value.
		for (int j=0; j<sessionID.size();j++) {
			for (int i=0;i<DanasSessions.size();i++)
				if (DanasSessions.get(i).getSessionID()==sessionID.get(j)) {
					DanasSessions.removeElementAt(i);
				}
		}

		for (int i=0;i<DanasSessions.size();i++) {
			DanasSessions.get(i).setSessionID(i+1);
			DanasSessions.get(i).getSessionSettings().setSessionID(i+1);
			DanasSessions.get(i).setSessionName("Session"+(i+1));
		}
	}

	/**
	 * Removes by name only; the remaining sessions keep their IDs and names.
	 */
	public void removeSession(String sessionName) {
		gda.stop();
		for (int i=0;i<DanasSessions.size();i++)
			if (DanasSessions.get(i).getSessionName().equals(sessionName)) {
				DanasSessions.removeElementAt(i);
			}
	}

	/**
	 * Stops the analysis, clears the reference lap without an event, empties the list and emits
	 * REMOVE_DATA.
	 */
	public void removeAllSessions() {
		gda.stop();
		this.setDefaultLapNull();
		DanasSessions.clear();
		this.setChange(ChangeType.REMOVE_DATA);
	}

	//	probabilmente va tolta, solo utilizzata per pulire il datastructure
	private void removeAllSessions2() {
		// Unlike removeAllSessions, this clears the reference lap through setDefaultLap, which
		// emits SET_REF_LAP, and it does not stop the analysis object.
		setDefaultLap(null);
		DanasSessions.clear();
	}

	public int getNSessions() {
		return DanasSessions.size();
	}

	/**
	 * Selects each session through select2 and sends a single SEL_ALL_SESSION event for the whole
	 * batch.
	 */
	public void selectAllSessions() {
		for (int i=0;i<DanasSessions.size();i++)
			DanasSessions.get(i).select2();
		this.setChange(ChangeType.SEL_ALL_SESSION);
	}

	public void deselectAllSessions() {
		for (int i=0;i<DanasSessions.size();i++)
			DanasSessions.get(i).deselect2();

		this.setChange(ChangeType.DESEL_ALL_SESSION);
	}

	/**
	 * Marks every lap of every session, whether or not its session is selected; a single
	 * SEL_ALL_LAP event follows.
	 */
	public void selectAllLaps() {
		for (DanasSession ds : DanasSessions) {
			for (DanasLap dl : ds.getLaps()) {
				dl.setSelected2(true);
			}
		}
		this.setChange(ChangeType.SEL_ALL_LAP);
	}

	public void deselectAllLaps() {
		for (DanasSession ds : DanasSessions) {
			for (DanasLap dl : ds.getLaps()) {
				dl.setSelected2(false);
			}
		}
		this.setChange(ChangeType.DESEL_ALL_LAP);
	}

	public Vector<DanasGPSData> getFinishLines() {

		return null;
	}

	public Vector<DanasGPSData> getSplitPoints() {

		return null;
	}

	/**
	 * Returns {north, east, south, west}: among the selected sessions' GPS points, those with the
	 * largest and smallest latitude and the largest and smallest Mappa2D.convertiX value. All four
	 * are null when no selected session has GPS points.
	 */
	public DanasGPSData[] getGPSBound() {
		//restituisce i punti estremi (nord, est, sud, ovest) delle sessioni selezionate

		DanasGPSData north = null;
		DanasGPSData south = null;
		DanasGPSData east = null;
		DanasGPSData west = null;


		for (DanasSession s : DanasSessions) {

			if (s.isSelected())
				for (DanasGPSData gps : s.getAllGpsData()) {

					// The first point seen seeds all four extremes, so each comparison below
					// always has a point to compare against.
					if (north==null) north=gps;
					if (south==null) south=gps;
					if (east==null) east=gps;
					if (west==null) west=gps;

					// The comparisons are strict, so among equal extremes the earliest point seen
					// is kept.
					if (gps.getLat()>north.getLat()) north=gps;
					if (gps.getLat()<south.getLat()) south=gps;
					// East and west compare projected x from Mappa2D.convertiX, not raw longitude.
					if (Mappa2D.convertiX(gps.getLon(),gps.getLat())>Mappa2D.convertiX(east.getLon(),east.getLat())) east=gps;
					if (Mappa2D.convertiX(gps.getLon(),gps.getLat())<Mappa2D.convertiX(west.getLon(),west.getLat())) west=gps;

				}

		}

		DanasGPSData[] gpsb = new DanasGPSData[4];

		gpsb[0]=north;
		gpsb[1]=east;
		gpsb[2]=south;
		gpsb[3]=west;

		return gpsb;

	}

	/**
	 * Finds the fastest lap by getDuration among the sessions' own best laps. ALL looks at every
	 * session, SELECTED only at selected ones, and any other flag gives null. A session whose best
	 * lap is null is passed over.
	 */
	public DanasLap getBestLap(SelectionFlag f) {
		DanasLap d = null;
		if (f.equals(SelectionFlag.ALL))
		{
			for (DanasSession ds : this.getSessions())
				if (d==null) d=ds.getBestLap(f);
				else if (d!=null && ds.getBestLap(f)!=null) {
					if (ds.getBestLap(f).getDuration()<d.getDuration())
						d=ds.getBestLap(f);
				}
			return d;
		}
		else if (f.equals(SelectionFlag.SELECTED))
		{
			for (DanasSession ds : this.getSessions()) {
				if (d==null &&ds.isSelected()) d=ds.getBestLap(f);
				else if (d!=null && ds.getBestLap(f)!=null) {
					if (ds.getBestLap(f).getDuration()<d.getDuration() && ds.isSelected())
						d=ds.getBestLap(f);
				}
			}

			return d;
		}
		else return null;
	}

	/**
	 * Returns the best lap's duration when it has no splits. Otherwise, for each split number of
	 * that lap, it takes the lap with the best time for that split, sums those split times and
	 * multiplies each by 10; example: best split times 300 and 400 give 7000. Returns 0 when there
	 * is no best lap.
	 */
	public double getIdealTime(SelectionFlag f) {
		DanasLap lap = this.getBestLap(f);

		if (lap==null) return 0;

		int numSplit = lap.getNSplit();

		if (numSplit==0) return lap.getDuration();
		double ideal=0;
		for (int i=1; i<=numSplit;i++) {
			ideal+=getBestLapSplit(i,f).getSplitTime(i)*10;
		}
		return ideal;
	}

	/**
	 * Same search as getBestLap, but per split: it keeps the lap whose getSplitTime(numeroSplit)
	 * is smallest among the sessions' best laps for that split.
	 */
	public DanasLap getBestLapSplit(int numeroSplit, SelectionFlag f) {
		DanasLap d = null;
		if (f.equals(SelectionFlag.ALL))
		{
			for (DanasSession ds : this.getSessions())
				if (d==null) d=ds.getBestLapSplit(numeroSplit, f);
				else if (d!=null && ds.getBestLapSplit(numeroSplit, f)!=null) {
					if (ds.getBestLapSplit(numeroSplit, f).getSplitTime(numeroSplit)
							<d.getSplitTime(numeroSplit))
						d=ds.getBestLapSplit(numeroSplit, f);
				}
			return d;
		}
		else if (f.equals(SelectionFlag.SELECTED))
		{
			for (DanasSession ds : this.getSessions()) {
				if (d==null &&ds.isSelected()) d=ds.getBestLapSplit(numeroSplit,f);
				else if (d!=null && ds.getBestLap(f)!=null) {
					if (ds.getBestLapSplit(numeroSplit, f).getSplitTime(numeroSplit)
							<d.getSplitTime(numeroSplit) && ds.isSelected())
						d=ds.getBestLapSplit(numeroSplit, f);
				}
			}

			return d;
		}
		else return null;
	}

	public DanasSplit getBestSplit(SelectionFlag f, int splitNumber) {

		return null;
	}

	public double getIdealLap(SelectionFlag f) {

		return 0;
	}

	/**
	 * Mean duration of the selected laps in selected sessions, or of all laps for ALL; any other
	 * flag gives -1. When no lap is counted, the division is 0/0 in double arithmetic and returns
	 * NaN.
	 */
	public double getAvgLap(SelectionFlag f) {
		double avgTime=0;
		int c = 0;

		if (f.equals(SelectionFlag.SELECTED)) {
			for (DanasSession dss : this.getSessions()) {
				if (dss.isSelected())
					for (DanasLap dl : dss.getLaps())
						if (dl.getSelected()) {
							c++;
							avgTime+=dl.getDuration();
						}
			}
			return (avgTime/c);
		}
		else {
			avgTime=0;
			c = 0;
			if (f.equals(SelectionFlag.ALL)) {
				for (DanasSession dss : this.getSessions()) {
					for (DanasLap dl : dss.getLaps()) {
						c++;
						avgTime+=dl.getDuration();
					}
				}
				return (avgTime/c);
			}
		}
		return -1;
	}

	/**
	 * Passes the request straight to the shared analysis object.
	 */
	public void forzaAggiornamentoViewer() {
		gda.forzaAggiornamento();
	}




	/**
	 * Reads column 0 of the ValueType's row; the array is supplied from outside through
	 * setGenericValueAnalisys.
	 */
	public double getMaxGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][0];
	}

	public double getMinGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][1];
	}

	public double getAvgGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][2];
	}

	public double[][] getGenericValueAnalisys() {
		return GenericValueAnalisys;
	}

	/**
	 * Replaces the array reference, so the caller's array is used directly and must keep the
	 * [ValueType count][3] shape that the getters index.
	 */
	public void setGenericValueAnalisys(double[][] GenericValueAnalisys) {
		this.GenericValueAnalisys = GenericValueAnalisys;
	}

	public void exportToKML(String fileName) {

	}

	public void exportToCSV(String fileName) {
	}

	public void setDefaultSettingsFile(String defaultSettingsFile) {
		DefaultSettingsFile = defaultSettingsFile;
	}

	public String getDefaultSettingsFile() {
		return DefaultSettingsFile;
	}

	public void setCircuitName(String circuitName) {
		CircuitName = circuitName;
	}

	public String getCircuitName() {
		return CircuitName;
	}

	public void setGPSOffset(int gPSOffset) {
		GPSOffset = gPSOffset;
	}

	public int getGPSOffset() {
		return GPSOffset;
	}

	/**
	 * Writes a text file with one "$NEW SESSION" block per session. With b set, unselected
	 * sessions are skipped. When the file cannot be opened nothing is written and the user is told.
	 */
	public void saveDataStructure(File f, boolean b) {
		// The stream is opened before any session is written, so a path that cannot be opened goes
		// straight to the catch below.
		try {
			FileOutputStream fos = new FileOutputStream(f);
			PrintStream ps = new PrintStream(fos);

			for (DanasSession s : this.getSessions()) {
				// With b set, only selected sessions are written.
				if (b && !s.isSelected()) continue;
				ps.println("$NEW SESSION");
				ps.println(s.getSessionSettings().exportLineSettings());
				if (s.getDate()!=null) {
					// The date fields come from the deprecated java.util.Date getters: getYear
					// counts from 1900, getMonth counts from 0, and getDate is the day of the
					// month. The written value is day, month and the last two digits of the year,
					// each two digits wide.
					int y = 1900 + s.getDate().getYear();
					String d = "00";
					String m = "00";
					String yy = String.valueOf(y);
					if (s.getDate().getMonth()+1<10)
						m = "0"+(s.getDate().getMonth()+1);
					else
						m = ""+(s.getDate().getMonth()+1);
					if (s.getDate().getDate()<10)
						d = "0"+s.getDate().getDate();
					else
						d = ""+s.getDate().getDate();
					ps.println("$DATE,"+d+m+yy.substring(2));
				}
				if (s.hasVideo()) {
					ps.println("$VIDEO,"+s.getVideoFilename());
				}
				// Each colour component is zero-padded to three digits: red 5, green 40 and blue
				// 200 give 005040200.
				String red = s.getColor().getRed()+"";
				if (s.getColor().getRed()<10)
					red = "00"+s.getColor().getRed();
				if (s.getColor().getRed()<100&&s.getColor().getRed()>9)
					red="0"+s.getColor().getRed();
				String green = s.getColor().getGreen()+"";
				if (s.getColor().getGreen()<10)
					green = "00"+s.getColor().getGreen();
				if (s.getColor().getGreen()<100&&s.getColor().getGreen()>9)
					green="0"+s.getColor().getGreen();
				String blue = s.getColor().getBlue()+"";
				if (s.getColor().getBlue()<10)
					blue = "00"+s.getColor().getBlue();
				if (s.getColor().getBlue()<100&&s.getColor().getBlue()>9)
					blue="0"+s.getColor().getBlue();
				ps.println("$SESSION_COLOR,"+red+green+blue);
				// Notes are flattened to one line: '$' becomes a space, so no record marker can
				// appear inside the note, and both line-break characters become '#'.
				if (!s.getNotes().equals("")) {
					String fnote = s.getNotes();
					fnote = fnote.replace('$', ' ');
					fnote = fnote.replace('\n', '#');
					fnote = fnote.replace('\r', '#');
					ps.println("$NOTE,"+fnote);
				}

				// Each GPS point is written as its getOrig_gps_line() text, unchanged.
				for (DanasGPSData g : s.getAllGpsData()) {
					ps.println(g.getOrig_gps_line());
				}
				for (DanasValueData v : s.getAllValueData()) {

					// The time and the five counters are cast to int, which drops fractions; the
					// two temperatures keep their double form.
					String vd =	"$VALUE,"+((int) v.getTelemetryTime())+","
					+((int) v.getFront())+","
					+((int) v.getRear())+","
					+((int) v.getSpeed1())+","
					+((int) v.getSpeed2())+","
					+((int) v.getRPM())+","
					+v.getEnv_temp()+","
					+v.getThermocouple_temp();

					// Analog channels 1, 2 and 5 to 9 are written, because reaching 3 jumps to 5,
					// so 3 and 4 are never output. NaN channels are left out, so the number of
					// fields varies from line to line.
					for (int i=1;i<=9;i++) {
						if (i==3) i =5;
						if (!Double.isNaN(v.getAnalogs(i)))
							vd+=","+v.getAnalogs(i);
					}

					ps.println(vd);
				}
				// Each IR record carries only its time, truncated to int and followed by a
				// trailing comma.
				for (DanasIRData irD : s.getAllIRData()) {
					String vd = "$IR,"+((int)irD.getTelemetry())+",";
					ps.println(vd);
				}
				// One $NEW_LAP line per lap, in the form the parser reads back.
				for (DanasLap dl : s.getLaps()) {
					int[] coloriRGB=new int[3];
					String[] colori =new String[3];

					coloriRGB[0]=dl.getColor().getRed();
					coloriRGB[1]=dl.getColor().getGreen();
					coloriRGB[2]=dl.getColor().getBlue();

					for (int i=0;i<coloriRGB.length;i++)
						if (coloriRGB[i]<100) {
							if (coloriRGB[i]<10)
								colori[i]="00"+coloriRGB[i];
							else
								colori[i]="0"+coloriRGB[i];
						}
						else colori[i]=coloriRGB[i]+"";
					// Fields in order: start, end, padded colour, lap ID, and the selected flag
					// written as true or false.
					ps.println("$NEW_LAP,"+dl.getStart()+","+dl.getEnd()+","+colori[0]+colori[1]+colori[2]+","+dl.getLapID()+","+dl.getSelected());
				}

			}
			try {
				ps.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		catch (FileNotFoundException e) {
			// Only a failure to open the file reaches the user; the dialog uses the main frame as
			// its parent.
			e.printStackTrace();
			JOptionPane.showMessageDialog(getMainFrame(), Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
	}

	//genera un vettore di più "tracciati" (mappe 2D con tutto pronto)
	public Vector<Tracciato> getTracciatoSelected(ValueType vt, boolean mono) {
		// Adds one entry per selected session in list order. An entry is null when getTracciato
		// returns null for that session, for example for an unsupported value type.
		Vector<Tracciato> tr = new Vector<Tracciato>();

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				tr.add(this.getTracciato(vt, s.getSessionID(),mono));
			}
		}
		return tr;
	}

	public Vector<Tracciato> getTracciatoSelectedLap(ValueType vt, boolean mono) {
		Vector<Tracciato> tr = new Vector<Tracciato>();

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				for (DanasLap l : s.getLaps()) {
					if (l.getSelected())
						tr.add(this.getTracciatoLap(vt, s.getSessionID(),l.getLapID()));
				}

			}
		}
		return tr;
	}

	/**
	 * index is a ValueType ordinal, so a value outside the enum throws.
	 */
	public Vector<Tracciato> getTracciatoSelectedLap(int index) {
		Vector<Tracciato> tr = new Vector<Tracciato>();

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				for (DanasLap l : s.getLaps()) {
					if (l.getSelected())
						tr.add(this.getTracciatoLap(ValueType.values()[index], s.getSessionID(),l.getLapID()));
				}

			}
		}
		return tr;
	}

	/**
	 * Session tracks by ValueType ordinal, always built with mono set to true.
	 */
	public Vector<Tracciato> getTracciatoSelected(int index) {
		Vector<Tracciato> tr = new Vector<Tracciato>();

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				tr.add(this.getTracciato(ValueType.values()[index], s.getSessionID(),true));
			}
		}
		return tr;
	}



	/**
	 * Builds a map track for one session: one entry per GPS point, with latitude in x, longitude
	 * in y and the telemetry time in t, plus one value per point. GPS-derived types take their
	 * values straight from the iterator, and value-channel types are averaged down to the GPS
	 * count by blockCalc_Tracciato. Math and multiplexed types fall to the default branch and give
	 * null.
	 */
	public Tracciato getTracciato(ValueType vt, int sid, boolean mono) {
		Tracciato tr = null;
		DanasSession s=this.getSession(sid);

		int u=0;
		double[] x=null;
		double[] y=null;
		double[] t=null;
		float[] val=null;
		float min=0;
		float max=0;
		Color col=null;

		if (s!=null) {
			// The arrays are sized by the number of GPS points, so every value type must end up
			// with one value per GPS point.
			x=new double[s.getAllGpsData().size()];
			y=new double[s.getAllGpsData().size()];
			t=new double[s.getAllGpsData().size()];
			val=new float[s.getAllGpsData().size()];
			col=s.getColor();

			int h=0;

			for (DanasGPSData g : s.getAllGpsData()) {
				x[h]=g.getLat();
				y[h]=g.getLon();
				t[h]=g.getTelemetry_time();
				h++;
			}

			switch (vt) {
			case VEL_GPS:
			case dVEL_GPS:
			case ANGLE_GPS:
				u=0;
				DanasGenericDataIterator gdi= new DanasGenericDataIterator(s,vt,true);
				for (double d1 : gdi) {
					val[u]=(float)d1;
					u++;
				}

				break;
			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
				this.blockCalc_Tracciato(s, val, vt);
				break;
			//errore dati non validi
			default:
				System.err.println("Errore in DanasDataStructure, getSelectedMapData(...)\ntipo di dato richiesto sconosciuto");
				return null;

			}

			// The colour range comes from the session's own min and max for this type.
			max=(float) s.getMaxGenericData(vt);
			min=(float) s.getMinGenericData(vt);

			tr=new Tracciato(x, y, t, val, min, max, col, mono, ((Integer) s.getSessionID()).toString());

			return tr;
		} else return null;
	}

	/**
	 * Lap version of getTracciato. It uses the lap's GPS points and colour, also accepts math and
	 * multiplexed channels through blockCalc_TracciatoLap, and labels the track "session-lap". min
	 * and max are passed as 0, and mono is always true.
	 */
	public Tracciato getTracciatoLap(ValueType vt, int sid, int lid) {
		Tracciato tr = null;
		DanasSession s=this.getSession(sid);

		DanasLap l=null;

		int u=0;
		double[] x=null;
		double[] y=null;
		double[] t=null;
		float[] val=null;
		float min=0;
		float max=0;
		Color col=null;

		if (s!=null) {
			l=s.getLap(lid);
			x=new double[l.getAllGPSData().size()];
			y=new double[l.getAllGPSData().size()];
			t=new double[l.getAllGPSData().size()];
			val=new float[l.getAllGPSData().size()];
			col=l.getColor();

			int h=0;

			for (DanasGPSData g : l.getAllGPSData()) {
				x[h]=g.getLat();
				y[h]=g.getLon();
				t[h]=g.getTelemetry_time();
				h++;
			}

			switch (vt) {
			case VEL_GPS:
			case dVEL_GPS:
			case ANGLE_GPS:
				u=0;
				DanasGenericDataIterator gdi= new DanasGenericDataIterator(l,vt,true);
				for (double d1 : gdi) {
					val[u]=(float)d1;
					u++;
				}

				break;
			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
			case MATH1:
			case MATH2:
			case MULTI:
			case MULTI2:
			case MULTI3:
			case MULTI4:
			case MULTI5:
			case MULTI6:
			case MULTI7:
			case MULTI8:
			case MULTI9:
			case MULTI10:
				this.blockCalc_TracciatoLap(l, val, vt);

				break;
			//errore dati non validi
			default:
				System.err.println("Errore in DanasDataStructure, getSelectedMapData(...)\ntipo di dato richiesto sconosciuto");
				return null;

			}
			tr=new Tracciato(x, y, t, val, min, max, col, true, ((Integer) s.getSessionID()).toString()+"-"+((Integer) l.getLapID()).toString());
			return tr;
		} else return null;
	}



	/**
	 * Label for multiplexed channel indice on machine type moto. Indexes 0 to 2 are the same for
	 * every type; 3 to 9 depend on the type code, and any code not listed gives the localized
	 * "Vuoto" followed by the index. An index above 9 returns "vuoto" unchanged. Example: moto 37
	 * with indice 4 gives the localized "Distance ECU".
	 */
	public String getNomeMulti(int moto, int indice) {
		String nome="vuoto";

		if (indice==0) return Language.string("T.Acqua");
		if (indice==1) return Language.string("Olio");
		if (indice==2) return Language.string("V.Batteria");

		if (indice==3) {
			switch (moto) {
			case 8:	//MG MVM 125
			case 9:	//MG MVM 250
			case 10:	//MG MVM 300
			case 11:	//MG MVM 400
			case 12:	//MG MVM 450
			case 13:	//MG MVM Free
				nome=Language.string("Vuoto")+indice;
				break;
			case 14:	//MG MV4 125G
			case 15:	//MG MV4 250E
			case 16:	//MG MV4 250G
			case 17:	//MG MV4 300E
			case 18:	//MG MV4 300G
			case 19:	//MG MV4 400E
			case 20:	//MG MV4 400G
			case 21:	//MG MV4 450E
			case 22:	//MG MV4 450G
			case 29:	//MG converted
			case 38:	//Dasy 3
			case 39:	//Dasy 5
			case 44:	//Multi protocol
				nome=Language.string("T.Aria");
				break;
			case 37:	//TCU
				nome=Language.string("TPS2");
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;

			}
		}

		if (indice==4) {
			switch (moto) {
			case 8:	//MG MVM 125
			case 9:	//MG MVM 250
			case 10:	//MG MVM 300
			case 11:	//MG MVM 400
			case 12:	//MG MVM 450
			case 13:	//MG MVM Free
			case 15:	//MG MV4 250E
			case 16:	//MG MV4 250G
			case 17:	//MG MV4 300E
				nome=Language.string("Vuoto")+indice;
				break;
			case 14:	//MG MV4 125G
			case 18:	//MG MV4 300G
			case 19:	//MG MV4 400E
			case 20:	//MG MV4 400G
			case 21:	//MG MV4 450E
			case 22:	//MG MV4 450G
			case 29:	//MG converted
			case 38:	//Dasy 3
			case 39:	//Dasy 5
			case 40:	//Dasy 6
				nome="TC level";
				break;
			case 37:	//TCU
				nome=Language.string("Distance ECU");
				break;
			case 44: // multi protocol
				nome="Set 1";
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;

			}
		}



		if (indice==5) {
			switch (moto) {
			case 8:	//MG MVM 125
			case 9:	//MG MVM 250
			case 10:	//MG MVM 300
			case 11:	//MG MVM 400
			case 12:	//MG MVM 450
			case 13:	//MG MVM Free
			case 17:	//MG MV4 300E
			case 18:	//MG MV4 300G
				nome=Language.string("Vuoto")+indice;
				break;
			case 14:	//MG MV4 125G
			case 15:	//MG MV4 250E
			case 16:	//MG MV4 250G
			case 19:	//MG MV4 400E
			case 20:	//MG MV4 400G
			case 21:	//MG MV4 450E
			case 22:	//MG MV4 450G
				nome="Power map";
				break;
			case 37:	//TCU
				nome="Map pos";
				break;
			case 38:	//Dasy 3
			case 39:	//Dasy 5
			case 40:	//Dasy 6
				nome="Map";
				break;
			case 44: // multi protocol
				nome="Set 2";
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;

			}
		}


		if (indice==6) {
			switch (moto) {
			case 8:	//MG MVM 125
			case 9:	//MG MVM 250
			case 10:	//MG MVM 300
			case 11:	//MG MVM 400
			case 12:	//MG MVM 450
			case 13:	//MG MVM Free
			case 17:	//MG MV4 300E
			case 18:	//MG MV4 300G
				nome=Language.string("Vuoto")+indice;
				break;
			case 14:	//MG MV4 125G
			case 15:	//MG MV4 250E
			case 16:	//MG MV4 250G
			case 19:	//MG MV4 400E
			case 20:	//MG MV4 400G
			case 21:	//MG MV4 450E
			case 22:	//MG MV4 450G
			case 29:	//MG converted
			case 37:	//TCU
			case 38:	//Dasy 3
			case 39:	//Dasy 5
			case 40:	//Dasy 6
			case 44: // multi protocol
				nome=Language.string("Marce can");
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;

			}
		}

		if (indice==7) {
			switch (moto) {
			case 8:	//MG MVM 125
			case 9:	//MG MVM 250
			case 10:	//MG MVM 300
			case 11:	//MG MVM 400
			case 12:	//MG MVM 450
			case 13:	//MG MVM Free
			case 14:	//MG MV4 125G
			case 17:	//MG MV4 300E
			case 18:	//MG MV4 300G
			case 21:	//MG MV4 450E
				nome=Language.string("Vuoto")+indice;
				break;
			case 15:	//MG MV4 250E
			case 16:	//MG MV4 250G
			case 19:	//MG MV4 400E
			case 20:	//MG MV4 400G
				nome=Language.string("Angle");
				break;
			case 22:	//MG MV4 450G
				nome="Pit";
				break;
			case 37:	//TCU
				nome="Aim Slip";
				break;
			case 38:	//Dasy 3
			case 39:	//Dasy 5
				nome="Brake";
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;

			}
		}

		if (indice==8) {
			switch (moto) {
			case 8:	//MG MVM 125
			case 9:	//MG MVM 250
			case 10:	//MG MVM 300
			case 11:	//MG MVM 400
			case 12:	//MG MVM 450
			case 13:	//MG MVM Free
			case 14:	//MG MV4 125G
			case 17:	//MG MV4 300E
			case 18:	//MG MV4 300G
			case 21:	//MG MV4 450E
				nome=Language.string("Vuoto")+indice;
				break;
			case 15:	//MG MV4 250E
			case 16:	//MG MV4 250G
			case 19:	//MG MV4 400E
			case 20:	//MG MV4 400G
				nome=Language.string("Real TPS");
				break;
			case 37:	//TCU
				nome="Aim Servo";
				break;
			case 38:	//Dasy 3
			case 39:	//Dasy 5
			case 40:
				nome=Language.string("TPS1");
				break;
			case 22:	//MG MV4 450G
				nome=Language.string("Angle");
				break;
			case 44: // multi protocol
				nome="Fork set";
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;
			}
		}

		if (indice==9) {
			switch (moto) {
			case 38:	//Dasy 3
			case 39:	//Dasy 5
			case 40:	//Dasy 6
				nome=Language.string("TPS2");
				break;
			case 37:	//TCU
				nome="TC Disable";
				break;
			case 44:
				nome="Shock set";
				break;
			default:
				nome=Language.string("Vuoto")+indice;
				break;
			}
		}


		return nome;
	}

	/**
	 * Caches the labels for channels 0 to 9 using the reference session's machine type; without a
	 * reference session, channels 3 to 9 get fixed placeholder labels. The cache is not refreshed
	 * when the reference session changes later.
	 */
	public void setNomiMulti() {
		nomiMulti=new String[10];
		nomiMulti[0]=Language.string("T.Acqua");
		nomiMulti[1]=Language.string("Olio");
		nomiMulti[2]=Language.string("V.Batteria");


		if (this.getDefaultSession()==null) {
			nomiMulti[3]="Vuoto4";
			nomiMulti[4]="Vuoto5";
			nomiMulti[5]="Vuoto6";
			nomiMulti[6]="Vuoto7";
			nomiMulti[7]="Vuoto8";
			nomiMulti[8]="Vuoto9";
			nomiMulti[9]="Vuoto10";
			return;
		}

		int moto = this.getDefaultSession().getSessionSettings().getTipoMoto();

		for (int i=3;i<10;i++) {
			nomiMulti[i]=getNomeMulti(moto,i);
		}

	}

	/**
	 * Reads the cache filled by setNomiMulti. Before that call the array is null, and indices
	 * outside 0 to 9 are out of bounds.
	 */
	public String getNomeMulti(int indice) {


		return nomiMulti[indice];
	}

	/**
	 * XY curves for every selected lap of every selected session; laps whose curve is null are
	 * left out.
	 */
	public Vector<CurvaXY> getCurvaSelectedLapXY(ValueType vtX, ValueType vtY, ValueType vtZ, int riduzione, boolean monocolore) {
		Vector<CurvaXY> cr = new Vector<CurvaXY>();

		CurvaXY curvaXY=null;

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				for (DanasLap l : s.getLaps()) {
					if (l.getSelected()) {

						curvaXY=this.getCurvaLapXY(vtX, vtY, vtZ, s.getSessionID(),l.getLapID(), riduzione, monocolore);
						if (curvaXY!=null)
							cr.add(curvaXY);

					}
				}

			}
		}
		return cr;
	}

	/**
	 * One curve per selected session, skipping sessions for which getCurva returns null.
	 */
	public Vector<Curva> getCurvaSelected(ValueType vt) {
		Vector<Curva> cr = new Vector<Curva>();

		Curva curva=null;

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {

					curva=this.getCurva(vt, s.getSessionID());
					if (curva!=null)
						cr.add(curva);

			}
		}
		return cr;
	}

	public Vector<Curva> getCurvaSelected(int index) {
		Vector<Curva> cr = new Vector<Curva>();

		Curva curva=null;

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {

					curva=this.getCurva(ValueType.values()[index], s.getSessionID());
					if (curva!=null)
						cr.add(curva);

			}
		}
		return cr;
	}



	public Vector<Curva> getCurvaSelectedLap(ValueType vt) {
		Vector<Curva> cr = new Vector<Curva>();

		Curva curva=null;

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				for (DanasLap l : s.getLaps()) {
					if (l.getSelected()) {

						curva=this.getCurvaLap(vt, s.getSessionID(),l.getLapID());
						if (curva!=null)
							cr.add(curva);

					}
				}

			}
		}
		return cr;
	}

	/**
	 * First selected lap in list order, looking only in selected sessions; null when there is
	 * none.
	 */
	public DanasLap getfirstLapSelected() {

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				for (DanasLap l : s.getLaps()) {
					if (l.getSelected()) {
						return l;
					}
				}
			}
		}
		return null;
	}
	public DanasSession getfirstSessionSelected() {

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				return s;
			}
		}
		return null;
	}

	public Vector<Curva> getCurvaSelectedLap(int index) {
		Vector<Curva> cr = new Vector<Curva>();

		Curva curva=null;

		for (DanasSession s : this.DanasSessions) {
			if (s.isSelected()) {
				for (DanasLap l : s.getLaps()) {
					if (l.getSelected()) {

						curva=this.getCurvaLap(ValueType.values()[index], s.getSessionID(),l.getLapID());
						if (curva!=null)
							cr.add(curva);

					}
				}

			}
		}
		return cr;
	}

	/**
	 * Scales a raw multiplexed reading for display. Channel 0 (minus 60) and channel 2 (divided by
	 * 10) are set first for every machine type. The type switch then overwrites chosen channels,
	 * always starting again from the raw val, so only the last matching rule counts. Example: an
	 * unlisted type on channel 8 with raw 255 gives 255/2.55 = 100.
	 */
	public double getValoreCanaleMulti(int canaleSelezionato, int tipoMoto, double val) {
		double valore = val;

		if (canaleSelezionato==0)//t.acqua
			valore=val-60;

		if (canaleSelezionato==2)//vbatt
			valore=val/10;

		switch(tipoMoto)
		{
		case 22:
			if (canaleSelezionato==8)//ang mot
				valore=(val-512)/50*16;
			if (canaleSelezionato==3)//aria
				valore=val-60;
			break;
		case 37: //tcu
			if (canaleSelezionato==3)
				valore=val/10;
			if (canaleSelezionato==1)//olio
				valore=val/10;
			if (canaleSelezionato==4)
				valore=val*8;
			if (canaleSelezionato==7)
				valore=val/10;
			if (canaleSelezionato==8)
				valore=val/10;
			break;
		case 38://Dasy 3
		case 39://Dasy 5
			if (canaleSelezionato==7 || canaleSelezionato==8 || canaleSelezionato==9)//Brake + TPS
				valore=val/2;
			if (canaleSelezionato==3)//aria
				valore=val-60;
			break;
		case 40://Dasy 6
			if (canaleSelezionato==8 || canaleSelezionato==9)
				valore=val/10;
			if (canaleSelezionato==3)//aria
				valore=val-60;
			break;
		case 44:
		{
			if (canaleSelezionato==0)
				valore=val*0.63-32.5;
			if (canaleSelezionato==3)
				valore=val*0.63-32.5;
			if (canaleSelezionato==4)
			{
				int raw = (int) val;
				// Bit fields of the raw value are spread over decimal digits. Raw 326 has bits 1,
				// 2, 6 and 8 set, which gives 2 + 1*10 + 2*100 + 2*1000 = 2212.
				int res=( (raw&3) + (raw&60)/4*10 + ((raw&192)/64+1) *100 + ((raw&768)/256+1) *1000);
				valore=res;
			}
			if (canaleSelezionato==5)
			{
				int raw = (int) val;
				// Same idea with other fields. For raw 326, (326&15)=6, (326&48)/16=0,
				// (326&192)/64=1 and (326&768)/256=1, so the result is 6 + 0*1000 + 1*10 + 1*100 =
				// 116.
				int res=( (raw&15) + ((raw&48)/16)*1000 + ((raw&192)/64)*10 + ((raw&768)/256)*100 );
				valore=res;
			}
			if (canaleSelezionato==8 || canaleSelezionato==9)
			{
				int raw = (int) val;
				// The low five bits plus one, then the next five bits plus one in the hundreds:
				// raw 70 gives (6+1) + (2+1)*100 = 307.
				int res=( (raw&31) + 1 + (((raw&992)/32)+1) *100 );
				valore=res;
			}
		}
		break;
		default:
			if (canaleSelezionato==3)//aria
				valore=val-60;
			if (canaleSelezionato==7)//brake
				valore=(val-32768)/364;
			if (canaleSelezionato==8)//thtl
				valore=val/2.55;
			break;
		}


		return valore;
	}


	/**
	 * Builds the curve of one whole session for one value type. GPS-derived types use one point
	 * per GPS sample. Value-channel, math and multiplexed types use one point per value sample,
	 * are smoothed by a centred moving average whose length comes from the preferences, and, for
	 * multiplexed types, are decoded to the selected channel. Times are measured from the earlier
	 * of the first GPS sample and the first value sample, so both kinds of curve share a time
	 * origin. Returns null for an unknown session, an unsupported type, missing samples or an
	 * empty result.
	 */
	public Curva getCurva(ValueType vt, int sid) {

		DanasSession s=this.getSession(sid);

		int u=0;
		double[] x=null;
		double[] t=null;
		double[] p=null;
		boolean[] usa =null;
		double[] val=null;
		Color col=null;



		if (s!=null) {

			boolean noGPS;

			if (s.getAllGpsData()==null || s.getAllGpsData().size()==0) {
				noGPS = true;
			} else {
				noGPS = false;
			}


			col=s.getColor();

			switch (vt) {
			case VEL_GPS:
			case dVEL_GPS:
			case ANGLE_GPS:
				x=new double[s.getAllGpsData().size()];
				t=new double[x.length];
				val=new double[x.length];
				p=new double[x.length];
				usa=new boolean[x.length];
				u=0;

				// The arrays are sized by the GPS count, so the iterator has to yield exactly one
				// value per GPS sample here.
				DanasGenericDataIterator gdi= new DanasGenericDataIterator(s,vt,true);
				for (double d : gdi) {
					val[u]=(float)d;
					p[u]=0;
					usa[u]=true;
					u++;
				}

				u=0;
				//per non usare i gps ho questo flag "noGPS"
				if (noGPS) return null;

				//il riferimento sono i gps, ma prima
				//si guarda i value per capire quanto dura
				double firstT=0;
				// Only the first GPS sample and the first value sample are compared; the smaller
				// time becomes zero on the time axis.
				double firstTime=((DanasGPSData) s.getAllGpsData().get(0)).getTelemetry_time();
				double firstTime1=0;

				//caso improbabile ma possibile ->più gps che dati value
				if (s.getAllValueData()==null || s.getAllValueData().size()==0)
					firstTime1=firstTime;
				else {
					firstTime1=((DanasValueData) s.getAllValueData().get(0)).getTelemetryTime();
				}

				if (firstTime<firstTime1) firstT=firstTime;
				else firstT=firstTime1;

				for (DanasGPSData g : s.getAllGpsData()) {
					t[u]=(g.getTelemetry_time()-firstT);
					// The horizontal axis takes its distance straight from each GPS sample's
					// getDistance().
					x[u]=(g.getDistance());
					u++;
				}

				break;
			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
			case MATH1:
			case MATH2:
			case MULTI:
			case MULTI2:
			case MULTI3:
			case MULTI4:
			case MULTI5:
			case MULTI6:
			case MULTI7:
			case MULTI8:
			case MULTI9:
			case MULTI10:
				x=new double[s.getAllValueData().size()];
				t=new double[x.length];
				val=new double[x.length];
				p=new double[x.length];
				usa=new boolean[x.length];
				u=0;

				DanasGenericDataIterator gdi3=new DanasGenericDataIterator(s,vt,true);
				for (double d : gdi3) {
					val[u]=(float)d;
					u++;
				}

				// Defaults for the filter inputs; with fewer than two samples, deltaT stays 1.
				int elementiFiltro=1;
				int deltaT=1;
				double tempoInizio=1;
				double tempoFine=2;

				if (t.length>1) { //mi serve che ci sia almeno un campione + uno
					//per poter calcolare un delta di tempo
					tempoInizio=s.getAllValueData().get(0).getTelemetryTime();
					// Average sample spacing, rounded. Example: first 1000 and last 11000 over 101
					// samples give 10000/100 = 100.
					tempoFine=s.getAllValueData().get(s.getAllValueData().size()-1).getTelemetryTime();
					//sono ms, non mi servono i decimali
					deltaT=(int)(Math.round((tempoFine-tempoInizio)/(s.getAllValueData().size()-1)));

				}

				//un filtro aggiustabile..
				elementiFiltro=DanasPreferences.getLunghezzaFiltro(deltaT,vt);

				System.out.println("filtro="+elementiFiltro);

				// The length returned by getLunghezzaFiltro for this spacing and type decides the
				// smoothing; a length of 1 or less leaves the values untouched.
				if (elementiFiltro>1) {

					double[] out = new double[x.length];
					double valore=0;

					//bande del filtro limitate a regioni centrali..
					if ((val.length>elementiFiltro)&&(elementiFiltro%2==1)) {
						// The filter is applied only for an odd length shorter than the data; any
						// other length leaves val as read. Each interior point becomes the mean of
						// the elementiFiltro samples centred on it.
						for (int h=(elementiFiltro-1)/2;h<val.length-((elementiFiltro-1)/2);h++) {
							valore=0;
							//fa la media...
							for (int j=0;j<elementiFiltro;j++) {
								valore+=val[h-((elementiFiltro-1)/2)+j];
							}
							valore/=elementiFiltro;
							out[h]=valore;
						}

						int lunghezzaFiltroIniziale=1;

						//allegerisco il primo segmento con un filtro "proporzionale" a quest'ultimo
						for (int h=0;h<(elementiFiltro-1)/2;h++) {
							// Near the start, the window shrinks so it stays centred: with length
							// 5, point 0 keeps its own value and point 1 averages points 0 to 2.
							lunghezzaFiltroIniziale=(h*2)+1;
							valore=0;
							for (int j=0;j<lunghezzaFiltroIniziale;j++) {
								valore+=val[h-((lunghezzaFiltroIniziale-1)/2)+j];
							}
							valore/=lunghezzaFiltroIniziale;
							out[h]=valore;
						}

						//iniziare dalla fine...
						for (int h=val.length-((elementiFiltro-1)/2);h<val.length;h++) {
							// The end mirrors the start: with length 5 over 10 samples, point 8
							// averages points 7 to 9 and point 9 keeps its own value.
							lunghezzaFiltroIniziale=((val.length-1-h)*2)+1;
							valore=0;
							for (int j=0;j<lunghezzaFiltroIniziale;j++) {
								valore+=val[h-((lunghezzaFiltroIniziale-1)/2)+j];
							}
							valore/=lunghezzaFiltroIniziale;
							out[h]=valore;
						}

						//ricopio l'output nell'array modificato
						for (int h=0;h<val.length;h++) {
							val[h]=out[h];
						}

					}

				}

				//controllo multi
				double primoValore=-1000d;
				// -1000 marks samples that do not yet have a decoded value; primoValore replaces
				// them later.
				double valoreAttuale=-1000d;
				int canaleSelezionato=0;

				// Maps MULTI to MULTI10 onto channels 0 to 9. Other types leave 0, but the
				// decoding below runs only for the multiplexed types.
				switch(vt)
				{
				case MULTI:
					canaleSelezionato=0;
					break;
				case MULTI2:
					canaleSelezionato=1;
					break;
				case MULTI3:
					canaleSelezionato=2;
					break;
				case MULTI4:
					canaleSelezionato=3;
					break;
				case MULTI5:
					canaleSelezionato=4;
					break;
				case MULTI6:
					canaleSelezionato=5;
					break;
				case MULTI7:
					canaleSelezionato=6;
					break;
				case MULTI8:
					canaleSelezionato=7;
					break;
				case MULTI9:
					canaleSelezionato=8;
					break;
				case MULTI10:
					canaleSelezionato=9;
					break;
				}

				if ((vt==ValueType.MULTI)||(vt==ValueType.MULTI2)||(vt==ValueType.MULTI3)||(vt==ValueType.MULTI4)||(vt==ValueType.MULTI5)||(vt==ValueType.MULTI6)||(vt==ValueType.MULTI7)||(vt==ValueType.MULTI8)||(vt==ValueType.MULTI9)||(vt==ValueType.MULTI10) )
				{
					for (int i=0;i<val.length;i++) {

						// Each raw sample carries its channel number in the quotient by 65535 and
						// its reading in the remainder: 3*65535+100 = 196705 is channel 3 with
						// reading 100.
						int indice=(int)(val[i]/65535.0);

						if (indice!=canaleSelezionato)
							val[i]=valoreAttuale;
						else
						{
							// The remainder is scaled by getValoreCanaleMulti. Samples of other
							// channels repeat the last decoded value of this one, so the curve
							// holds steady between readings.
							val[i]=val[i]-(65535*(int)(val[i]/65535.0));
							val[i]=getValoreCanaleMulti(canaleSelezionato, s.getSessionSettings().getTipoMoto(), val[i]);
							valoreAttuale=val[i];
							if (primoValore==-1000)
								primoValore=val[i];
						}
					}

					// Samples before the first reading of this channel still hold -1000 and take
					// that first value. Example: channels 1, 3, 3, 1 with channel 3 selected give
					// v1, v1, v2, v2.
					for (int i=0;i<val.length;i++) {
						if (val[i]==-1000)
							val[i]=primoValore;
					}

				}

				u=0;

				//senza value non si costruisce la curva
				if (s.getAllValueData()==null || s.getAllValueData().size()==0) return null;

				// The time origin is worked out again for the value branch, as the earlier of the
				// first GPS time and the first value time; without GPS, the value time is used
				// alone.
				firstTime1=s.getAllValueData().get(0).getTelemetryTime();

				//se non ho campioni sul GPS prendo il primo disponibile sui AUX
				if (!noGPS) {
					firstTime=((DanasGPSData) s.getAllGpsData().get(0)).getTelemetry_time();
				} else {
					firstTime=firstTime1;
				}


				if (firstTime<firstTime1) firstT=firstTime;
				else firstT=firstTime1;


				// Each point also carries its table position and its getUsaInStechio flag for the
				// Curva.
				for (DanasValueData dvd : s.getAllValueData()) {
					t[u]=dvd.getTelemetryTime()-firstT;
					x[u]=dvd.getDistance();
					p[u]=dvd.getPosizioneTabella();
					usa[u]=dvd.getUsaInStechio();
					u++;
				}
				break;
			//errore dati non validi
			default:
				System.err.println("Errore in DanasDataStructure, getCurva(...)\ntipo di dato richiesto sconosciuto");
				return null;

			}

			String name=((Integer)s.getSessionID()).toString();
			// A session with no samples of the needed kind yields null rather than an empty curve.
			if (x.length==0) {
				System.out.println("Ritornato null per sessione:"+sid);
				return null;
			}

			Curva curva = new Curva(x, t, val, col, name, p, usa);
			return curva;

		}
		else return null;
	}

	/**
	 * Recomputes distances for every session from ID 1. startingSession only decides whether the
	 * loop runs, and the loop is skipped when the value is above the session count.
	 */
	public void calcolaSpaziPercorsiSessioni(int startingSession) {

		if (startingSession>this.getNSessions()) return;

		for (int j=1;j<=getNSessions();j++) {
			DanasSession sess = getSession(j);
			if (sess==null) continue;

			sess.calcolaDistanze();

		}

	}


	/**
	 * Puts every lap on the reference lap's distance scale. The reference lap's samples get
	 * distances from its own start, and each lap of each session is then normalised against a list
	 * of reference distances. That list holds the reference lap's split distances or, with no
	 * splits, its total distance, taken from GPS data when it has any and from value data
	 * otherwise. Does nothing without a reference lap.
	 */
	public void calcolaSpaziPercorsiLap() {

		//definisco un default deve esserci

		DanasLap defaultLap=this.getDefaultLap();

		if (defaultLap==null) return;

		//distanze relative all'inizio del giro di riferimento

		for (int i = 0; i < defaultLap.getAllGPSData().size(); i++) {
			DanasGPSData d = defaultLap.getAllGPSData().get(i);
			d.setDistanceLap(d.getDistance()-(defaultLap.getDistanzaInizio()));
		}

		for (int i = 0; i < defaultLap.getAllValueData().size(); i++) {
			DanasValueData d = defaultLap.getAllValueData().get(i);
			d.setDistanceLap(d.getDistance()-(defaultLap.getDistanzaInizio()));
		}

		int nSplit=defaultLap.getNSplit();

		Vector<Double> distanze = new Vector<Double>();

		double dist=0;

		for (int i=1;i<=nSplit;i++) {
			dist = defaultLap.getDistanceSplit(i);
			distanze.add(dist);
		}

		//se non ho lo split ma ho un lap non splittato
		if (nSplit==0) {
			if (defaultLap.getAllGPSData().size()!=0)
				distanze.add(defaultLap.getDistanceCovered(DataType.GPS));
			else
				distanze.add(defaultLap.getDistanceCovered(DataType.VALUE));
		}

		// Sessions are fetched by ID from 1 to getNSessions(), which relies on contiguous IDs.
		for (int i=1;i<=this.getNSessions();i++) {
			DanasSession sess = getSession(i);
			for (int j=1;j<=sess.getNumberOfLaps();j++)
				sess.getLap(j).normalizzaDistanze(distanze);
		}
	}

	/**
	 * Decodes a multiplexed array in place, the same way getCurva does, and returns that same
	 * array; arrays of other types come back unchanged. Scaling uses the session's machine type.
	 */
	public double[] estraiArrayMulti(ValueType vt, double[] x, DanasSession s) {
		//controllo multi
		double primoValore=-1000d;
		double valoreAttuale=-1000d;
		int canaleSelezionato=0;

		switch(vt)
		{
		case MULTI:
			canaleSelezionato=0;
			break;
		case MULTI2:
			canaleSelezionato=1;
			break;
		case MULTI3:
			canaleSelezionato=2;
			break;
		case MULTI4:
			canaleSelezionato=3;
			break;
		case MULTI5:
			canaleSelezionato=4;
			break;
		case MULTI6:
			canaleSelezionato=5;
			break;
		case MULTI7:
			canaleSelezionato=6;
			break;
		case MULTI8:
			canaleSelezionato=7;
			break;
		case MULTI9:
			canaleSelezionato=8;
			break;
		case MULTI10:
			canaleSelezionato=9;
			break;
		}

		if ((vt==ValueType.MULTI)||(vt==ValueType.MULTI2)||(vt==ValueType.MULTI3)||(vt==ValueType.MULTI4)||(vt==ValueType.MULTI5)||(vt==ValueType.MULTI6)||(vt==ValueType.MULTI7)||(vt==ValueType.MULTI8)||(vt==ValueType.MULTI9)||(vt==ValueType.MULTI10) )
		{
			for (int i=0;i<x.length;i++) {

				// As in getCurva, the quotient by 65535 is the channel and the remainder is the
				// reading.
				int indice=(int)(x[i]/65535.0);

				if (indice!=canaleSelezionato)
					x[i]=valoreAttuale;
				else
				{
					x[i]=x[i]-(65535*(int)(x[i]/65535.0));
					x[i]=getValoreCanaleMulti(canaleSelezionato, s.getSessionSettings().getTipoMoto(), x[i]);
					valoreAttuale=x[i];
					if (primoValore==-1000)
						primoValore=x[i];
				}
			}

			for (int i=0;i<x.length;i++) {
				if (x[i]==-1000)
					x[i]=primoValore;
			}

		}

		return x;
	}

	/**
	 * Returns one value per value sample of the lap, so arrays for different types line up index
	 * by index, as getCurvaLapXY needs. GPS-derived types are resampled onto the value samples'
	 * times. Value, math and multiplexed types come from the iterator and are decoded without
	 * smoothing. Returns null for an unknown session or an unsupported type.
	 */
	public double[] getArrayValoriLap(ValueType vt, int sid, int lid) {

		DanasSession s=this.getSession(sid);

		DanasLap l=null;

		double[] x=null;

		int u=0;

		if (s!=null) {

			l=s.getLap(lid);

			switch (vt) {
			case VEL_GPS:
			case dVEL_GPS:
			case ANGLE_GPS:

				// Angles are computed on the session first if it has not done so yet.
				if (vt==ValueType.ANGLE_GPS && (!l.getSession().getAngoliCalcolati())) {
					l.getSession().calcolaRaggi();
				}

				x=new double[l.getAllValueData().size()];

				List<DanasValueData> puntiValue = l.getAllValueData();
				List<DanasGPSData> puntiGps = l.getAllGPSData();

				// With fewer than three GPS points, every value in the result is 0.
				if (puntiGps.size()<3) {
					for (int i=0;i<x.length;i++) {
						x[i]=0;
					}
					break;
				}

				int indiceGps=0;
				int indiceOut=0;
				double tempoGps=0;
				double tempoGps1=0;
				double tempo=0;

				System.out.println("numero punti gps="+puntiGps.size());

				for (int i=0;i<puntiValue.size();i++) {

					tempo=puntiValue.get(i).getTelemetryTime();

					// The GPS pointer only moves forward and stops at size-3, so value samples are
					// taken to be in time order, and the last pair compared is size-3 and size-2.
					while (puntiGps.get(indiceGps+1).getTelemetry_time()<tempo&&indiceGps<(puntiGps.size()-3)) {
						indiceGps++;
					}

					tempoGps=puntiGps.get(indiceGps).getTelemetry_time();
					tempoGps1=puntiGps.get(indiceGps+1).getTelemetry_time();

					// Of the two GPS samples around the value time, the closer one is used; a tie
					// picks the later one.
					if (Math.abs(tempoGps-tempo)<Math.abs(tempoGps1-tempo)) {
						indiceOut=indiceGps;
					}
					else {
						indiceOut=indiceGps+1;
					}

					//qui ho pescato il campione più "vicino"

					double deltaT;
					double deltaV;

					switch (vt) {
					case VEL_GPS:
						x[i]=puntiGps.get(indiceOut).getSpeed()*1.852;
						break;
					case dVEL_GPS:
						// The first GPS sample has no predecessor, so it gives 0.
						if (indiceOut==0) {
							x[i]=0;
							break;
						}

						//deve cambiare solo se ho una nuova velocità
						if (puntiGps.get(indiceOut).getTelemetry_time()==puntiGps.get(indiceOut-1).getTelemetry_time()) {
							x[i]=0;
							break;
						}

						// Acceleration from the chosen GPS sample and the one before it: the time
						// difference is divided by 100 and the speed difference is multiplied by
						// 1.852/3.6. Example: speeds 10 and 12 at times 1000 and 1100 give
						// (2*1.852/3.6)/1.0, about 1.03.
						deltaT=(puntiGps.get(indiceOut).getTelemetry_time()-puntiGps.get(indiceOut-1).getTelemetry_time())/100.0;
						deltaV=(puntiGps.get(indiceOut).getSpeed()-puntiGps.get(indiceOut-1).getSpeed())*1.852/3.6;
						x[i]=(deltaV)/deltaT;
						break;
					case ANGLE_GPS:
						x[i]=puntiGps.get(indiceOut).getAngle();
						break;
					default:
						x[i]=0;
					}
				}

				break;

			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
			case MATH1:
			case MATH2:
			case MULTI:
			case MULTI2:
			case MULTI3:
			case MULTI4:
			case MULTI5:
			case MULTI6:
			case MULTI7:
			case MULTI8:
			case MULTI9:
			case MULTI10:
				x=new double[l.getAllValueData().size()];

				// Values pass through float before being stored, as in the other builders, and
				// estraiArrayMulti then decodes multiplexed channels in place.
				DanasGenericDataIterator gdi3=new DanasGenericDataIterator(l,vt,true);
				for (double d : gdi3) {
					x[u]=(float)d;
					u++;
				}

				//controllo multi
				this.estraiArrayMulti(vt, x, s);

				break;
				//errore dati non validi
			default:
				System.err.println("Errore in DanasDataStructure, getArrayValori\ntipo di dato richiesto sconosciuto");
				break;
			}
		}
		return x;
	}


	/**
	 * Builds a scatter curve of two value types against each other for one lap, with a third type
	 * for colour. All three arrays come from getArrayValoriLap and share its one-per-value-sample
	 * length. With monocolore the colour array is all zeros, and riduzione is passed through to
	 * CurvaXY.
	 */
	public CurvaXY getCurvaLapXY(ValueType vtAsseX, ValueType vtAsseY, ValueType vtAsseZ, int sid, int lid, int riduzione, boolean monocolore) {

		DanasSession s=this.getSession(sid);

		DanasLap l=null;

		double[] x=null;
		double[] y=null;
		double[] z=null;

		Color col=null;

		if (s!=null) {
			l=s.getLap(lid);

			col=l.getColor();

			String name=((Integer)s.getSessionID()).toString()+"-"+((Integer)l.getLapID()).toString();

			x=this.getArrayValoriLap(vtAsseX, sid, lid);
			y=this.getArrayValoriLap(vtAsseY, sid, lid);

			if (monocolore) {
				z=new double[x.length];
				for (int i=0;i<z.length;i++)
					z[i]=0;
			}
			else {
				z=this.getArrayValoriLap(vtAsseZ, sid, lid);
			}

			CurvaXY curvaXY =new CurvaXY(x, y, z, col,name,riduzione);

			return curvaXY;

		}
		else return null;
	}

	/**
	 * Lap version of getCurva. Times are measured from the lap start and shifted by the lap's time
	 * offset, and distances come from getDistanceLap. Smoothing and multiplexed decoding work as
	 * in getCurva.
	 */
	public Curva getCurvaLap(ValueType vt, int sid, int lid) {

		DanasSession s=this.getSession(sid);

		DanasLap l=null;

		int u=0;
		double[] x=null;
		double[] t=null;
		double[] p=null;
		double[] val=null;
		boolean[] usa = null;

		Color col=null;

		if (s!=null) {
			l=s.getLap(lid);

			col=l.getColor();

			switch (vt) {
			case VEL_GPS:
			case dVEL_GPS:
			case ANGLE_GPS:
				x=new double[l.getAllGPSData().size()];
				t=new double[x.length];
				val=new double[x.length];
				p=new double[x.length];
				usa=new boolean[x.length];

				u=0;
				DanasGenericDataIterator gdi= new DanasGenericDataIterator(l,vt,true);
				for (double d : gdi) {
					val[u]=(float)d;
					p[u]=0;
					usa[u]=true;
					u++;
				}

				u=0;
				for (DanasGPSData g : l.getAllGPSData()) {
					l.getAllGPSData();
					// Example: a lap start of 50000, an offset of 200 and a sample at 51000 give
					// 1200.
					t[u]=(g.getTelemetry_time()-(l.getStart())+l.getOffsetTempo());

					// getDistanceLap returns whatever calcolaSpaziPercorsiLap last set against the
					// reference lap of that time.
					x[u]=g.getDistanceLap();
					u++;
				}

				break;

			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
			case MATH1:
			case MATH2:
			case MULTI:
			case MULTI2:
			case MULTI3:
			case MULTI4:
			case MULTI5:
			case MULTI6:
			case MULTI7:
			case MULTI8:
			case MULTI9:
			case MULTI10:
				x=new double[l.getAllValueData().size()];
				t=new double[x.length];
				val=new double[x.length];
				p=new double[x.length];
				usa=new boolean[x.length];
				u=0;

				DanasGenericDataIterator gdi3=new DanasGenericDataIterator(l,vt,true);
				for (double d : gdi3) {
					val[u]=(float)d;
					u++;
				}

				int elementiFiltro=1;
				int deltaT=1;
				double tempoInizio=1;
				double tempoFine=2;

				if (t.length>1) { //mi serve che ci sia almeno un campione + uno
					//per poter calcolare un delta di tempo
					tempoInizio=l.getAllValueData().get(0).getTelemetryTime();
					tempoFine=l.getAllValueData().get(l.getAllValueData().size()-1).getTelemetryTime();
					//sono ms, non mi servono i decimali
					deltaT=(int)(Math.round((tempoFine-tempoInizio)/(l.getAllValueData().size()-1)));

				}

				//un filtro aggiustabile..
				elementiFiltro=DanasPreferences.getLunghezzaFiltro(deltaT,vt);

				if (elementiFiltro>1) {

					double[] out = new double[x.length];
					double valore=0;

					//bande del filtro limitate a regioni centrali..
					if ((val.length>elementiFiltro)&&(elementiFiltro%2==1)) {
						for (int h=(elementiFiltro-1)/2;h<val.length-((elementiFiltro-1)/2);h++) {
							valore=0;
							//fa la media...
							for (int j=0;j<elementiFiltro;j++) {
								valore+=val[h-((elementiFiltro-1)/2)+j];
							}
							valore/=elementiFiltro;
							out[h]=valore;
						}

						int lunghezzaFiltroIniziale=1;

						//allegerisco il primo segmento con un filtro "proporzionale" a quest'ultimo
						for (int h=0;h<(elementiFiltro-1)/2;h++) {
							lunghezzaFiltroIniziale=(h*2)+1;
							valore=0;
							for (int j=0;j<lunghezzaFiltroIniziale;j++) {
								valore+=val[h-((lunghezzaFiltroIniziale-1)/2)+j];
							}
							valore/=lunghezzaFiltroIniziale;
							out[h]=valore;
						}

						//iniziare dalla fine...
						for (int h=val.length-((elementiFiltro-1)/2);h<val.length;h++) {
							lunghezzaFiltroIniziale=((val.length-1-h)*2)+1;
							valore=0;
							for (int j=0;j<lunghezzaFiltroIniziale;j++) {
								valore+=val[h-((lunghezzaFiltroIniziale-1)/2)+j];
							}
							valore/=lunghezzaFiltroIniziale;
							out[h]=valore;
						}

						//ricopio l'output nell'array modificato
						for (int h=0;h<val.length;h++) {
							val[h]=out[h];
						}

					}

				}

				//controllo multi
				double primoValore=-1000d;
				double valoreAttuale=-1000d;
				int canaleSelezionato=0;

				switch(vt)
				{
				case MULTI:
					canaleSelezionato=0;
					break;
				case MULTI2:
					canaleSelezionato=1;
					break;
				case MULTI3:
					canaleSelezionato=2;
					break;
				case MULTI4:
					canaleSelezionato=3;
					break;
				case MULTI5:
					canaleSelezionato=4;
					break;
				case MULTI6:
					canaleSelezionato=5;
					break;
				case MULTI7:
					canaleSelezionato=6;
					break;
				case MULTI8:
					canaleSelezionato=7;
					break;
				case MULTI9:
					canaleSelezionato=8;
					break;
				case MULTI10:
					canaleSelezionato=9;
					break;
				}

				if ((vt==ValueType.MULTI)||(vt==ValueType.MULTI2)||(vt==ValueType.MULTI3)||(vt==ValueType.MULTI4)||(vt==ValueType.MULTI5)||(vt==ValueType.MULTI6)||(vt==ValueType.MULTI7)||(vt==ValueType.MULTI8)||(vt==ValueType.MULTI9)||(vt==ValueType.MULTI10) )
				{
					for (int i=0;i<val.length;i++) {

						int indice=(int)(val[i]/65535.0);

						if (indice!=canaleSelezionato)
							val[i]=valoreAttuale;
						else
						{
							val[i]=val[i]-(65535*(int)(val[i]/65535.0));
							val[i]=getValoreCanaleMulti(canaleSelezionato, s.getSessionSettings().getTipoMoto(), val[i]);
							valoreAttuale=val[i];
							if (primoValore==-1000)
								primoValore=val[i];
						}
					}

					for (int i=0;i<val.length;i++) {
						if (val[i]==-1000)
							val[i]=primoValore;
					}

				}

				u=0;

				for (DanasValueData dvd : l.getAllValueData()) {
					l.getAllValueData();
					//calcola il tempo relativo al giro,
					//tenendo conto dell'offset del lap
					t[u]=(dvd.getTelemetryTime()-(l.getStart())+l.getOffsetTempo());

					x[u]=(dvd.getDistanceLap());
					p[u]=dvd.getPosizioneTabella();
					usa[u]=dvd.getUsaInStechio();
					u++;
				}
				break;
				//errore dati non validi
			default:
				System.err.println("Errore in DanasDataStructure, getCurva(...)\ntipo di dato richiesto sconosciuto");
				return null;

			}

			String name=((Integer)s.getSessionID()).toString()+"-"+((Integer)l.getLapID()).toString();

			// An empty lap gives null.
			if (x.length==0) {
				return null;
			}

			Curva curva = new Curva(x, t, val, col, name, p, usa);
			return curva;

		}
		else return null;
	}

	/**
	 * Averages the session's value samples down to one value per GPS point for the map. With V
	 * values and G GPS points, each block holds V/G samples and the first V%G blocks take one
	 * extra: 10 values over 4 points give blocks of 3, 3, 2 and 2. Returns without writing when
	 * the session has no GPS points.
	 */
	private void blockCalc_Tracciato(DanasSession s,float val[], ValueType vt) {
		//prendo i values e riempio i buchi tra i puntatori dei gps

		int block;
		int r;

		if (s.getAllGpsData().size()==0) return;

		block=s.getAllValueData().size()/s.getAllGpsData().size();
		r=s.getAllValueData().size()%s.getAllGpsData().size();// parte resto

		int cont=0;
		int i=0;

		float val_t=0;
		int add=0;

		DanasGenericDataIterator gdi= new DanasGenericDataIterator(s,vt,true);
		for (double d1 : gdi) {
			if (r>0) add=1;
			else add=0;

			switch (vt) {
			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
				val_t+=d1;
				break;
			default:
				System.out.println("Errore creazione blocco per mappa.\nblockCalc(DanasSession s, float val[], ValueType vt, int n)");
				break;
			}

			// A block closes after block+add samples, and r counts down the blocks that still take
			// an extra sample.
			if (cont==block-1+add) {
				// cont+1 is the number of samples in the block just closed.
				val_t/=(cont+1);
				val[i]=val_t;
				r-=1;
				val_t=0;
				cont=-1;
				i++;
				add=0;
			}
			cont++;
		}
	}

	/**
	 * Lap version of blockCalc_Tracciato with the same block sizes. Multiplexed types are first
	 * decoded into a separate array and averaged from there by sample index, and the mean divides
	 * by the number of samples actually summed. Returns without writing when the lap has no value
	 * data or no GPS data.
	 */
	private void blockCalc_TracciatoLap(DanasLap l,float val[], ValueType vt) {

		// mappa 2 = prendo i values e riempio i buchi tra i puntatori dei gps
		if (l.getAllValueData()==null) return;

		if (l.getAllValueData().size()==0) return;

		if (l.getAllGPSData().size()==0) return;

		int block;
		int r;

		block=l.getAllValueData().size()/l.getAllGPSData().size();
		r=l.getAllValueData().size()%l.getAllGPSData().size();// parte resto

		int cont=0;
		int i=0;

		float val_t=0;
		int add=0;
		int numeroElementi=0;

		double[] valoriMulti=null;
		int u = 0;

		// The first iterator pass fills valoriMulti, which is decoded below only for multiplexed
		// types; the second pass drives the blocks.
		valoriMulti=new double[l.getAllValueData().size()];

		DanasGenericDataIterator origine= new DanasGenericDataIterator(l,vt,true);
		for (double d1 : origine) {
			valoriMulti[u]=(float)d1;
			u++;
		}

		//controllo multi
		double primoValore=-1000d;
		double valoreAttuale=-1000d;

		int canaleSelezionato=0;

		switch(vt)
		{
		case MULTI:
			canaleSelezionato=0;
			break;
		case MULTI2:
			canaleSelezionato=1;
			break;
		case MULTI3:
			canaleSelezionato=2;
			break;
		case MULTI4:
			canaleSelezionato=3;
			break;
		case MULTI5:
			canaleSelezionato=4;
			break;
		case MULTI6:
			canaleSelezionato=5;
			break;
		case MULTI7:
			canaleSelezionato=6;
			break;
		case MULTI8:
			canaleSelezionato=7;
			break;
		case MULTI9:
			canaleSelezionato=8;
			break;
		case MULTI10:
			canaleSelezionato=9;
			break;
		}

		if ((vt==ValueType.MULTI)||(vt==ValueType.MULTI2)||(vt==ValueType.MULTI3)||(vt==ValueType.MULTI4)||(vt==ValueType.MULTI5)||(vt==ValueType.MULTI6)||(vt==ValueType.MULTI7)||(vt==ValueType.MULTI8)||(vt==ValueType.MULTI9)||(vt==ValueType.MULTI10) )
		{
			for (int k=0;k<valoriMulti.length;k++) {

				int indice=(int)(valoriMulti[k]/65535.0);

				if (indice!=canaleSelezionato)
					valoriMulti[k]=valoreAttuale;
				else
				{
					valoriMulti[k]=valoriMulti[k]-(65535*(int)(valoriMulti[k]/65535.0));
					valoriMulti[k]=getValoreCanaleMulti(canaleSelezionato, l.getSession().getSessionSettings().getTipoMoto(), valoriMulti[k]);
					valoreAttuale=valoriMulti[k];
					if (primoValore==-1000)
						primoValore=valoriMulti[k];
				}
			}

			for (int k=0;k<valoriMulti.length;k++) {
				if (valoriMulti[k]==-1000)
					valoriMulti[k]=primoValore;
			}

		}

		DanasGenericDataIterator gdi= new DanasGenericDataIterator(l,vt,true);

		int index=0;

		for (double d1 : gdi) {
			if (r>0) add=1;
			else add=0;

			switch (vt) {
			case RPM:
			case SPEED1:
			case SPEED2:
			case ANALOG1:
			case ANALOG2:
			case ANALOG3:
			case ANALOG4:
			case ANALOG5:
			case ANALOG6:
			case ANALOG7:
			case ANALOG8:
			case dRPM:
			case dSPEED1:
			case dSPEED2:
			case dANALOG1:
			case dANALOG2:
			case dANALOG3:
			case dANALOG4:
			case dANALOG5:
			case dANALOG6:
			case dANALOG7:
			case dANALOG8:
			case GEARS:
			case R_GEARS:
			case MATH1:
			case MATH2:
				val_t+=d1;
				numeroElementi++;
				break;
			case MULTI:
			case MULTI2:
			case MULTI3:
			case MULTI4:
			case MULTI5:
			case MULTI6:
			case MULTI7:
			case MULTI8:
			case MULTI9:
			case MULTI10:
				// index follows the iterator's position, so it picks the decoded value of the same
				// sample.
				val_t+=valoriMulti[index];
				numeroElementi++;
				break;
			default:
				System.out.println("Errore creazione blocco per mappa.\nblockCalc(DanasSession s, float val[], ValueType vt, int n)");
				break;
			}

			if (cont==block-1+add) {
				val_t/=numeroElementi;
				val[i]=val_t;
				r-=1;
				val_t=0;
				numeroElementi=0;
				cont=-1;
				i++;
				add=0;
			}
			cont++;
			index++;
		}

	}

	/**
	 * Text summary: circuit name, session count and, for each ValueType, lines read from the
	 * analysis array.
	 */
	@Override
	public String toString() {
		if (this.getNSessions()==0) return "Data Structure is empty";

		String s="";

		s+="Circuit name: "+this.getCircuitName()+"\n";
		s+="Number of sessions: "+this.getNSessions()+"\n";
		s+="\nGLOBAL ANALISYS (selected):\n";

		for (ValueType v : ValueType.values()) {
			s+=v+"\n"+
			"max: "+this.getMaxGenericData(v)+" ("+this.getMaxGenericData(v)+")\n"+
			"min: "+this.getMinGenericData(v)+" ("+this.getMinGenericData(v)+")\n"+
			"average: "+this.getMinGenericData(v)+" ("+this.getMinGenericData(v)+")\n";
			s+="\n";
		}

		return s;
	}

	/**
	 * Every call emits SET_REF_LAP, including one with null. A non-null lap gets a zero time
	 * offset and is made non-translatable.
	 */
	public void setDefaultLap(DanasLap defaultLap) {
		this.defaultLap = defaultLap;
		if (this.defaultLap!=null) {
			defaultLap.setOffsetTempo(0.0);
			defaultLap.setTraslabile(false);
		}

		setChange(ChangeType.SET_REF_LAP);
	}

	/**
	 * Clears the reference lap without emitting any event.
	 */
	public void setDefaultLapNull() {
		this.defaultLap = null;
	}

	/**
	 * Only fills an empty reference lap, using the first lap of the lowest-numbered session that
	 * has laps.
	 */
	public void aggiornaDefaultLap() {
		if (this.defaultLap!=null) return;

		for (int i=1;i<=this.getNSessions();i++) {
			DanasSession sess = getSession(i);
			if (sess.getNumberOfLaps()!=0) {
				this.setDefaultLap(sess.getLap(1));
				return;
			}
		}

	}

	public DanasLap getDefaultLap() {
		return defaultLap;
	}


	/**
	 * Refreshes each session's settings with notifications off, so any setChange(ChangeType)
	 * reached meanwhile is dropped; a single NEW_SETTINGS is sent afterwards.
	 */
	public void refreshSettings() {
		disableNotifier();
		System.out.println("refresh settings, totale sessioni:"+DanasSessions.size());
		for (DanasSession s : DanasSessions) {
			System.out.println("sessione id="+s.getSessionID());
			s.getSessionSettings().refreshSettings();
		}
		enableNotifier();
		setChange(ChangeType.NEW_SETTINGS);
	}

	/**
	 * Follows the same pattern as refreshSettings, for gear calculation: notifications off during
	 * the loop, then one NEW_SETTINGS.
	 */
	public void calculateGears() {
		disableNotifier();
		for (DanasSession s : DanasSessions) {
			s.calculateGears();
		}
		enableNotifier();
		setChange(ChangeType.NEW_SETTINGS);
	}



}
