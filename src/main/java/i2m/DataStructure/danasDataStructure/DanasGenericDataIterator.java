/*
 * Iterates over the telemetry records of a whole session or of one lap for a single ValueType,
 * yielding one Double per step: the reading, converted or not, or its rate of change. A
 * constructor stores the scope and type and calls init, which opens the GPS iterator gli or the
 * value iterator vli, records size and sets deriv. next then calls getData, which pulls one record
 * and passes it through der. The MATH types instead precompute every result into mathData in
 * creaArrayMath, either from the configured formula or from DanasDataStructure's gear simulation,
 * and next reads that array in step with vli. The object is its own Iterable, so it supports a
 * single pass.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Iteratore di DanasData generico
 * Permette di ottenere i valori del DanasData specificato convertiti con la costante di conversione
 *
 */
public class DanasGenericDataIterator implements Iterator<Double>, Iterable<Double> {
	/**
	 * Set by the constructors; chooses which iterator init opens and which branch hasNext and
	 * getData take.
	 */
	ValueType type;
	DanasSession session;
	/**
	 * Null for whole-session iterators; lapscope tells whether session or lap supplies the
	 * records.
	 */
	DanasLap lap;

	/**
	 * Last raw value and its telemetry time seen by der; NaN until the first sample, so the first
	 * derivative is 0.
	 */
	double previous = Double.NaN;
	double previoust = Double.NaN;

	/**
	 * GPS records for VEL_GPS, dVEL_GPS and ANGLE_GPS only; init leaves it null for the other
	 * types.
	 */
	Iterator<DanasGPSData> gli = null;
	/**
	 * Value records for every non-GPS type, including MATH1 and MATH2, where it only paces hasNext
	 * and the index into mathData.
	 */
	Iterator<DanasValueData> vli = null;
	/**
	 * Second iterator over the same records, drained entirely by creaArrayMath so that vli stays
	 * at the start for the caller.
	 */
	Iterator<DanasValueData> vliMath = null;

	/**
	 * Set true by init; hasNext and next re-run init if it is still false.
	 */
	boolean init = false;

	private boolean conversion = false;
	/**
	 * True only for the d* types; der then returns a rate of change instead of the value.
	 */
	private boolean deriv = false;

	boolean lapscope = false;

	int sessionID;

	/**
	 * Record count of the list being walked, set in init; stays 0 for types init does not handle.
	 */
	private int size = 0;
	
	/**
	 * Position in mathData of the last returned MATH value; starts at -1 so the first increment
	 * reads element 0.
	 */
	private int index = -1;
	
	/**
	 * Precomputed MATH1 or MATH2 results, one per value record of the scope, so its length equals
	 * size.
	 */
	double[] mathData;

	// valori precedenti usati per le derivate delle funzioni matematiche
	double previoustMath = Double.NaN;
	double previousMathRpm = Double.NaN;
	double previousMathSpd1 = Double.NaN;
	double previousMathSpd2 = Double.NaN;
	double previousMathAn1 = Double.NaN;
	double previousMathAn2 = Double.NaN;
	double previousMathAn3 = Double.NaN;
	double previousMathAn4 = Double.NaN;
	double previousMathAn5 = Double.NaN;
	double previousMathAn6 = Double.NaN;
	double previousMathAn7 = Double.NaN;
	double previousMathAn8 = Double.NaN;
	double previousMathAn9 = Double.NaN;

	/**
	 * Crea un iteratore per il ValueType indicato utilizzando i dati dell'intera sessione.
	 * @param t tipo di dato o di derivata
	 * @param conversion true il valore viene convertito secondo le unita' definite dalle preferenze
	 */
	public DanasGenericDataIterator(DanasSession session, ValueType t, boolean conversion) {
		// init runs here, so the iterator is positioned before the first record as soon as it is
		// built.
		type = t;
		this.session = session;
		this.conversion = conversion;
		sessionID = session.getSessionID();
		init();
	}

