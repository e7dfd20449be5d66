/*
 * Holds one recorded session's GPS points, value samples and IR lap marks, and derives distances,
 * lean angles, laps, gear ratios and per-sample channel values from them. Channel reads go from
 * getDato (optional centred moving average) through getDatoGenerico to getDatoSingolo,
 * getDatoDerivata or getDatoMath, and getDatoMath may run a JavaScript formula or read the
 * simulated arrays. Selection, colour, lap-selection and settings changes are reported through
 * setChange on the attached DanasDataStructure, while selection also reads and updates the
 * DanasDataStructure singleton. The distance and space-index methods read the distances that
 * calcolaDistanze stores into each sample, so it has to run first. findBestSpeedType reads
 * GenericValueAnalisys, so that table has to be filled first.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedTypeGear;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.GearValueTime;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.mappa.Mappa2D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class DanasSession{
	
	/**
	 * Owner that receives change notifications; setColor, the lap select methods and
	 * setSessionSettings call it without a null check, so it must be attached first.
	 */
	private DanasDataStructure dataStructure;
	private int sessionID;    
	private String sessionName;    
	private String filename;
	private int filePosition;
	private Color color;
	private boolean selected;
	private Date date;
	private String videoFilename;
	private String endHour;
	private String notes = "";
	private SpeedType speedType=SpeedType.NOSPEED;
	
	/**
	 * Searches, distances and durations treat these lists as sorted by ascending telemetry time,
	 * with the first element as the start and the last as the end.
	 */
	private List<DanasGPSData> gps = new ArrayList<DanasGPSData>();
	private List<DanasValueData> values = new ArrayList<DanasValueData>();
	private List<DanasIRData> irData = new ArrayList<DanasIRData>();
	/**
	 * Laps built from consecutive IR or manual times; createLaps and createLapsNew append to it
	 * and never clear it.
	 */
	private Vector<DanasLap> laps = new Vector<DanasLap>();
	
	// velocita' e tempi del gps
	private List<Double> vel_gps =new ArrayList<Double>();
	private List<Double> time_gps=new ArrayList<Double>();
    
	/**
	 * One-element array that the formula script writes its result into; getDatoMath replaces it on
	 * every call.
	 */
	double[] resMath;
	/**
	 * When null, getDatoMath's simulated branch returns 0 and isArraySimCreated reports false;
	 * marcieSimulate is not checked by either.
	 */
	Double[] rpmSimulati;
	Double[] marcieSimulate;
	/**
	 * Set by calcolaRaggi and never cleared in this class, so angles are computed at most once per
	 * session unless it is reset from outside.
	 */
	boolean angoliCalcolati=false;
	List<Double> listaTempiManuali=new ArrayList<Double>();
	private DanasSessionSettings sessionSettings = new DanasSessionSettings();
	/**
	 * One row per ValueType ordinal, holding max, min and average in columns 0, 1 and 2; the rows
	 * stay zero until filled.
	 */
	private double[][] GenericValueAnalisys = new double[ValueType.values().length][3];
	/**
	 * Working list of distinct gear ratios with their counters, rebuilt by calculateGears.
	 */
	private Vector<GearValueTime> gears;
	/**
	 * Top six ratios left by findBestGears, sorted by descending ratio, with trailing nulls when
	 * fewer were found.
	 */
	private GearValueTime[] gears_found = null;
	
	
	/**
	 * Copies the element references into a new array, so later reassignment of slots in the
	 * caller's array does not reach this session.
	 */
	public void setRpmSimulati(Double[] rpmS){
		rpmSimulati=new Double[rpmS.length];
		for (int i=0;i<rpmS.length;i++){
				rpmSimulati[i]=rpmS[i];
			}		
	}
	
	public void setMarcieSimulate(Double[] marcieS){
		marcieSimulate=new Double[marcieS.length];
		for (int i=0;i<marcieS.length;i++){
				marcieSimulate[i]=marcieS[i];
			}		
	}
	
	public void setDanasDataStructure(DanasDataStructure s){
		dataStructure=s;
	}
	
	/**
	 * Only rpmSimulati is tested; marcieSimulate may still be null while this returns true.
	 */
	public boolean isArraySimCreated(){
		if (rpmSimulati==null)
			return false;
		else 
			return true;
	}	
	
	/**
	 * Returns a new list on each call, so callers can change it without touching the stored times.
	 */
	public List<Double> getListaTempiManuali(){
		List<Double> esporta=null;
		
		esporta=new ArrayList<Double>();
		for (int i=0; i<listaTempiManuali.size();i++){
			esporta.add(listaTempiManuali.get(i));
		}	
		return esporta;
	}
	
	/**
	 * Keeps the existing list object and refills it with the given elements in order.
	 */
	public void setListaTempiManuali(List<Double> lista){

		listaTempiManuali.clear();
		for (int i=0; i<lista.size();i++){
			listaTempiManuali.add(lista.get(i));
		}			
	}
	
	/**
	 * After this call getDatoMath returns 0 in simulation mode until setRpmSimulati is called
	 * again.
	 */
	public void setArraySimuNotCreated(){
		rpmSimulati=null;		
	}
	
	public DanasDataStructure getDanasDataStructure(){
		return dataStructure;
	}
	
	public void setSessionID(int id){
		sessionID = id;
	}
	public int getSessionID(){
		return sessionID;
	}
	
	
	public void setSessionName(String sessionName){
		this.sessionName = sessionName;
	}
	public String getSessionName(){
		return sessionName;
	}
	
	public void setFilename(String filename){
		this.filename = filename;
	}
	public String getFilename(){
		return filename;
	}
	
	public void setFilePosition(int filePosition){
		this.filePosition = filePosition;
	}
	public int getFilePosition(){
		return filePosition;
	}
	
	/**
	 * Posts SESSION_COLOR with the session ID as text, so dataStructure must be set before this is
	 * called.
	 */
	public void setColor(Color c){
		this.color = c;
		dataStructure.setChange(ChangeType.SESSION_COLOR, String.valueOf(sessionID));
	}
	public Color getColor(){
		return color;
	}
	/**
	 * Hue, saturation and brightness are each drawn from [0,1); unlike setColor no change is
	 * posted.
	 */
	public void setRandomColor(){
		color=Color.getHSBColor((float)Math.random(),(float)Math.random(),(float)Math.random());
	}
	
	/**
	 * Becomes the default session when it is the first one selected and single-default mode is on;
	 * in that case no SEL_SESSION change is posted here.
	 */
	public void select(){
		boolean sessioneSingola=false;
		boolean settatoDefault=false;
		
		// The count is read before selected is set, so zero means no other session was selected.
		if (DanasDataStructure.getInstance().getNumberSelectedSessions()==0){
			sessioneSingola=true;
		}
		selected = true;
		// Both conditions are needed: being the only selection is not enough unless single-default
		// mode is active.
		if ((sessioneSingola)&&(DanasDataStructure.getInstance().getSingoloDefault())){
			settatoDefault=true;
			DanasDataStructure.getInstance().setDefaultSession(this);
		}
		
		// Sessions not attached to a structure change state silently.
		if((dataStructure!=null)&&(settatoDefault==false))
			dataStructure.setChange(ChangeType.SEL_SESSION, String.valueOf(sessionID));
	}
	
	/**
	 * Clears selection, may move the default to another session, posts DESEL_SESSION and resets
	 * the table position and usaInStechio flag of every value sample.
	 */
	public void deselect(){
		boolean sessiomeSingoloAltro=false;
		boolean settatoDefault=false;
		
		// Two before clearing the flag means exactly one other session will remain selected.
		if (DanasDataStructure.getInstance().getNumberSelectedSessions()==2){
			sessiomeSingoloAltro=true;
		}		
		selected = false;
		// The first selected session is looked up after selected was cleared, so this session
		// cannot be picked.
		if (sessiomeSingoloAltro&&(DanasDataStructure.getInstance().getSingoloDefault())&&((DanasDataStructure.getInstance().getConfrontaDefault()==false))){
		// se e' default allora era l'ultimo a essere selezionato
		//in questo caso cerco la prima che vado a trovare tra quelle selezionate
			DanasDataStructure.getInstance().setDefaultSession(DanasDataStructure.getInstance().getfirstSessionSelected());
		}
		if((dataStructure!=null)&&(settatoDefault==false))
			dataStructure.setChange(ChangeType.DESEL_SESSION, String.valueOf(sessionID));
		
		// Same reset as azzeraPosizioni, done inline so every deselect leaves the samples at table
		// position 0 and usable.
		for (int i=0;i<values.size();i++){
			values.get(i).setPosizioneTabella(0);
			values.get(i).setUsaInStechio(true);
		}
	}
	 
	/**
	 * Puts every value sample back at table position 0 and marks it usable again.
	 */
	public void azzeraPosizioni(){
		for (int i=0;i<values.size();i++){
			values.get(i).setPosizioneTabella(0);
			values.get(i).setUsaInStechio(true);
		}
	}
	
	/**
	 * Like azzeraPosizioni but leaves each sample's usaInStechio flag unchanged.
	 */
	public void azzeraPosizioniValide(){
		for (int i=0;i<values.size();i++){
			values.get(i).setPosizioneTabella(0);
		}
	}
	
	/**
	 * Flips the flag only: no default-session handling and no change notification, unlike select.
	 */
	public void select2(){
		selected = true;
	}
	
	public void deselect2(){
		selected = false;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setDate(Date d){
		date=d;
		System.out.println("Data sessione="+this.getDate());
	}
	
	public Date getDate(){
		return date;
	}
		
	/**
	 * The date as yyyy/mm/dd; without a date the constant "010170" is returned.
	 */
	public String getDateString(){
		if (getDate()!=null){
			getDate().getYear();
			// Date's getYear counts from 1900 and getMonth from 0, hence the +1900 and +1
			// corrections; month and day are zero-padded to two digits.
			return String.format("%d/%02d/%02d", getDate().getYear()+1900,getDate().getMonth()+1, getDate().getDate());
		}
		return "010170";
	}
	
	public void setVideoFilename(String video){
		this.videoFilename = video;
	}
	public String getVideoFilename(){
		return videoFilename;
	}
	public boolean hasVideo(){
		if (videoFilename != null)
			return true;
		return false;
	}

	/**
	 * Uses the first sample's telemetry time scaled by 10, matching getSessionEndTime and
	 * getDuration; -1 means no samples of that kind.
	 */
	public double getSessionStartTime(DataType t){
		switch(t){
		case GPS:
			if (gps.size() >0)
				 return gps.get(0).getTelemetry_time()*10;
			 return -1;
		case VALUE:
			if (values.size() >0)
			 return values.get(0).getTelemetryTime()*10;
			return -1;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}
	
	public double getTelemetryTime(int index){
		return values.get(index).getTelemetryTime();
	}
	
	public int getNumeroValue(){
		return values.size();
	}
	
	public double getSessionEndTime(DataType t){
		switch(t){
		case GPS:
			if (gps.size() >0)
				 return gps.get(gps.size()-1).getTelemetry_time()*10;
			 return -1;
		case VALUE:
			if (values.size() >0)
			 return values.get(values.size()-1).getTelemetryTime()*10;
			return -1;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}
	
	/**
	 * Returns the GPS clock string of the first point, or an empty string when there is no GPS
	 * data.
	 */
	public String getSessionStartHour(){
		if (gps.size() >0)
			 return gps.get(0).getGps_time();
		else return "";
	}
	
	public void setEndHour(String endHour){
		this.endHour=endHour;
	}
	
	public String getEndHour(){
		return endHour;
	}
	
	public String getSessionEndHour(){
		if (gps.size() >0)
			 return gps.get(gps.size()-1).getGps_time();
		else return "";
	}
	public boolean getAngoliCalcolati(){
		return angoliCalcolati;
	}
	
	/**
	 * Estimates a lean angle for each GPS point from the circle through that point and the points
	 * filtro before and after it, as atan(v²/(g·r)) in degrees, signed by turn direction.
	 */
	public void calcolaRaggi(){
		//lista dei punti gps
		double segno=1.0;
		// Half-width of the triangle in samples: point i is paired with i-6 and i+6.
		int filtro=6;
			
		List<DanasGPSData> elencoPunti=getAllGpsData();
		
		// With fewer than 13 points no triangle fits, so every angle is zeroed and the flag is
		// still set so this is not retried.
		if (elencoPunti.size()<2*filtro+1){
			for (int i=0;i<elencoPunti.size();i++){
				elencoPunti.get(i).setAngle(0.0);
			}
		angoliCalcolati=true;
		return;
		}
		
		
		//prima imposto 0 i primi filtro elementi 
		for (int i=0;i<filtro;i++){
			elencoPunti.get(i).setAngle(0.0);
		}
		
		// Only points with a full neighbour on both sides are computed; the loop leaves the last
		// filtro points as they were.
		for (int i=filtro;i<elencoPunti.size()-filtro;i++){
				
			//leggere i punti gps a, b e c
			double x0,y0,x1,y1;
			double xa,ya,xb,yb,xc,yc;
			double a,b,c,alat;
			double angolo1,angolo2,angoloTemp;
			double r;
			double fattore1,fattore2,fattore3;
			double leanAngle;
			double speed;
			
			// Latitude is used directly as y, while longitude is converted to x by Mappa2D at the
			// point's own latitude.
			ya=elencoPunti.get(i-filtro).getLat();
			yb=elencoPunti.get(i).getLat();
			yc=elencoPunti.get(i+filtro).getLat();
			
			xa=Mappa2D.convertiX(elencoPunti.get(i-filtro).getLon(),ya);
			xb=Mappa2D.convertiX(elencoPunti.get(i).getLon(),yb);
			xc=Mappa2D.convertiX(elencoPunti.get(i+filtro).getLon(),yc);
			
			// a, b and c are the sides AB, BC and AC of the triangle, measured by Mappa2D's
			// geographic distance.
			a=Mappa2D.distanzaGeograficaDouble(xa,ya,xb,yb);
			b=Mappa2D.distanzaGeograficaDouble(xb,yb,xc,yc);
			c=Mappa2D.distanzaGeograficaDouble(xa,ya,xc,yc);
			
			// Heading vectors A→B and B→C, in the same x/y plane, used only for the turn
			// direction.
			x0=xb-xa;
			y0=yb-ya;
			x1=xc-xb;
			y1=yc-yb;
			/*
				/ giriando in senso antiorario, angolo formato dall untiario e y=0
			 * |----* B
			 * |   /
			 * |  /
			 * | /
			 * |/
			 * * A
			 * */
			angolo1=(360+57.324840764331206*Math.atan2(y0,x0))%360;
			/*
			 * |----* B
			 * |   \
			 * |    \
			 * |     \
			 * |      \
			 * *-------* C
			 * */
			
			angolo2=(360+57.324840764331206*Math.atan2(y1,x1))%360;
			
			//calcolo l'angolo esterno
			//se negativo, uno meno
			//mi dice la direzione dell'inclinazione nella retta che unisce 1 e 2 angolo
			if (angolo1>=180){
				// Both headings are folded into [0,360). If the B→C heading lies in the half-turn
				// just below the A→B heading, the turn is clockwise and the sign is +1; otherwise
				// -1. For example, headings 90 then 45 fall outside (90,270), so the sign is +1.
				angoloTemp=angolo1-180;
				if ((angolo2>angoloTemp)&&((angolo2<angolo1))){
					segno=1.0;
				}else segno=-1.0;   
			}else{
				//angolo1<180
				angoloTemp=angolo1+180;
				if ((angolo2>angolo1)&&((angolo2<angoloTemp))){
					segno=-1.0;
				}else segno=1.0;
			}
			// Heron's s-a, s-b and s-c with s the semiperimeter; rounding can make one slightly
			// negative for nearly straight points, which the clamps below turn into zero.
			fattore1=0.5*(a+b+c)-a;
			fattore2=0.5*(a+b+c)-b;
			fattore3=0.5*(a+b+c)-c;

			
			//niente fattori negativi sotto la radice
			if (fattore1<0) fattore1=0;
			if (fattore2<0) fattore2=0;
			if (fattore3<0) fattore3=0;
			// GPS speed in knots converted to m/s before squaring.
			speed=elencoPunti.get(i).getSpeed()*DanasDataStructureConstants.nauticNodesToMetersPerSecond;
			
			
			// Circumradius abc/(4·Area). Nearly collinear points make the area zero and r
			// infinite, so alat becomes 0 and the lean angle 0 for straight running.
			r=a*b*c/(4*Math.sqrt(0.5*(a+b+c)*fattore1*fattore2*fattore3));
			// alat is v²/r, the lateral acceleration, divided by g so that atan(alat) gets a
			// dimensionless ratio.
			alat=((speed*speed)/r)/9.81;
			
			//salvare l'angolo di inclinazione nel dato gps
			
			//questo e': leanAngle=atan (vel^2/(g*raggioturn))
			//raggioturn=a*b*c/4*A
			//a, b, c i lati
			//A e' l'area, A=sqrt(s*(s-a)(s-b)(s-c) s semiperimetro
			//fattori sopra spiegati
			leanAngle=segno*Math.atan(alat)*180/Math.PI;
			
			// The angle is written into the shared GPS point objects, which getDatoSingolo later
			// reads for ANGLE_GPS.
			elencoPunti.get(i).setAngle(leanAngle);
		}

		angoliCalcolati=true;
		
	}
	
	
	public void setNotes(String notes){
		this.notes = notes;
	}
	public String getNotes(){
		return notes;
	}
	public SpeedType getBestSpeedType() {
		return speedType;
	}
	public void setBestSpeedType(SpeedType speedType) {
		this.speedType = speedType;
	}
	
	/**
	 * Keeps the caller's list object itself, not a copy; the same holds for the value and IR
	 * setters below.
	 */
	public void setAllGpsData(List<DanasGPSData> gps ){
		this.gps = gps;
	}
	public List<DanasGPSData> getAllGpsData(){
		return gps;
	}
	
	public void setAllValueData(List<DanasValueData> val ){
		this.values = val;
	}
	public List<DanasValueData> getAllValueData(){
		return values;
	}
	
	public void setAllIRData(List<DanasIRData> ir ){
		this.irData = ir;
	}
	public List<DanasIRData> getAllIRData(){
		return irData;
	}
	
	/**
	 * Cumulative distance at any telemetry time: the distance stored on the last sample at or
	 * before it plus that sample's speed times the elapsed time. It relies on calcolaDistanze
	 * having filled the sample distances.
	 */
	public double calcolaDistanzaInizioSessione(double time){
		double dist;
		int beg1;
		
		if ((getAllGpsData()==null)||(getAllGpsData().size()==0)){
			DanasValueData val;
			// Without GPS, SPEED1 in km/h is divided by 3.6 for m/s and the time gap by 100, as in
			// calcolaDistanze.
			beg1 = indexOfNearestValuetoTTime(time, BoundLap.PREVIOUS);
			val= getAllValueData().get(beg1);

			dist=MeasuresUtil.GenericDataConverter(val.getSpeed1(), ValueType.SPEED1,sessionID)*(time - val.getTelemetryTime())/100/3.6;
			return (dist+val.getDistance());			
		}else{
			beg1 = indexOfNearestGPStoTTime(time, BoundLap.PREVIOUS);
			DanasGPSData GPSstart= getAllGpsData().get(beg1);
			
			// Knots to m/s times the time gap divided by 100; a time past the last point
			// extrapolates from the last point's speed.
			dist	=		GPSstart.getSpeed()*0.514444444444*
						(time - GPSstart.getTelemetry_time())/100;
				
			return dist+GPSstart.getDistance();
		}		
	}
	
	/**
	 * Stores a cumulative distance on every GPS point and value sample. Without GPS it integrates
	 * SPEED1 over the value samples. With GPS it integrates GPS speed over the points and places
	 * each value sample by extrapolating from the GPS point before it.
	 */
	public void calcolaDistanze(){
		
		double firstTimeGps=0;
		double firstTimeValue=0;
		double spazioIniziale=0;
		
		double tempoValue=0;
		double spazio;
		double vel;
		double time;
		
		List<DanasGPSData> puntiGPS=getAllGpsData();
		if ((puntiGPS==null)||(puntiGPS.size()==0)){
			//non esiste gps: la distanza si ricava dalla velocita' SPEED1 dei value
			if ((getAllValueData()!=null)&&(getAllValueData().size()!=0)){
				// Each step uses the speed of the later sample of the pair: distance[i] =
				// distance[i-1] + speed[i]/3.6 · (t[i]-t[i-1])/100.
				getAllValueData().get(0).setDistance(0);
				for (int i=1;i<getAllValueData().size();i++){
					double deltaTempo=getAllValueData().get(i).getTelemetryTime()-getAllValueData().get(i-1).getTelemetryTime();
					vel=MeasuresUtil.GenericDataConverter(getAllValueData().get(i).getSpeed1(), ValueType.SPEED1, sessionID)/3.6;
					spazio=deltaTempo*vel/100;
					getAllValueData().get(i).setDistance(spazio+getAllValueData().get(i-1).getDistance());
				}
			}
		}else{
			//firsttime per il gps
			firstTimeGps=getAllGpsData().get(0).getTelemetry_time();
			if ((getAllValueData()==null)||(getAllValueData().size()==0)){
				//non esistono i value
				firstTimeValue=firstTimeGps;
				
			}else{
				firstTimeValue=getAllValueData().get(0).getTelemetryTime();				
			}
			// A start offset is computed only when GPS starts after the values and by no more than
			// 150 time units; otherwise GPS distance starts at 0.
			if ((firstTimeGps<=firstTimeValue)||(firstTimeGps>firstTimeValue+150)){
				spazioIniziale=0;
			}else{
				//altrimenti interpoliamo all'indietro, andremo indietro per il numero di
				//secondi di differenza dei due dati iniziali
				vel=getAllGpsData().get(0).getSpeed()*0.514444444444;
				//se la partenza del gps e' successiva allo start, posso calcolare la distanza indietro
				spazioIniziale=(firstTimeGps-firstTimeValue)*vel/100;
			}
			// Example: GPS starts at 1000 at 10 knots (5.144 m/s) and values at 950, so the first
			// GPS point gets 50·5.144/100 = 2.572.
			puntiGPS.get(0).setDistance(spazioIniziale);
			
			//passiamo ora a calcolare le distanze per gli altri punti gps
			//anche queste distanze vengono salvate proprio nei punti gps
			
			for (int i=1; i<getAllGpsData().size();i++){
				//per ogni punto adesso basta interpolare
				vel=getAllGpsData().get(i-1).getSpeed();
				vel=vel*0.514444444444;
				
				// Each segment uses the earlier point's speed over the gap to the next point.
				time=getAllGpsData().get(i).getTelemetry_time()-getAllGpsData().get(i-1).getTelemetry_time();
				
				spazio=getAllGpsData().get(i-1).getDistance();
				getAllGpsData().get(i).setDistance(spazio+vel*time/100);
			}
			//ok, il ciclo for ha finito di calcolare le distanze per tutti i punti del gps
			
			//ora si procede con i value
			//i value con tempo <= tempo del primo gps si interpolano all'indietro
			
			int indiceGpsPrecedente=0;
			// The loop keeps a GPS index cursor that only moves forward, which assumes the value
			// samples are in ascending time order.
			tempoValue=0;//tempo del dato value interno al ciclo
			if ((getAllValueData()==null)||(getAllValueData().size()==0)){
				//nessun dato value
			}else{
				for (int i=0;i<getAllValueData().size();i++){
					tempoValue=getAllValueData().get(i).getTelemetryTime();
					// Samples up to the first GPS time are extrapolated backward from the first
					// point. Continuing the example, a sample at 980 gets 2.572 − 30·5.144/100 =
					// 1.029, and the first sample at 950 lands at 0.
					if (tempoValue<=firstTimeGps){
						//primi punti: attribuiamo il dato alla distanza che c'era in partenza
						//ridotta di un fattore che tiene conto della velocita istantanea
						//sul gps
						if (firstTimeValue>firstTimeGps-150){
							// This condition is the complement of the 150-unit check used for
							// spazioIniziale, so the backward step matches how the start offset
							// was chosen.
							vel=getAllGpsData().get(0).getSpeed();//prendo il primo
							vel=vel*0.514444444444;
							spazio=(firstTimeGps-tempoValue)*vel/100;
							getAllValueData().get(i).setDistance(spazioIniziale-spazio);
						}else{
							getAllValueData().get(i).setDistance(0);
						}
					}else{
						int prec;
						double deltaTempo;
						// When the sample is later than every GPS point from the cursor on, -1 is
						// returned, the cursor stays put and the distance is extrapolated from the
						// last point found.
						prec=puntoGPSPrecedente(getAllValueData().get(i).getTelemetryTime(),indiceGpsPrecedente);
						if (prec>indiceGpsPrecedente) indiceGpsPrecedente=prec;
						deltaTempo=tempoValue-getAllGpsData().get(indiceGpsPrecedente).getTelemetry_time();
						vel=getAllGpsData().get(indiceGpsPrecedente).getSpeed();		
						vel=vel*0.514444444444;
						spazio=deltaTempo*vel/100+getAllGpsData().get(indiceGpsPrecedente).getDistance();
						
						if (getAllGpsData().size()==0){
							//no gps
							getAllValueData().get(i).setDistance(i);
						}else{						
							getAllValueData().get(i).setDistance(spazio);
						}
					}
				}
			}
			//finito di calcolare la distanza di tutti i punti
		}
		
	}

	/**
	 * Index of the last GPS point with time at or below tempo, scanning from indiceIniziale. With
	 * times 0, 10 and 20 and tempo 15 it returns 1. It returns -1 when there is no GPS or when no
	 * point after tempo is found (tempo 25 here).
	 */
	public int puntoGPSPrecedente(double tempo, int indiceIniziale){
		List<DanasGPSData> puntiGPS=getAllGpsData();
		
		if ((puntiGPS==null)||(puntiGPS.size()==0)){
			//se non ci sono dati gps
			return -1;
		}else{
		
			for (int i=indiceIniziale;i<getAllGpsData().size();i++){
				if (puntiGPS.get(i).getTelemetry_time()>tempo){
				//il valore passato e' minore di quello gps puntato
					return i-1;
				}
			}
		}
		return -1;//non troviamo punti che corrispondano al tempo passato
	}

	/**
	 * Sums segment distances over consecutive sample pairs; fewer than two samples give 0, and the
	 * flag argument is not read.
	 */
	public double getDistanceCovered(SelectionFlag f, DataType t){
		double sessionDistance=0;
		double partialDistance;
		
		switch(t){
		case GPS:
			for (int i=1; i<gps.size();i++){
				partialDistance=calculateDistanceGPS(gps.get(i-1), gps.get(i));
				sessionDistance+=partialDistance;
			}	
			return sessionDistance;
		case VALUE:
			for (int i=1; i<values.size();i++){
				partialDistance=calculateDistanceValue(values.get(i-1), values.get(i));
				sessionDistance+=partialDistance;
			}
			return sessionDistance;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}
	
	/**
	 * GPS uses the interpolated cumulative distances; VALUE sums whole segments between the
	 * samples bracketing the interval.
	 */
	public double getDistanceCoveredFromTo(double from, double to, DataType t){
		double partialDistance;
		double sessionDistance=0;
		int end2, beg2;
		switch(t){
		case GPS:
			// The distance from the session start to 'to' minus that to 'from'.
			return calcolaDistanzaInizioSessione(to)-calcolaDistanzaInizioSessione(from);
			
		case VALUE:
			
			// NEXT for the start and PREVIOUS for the end keep the summed segments inside [from,
			// to].
			beg2 = indexOfNearestValuetoTTime(from, BoundLap.NEXT);			
			end2 = indexOfNearestValuetoTTime(to, BoundLap.PREVIOUS);
			
			// An end index of 0 means the interval ends before the second sample, so there is no
			// whole segment to add.
			if (end2 == 0) return 0;
			
			for (int i=beg2; i<end2;i++){
				partialDistance=calculateDistanceValue(values.get(i), values.get(i+1));
				sessionDistance+=partialDistance;
			}
			return sessionDistance;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}
	
	/**
	 * Speed of the earlier point only. Example: 10 knots over 50 time units gives 5.144 · 0.5 =
	 * 2.572.
	 */
	public double calculateDistanceGPS(DanasGPSData from, DanasGPSData to){
		double speed=from.getSpeed()*0.514444444444; //convert from knots to meters/sec
		double time=(to.getTelemetry_time()-from.getTelemetry_time())/100.0;
		
		return speed*time;
	}
	
	/**
	 * The SPEED1/SPEED2 choice sets speed; any other type falls back to SPEED1. The best speed
	 * type is found lazily with findBestSpeedType.
	 */
	public double calculateDistanceValue(DanasValueData from, DanasValueData to){
		double speed=0;
		
		// The choice is made once per session; after it is set, later changes to
		// GenericValueAnalysis do not change it.
		if (speedType==SpeedType.NOSPEED)findBestSpeedType();
		
		switch(speedType){
		case SPEED1:
			speed 		= MeasuresUtil.KphtoMps(MeasuresUtil.doubleToVel1(from.getSpeed1(),this.getSessionID()));
			break;
		case SPEED2:
			speed 		= MeasuresUtil.KphtoMps(MeasuresUtil.doubleToVel2(from.getSpeed2(),this.getSessionID()));
			break;
		default:
			System.err.println("Error: SPEED1 or SPEED2");
			speed 		  =  MeasuresUtil.KphtoMps(MeasuresUtil.doubleToVel1(from.getSpeed1(),this.getSessionID()));
		}
			
		double time		=	(to.getTelemetryTime()-from.getTelemetryTime())/100.0;
		
		return speed * time;
	}
	
	/**
	 * End minus start time, scaled by 10 and truncated to long; -1 for no samples or an unknown
	 * data type.
	 */
	public long getDuration(SelectionFlag f, DataType t){
		switch(t){
		case GPS:
			if (gps.size() >0)
				 return (long)(10.0*(gps.get(gps.size()-1).getTelemetry_time()-gps.get(0).getTelemetry_time()));
			return -1;
		case VALUE:
			if (values.size() >0)
			 return (long)(10*(values.get(values.size()-1).getTelemetryTime()-values.get(0).getTelemetryTime()));
			return -1;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}
	
	/**
	 * These three read the analysis table by ordinal and return 0 for any type whose row has not
	 * been filled.
	 */
	public double getMaxGenericData(ValueType t){
		return GenericValueAnalisys[t.ordinal()][0];
	}
	public double getMinGenericData(ValueType t){
		return GenericValueAnalisys[t.ordinal()][1];
	}
	public double getAvgGenericData(ValueType t){
		return GenericValueAnalisys[t.ordinal()][2];
	}
	
	/**
	 * Returns the live array; changes through it affect what the getters and findBestSpeedType
	 * see.
	 */
	public double[][] getGenericValueAnalisys() {
		return GenericValueAnalisys;
	}
	public void setGenericValueAnalisys(double[][] genericValueAnalisys) {
		GenericValueAnalisys = genericValueAnalisys;
	}
	
	public void removeLaps(){
		getLaps().clear();
	}
	
	/**
	 * n IR marks produce n-1 laps between consecutive marks, numbered from 1 with random colours;
	 * existing laps are kept, so calling it twice repeats the IDs.
	 */
	public void createLaps(boolean sel){
		//creo con un semplice ciclo sui punti
		
		for (int i=1; i<getAllIRData().size();i++){
			DanasLap l = new DanasLap(this, getAllIRData().get(i-1).getTelemetry(), getAllIRData().get(i).getTelemetry(),
								new Color((int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255)),
								i, sel);
			getLaps().add(l);
			System.out.println(l.toString());
		}
	}
	
	//creazione dei lap da un elenco di tempi ir
	public void createLapsNew(Vector<Double> tempi,boolean sel){
		//per ogni coppia di tempi ir crea un lap
		if (tempi.size()==0) return;
		// Same pairing as createLaps but from a list of times; an empty or single-element list
		// adds nothing.
		for (int i=1; i<tempi.size();i++){
			DanasLap l = new DanasLap(this, tempi.get(i-1), tempi.get(i),
								new Color((int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255)),
								i, sel);
			getLaps().add(l);
		}		
	}
	
	public Vector<DanasLap> getLaps(){
		return laps;
	}
	
	public int getNumberOfLaps(){
		return laps.size();
	}
	
	/**
	 * Linear search that returns the first lap with the ID, or null.
	 */
	public DanasLap getLap(int lapID){
		for (int i=0;i<laps.size();i++){
			if (laps.get(i).getLapID()==lapID){
				return laps.get(i);
			}
		}
		return null;
	}
	
	public DanasLap getLap(String name){
		return null;
	}
	
	/**
	 * Returns the lap with the shortest duration; SELECTED only considers selected laps. Ties keep
	 * the earlier lap, and an empty list or any other flag gives null.
	 */
	public DanasLap getBestLap(SelectionFlag f){
		DanasLap d=null;
		
		if (f.equals(SelectionFlag.ALL)){
			for (DanasLap dl : getLaps()){
				if (d==null)
					d=dl;
				else if (d!=null && dl.getDuration()<d.getDuration())
					d=dl;
			}
			return d;
		}
		if (f.equals(SelectionFlag.SELECTED)){
			for (DanasLap dl : getLaps()){
				if (d==null&&dl.getSelected())
					d=dl;
				else if (d!=null && dl.getDuration()<d.getDuration() && dl.getSelected())
					d=dl;
			}
			return d;
		}
		
		return null;
	}
	
	/**
	 * Same rule as getBestLap, comparing the time of split numeroSplit instead of the whole lap
	 * duration.
	 */
	public DanasLap getBestLapSplit(int numeroSplit,SelectionFlag f){
		DanasLap d=null;
		
		if (f.equals(SelectionFlag.ALL)){
			for (DanasLap dl : getLaps()){
				if (d==null)
					d=dl;
				else if (d!=null && dl.getSplitTime(numeroSplit)<d.getSplitTime(numeroSplit))
					d=dl;
			}
			return d;
		}
		if (f.equals(SelectionFlag.SELECTED)){
			for (DanasLap dl : getLaps()){
				if (d==null&&dl.getSelected())
					d=dl;
				else if (d!=null && dl.getSplitTime(numeroSplit)<d.getSplitTime(numeroSplit) && dl.getSelected())
					d=dl;
			}
			return d;
		}		
		return null;
	}
	
	/**
	 * Uses setSelected2 on each lap, then posts a single SEL_ALL_LAP change for the whole session
	 * instead of one per lap.
	 */
	public void selectAllLaps(){
		for (DanasLap l : getLaps()){
			l.setSelected2(true);
		}
		dataStructure.setChange(ChangeType.SEL_ALL_LAP, String.valueOf(sessionID));
	}
	
	public void deselectAllLaps(){
		for (DanasLap l : getLaps()){
			l.setSelected2(false);
		}
		dataStructure.setChange(ChangeType.DESEL_ALL_LAP, String.valueOf(sessionID));
	}
	
	public double differenceFromBestLap(DanasLap lap){
		return 0.0;
	}
	
	/**
	 * Posts NEW_SETTINGS so views can redraw with the new settings.
	 */
	public void setSessionSettings(DanasSessionSettings sessionSettings) {
		this.sessionSettings = sessionSettings;
		dataStructure.setChange(ChangeType.NEW_SETTINGS, String.valueOf(sessionID));
	}
	public DanasSessionSettings getSessionSettings(){
		return this.sessionSettings;
	}
	
	@Override
	public String toString(){
		// Times and duration are GPS-based; with no GPS data the -1 results are passed on to
		// timeToHumanHours.
		String d =  "SESSION ID: "+ getSessionID() + "\n" +
					"SESSION NAME: "+ getSessionName() + "\n" +
					"FILE NAME: "+ getFilename() + "\n" +
					"DATE: "+ getDateString() + "\n" +
					"SELECTED: "+ isSelected() + "\n" +
					"DURATION: "+ MeasuresUtil.timeToHumanHours((int)getDuration(null, DataType.GPS)) + "\n" +
					"START TIME: "+ MeasuresUtil.timeToHumanHours((int)getSessionStartTime(DataType.GPS)) + "\n" +
					"END TIME: "+ MeasuresUtil.timeToHumanHours((int)getSessionEndTime(DataType.GPS)) + "\n" +
					"VIDEO FILE: "+ getVideoFilename() + "\n" +
					"GPS: "+ getAllGpsData().size() + "\n" +
					"VALUE DATA: "+ getAllValueData().size() + "\n" +
					"LAPS: "+ getNumberOfLaps() + "\n" +
					"                            \n"+
					"\n"+
					"#######---SETTINGS---#######\n"+
					"\n"+
					"                            \n";
		// The file name must not be null, since equals is called on it.
		if (getSessionSettings().getSettingsFileName().equals("Default"))
			d+= "NO SETTINGS FILE --> DEFAULT SETTINGS\n\n";
		d+=getSessionSettings().toString();
		
		d+= "\n"+
		    "GLOBAL ANALISYS (selected):\n\n";
		
		for (ValueType v : ValueType.values()){
			d+= v+"\n" +
				"max: " + getMaxGenericData(v)+"\n" +
				"min: " + getMinGenericData(v)+"\n" +
				"average: " + getAvgGenericData(v)+"\n";
			d+= "\n";
		}
		return d;
	}
	
	
	/**
	 * 
	 * @param time
	 * @return the index at which the time is closest
	 */
	public int indexOfNearestGPStoTTime(double time, BoundLap t){
		 
	     // Returns 0 for an empty list and clamps times outside the recorded range to the first or
	     // last index.
	     if (gps.size()==0) return 0;
	      
	     double oldtime = gps.get(0).getTelemetry_time();
	     double lasttime = gps.get(gps.size()-1).getTelemetry_time();
	     
	     if (time<oldtime) return 0;
	     if (time>lasttime) return gps.size()-1;
	     
	     // Linear scan for the first point later than time. With times 0, 10 and 20 and time 14:
	     // NEAREST gives 1 (4 < 6), PREVIOUS 1, NEXT 2. An exact match at 10 gives PREVIOUS 1 and
	     // NEXT 2, and a tie in NEAREST goes to the earlier point.
	     for (int i=1;i<gps.size();i++) {
	         double newtime = gps.get(i).getTelemetry_time(); 
	         if (newtime>time) {  
	            double dt1=(newtime-time);
	            double dt2=(time-oldtime);
	            if (t == BoundLap.NEAREST){
	            	if (dt1 < dt2) return i;
	            	return i-1;
	            } else if (t == BoundLap.PREVIOUS)
	            	return i-1;
	            else if (t == BoundLap.NEXT)
	            	return i;
	         }
	         oldtime = newtime;
	     }
	      
	     return gps.size()-1;
	 }
	
	/**
	 * Same search as the time version but over the cumulative distances from calcolaDistanze, so
	 * it assumes those are filled and increasing.
	 */
	public int indexOfNearestGPStoToSpace(double space, BoundLap t){
		 
	     if (gps.size()==0) return 0;
	      
	     DanasGPSData oldvaluedata = gps.get(0);
	     DanasGPSData lastvaluedata = gps.get(gps.size()-1);
	     
	     if (space < oldvaluedata.getDistance()) return 0;
	     if (space > lastvaluedata.getDistance()) return gps.size()-1;
	     
	     for (int i=1;i<gps.size();i++) {
	    	 DanasGPSData valuedata = gps.get(i); 
	         if (valuedata.getDistance()>space) {  
	            double dt1=(valuedata.getDistance()-space);
	            double dt2=(space-oldvaluedata.getDistance());
	            if (t == BoundLap.NEAREST){
	            	if (dt1 < dt2) return i;
	            	return i-1;
	            } else if (t == BoundLap.PREVIOUS)
	            	return i-1;
	            else if (t == BoundLap.NEXT)
	            	return i;
	         }
	         oldvaluedata = valuedata;
	     }
	      
	     return gps.size()-1;
	 }
	
	/**
	 * Distance-based search over value samples, with the same clamping and tie rules as
	 * indexOfNearestGPStoTTime.
	 */
	public int indexOfNearestValuetoToSpace(double space, BoundLap t){
		 
	     if (values.size()==0) return 0;
	      
	     DanasValueData oldvaluedata = values.get(0);
	     DanasValueData lastvaluedata = values.get(values.size()-1);
	     
	     if (space < oldvaluedata.getDistance()) return 0;
	     if (space > lastvaluedata.getDistance()) return values.size()-1;
	     
	     for (int i=1;i<values.size();i++) {
	    	 DanasValueData valuedata = values.get(i); 
	         if (valuedata.getDistance()>space) {  
	            double dt1=(valuedata.getDistance()-space);
	            double dt2=(space-oldvaluedata.getDistance());
	            if (t == BoundLap.NEAREST){
	            	if (dt1 < dt2) return i;
	            	return i-1;
	            } else if (t == BoundLap.PREVIOUS)
	            	return i-1;
	            else if (t == BoundLap.NEXT)
	            	return i;
	         }
	         oldvaluedata = valuedata;
	     }
	      
	     return values.size()-1;
	 }
	
	/**
	 * Time-based search over value samples; used by the distance methods with PREVIOUS and NEXT.
	 */
	public int indexOfNearestValuetoTTime(double time, BoundLap t){
		 
	     if (values.size()==0) return 0;
	      
	     DanasValueData oldvaluedata = values.get(0);
	     DanasValueData lastvaluedata = values.get(values.size()-1);
	     
	     if (time < oldvaluedata.getTelemetryTime()) return 0;
	     if (time > lastvaluedata.getTelemetryTime()) return values.size()-1;
	     
	     for (int i=1;i<values.size();i++) {
	    	 DanasValueData valuedata = values.get(i); 
	         if (valuedata.getTelemetryTime()>time) {  
	            double dt1=(valuedata.getTelemetryTime()-time);
	            double dt2=(time-oldvaluedata.getTelemetryTime());
	            if (t == BoundLap.NEAREST){
	            	if (dt1 < dt2) return i;
	            	return i-1;
	            } else if (t == BoundLap.PREVIOUS)
	            	return i-1;
	            else if (t == BoundLap.NEXT)
	            	return i;
	         }
	         oldvaluedata = valuedata;
	     }
	      
	     return values.size()-1;
	 }
		
	/**
	 * Earliest first telemetry time of the GPS and value lists; 0.0 when both are empty.
	 */
	public Double getStartTelemetryTime(){
		Double firstTimeGps=new Double(0.0);
		Double firstTimeValue=new Double(0.0);
		boolean gpsValido=false;
		boolean valueValido=false;
		if ((getAllValueData()==null)||(getAllValueData().size()==0)){
			//non esistono i value
			//solo dati gps
		}else{
			firstTimeValue=getAllValueData().get(0).getTelemetryTime();	
			valueValido=true;
		}	
		
		if ((getAllGpsData()==null)||(getAllGpsData().size()==0)){
			//non esiste gps
			//solo dati value

		}else{
			firstTimeGps=getAllGpsData().get(0).getTelemetry_time();
			gpsValido=true;
		}
		if (gpsValido && valueValido){
			//ritorno il piu piccolo
			if (firstTimeGps<firstTimeValue){
				return firstTimeGps;
			}else{
				return firstTimeValue;
			}			
		}else{
			if (gpsValido){
				return firstTimeGps;
			}else{
				return firstTimeValue;
			}			
		}		
	}
	
	
	/**
	 * Routes each type to its reader: raw channels to getDatoSingolo, the d-types to
	 * getDatoDerivata, MATH1/MATH2 to getDatoMath; any other type gives 0.
	 */
	public double getDatoGenerico(ValueType type, int index){
		
		switch (type){
		
			case VEL_GPS:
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
			case GEARS:
			case R_GEARS:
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
				return getDatoSingolo(type, index);
			
			case dVEL_GPS:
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
				return getDatoDerivata(type, index);
			
			case MATH1:
			case MATH2:
				return getDatoMath(type, index);
			
			case ANGLE_GPS:
				// Angles are computed on the first ANGLE_GPS read, so reading this type can modify
				// every GPS point.
				if (!angoliCalcolati){
					
					calcolaRaggi();
				}				
				return getDatoSingolo(type, index);
			
		}
		return 0;
	}
	
	
	
	
	// se la lunghezza del filtro e' maggiore di 1 restituisce la media centrata,
	// altrimenti il valore grezzo
	public double getDato(ValueType type, int index){
		
		int elementiFiltro=1;
		int deltaT=1;
		double valore;
		double tempoInizio=1,tempoFine=2;
		int j;
		int lunghezzaFiltroIniziale;
		
		// The first and last value samples must exist; the filter length depends on the mean
		// sample spacing.
		tempoInizio=values.get(0).getTelemetryTime();
		tempoFine=values.get(values.size()-1).getTelemetryTime();
		
		// Mean spacing over the whole session, rounded. Example: 1001 samples spanning 0 to 10000
		// give deltaT 10.
		deltaT=(int)Math.round((tempoFine-tempoInizio)/(values.size()-1));
		
		// An odd filter length larger than 1 averages a centred window. An even length, or fewer
		// samples than the filter, makes this method return 0.
		elementiFiltro=DanasPreferences.getLunghezzaFiltro(deltaT,type);
		if (elementiFiltro>1){
				valore=0;
			if ((values.size()>elementiFiltro)&&(elementiFiltro%2==1)){
				// Near the start the window shrinks so it stays centred. With a filter of 5, index
				// 1 averages indices 0 to 2, and index 0 is its raw value.
				if (index<(elementiFiltro-1)/2){
					//primi x valori
					lunghezzaFiltroIniziale=1;						
					lunghezzaFiltroIniziale=index*2+1;
					//calcolo medie su x valori centrato
					valore=0;
					for (j=0;j<lunghezzaFiltroIniziale;j++){
						valore+=getDatoGenerico(type,index-(lunghezzaFiltroIniziale-1)/2+j);
					}
					valore=valore/lunghezzaFiltroIniziale;						
					return valore;
				}
				else{
					// Same shrinking at the end: with a filter of 5 the last index averages only
					// itself and the one before the last averages three.
					if (index>=values.size()-(elementiFiltro-1)/2){
						//ultimi x valori centrato
						lunghezzaFiltroIniziale=1;						
						lunghezzaFiltroIniziale=(values.size()-1-index)*2+1;
						//calcolo medie su x valori centrato
						valore=0;
						for (j=0;j<lunghezzaFiltroIniziale;j++){
							valore+=getDatoGenerico(type,index-(lunghezzaFiltroIniziale-1)/2+j);
						}
						valore=valore/lunghezzaFiltroIniziale;
						
						return valore;
					}else{
						//altrimenti centrato
						for (j=0;j<elementiFiltro;j++){
							// Middle case: with a filter of 5, index 10 averages indices 8 to 12.
							valore+=getDatoGenerico(type,index-(elementiFiltro-1)/2+j);
						}
						valore=valore/elementiFiltro;
						return valore;
					}
				}				
			}else return 0;
		}
		return getDatoGenerico(type,index);
	}
	
	/**
	 * Evaluates MATH1 or MATH2 for one sample, either by running the user's formula as JavaScript
	 * or, in gear-simulation mode, by reading the simulated arrays.
	 */
	public double getDatoMath(ValueType type, int index){
		String funzione;
		double rpmb,spd1b,spd2b;
		double An1b,An2b,An3b,An4b,An5b,An6b,An7b,An8b,drpmb,dspd1b,dspd2b,dAn1b,dAn2b,dAn3b,dAn4b,dAn5b,dAn6b,dAn7b,dAn8b;
		double mu1,mu2,mu3,mu4,mu5,mu6,mu7,mu8,mu9,mu10;
		// A fresh one-element array each call; the script receives this reference and writes into
		// slot 0.
		resMath=new double[1];
		
		// In formula mode, every raw and derivative channel at the index is read first, so all of
		// them must be readable at that index.
		if (DanasDataStructure.getInstance().getSimulazioneMarcieAttiva()==false){		
			if (type==ValueType.MATH1){
				funzione=DanasDataStructure.getInstance().getMath1();
			}else{
				funzione=DanasDataStructure.getInstance().getMath2();
			}
		
			rpmb=getDatoSingolo(ValueType.RPM,index);
			spd1b=getDatoSingolo(ValueType.SPEED1,index);
			spd2b=getDatoSingolo(ValueType.SPEED2,index);
			An1b=getDatoSingolo(ValueType.ANALOG1,index);
			An2b=getDatoSingolo(ValueType.ANALOG2,index);
			An3b=getDatoSingolo(ValueType.ANALOG3,index);
			An4b=getDatoSingolo(ValueType.ANALOG4,index);
			An5b=getDatoSingolo(ValueType.ANALOG5,index);
			An6b=getDatoSingolo(ValueType.ANALOG6,index);
			An7b=getDatoSingolo(ValueType.ANALOG7,index);
			An8b=getDatoSingolo(ValueType.ANALOG8,index);	
			mu1=getDatoSingolo(ValueType.MULTI,index);
			mu2=getDatoSingolo(ValueType.MULTI2,index);
			mu3=getDatoSingolo(ValueType.MULTI3,index);
			mu4=getDatoSingolo(ValueType.MULTI4,index);
			mu5=getDatoSingolo(ValueType.MULTI5,index);
			mu6=getDatoSingolo(ValueType.MULTI6,index);	
			mu7=getDatoSingolo(ValueType.MULTI7,index);
			mu8=getDatoSingolo(ValueType.MULTI8,index);
			mu9=getDatoSingolo(ValueType.MULTI9,index);
			mu10=getDatoSingolo(ValueType.MULTI10,index);
			
			drpmb=getDatoDerivata(ValueType.dRPM,index);
			dspd1b=getDatoDerivata(ValueType.dSPEED1,index);
			dspd2b=getDatoDerivata(ValueType.dSPEED2,index);	
			dAn1b=getDatoDerivata(ValueType.dANALOG1,index);
			dAn2b=getDatoDerivata(ValueType.dANALOG2,index);
			dAn3b=getDatoDerivata(ValueType.dANALOG3,index);
			dAn4b=getDatoDerivata(ValueType.dANALOG4,index);
			dAn5b=getDatoDerivata(ValueType.dANALOG5,index);
			dAn6b=getDatoDerivata(ValueType.dANALOG6,index);
			dAn7b=getDatoDerivata(ValueType.dANALOG7,index);
			dAn8b=getDatoDerivata(ValueType.dANALOG8,index);
			
			// A new engine is created for each sample, so no script variables carry over between
			// calls.
			ScriptEngineManager factory = new ScriptEngineManager();
			ScriptEngine engine = factory.getEngineByName("JavaScript");
			//inserisco le variabili nello script
			
			final MyBuffer finito=new MyBuffer();
			// The b-suffixed names are the Java bindings; the script copies them into short names
			// such as rpm and dAn1, while mu1 to mu10 are used as bound.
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
			engine.put("mu1", mu1);
			engine.put("mu2", mu2);
			engine.put("mu3", mu3);
			engine.put("mu4", mu4);
			engine.put("mu5", mu5);	
			engine.put("mu6", mu6);
			engine.put("mu7", mu7);
			engine.put("mu8", mu8);
			engine.put("mu9", mu9);
			engine.put("mu10", mu10);
			engine.put("dAn1b", dAn1b);
			engine.put("dAn2b", dAn2b);
			engine.put("dAn3b", dAn3b);
			engine.put("dAn4b", dAn4b);
			engine.put("dAn5b", dAn5b);	
			engine.put("dAn6b", dAn6b);
			engine.put("dAn7b", dAn7b);
			engine.put("dAn8b", dAn8b);
			engine.put("finito", finito);
			engine.put("resMath", resMath);//passo riferimento all'array di un solo double
			engine.put("out", System.out);
			
			// log10 and IF are defined for formulas, and the formula runs inside with(Math) so
			// sin, sqrt and the like need no prefix. The result goes into resMath[0], and then
			// finito gets 1.
			String prog="function log10(x){return Math.log(x)/Math.log(10);}" +
						"function IF(cond,a,b){if (cond){return a;}else{return b;}}"+
						"rpm=rpmb;"+
						"spd1=spd1b;"+
						"spd2=spd2b;"+
						"An1=An1b;"+
						"An2=An2b;"+
						"An3=An3b;"+
						"An4=An4b;"+
						"An5=An5b;"+
						"An6=An6b;"+
						"An7=An7b;"+
						"An8=An8b;"+
						"drpm=drpmb;"+
						"dspd1=dspd1b;"+
						"dspd2=dspd2b;"+
						"dAn1=dAn1b;"+
						"dAn2=dAn2b;"+
						"dAn3=dAn3b;"+
						"dAn4=dAn4b;"+
						"dAn5=dAn5b;"+
						"dAn6=dAn6b;"+
						"dAn7=dAn7b;"+
						"dAn8=dAn8b;"+
						"with (Math){"+
						"y="+funzione+";"+
						"} resMath[0]=y;"+
							"finito.put(1);";
			
			// The word SLIP is handled in Java as the percentage difference of SPEED1 over SPEED2,
			// with 0 when SPEED1 is 0. Example: 50 and 45 give 10.
			if (funzione.equals("SLIP")){
				if (spd1b!=0)
					return (100*(spd1b-spd2b))/spd1b;
				else return 0;
			}
			
			// On a script error the method returns before finito.get, because put was never
			// reached and get would block.
			try {
					engine.eval( prog );
				}catch ( Exception ex ) {
					System.out.println( "Errore JavaScript" );
					ex.printStackTrace();
					//lo script non e' arrivato a finito.put: non attendere
					return resMath[0];
				}					

			//attende che lo script abbia scritto il risultato
			try {
				// eval runs the script before returning, so the buffer already holds the value and
				// get returns at once and empties it.
				finito.get();
			} catch(Exception e){
				System.out.println("Exception " + e + " executing finito.get");
			}
		}else{
			//usa simulati
			
			if (rpmSimulati==null){
				return 0;
			}else if (index<rpmSimulati.length){
						// MATH1 reads the simulated RPM array and MATH2 the simulated gears. The
						// index is checked only against rpmSimulati's length, so both arrays are
						// expected to have the same length.
						if (type==ValueType.MATH1){	
									resMath[0]=rpmSimulati[index];
								}else{
									resMath[0]=marcieSimulate[index];
								}
			}else return 0;			
		}
		return resMath[0];		
	}
	
	
	/**
	 * Rate of change between samples index-1 and index, scaled by 100 over the time gap. The first
	 * sample and equal timestamps give 0.
	 */
	public double getDatoDerivata(ValueType type, int index){
		
		if (index==0) return 0;
		
		double tempo2,tempo1;
		if (type==ValueType.dVEL_GPS){
			tempo2=gps.get(index).getTelemetry_time();
			tempo1=gps.get(index-1).getTelemetry_time();
		}else{
			tempo2=values.get(index).getTelemetryTime();
			tempo1=values.get(index-1).getTelemetryTime();
		}
		
		int numero=type.ordinal();
		// Relies on each derivative constant sitting exactly 12 ordinals after its base type in
		// ValueType.
		ValueType original=ValueType.values()[numero-12];
		
		if (tempo2==tempo1) return 0;
		
		double res=100*(getDatoSingolo(original,index)-getDatoSingolo(original,index-1))/(tempo2-tempo1);
		// dRPM is further divided by 60, and the three speed derivatives by 3.6; the analog
		// derivatives stay in their converted units per scaled time.
		if ((type!=ValueType.dVEL_GPS)&&(type!=ValueType.dSPEED1)&&(type!=ValueType.dSPEED2)){
			if (type==ValueType.dRPM) res=res/60;
			return res;
		}else{
			return res/3.6;
		}			
	}
	
	/**
	 * Reads one converted channel value at an index; GPS speed and angle give 0 when there is no
	 * GPS, and other types read the value list directly.
	 */
	public double getDatoSingolo(ValueType type, int index) {
		
		switch (type) {
		case VEL_GPS:
			if (gps.size()==0)
				return 0;
			return  MeasuresUtil.GenericDataConverter(gps.get(index).getSpeed(), type, sessionID);
		case RPM:
			return MeasuresUtil.GenericDataConverter(values.get(index).getRPM(), type, sessionID);
		case SPEED1:
			return MeasuresUtil.GenericDataConverter(values.get(index).getSpeed1(), type, sessionID);
		case SPEED2:
			return MeasuresUtil.GenericDataConverter(values.get(index).getSpeed2(), type, sessionID);
		case ANALOG1:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(1), type, sessionID);
		case ANALOG2:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(2), type, sessionID);
		case ANALOG3:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(3), type, sessionID);
		case ANALOG4:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(4), type, sessionID);
		case ANALOG5:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(5), type, sessionID);
		case ANALOG6:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(6), type, sessionID);
		case ANALOG7:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(7), type, sessionID);
		case ANALOG8:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(8), type, sessionID);
		case GEARS:
			// GEARS turns the computed ratio into the engaged gear number; R_GEARS returns the
			// ratio itself.
			return MeasuresUtil.InsertedGear(MeasuresUtil.GearRatio(values.get(index),sessionID), sessionID);
		case R_GEARS:
			return MeasuresUtil.GearRatio(values.get(index),sessionID);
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
			//usa analogo 9
			int canaleSelezionato=0;
			// Each MULTI type maps to channel number 0 to 9 in the multiplexed stream carried on
			// analog 9.
			switch (type){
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
				// GPS speed is in knots. It is converted to m/s with 0.514444, as elsewhere in
				// this class. For example, 36 knots gives about 18.5 m/s.
				// The lateral acceleration is then divided by g.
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
			
			
			// The converted analog-9 value holds a channel number in its multiples of 65535 and
			// the reading in the remainder. For example, 131080 gives channel 2 (MULTI3) and
			// reading 10.
			double valore = MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(9),type,sessionID);							
			
			//il canale e' codificato nei multipli di 65535
			int indice=(int)(valore/65535);
			// When this sample carries another channel, the nearest samples with the wanted
			// channel are searched backward and forward.
			if (indice!=canaleSelezionato){
				//cerco il piu' vicino in avanti e in indietro
				int indiceInferiore,indiceSuperiore;
				indiceInferiore=index;
				indiceSuperiore=index;
				double valorePrima=0,valoreDopo=0;
				// Both loops read the starting index first and step after each read, so each stop
				// index ends one step past the sample that matched.
				while ((indiceInferiore>0)&&(indice!=canaleSelezionato) ){
					valorePrima=MeasuresUtil.GenericDataConverter(values.get(indiceInferiore).getAnalogs(9),type,sessionID);
					indiceInferiore--;
					indice=(int)(valorePrima/65535);
				}
				
				indice=(int)(valore/65535);
				while ((indiceSuperiore<(values.size()-1))&&(indice!=canaleSelezionato) ){
					valoreDopo=MeasuresUtil.GenericDataConverter(values.get(indiceSuperiore).getAnalogs(9),type,sessionID);
					indiceSuperiore++;
					indice=(int)(valoreDopo/65535);
				}
				
				//scelgo il piu' vicino
				if ((indiceSuperiore-index)<(index-indiceInferiore)){
					valore=valoreDopo;
				}else{
					valore=valorePrima;
				}
				
				indice=(int)(valore/65535);
				// Only values confirmed to carry the selected channel reach the settings-based
				// conversion that follows.
				if (indice!=canaleSelezionato){
					//mando a zero il valore
					return 0;
				}
			}
			//qui ho validato il valore
			valore-=65535*(int)(valore/65535);
			
			//prendo i settings
			valore=DanasDataStructure.getInstance().getValoreCanaleMulti(canaleSelezionato,DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getTipoMoto(),valore);
			return valore;
		case ANGLE_GPS:
			if (gps.size()==0)
				return 0;
			return  gps.get(index).getAngle();
		default:
			return 0;
		}
	}
	
	
	/**
	 * Prefers the last value sample even when GPS runs later; GPS is used only when there are no
	 * value samples, and 0 when there is neither.
	 */
	public double getEndTelemetryTime(){
		if (values.size()>0)
			return values.get(values.size()-1).getTelemetryTime();
		if (gps.size()==0)
			return 0;
		return gps.get(gps.size()-1).getTelemetry_time();
	}
	
	
	
	/**********************************************************************************************************/
	/**							Calculate GEAR			**/
	
	public Vector<Double> calculateGears(){
		// The list is rebuilt from scratch, so every call rescans all value samples.
		this.gears = new Vector<GearValueTime>();
		this.findGears();
		
		Vector<GearValueTime> new_gears = new Vector<GearValueTime>();
		for (int j=0;j<this.gears.size();j++){
			GearValueTime t = this.gears.get(j);
				new_gears.add(t);
		}
		this.gears = new_gears;
		return findBestGears();
	}
	
	/**
	 * Inserts gear into an array kept in descending time order, pushing each displaced entry one
	 * slot down; whatever is pushed past the last slot is dropped, so the six longest-held ratios
	 * remain.
	 */
	private GearValueTime[] fitGear(GearValueTime[] gears, int index, GearValueTime gear){
		if (gears[index] == null)
			gears[index] = gear;
		else if (gears[index].time < gear.time){
			GearValueTime vt = gears[index];
			gears[index] = gear;
			if (index != (gears.length-1))
				gears = fitGear(gears, index+1, vt);
		}
		else if (index != (gears.length-1))
			gears = fitGear(gears, index+1, gear);
		return gears;
	}

	/**
	 * Keeps the six ratios with the highest counters, then orders them by descending ratio and
	 * stores the result in gears_found.
	 */
	private Vector<Double> findBestGears(){
		
		GearValueTime[] best = new GearValueTime[6];
		
		for (int i=0;i<this.gears.size();i++){
			GearValueTime vt = this.gears.get(i);
			best = fitGear(best, 0, vt);
		}
		for (int i=0;i<best.length;i++){
			if (best[i] == null) continue;
		}
		
		// Selection sort on value; nulls are only ever at the tail because fitGear fills slots
		// from the front.
		for (int i=0;i<5;i++){
			GearValueTime max = best[i];
			int maxidx = i;
			for (int j=i+1;j<6;j++){
				GearValueTime t = best[j];
				if (t == null)
					continue;
				if (max.value < t.value){
					max = t;
					maxidx = j;
				}
			}
			GearValueTime tmp = best[i];
			best[i] = max;
			best[maxidx] = tmp;
		}
        gears_found = best;
		
		Vector<Double> marce = new Vector<Double>();
		for (int i=0;i<gears_found.length;i++){
			if (gears_found[i] == null) continue;
			System.out.println("marcia: "+gears_found[i].getValue());
			marce.add(gears_found[i].getValue());
		}
		return marce;
	}

	/**
	 * Builds a ratio of engine revolutions per second to a speed-derived quantity for each sample
	 * and counts each distinct ratio. A ratio counts only after it has repeated over consecutive
	 * samples.
	 */
	private void findGears(){
		GearValueTime old_gear = null;

        for (int i=0;i<values.size();i++){
            DanasValueData v = values.get(i);
            double vel = 0.0;
            SpeedTypeGear speedused = this.getSessionSettings().getSpeedTypeGear();
            
            if (speedused == SpeedTypeGear.SPEED1){
            	// Samples below 10 in doubleToVel1's units are skipped. This test uses
            	// doubleToVel1 even for SPEED2.
            	if (MeasuresUtil.doubleToVel1(v.getSpeed1(), sessionID)<10) continue;
            	vel=1/(v.getSpeed1()*0.0000256);
            } else if (speedused == SpeedTypeGear.SPEED2){
            	if (MeasuresUtil.doubleToVel1(v.getSpeed2(), sessionID)<10) continue;
            	vel=1/(v.getSpeed2()*0.0000256);
            }
            // When the speed setting is neither SPEED1 nor SPEED2, vel stays 0 and every sample is
            // skipped.
            if (vel == 0.0) continue;
            double rps=MeasuresUtil.doubleToRPM(v.getRPM())/(double)60.0;
            double gear = normalizeGear((rps/vel));
            
            // Ratios above 15 are skipped and are not used in the consecutive-sample check.
            if (gear > 15.0) continue;
            GearValueTime vt = new GearValueTime(gear);

            // A change of ratio only restarts tracking; the same ratio must keep being seen until
            // old_gear's counter reaches 10 before it is recorded.
            if (old_gear != null){
                if (!old_gear.equals(vt)){
                    old_gear = vt;
                    continue;
                }else{
                    old_gear.increase();
                    if (old_gear.time < 10)
                        continue;
                }
            }

            // indexOf relies on GearValueTime.equals to match ratios; a match raises the stored
            // entry's counter and averages its ratio with the new one to three decimals.
            int idx = this.gears.indexOf(vt);
            if (idx == -1)
                this.gears.add(vt);
            else{
                GearValueTime tmp = this.gears.get(idx);
                tmp.increase();
                tmp.value = normalizeGear((tmp.value + vt.value)/2);
                this.gears.set(idx, tmp);
            }
            // vt may be the object just stored in gears, so later increase calls on old_gear also
            // raise that stored entry.
            old_gear = vt;
        }
	}
	
	
	/**
	 * Truncates toward zero to three decimals: 2.34567 becomes 2.345.
	 */
	private static double normalizeGear(double gear){
        return (int)(gear*1000)/(double)1000.0;
    }
	
	
	
	/**
	 * Treats a speed channel as unusable when its average magnitude is within 1 of its max or min
	 * magnitude, as with a constant signal. SPEED2 is chosen only when SPEED1 looks unusable and
	 * SPEED2 does not.
	 */
	public void findBestSpeedType(){
		double delta=1;
		double avgmax1 = Math.abs(getAvgGenericData(ValueType.SPEED1)) - Math.abs(getMaxGenericData(ValueType.SPEED1));
		double avgmin1 = Math.abs(getAvgGenericData(ValueType.SPEED1)) - Math.abs(getMinGenericData(ValueType.SPEED1));
		// Example: SPEED1 with average 0, max 0 and min 0 fails this test, so SPEED2's statistics
		// decide.
		if (Math.abs(avgmax1)<delta || Math.abs(avgmin1)<delta){
			//se la velocità ha l'avg vicino al max o al min
			double avgmax2 = Math.abs(getAvgGenericData(ValueType.SPEED2)) - Math.abs(getMaxGenericData(ValueType.SPEED2));
			double avgmin2 = Math.abs(getAvgGenericData(ValueType.SPEED2)) - Math.abs(getMinGenericData(ValueType.SPEED2));
			if (Math.abs(avgmax2)<delta || Math.abs(avgmin2)<delta){
				// anche quella sballa
				speedType=SpeedType.SPEED1;
			}else{
				//la 2 non sballa
				speedType=SpeedType.SPEED2;
			}
		}else{
			//la velocita non sballa
			speedType=SpeedType.SPEED1;
		}
	}

	public List<Double> getVelGPS_I(){;
		return vel_gps;
	}
	public List<Double> getTimeGPS_I() {
		return time_gps;
	}
	
	//inner class
	public class MyBuffer{
		  /**
		   * Single-slot blocking handoff of one double between put and get; null means empty.
		   */
		  private Double data = null;

		  public MyBuffer(){
		  }

		  /**
		   * Waits until a value is present, then takes it, empties the slot and wakes any waiting
		   * put.
		   */
		  public synchronized double get() throws Exception{
		        while (this.data == null) {
		          wait();
		        }
		        double d=this.data;
		        this.data = null;
		        notifyAll();
		        return d;
		      }
		  
		  /**
		   * Waits until the slot is empty, then stores the value and wakes any waiting get.
		   */
		  public synchronized void put(double d) throws Exception{
		        while (this.data != null) {
		          wait();
		        }
		       this.data=d;
		       notifyAll();
		      }	  
	  }// end inner class
}