	/**
	 * Crea un iteratore per il ValueType indicato utilizzando i dati del giro indicato.
	 * @param t tipo di dato o di derivata
	 * @param conversion true il valore viene convertito secondo le unita' definite dalle preferenze
	 */
	public DanasGenericDataIterator(DanasLap lap, ValueType t, boolean conversion) {
		// sessionID and session come from the lap, since conversions, multi-channel decoding and
		// the MATH simulation look up session data by that id.
		type = t;
		this.lap = lap;
		this.conversion = conversion;
		lapscope = true;
		sessionID = lap.getSession().getSessionID();
		session = lap.getSession();
		init();
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<Double> iterator() {
		// Returns the same object, not a fresh iterator, so a second for-each loop resumes where
		// the first stopped and yields nothing after a full pass.
		return this;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		if( !init )
			init();
		// MATH1 and MATH2 are checked against vli because getData advances vli once per value
		// while reading mathData; any type not listed yields false.
		switch( type ){
		case VEL_GPS: case dVEL_GPS:
		case ANGLE_GPS:
			return gli.hasNext();
		case RPM: case SPEED1: case SPEED2:
		case ANALOG1: case ANALOG2: case ANALOG3: case ANALOG4:
		case ANALOG5: case ANALOG6: case ANALOG7: case ANALOG8:
		case dRPM: case dSPEED1: case dSPEED2: 
		case dANALOG1: case dANALOG2: case dANALOG3: case dANALOG4:
		case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8:
		case GEARS: case R_GEARS:
		case MATH1: case MATH2:
		case MULTI: case MULTI2: case MULTI3: case MULTI4: case MULTI5: case MULTI6: case MULTI7: case MULTI8: case MULTI9: case MULTI10:
			return vli.hasNext();
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public Double next() {
		if( !init )
			init();
		if( !hasNext() ){
			throw new NoSuchElementException();
		}
		// getData runs only after hasNext confirmed a record, so each call consumes exactly one
		// record.
		return getData();
	}

	/**
	 * Ottiene il dato o la derivata richiesto.
	 * @return Valore alla posizione del puntatore
	 */
	@SuppressWarnings("incomplete-switch")
	private double getData(){
		// Each case consumes one record. The plain and derivative variants of a channel share a
		// case because der chooses between value and rate using the deriv flag set in init.
		switch( type ){
		case VEL_GPS: case dVEL_GPS:
			DanasGPSData g = gli.next();
			return der(g.getSpeed(),g.getTelemetry_time());
		case RPM: case dRPM:
			DanasValueData v = vli.next();
			return der(v.getRPM(),v.getTelemetryTime());
		case SPEED1: case dSPEED1:
			v = vli.next();
			return der(v.getSpeed1(),v.getTelemetryTime());
		case SPEED2: case dSPEED2:
			v = vli.next();
			return der(v.getSpeed2(),v.getTelemetryTime());
		case ANALOG1: case dANALOG1:
			v = vli.next();
			return der(v.getAnalogs(1),v.getTelemetryTime());
		case ANALOG2: case dANALOG2:
			v = vli.next();
			return der(v.getAnalogs(2),v.getTelemetryTime());
		case ANALOG3: case dANALOG3:
			v = vli.next();
			return der(v.getAnalogs(3),v.getTelemetryTime());
		case ANALOG4: case dANALOG4:
			v = vli.next();
			return der(v.getAnalogs(4),v.getTelemetryTime());
		case ANALOG5: case dANALOG5:
			v = vli.next();
			return der(v.getAnalogs(5),v.getTelemetryTime());
		case ANALOG6: case dANALOG6:
			v = vli.next();
			return der(v.getAnalogs(6),v.getTelemetryTime());
		case ANALOG7: case dANALOG7:
			v = vli.next();
			return der(v.getAnalogs(7),v.getTelemetryTime());
		case ANALOG8: case dANALOG8:
			v = vli.next();
			return der(v.getAnalogs(8),v.getTelemetryTime());
		case GEARS:
			v = vli.next();
			// The gear is derived from the whole record: GearRatio computes a ratio for the
			// session and InsertedGear turns it into the returned value; neither goes through der,
			// so no conversion or derivative applies.
			return MeasuresUtil.InsertedGear(MeasuresUtil.GearRatio(v, sessionID),sessionID);
		case R_GEARS:
			v = vli.next();
			return MeasuresUtil.GearRatio(v, sessionID);
			
		case MATH1:
			// vli is advanced only to keep hasNext in step; the record is unused and the value
			// comes from mathData, which creaArrayMath filled walking the same list in the same
			// order.
			v = vli.next();
			index++;
			return mathData[index];

		case MATH2:
			v = vli.next();
			index++;
			return mathData[index];

		case MULTI:
			// Each MULTI type passes the raw channel-9 value through der; within this class,
			// per-channel decoding by getMultiDato is called only from creaArrayMath.
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
			
		case MULTI2:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI3:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI4:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI5:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI6:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI7:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI8:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI9:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
		case MULTI10:
			v = vli.next();
			return der(v.getAnalogs(9),v.getTelemetryTime());
			
		case ANGLE_GPS:
			 // Angles are returned as stored, without der, so the conversion flag has no effect on
			 // ANGLE_GPS.
			 g = gli.next();
			return g.getAngle();
		}
		// Reached only for types that no case handles.
		return Double.NaN;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		// Removal is not supported: the call only prints a message and does not throw.
		System.err.println("Unable to remove GenericData from iterator");
	}

	/**
	 * Inizializza l'iteratore sul dato voluto e inizializza il/i puntatore/i
	 */
	@SuppressWarnings("incomplete-switch")
	private void init(){
		// Opens the iterator matching the type over the session or lap list and takes size from
		// that same list; deriv is set per case, so only the d* types produce rates.
		switch( type ){
		case VEL_GPS:
			if( !lapscope ){
				gli = session.getAllGpsData().iterator();
				size=session.getAllGpsData().size();
			}else{
				gli = lap.getAllGPSData().iterator();
				size=lap.getAllGPSData().size();
			}
			deriv = false;
			break;
		case RPM: case SPEED1: case SPEED2:
		case ANALOG1: case ANALOG2: case ANALOG3: case ANALOG4:
		case ANALOG5: case ANALOG6: case ANALOG7: case ANALOG8:
		case GEARS: case R_GEARS:
		case MULTI:	case MULTI2: case MULTI3: case MULTI4: case MULTI5: case MULTI6: case MULTI7: case MULTI8: case MULTI9: case MULTI10:
			if( !lapscope ){
				vli = session.getAllValueData().iterator();
				size=session.getAllValueData().size();
			}else{
				vli = lap.getAllValueData().iterator();
				size=lap.getAllValueData().size();
			}
			deriv = false;
			break;
		case dVEL_GPS:
			if( !lapscope ){
				gli = session.getAllGpsData().iterator();
				size=session.getAllGpsData().size();
			}else{
				gli = lap.getAllGPSData().iterator();
				size=lap.getAllGPSData().size();
			}
			deriv = true;
			break;
		case dRPM: case dSPEED1: case dSPEED2: 
		case dANALOG1: case dANALOG2: case dANALOG3: case dANALOG4:
		case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8:
			if( !lapscope ){
				vli = session.getAllValueData().iterator();
				size=session.getAllValueData().size();
			}else{
				vli = lap.getAllValueData().iterator();	
				size=lap.getAllValueData().size();
			}
			deriv = true;
			break;
		case MATH1:	case MATH2:
			if(!lapscope)
			{	vli = session.getAllValueData().iterator();	
				vliMath = session.getAllValueData().iterator();	
				size=session.getAllValueData().size();
				mathData = new double[size];
			}
			
			else
			{	
				//con la simulazione marce attiva gli array simulati vengono prima creati sull'intera sessione
				if (DanasDataStructure.getInstance().getSimulazioneMarcieAttiva() && !DanasDataStructure.getInstance().getSession(sessionID).isArraySimCreated()){
					// With gear simulation on and no simulated arrays in the session yet, a
					// session-wide pass runs first, so creaArrayMath's simulation branch reaches
					// the session with full-session results before the lap-only pass below.
					session = lap.getSession();
					vli = session.getAllValueData().iterator();	
					vliMath = session.getAllValueData().iterator();
					size=session.getAllValueData().size();
					mathData = new double[size];
					
					creaArrayMath();
				}

				// Whatever ran above, the lap's own records replace the iterators and mathData, so
				// the values returned cover only the lap.
				vli = lap.getAllValueData().iterator();
				vliMath = lap.getAllValueData().iterator();	
				size=lap.getAllValueData().size();
				mathData = new double[size];
			}
			
			// Fills mathData before the first next call; the whole cost of a MATH iterator is paid
			// here.
			creaArrayMath();
			
			break;
		case ANGLE_GPS:
			// calcolaRaggi is invoked before the GPS iterator is opened, so that work is done
			// before getData reads any angle.
			if( !session.getAngoliCalcolati() ) 
				session.calcolaRaggi();
			if( !lapscope ){
				gli = session.getAllGpsData().iterator();
				size=session.getAllGpsData().size();
			}else{
				gli = lap.getAllGPSData().iterator();
				size=lap.getAllGPSData().size();
			}
			deriv = false;
			break;
		}
		// Set for every type, including unlisted ones, so init never runs twice on the same
		// iterator.
		init = true;
	}

	
	/**
	 * Decodes one multiplexed reading: each channel-9 sample holds a channel number times 65535
	 * plus the reading. For a MULTIn type at position index it returns that channel's reading from
	 * the nearest sample carrying it, scaled by getValoreCanaleMulti, or 0 when none is found or
	 * the type is not a MULTI type. Example: 131080 / 65535 truncates to channel 2, which is
	 * MULTI3, leaving 131080 - 131070 = 10 as the reading.
	 */
	public double getMultiDato(ValueType type, double[] analog9, int index){
		
		switch( type ){
		case MULTI:case MULTI2:case MULTI3:case MULTI4:case MULTI5:case MULTI6:case MULTI7:case MULTI8:case MULTI9:case MULTI10:
			//codice per forzare un canale specifico nelle voci Analog1->8 (solo per Multi)
			int canaleSelezionato = 0;
			// MULTI to MULTI10 map to channel numbers 0 to 9 in order.
			switch( type ){
			case MULTI:
				canaleSelezionato = 0;
				break;
			case MULTI2:
				canaleSelezionato = 1;
				break;
			case MULTI3:
				canaleSelezionato = 2;
				break;
			case MULTI4:
				canaleSelezionato = 3;
				break;
			case MULTI5:
				canaleSelezionato = 4;
				break;
			case MULTI6:
				canaleSelezionato = 5;
				break;
			case MULTI7:
				canaleSelezionato = 6;
				break;
			case MULTI8:
				canaleSelezionato = 7;
				break;
			case MULTI9:
				canaleSelezionato = 8;
				break;
			case MULTI10:
				canaleSelezionato = 9;
				break;
			}
			
			//il canale e' codificato nei multipli di 65535
			double valore = analog9[index];
			int canale = (int) (valore / 65535);
			// The sample at index belongs to another channel, so the nearest sample of the wanted
			// channel is searched for in both directions.
			if( canale != canaleSelezionato ){
				//cerco il valore corretto
				int indiceInferiore = index; 
				int indiceSuperiore = index;
				
				double valorePrima = 0;
				double valoreDopo = 0;
				
				// Walks backwards starting with index itself; on a match valorePrima holds that
				// sample and indiceInferiore sits one position before it.
				while(indiceInferiore > 0 && canale != canaleSelezionato){
					valorePrima = analog9[indiceInferiore];
					indiceInferiore--;
					canale = (int) (valorePrima / 65535);
				}
				
				// Reset to the channel at index so the forward walk starts from the same mismatch.
				canale = (int) (valore / 65535);
				
				// Walks forwards the same way; on a match valoreDopo holds the sample and
				// indiceSuperiore sits one position past it.
				while(indiceSuperiore < analog9.length-1 && canale != canaleSelezionato){
					valoreDopo = analog9[indiceSuperiore];
					indiceSuperiore++;
					canale = (int) (valoreDopo / 65535);
				}
				
				//prendo il canale piu' vicino
				if (indiceSuperiore - 1 - index < index - indiceInferiore + 1)
					valore = valoreDopo;
				else
					valore = valorePrima;

				//controllo se e' quello giusto
				if (canaleSelezionato != (int) (valorePrima / 65535))
					valore = valoreDopo;
				
				// These two checks override the distance choice whenever only one side actually
				// found the wanted channel.
				if (canaleSelezionato != (int) (valoreDopo / 65535))
					valore = valorePrima;
										
				// If neither side found it, the chosen value still carries a wrong channel and the
				// method returns 0.
				canale = (int) (valore / 65535);
				
				//controllo se anche il canale e' quello giusto
				if (canale != canaleSelezionato)
					return 0;
			}
			
			// Strips the channel part, keeping the remainder below 65535 as the raw reading.
			valore = valore - (65535 * (int) (valore / 65535));
			
			// The raw reading is scaled by DanasDataStructure per channel and per the session's
			// getTipoMoto setting.
			valore = DanasDataStructure.getInstance().getValoreCanaleMulti(canaleSelezionato,
					DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getTipoMoto(),
					valore);
			return valore;
		}
		return 0;
	}
	
	
	
	/**
	 * Fills mathData for MATH1 or MATH2 by draining vliMath. Without gear simulation it evaluates
	 * the configured formula for every record; with it, mathData takes the simulated values from
	 * DanasDataStructure. Needs vliMath freshly opened and mathData sized to size.
	 */
	private void creaArrayMath(){

		// Passed to the script as its loop bound.
		double dimensione = (double) size;
		
		if (!DanasDataStructure.getInstance().getSimulazioneMarcieAttiva()){
			
			// Formula text comes from DanasDataStructure: getMath1 for MATH1, getMath2 otherwise.
			String funzione;
			if (type == ValueType.MATH1)
				funzione = DanasDataStructure.getInstance().getMath1();
			else
				funzione = DanasDataStructure.getInstance().getMath2();
			
			//variabili usate dalla funzione
			boolean rpmIn = funzione.contains("rpm");
			// These are plain substring tests, so a derivative name also sets its base flag: drpm
			// sets rpmIn and mu10 sets mu1In. That is what lets the derivative code below read
			// rpmb and spd1b.
			boolean spd1In = funzione.contains("spd1");
			boolean spd2In = funzione.contains("spd2");
			boolean An1In = funzione.contains("An1");
			boolean An2In = funzione.contains("An2");
			boolean An3In = funzione.contains("An3");
			boolean An4In = funzione.contains("An4");
			boolean An5In = funzione.contains("An5");
			boolean An6In = funzione.contains("An6");
			boolean An7In = funzione.contains("An7");
			boolean An8In = funzione.contains("An8");
			boolean drpmIn = funzione.contains("drpm");
			boolean dspd1In = funzione.contains("dspd1");
			boolean dspd2In = funzione.contains("dspd2");
			boolean dAn1In = funzione.contains("dAn1");
			boolean dAn2In = funzione.contains("dAn2");
			boolean dAn3In = funzione.contains("dAn3");
			boolean dAn4In = funzione.contains("dAn4");
			boolean dAn5In = funzione.contains("dAn5");
			boolean dAn6In = funzione.contains("dAn6");
			boolean dAn7In = funzione.contains("dAn7");
			boolean dAn8In = funzione.contains("dAn8");
			boolean mu1In = funzione.contains("mu1");
			boolean mu2In = funzione.contains("mu2");
			boolean mu3In = funzione.contains("mu3");
			boolean mu4In = funzione.contains("mu4");
			boolean mu5In = funzione.contains("mu5");
			boolean mu6In = funzione.contains("mu6");
			boolean mu7In = funzione.contains("mu7");
			boolean mu8In = funzione.contains("mu8");
			boolean mu9In = funzione.contains("mu9");
			boolean mu10In = funzione.contains("mu10");
			
			//lo slip usa le due velocita'
			if (funzione.equals("SLIP")){
				spd1In = true;
				spd2In = true;
			}
			
			// One slot per record; arrays whose flag is false stay all zero but are still bound in
			// the script.
			double[] rpmb = new double[size];
			double[] spd1b = new double[size];
			double[] spd2b = new double[size];
			double[] An1b = new double[size];
			double[] An2b = new double[size];
			double[] An3b = new double[size];
			double[] An4b = new double[size];
			double[] An5b = new double[size];
			double[] An6b = new double[size];
			double[] An7b = new double[size];
			double[] An8b = new double[size];
			double[] analog9 = new double[size];
			double[] mu1b = new double[size];
			double[] mu2b = new double[size];
			double[] mu3b = new double[size];
			double[] mu4b = new double[size];
			double[] mu5b = new double[size];
			double[] mu6b = new double[size];
			double[] mu7b = new double[size];
			double[] mu8b = new double[size];
			double[] mu9b = new double[size];
			double[] muXb = new double[size];
			
			double[] drpmb = new double[size];
			double[] dspd1b = new double[size];
			double[] dspd2b = new double[size];
			double[] dAn1b = new double[size];
			double[] dAn2b = new double[size];
			double[] dAn3b = new double[size];
			double[] dAn4b = new double[size];
			double[] dAn5b = new double[size];
			double[] dAn6b = new double[size];
			double[] dAn7b = new double[size];
			double[] dAn8b = new double[size];
			

			DanasValueData v;
			
			// First pass: converts each needed channel with GenericDataConverter and builds the
			// derivatives from consecutive samples.
			for (int i = 0; i < size; i++) {
				v = vliMath.next();

				double currentt = v.getTelemetryTime();
				
				if (rpmIn)
					rpmb[i] = MeasuresUtil.GenericDataConverter(v.getRPM(), ValueType.RPM , sessionID);
				if (spd1In)
					spd1b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed1(), ValueType.SPEED1, sessionID);
				if (spd2In)
					spd2b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed2(), ValueType.SPEED2, sessionID);
				if (An1In || dAn1In)
					An1b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(1), ValueType.ANALOG1, sessionID);
				if (An2In || dAn2In)
					An2b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(2), ValueType.ANALOG2, sessionID);
				if (An3In || dAn3In)
					An3b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(3), ValueType.ANALOG3, sessionID);
				if (An4In || dAn4In)
					An4b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(4), ValueType.ANALOG4, sessionID);
				if (An5In || dAn5In)
					An5b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(5), ValueType.ANALOG5, sessionID);
				if (An6In || dAn6In)
					An6b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(6), ValueType.ANALOG6, sessionID);
				if (An7In || dAn7In)
					An7b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(7), ValueType.ANALOG7, sessionID);
				if (An8In || dAn8In)
					An8b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(8), ValueType.ANALOG8, sessionID);
				
				// Channel 9 is converted unconditionally because the mu decoding in the second
				// pass may read samples on either side of the current one.
				analog9[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(9), ValueType.MULTI, sessionID);

				if (drpmIn){
					// Rate is the change divided by CentoSec of the time step; the first sample
					// (previous still NaN), a NaN value or two samples at the same time give 0.
					// Example: rpm 8000 then 8400 gives 400 over CentoSec of the gap.
					if (!Double.isNaN(previousMathRpm) && !Double.isNaN(rpmb[i]) && currentt != previoustMath)
						drpmb[i] = (rpmb[i] - previousMathRpm) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						drpmb[i] = 0;
					// Stored whether or not a rate was produced, so the next sample compares with
					// this one.
					previousMathRpm = rpmb[i];
				}
				if (dspd1In){
					if (!Double.isNaN(previousMathSpd1) && !Double.isNaN(spd1b[i]) && currentt != previoustMath)
						dspd1b[i] = (spd1b[i] - previousMathSpd1) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dspd1b[i] = 0;
					previousMathSpd1 = spd1b[i];
				}
				if (dspd2In){
					if (!Double.isNaN(previousMathSpd2) && !Double.isNaN(spd2b[i]) && currentt != previoustMath)
						dspd2b[i] = (spd2b[i] - previousMathSpd2) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dspd2b[i] = 0;
					previousMathSpd2 = spd2b[i];
				}
				if (dAn1In){
					if (!Double.isNaN(previousMathAn1) && !Double.isNaN(An1b[i]) && currentt != previoustMath)
						dAn1b[i] = (An1b[i] - previousMathAn1) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn1b[i] = 0;
					previousMathAn1 = An1b[i];
				}
				if (dAn2In){
					if (!Double.isNaN(previousMathAn2) && !Double.isNaN(An2b[i]) && currentt != previoustMath)
						dAn2b[i] = (An2b[i] - previousMathAn2) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn2b[i] = 0;
					previousMathAn2 = An2b[i];
				}
				if (dAn3In){
					if (!Double.isNaN(previousMathAn3) && !Double.isNaN(An3b[i]) && currentt != previoustMath)
						dAn3b[i] = (An3b[i] - previousMathAn3) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn3b[i] = 0;
					previousMathAn3 = An3b[i];
				}
				if (dAn4In){
					if (!Double.isNaN(previousMathAn4) && !Double.isNaN(An4b[i]) && currentt != previoustMath)
						dAn4b[i] = (An4b[i] - previousMathAn4) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn4b[i] = 0;
					previousMathAn4 = An4b[i];
				}
				if (dAn5In){
					if (!Double.isNaN(previousMathAn5) && !Double.isNaN(An5b[i]) && currentt != previoustMath)
						dAn5b[i] = (An5b[i] - previousMathAn5) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn5b[i] = 0;
					previousMathAn5 = An5b[i];
				}
				if (dAn6In){
					if (!Double.isNaN(previousMathAn6) && !Double.isNaN(An6b[i]) && currentt != previoustMath)
						dAn6b[i] = (An6b[i] - previousMathAn6) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn6b[i] = 0;
					previousMathAn6 = An6b[i];
				}
				if (dAn7In){
					if (!Double.isNaN(previousMathAn7) && !Double.isNaN(An7b[i]) && currentt != previoustMath)
						dAn7b[i] = (An7b[i] - previousMathAn7) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn7b[i] = 0;
					previousMathAn7 = An7b[i];
				}
				if (dAn8In){
					if (!Double.isNaN(previousMathAn8) && !Double.isNaN(An8b[i]) && currentt != previoustMath)
						dAn8b[i] = (An8b[i] - previousMathAn8) / MeasuresUtil.CentoSec(currentt - previoustMath);
					else
						dAn8b[i] = 0;
					previousMathAn8 = An8b[i];
				}
				
				// One time stamp is shared by all channel derivatives and updated only after each
				// of them used the previous one.
				previoustMath = currentt;
			}
			
			// Second pass, after analog9 is complete, since getMultiDato may look at samples
			// before and after x.
			for (int x = 0; x < size; x++) {

				if (mu1In)
					mu1b[x] = getMultiDato(ValueType.MULTI, analog9, x);
				
				if (mu2In)
				mu2b[x] = getMultiDato(ValueType.MULTI2, analog9, x);
				
				if (mu3In)
				mu3b[x] = getMultiDato(ValueType.MULTI3, analog9, x);
				
				if (mu4In)
				mu4b[x] = getMultiDato(ValueType.MULTI4, analog9, x);
				
				if (mu5In)
				mu5b[x] = getMultiDato(ValueType.MULTI5, analog9, x);
				
				if (mu6In)
				mu6b[x] = getMultiDato(ValueType.MULTI6, analog9, x);
				
				if (mu7In)
				mu7b[x] = getMultiDato(ValueType.MULTI7, analog9, x);
				
				if (mu8In)
				mu8b[x] = getMultiDato(ValueType.MULTI8, analog9, x);
				
				if (mu9In)
				mu9b[x] = getMultiDato(ValueType.MULTI9, analog9, x);
				
				if (mu10In)
				muXb[x] = getMultiDato(ValueType.MULTI10, analog9, x);

			}
			
			// The exact formula text SLIP is computed in Java below; every other formula goes to
			// the script engine.
			if (!funzione.equals("SLIP")){

			// A new engine per call; each array is bound under the name the rewritten formula
			// uses, and mathData is bound so the script writes its results through that binding.
			ScriptEngineManager factory = new ScriptEngineManager();
		    ScriptEngine engine = factory.getEngineByName("JavaScript");
		    // One-slot handoff: the worker thread puts a value when the script ends or fails, and
		    // this thread waits for it.
		    final MyBuffer finito = new MyBuffer();

		    engine.put("rpmb", rpmb);
		    engine.put("spd1b", spd1b);
		    engine.put("spd2b", spd2b);
		    engine.put("An1b", An1b);
		    engine.put("An2b", An2b);
		    engine.put("An3b", An3b);
		    engine.put("An4b", An4b);
		    engine.put("An5b", An5b);
		    engine.put("An6b", An6b);
		    engine.put("An7b", An7b);
		    engine.put("An8b", An8b);
		    engine.put("drpmb", drpmb);
		    engine.put("dspd1b", dspd1b);
		    engine.put("dspd2b", dspd2b);
		    
		    engine.put("mu1b", mu1b);
		    engine.put("mu2b", mu2b);
		    engine.put("mu3b", mu3b);		    
		    engine.put("mu4b", mu4b);		    
		    engine.put("mu5b", mu5b);		    
		    engine.put("mu6b", mu6b);		    
		    engine.put("mu7b", mu7b);		    
		    engine.put("mu8b", mu8b);		    
		    engine.put("mu9b", mu9b);
		    engine.put("muXb", muXb);
		    
		    engine.put("dAn1b", dAn1b);
		    engine.put("dAn2b", dAn2b);
		    engine.put("dAn3b", dAn3b);
		    engine.put("dAn4b", dAn4b);
		    engine.put("dAn5b", dAn5b);
		    engine.put("dAn6b", dAn6b);
		    engine.put("dAn7b", dAn7b);
		    engine.put("dAn8b", dAn8b);
		    
		    engine.put("finito", finito);

		    engine.put("mathData", mathData);
		    // The script loops x from 0 to size - 1.
		    engine.put("dimensione", dimensione);
		    
		    
		    // whole names only: "rpm" must not be replaced inside "drpm" (nor "spd1", "An1" inside "dspd1", "dAn1")
		    String nuovaVersione = funzione.replaceAll("\\brpm\\b", "rpmb[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bspd1\\b", "spd1b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bspd2\\b", "spd2b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn1\\b", "An1b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn2\\b", "An2b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn3\\b", "An3b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn4\\b", "An4b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn5\\b", "An5b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn6\\b", "An6b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn7\\b", "An7b[x]");
		    nuovaVersione = nuovaVersione.replaceAll("\\bAn8\\b", "An8b[x]");
		    // Derivative names are replaced as plain text after the base names, which the
		    // word-boundary patterns above left untouched inside them; drpm becomes drpmb[x].
		    nuovaVersione = nuovaVersione.replace("drpm", "drpmb[x]");
		    nuovaVersione = nuovaVersione.replace("dspd1", "dspd1b[x]");
		    nuovaVersione = nuovaVersione.replace("dspd2", "dspd2b[x]");
		    
		    nuovaVersione = nuovaVersione.replace("dAn1", "dAn1b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn2", "dAn2b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn3", "dAn3b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn4", "dAn4b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn5", "dAn5b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn6", "dAn6b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn7", "dAn7b[x]");
		    nuovaVersione = nuovaVersione.replace("dAn8", "dAn8b[x]");
		    
		    // mu10 must be rewritten before mu1, otherwise replacing mu1 would turn mu10 into
		    // mu1b[x]0.
		    nuovaVersione = nuovaVersione.replace("mu10", "muXb[x]");
		    nuovaVersione = nuovaVersione.replace("mu1", "mu1b[x]");
		    nuovaVersione = nuovaVersione.replace("mu2", "mu2b[x]");
		    nuovaVersione = nuovaVersione.replace("mu3", "mu3b[x]");
		    nuovaVersione = nuovaVersione.replace("mu4", "mu4b[x]");
		    nuovaVersione = nuovaVersione.replace("mu5", "mu5b[x]");
		    nuovaVersione = nuovaVersione.replace("mu6", "mu6b[x]");
		    nuovaVersione = nuovaVersione.replace("mu7", "mu7b[x]");
		    nuovaVersione = nuovaVersione.replace("mu8", "mu8b[x]");
		    nuovaVersione = nuovaVersione.replace("mu9", "mu9b[x]");
		    
		    // The generated program defines log10 and IF helpers, loops x over every record inside
		    // with (Math) so names such as sqrt or sin work unqualified, stores each y in
		    // mathData[x] and finally signals finito. Example: the formula rpm/1000 becomes
		    // y=rpmb[x]/1000.
		    String prog2 = "function log10(x){return Math.log(x)/Math.log(10);}" +
		    		"function IF(cond,a,b){if (cond){return a;}else{return b;}}" +
		    		"for(x=0;x<dimensione;x++){with (Math){" +
		    		"y="+nuovaVersione+";}" +
		    		" mathData[x]=y;" +
		    		"}"+
		    		"finito.put(1);";
		    
		    //la funzione viene valutata in un thread separato, finito segnala la fine del calcolo
		    Thread t = new Thread(){
		        // On a script error the stack trace is printed and finito is still signalled, so
		        // the waiting thread is released; mathData keeps whatever was written before the
		        // failure.
		        @Override
				public void run() {
		            try
		            {
		            	engine.eval(prog2);		            
		            }
		            catch(Exception ex)
		            {
		                System.out.println("Errore JavaScript");
		            	ex.printStackTrace();
		            	try{
		            		finito.put(1);		            	
		            	} catch (Exception e){
		            		System.out.println("Errore asegnamento");
		            	}
		            }
		        }
		    };

		    t.start();

		    try
		    {
		    	// Blocks until the worker signals; any exception from the wait is swallowed and
		    	// the cleanup below runs anyway.
		    	finito.get();
		    }
		    catch(Exception ex)
		    {
		    	
		    }

		    // Infinite and NaN results, for example from a division by zero in the formula, are
		    // replaced by 0.
		    for (int i=0;i<mathData.length; i++){
		    	if ((Double.isInfinite(mathData[i]) || Double.isInfinite(-mathData[i]) || Double.isNaN(mathData[i]))) 
		    			mathData[i] = 0;
		    	
		    }
  
			}else{
				
				//slip percentuale tra le due velocita'
				for(int b=0;b<size;b++){
					
					 // Slip percentage relative to spd1: 50 and 45 give 100 * 5 / 50 = 10; a zero
					 // spd1 gives 0 instead of dividing by zero.
					 if (spd1b[b] != 0){
						 mathData[b] = 100*(spd1b[b]-spd2b[b])/spd1b[b];
					 }else 
						 mathData[b] = 0;
				}
			
			}
		    
			} else {
		
			
			//devo creare un array per Rpm e marce
			double[] rpmb = new double[size];
			double[] spd1b = new double[size];
			double[] tps = new double[size];
			double[] gear = new double[size];
			double[] multi = new double[size];
			double[] ratio = new double[size];
			
			
			DanasValueData v;

			//cerco il canale opportuno per tps e marce
	    		ValueType canaleTps;	    			
		    		// Preference values 0 to 7 choose ANALOG1 to ANALOG8 as the throttle channel;
		    		// anything else falls back to ANALOG1.
		    		switch(DanasPreferences.getCanaleTpsSimulazione()){
		    		case 0:	canaleTps=ValueType.ANALOG1; break;
					case 1: canaleTps=ValueType.ANALOG2; break;
					case 2: canaleTps=ValueType.ANALOG3; break;
					case 3: canaleTps=ValueType.ANALOG4; break;
					case 4: canaleTps=ValueType.ANALOG5; break;
					case 5: canaleTps=ValueType.ANALOG6; break;
					case 6: canaleTps=ValueType.ANALOG7; break;
					case 7: canaleTps=ValueType.ANALOG8; break;
					default: canaleTps=ValueType.ANALOG1; break;
		    		}	    		
		    		
		    		// The gear comes from the computed gear ratio unless the preference is 1,
		    		// which reads it from multiplexed channel MULTI7 instead.
		    		ValueType canaleMarce=ValueType.GEARS;
		    		
		    		if (DanasPreferences.getCanaleMarceSimulazione()==1)
		    			canaleMarce=ValueType.MULTI7;
	            
	            
			for (int i = 0; i < size; i++) {
				v = vliMath.next();

				v.getTelemetryTime();
				
				rpmb[i] = MeasuresUtil.GenericDataConverter(v.getRPM(), ValueType.RPM , sessionID);
				spd1b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed1(), ValueType.SPEED1, sessionID);
				
				// The analog index is the ordinal offset from ANALOG1 plus 1, giving 1 for
				// ANALOG1; it matches getAnalogs only while ANALOG1 to ANALOG8 stay consecutive in
				// ValueType.
				tps[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(canaleTps.ordinal() - ValueType.ANALOG1.ordinal() + 1), canaleTps, sessionID);
				multi[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(9), ValueType.MULTI, sessionID);
				
				// Computed for every record even when MULTI7 is chosen, since that choice is made
				// in the next loop.
				ratio[i] = MeasuresUtil.InsertedGear(MeasuresUtil.GearRatio(v, sessionID), sessionID);
				
			}
			
			// Called once, before any getValoriSimulati call in the loop below.
			DanasDataStructure.getInstance().calcolaParametriSimulazione();

			// Previous gear fed to the first sample; each later sample gets the gear the
			// simulation returned for the sample before it.
			double marciaPrecedente = 1;

			Double[] rs = new Double[size];
			Double[] ms = new Double[size];
			
			for (int i = 0; i < size; i++) {
				if (canaleMarce == ValueType.MULTI7)
					gear[i] = getMultiDato(ValueType.MULTI7, multi, i);

				else
					gear[i] = ratio[i];
				
				Double[] risultato = new Double[2];
				// Element 0 of the result goes to rs and to MATH1, element 1 to ms and to MATH2;
				// both gear arguments are truncated to int before the call.
				risultato = DanasDataStructure.getInstance().getValoriSimulati(rpmb[i], tps[i],(int) gear[i],(int) marciaPrecedente);
				rs[i] = risultato[0];
				ms[i] = risultato[1];
			
				if (type == ValueType.MATH1)
					mathData[i] = risultato[0];
				else
					mathData[i] = risultato[1];
				
				marciaPrecedente = risultato[1];
			}
	
			// Results are handed to the session only when it has none yet; in init's lap path the
			// session-wide pass comes first and reaches this check before the lap-only pass.
			if (!DanasDataStructure.getInstance().getSession(sessionID).isArraySimCreated()){
				DanasDataStructure.getInstance().getSession(sessionID).setRpmSimulati(rs);
				DanasDataStructure.getInstance().getSession(sessionID).setMarcieSimulate(ms);
			}
			
		} //fine simulazione marce
		
	}
	
	
		/**
	 * Calcola la derivata del dato sottoforma di DanasData
	 * @param val valore corrente
	 * @param currentt tempo del valore corrente
	 * @return dato derivato
	 */
	private Double der( double val, double currentt){
		// Without deriv, returns the value, converted by GenericDataConverter when conversion is
		// set. With deriv it returns the rate since the previous call: unconverted rates divide by
		// the raw time step, converted ones convert both values and divide by CentoSec of the
		// step. Example without conversion: 1000 at time 10 then 1200 at time 12 gives 100.
		if( !deriv ){
			if( conversion )
				return MeasuresUtil.GenericDataConverter(val, type, sessionID);
			return val;
		}else{
			double t = 0;
			// The first sample, a NaN on either side, or a repeated time stamp leaves the rate at
			// 0.
			if( Double.isNaN(previous) || Double.isNaN(val) )
				t = 0;
			else if( !conversion ){
				if( currentt != previoust )
					t = (val-previous)/(currentt-previoust);
			}else
				if( currentt != previoust )
					t = (MeasuresUtil.GenericDataConverter(val, type, sessionID) - MeasuresUtil.GenericDataConverter(previous, type, sessionID))/MeasuresUtil.CentoSec(currentt-previoust);
			// Updated on every derivative call, including those that returned 0, so the next rate
			// is measured against the latest sample.
			previoust = currentt;
			previous = val;
			return t;
		}
	}

	/**
	 * Number of records in the chosen scope for this type, as set by init.
	 */
	public int size(){
		return size;
	}
	
    /**
     * Single-slot blocking buffer guarded by its own monitor: put waits while a value is held, get
     * waits while none is. creaArrayMath uses it once per script run to wait for the worker
     * thread.
     */
    public class MyBuffer{
        private Double data = null;
        public synchronized double get() throws Exception{
            while(data==null) wait();
            // Clearing the slot and notifying lets a waiting put proceed, so the buffer can be
            // reused.
            double d = data.doubleValue();
            data = null;
            notifyAll();
            return d;
        }
        public synchronized void put(double d) throws Exception{
            while(data!=null) wait();
            data = Double.valueOf(d);
            notifyAll();
        }
    }
}
