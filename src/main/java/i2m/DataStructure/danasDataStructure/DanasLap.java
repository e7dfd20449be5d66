/*
 * Models one lap of a telemetry session as a time window from startTime to endTime. At
 * construction it resolves that window to index bounds in the session's GPS and value sample
 * lists, and later reads, searches and rescales those samples through the bounds. It also keeps an
 * ordered list of time splits, addressed from 1, built by addSplit. normalizzaDistanze uses the
 * splits to stretch each sample's lap distance to target lengths. Selection and colour changes
 * update the DanasDataStructure singleton, which may reassign the default lap and is sent a change
 * keyed "sessionID-lapID".
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DanasLap {
	private DanasSession session;
	/**
	 * Lap bounds in session telemetry time; every distance lookup goes through the session with
	 * these values.
	 */
	private double startTime=0.0;
	private double endTime=0.0;
	private boolean selected = false;
	private Color color;
	private int lapID;
	/**
	 * Session-wide index bounds computed once in the constructor; they stay 0 when the session has
	 * no samples of that kind, which makes getAllGPSData and getAllValueData return empty lists.
	 */
	private int GPSistart;
	private int GPSiend;
	private int Valueistart;
	private int Valueiend;
	/**
	 * One row per ValueType ordinal; filled only through setGenericValueAnalisys or by writing
	 * into the array that the getter returns.
	 */
	private double[][] GenericValueAnalisys = new double[ValueType.values().length][3];
	// [i][:] -> tipo di dato che indica ( es vel  rpm...)
	// [i][0] -> max
	// [i][1] -> min
	// [i][2] -> average

	private Vector<DanasSplit> elencoSplit = new Vector<DanasSplit>();
	private double offsetTempo=0.0;
	private boolean traslabile = false;		// per sapere se il giro aggiunto nel confronto può essere traslato o no.

	/**
	 * Example for a lap from 0 to 100: addSplit(40) on an empty list adds [0,40] and [40,100]; a
	 * later addSplit(70) closes [40,100] at 70 and appends [70,100].
	 */
	public void addSplit(Double time){
		//se time è null
		//si aggiunge all'utimo split un time uguale alla fine; se esiste altrimenti si crea lo split 0 di profondità 0
		if(time==null){
			// An empty list gets a zero-length first split plus one that covers the whole lap, so
			// the split count starts at two.
			if(elencoSplit.size()==0){				
				//quindi non esiste lo split 0
				DanasSplit split=new DanasSplit(startTime,startTime);
				elencoSplit.add(split);
				split=new DanasSplit(startTime,this.getEnd());
				elencoSplit.add(split);
			}else{//esiste l'ultimo split e quindi modifico il seguente aggiungendo uno split con tempo nullo
				int n=this.getNSplit();
				DanasSplit ultimoSplit=this.getSplit(n);
				// The new split is zero-length and placed at the end of the last split.
				DanasSplit split=new DanasSplit(ultimoSplit.getEndTime(),ultimoSplit.getEndTime());
				elencoSplit.add(split);
			}
		}else{//time è dato: si chiude l'ultimo split a time e se ne apre uno nuovo fino alla fine del giro
			if(elencoSplit.size()==0){
				DanasSplit split=new DanasSplit(startTime,time);
				elencoSplit.add(split);
				split=new DanasSplit(time,this.getEnd());
				elencoSplit.add(split);
			}else{
				int n=this.getNSplit();
				DanasSplit split;
				//calcolo l'utltimo split
				DanasSplit ultimoSplit=this.getPreviousSplit(n+1); //il totale è getNSplit+1
				
				// A time at or before that split's start cannot close it, so only a zero-length
				// marker at lap end is appended.
				if (time>ultimoSplit.getStartTime()){
					ultimoSplit.setEndTime(time);
					split=new DanasSplit(time,this.getEnd());
				}else{//split con tempo e durata nulla
					split=new DanasSplit(this.getEnd(),this.getEnd());
				}
				elencoSplit.add(split);
			}
		}
		return; 
	}
	
	/**
	 * indexSplit counts from 1; out-of-range indexes and zero-length splits both give 0. Otherwise
	 * the result is the difference of the session distances at the split's end and start times.
	 */
	public double getDistanceSplit(int indexSplit){
		if(indexSplit>0 && indexSplit<=this.getNSplit()){
			DanasSplit split=this.getSplit(indexSplit);
			if(split.getStartTime()==split.getEndTime()){
				return 0;
			}else{
				double distanzaStart=session.calcolaDistanzaInizioSessione(split.getStartTime());
				double distanzaStop=session.calcolaDistanzaInizioSessione(split.getEndTime());
				return distanzaStop-distanzaStart;
			}
		}else{
			return 0.0;
		}
	}
	
	/**
	 * The argument must hold either one target length for the whole lap or one per split; any
	 * other size leaves the samples untouched.
	 */
	public void normalizzaDistanze(Vector<Double> distanze){
		if(distanze.size()==0){
			return;
		}
		if(distanze.size()!=this.getNSplit() && distanze.size()!=1){
			return;
		}
		//se il vector uniDistrance ha size 1 normalizzo tutta la distanza
		if(distanze.size()==1){
			//distanza Attuale
			double distanzaAttuale;
			// GPS distance is used whenever the lap has GPS samples, and summed value-sample
			// distance only when it has none.
			if(this.getAllGPSData().size()!=0){
				distanzaAttuale=this.getDistanceCovered(DataType.GPS);
			}else{
				distanzaAttuale=this.getDistanceCovered(DataType.VALUE);
			}
				
			//distanza default
			double distanzaDefault=distanze.get(0);
			//fattore zoom
			double fattoreZoom=distanzaDefault/distanzaAttuale;
			//spazio iniziale giro
			double spazioIniziale=this.getDistanzaInizio();
			//InizioGiro
			//Ora moltiplico i valori (la sessione== tutta)
			for(int i=0;i<this.getAllGPSData().size();i++){
				DanasGPSData d=(DanasGPSData)this.getAllGPSData().get(i);
				d.setDistanceLap(((d.getDistance()-spazioIniziale)*fattoreZoom));
			}
			for(int i=0;i<this.getAllValueData().size();i++){
				DanasValueData d=(DanasValueData)this.getAllValueData().get(i);
				d.setDistanceLap(((d.getDistance()-spazioIniziale)*fattoreZoom));
			}
		}else{
			// In the per-split branch each split gets its own factor, and the targets of the
			// splits already handled are added as an offset, so lap distances run on from one
			// split to the next.
			double spazioIniziale=this.getDistanzaInizio();
			double offSetSpazioSplit=0.0;
			//i numero dello split corrente 
			for(int i=1;i<=this.getNSplit();i++){				
				// Zero-length splits are skipped and add nothing to the offset, but they still use
				// up a slot in the argument.
				if(this.getSplit(i).getStartTime()==this.getSplit(i).getEndTime()){
					//len split == 0 non modifico lo split*
				}else{
					//distanza Attuale
					double distanzaAttuale=getDistanceSplit(i);
					//distanza default
					double distanzaDefault=distanze.get(i-1);
					//fattore zoom
					double fattoreZoom=distanzaDefault/distanzaAttuale;
					//InizioSplit					
					int primoIndice=session.indexOfNearestGPStoTTime(this.getSplit(i).getStartTime(),BoundLap.NEXT);
					int secondoIndice=session.indexOfNearestGPStoTTime(this.getSplit(i).getEndTime(),BoundLap.PREVIOUS);					
					//aggiorno i dati del lap compresi specificatamente fra i due indici
					for(int j=primoIndice;j<=secondoIndice;j++){
						DanasGPSData d=(DanasGPSData)session.getAllGpsData().get(j);
						d.setDistanceLap(((d.getDistance()-spazioIniziale)*fattoreZoom+offSetSpazioSplit));
					}
					if(this.getAllValueData().size()!=0){
						primoIndice=session.indexOfNearestValuetoTTime(this.getSplit(i).getStartTime(),BoundLap.NEXT);
						secondoIndice=session.indexOfNearestValuetoTTime(this.getSplit(i).getEndTime(),BoundLap.PREVIOUS);					
						//aggiorno i dati del lap compresi specificatamente fra i due indici
						for(int j=primoIndice;j<=secondoIndice;j++){
							DanasValueData d=(DanasValueData)session.getAllValueData().get(j);
							d.setDistanceLap(((d.getDistance()-spazioIniziale)*fattoreZoom+offSetSpazioSplit));
						}
					}
					//FineSplit
					offSetSpazioSplit=offSetSpazioSplit+distanze.get(i-1);
					// The next split measures from this split's end in session distance, while the
					// offset carries its rescaled length.
					spazioIniziale=session.calcolaDistanzaInizioSessione(this.getSplit(i).getEndTime());
				}
			}
		}
	}

	public boolean getTraslabile() {
		return traslabile;
	}

	public void setTraslabile(boolean sblocca) {
		this.traslabile = sblocca;
	}

	public Vector<String> getTempiSplit(){
		Vector<String> elencoTempi=new Vector<String>();
		for(int i=0;i<elencoSplit.size();i++){
			elencoTempi.add(elencoSplit.get(i).toString());
		}
		return elencoTempi;
	}

	/**
	 * Searches the lap's own GPS sublist by lap distance and returns an index into that sublist,
	 * not into the session. It assumes lap distances ascend, and it clamps to the first or last
	 * index when space is out of range. Example with distances 0, 10, 20 and space 14: at i=2,
	 * dt1=6 and dt2=4, so NEAREST and PREVIOUS give 1 and NEXT gives 2.
	 */
	public int indexOfNearestGPStoToSpace(double space,BoundLap t){
		List<DanasGPSData> values = this.getAllGPSData();
		if (values.size()==0){
			return 0 ;
		}
		DanasGPSData oldvaluedata = values.get(0);
		DanasGPSData lastvaluedata = values.get(values.size()-1);
		if (space < oldvaluedata.getDistanceLap()){
			return 0 ;
		}
		if (space > lastvaluedata.getDistanceLap()){
			return values.size() -1 ;
		}

		for (int i = 1;i< values.size();i++){

			DanasGPSData valuedata = values.get(i);
			if (valuedata.getDistanceLap() > space){
				double dt1 = valuedata.getDistanceLap() - space;
				double dt2 = space - oldvaluedata.getDistanceLap();
				if (t == BoundLap.NEAREST){
					// Ties go to the earlier sample because the comparison is strict.
					if (dt1 < dt2){
						return i ;
					}else{
						return i - 1;
					}
				}else if (t == BoundLap.PREVIOUS){
					return i -1 ;
				}else if (t == BoundLap.NEXT){
					return i ;
				}
			}
			oldvaluedata = valuedata;
		}
		return values.size() -1;
	}

	/**
	 * Same search as indexOfNearestGPStoToSpace, but over the lap's value samples.
	 */
	public int indexOfNearestValuetoToSpace(double space,BoundLap t){
		List<DanasValueData> values = this.getAllValueData();
		if (values.size()==0){
			return  0;
		}
		DanasValueData oldvaluedata = values.get(0);
		DanasValueData lastvaluedata = values.get(values.size()-1);

		if (space < oldvaluedata.getDistanceLap()){
			return 0 ;
		}
		if (space > lastvaluedata.getDistanceLap()){
			return values.size() -1 ;
		}

		for (int i=1;i<values.size();i++){

			DanasValueData valuedata = values.get(i);
			if (valuedata.getDistanceLap() > space){
				double dt1 = valuedata.getDistanceLap() - space;
				double dt2 = space - oldvaluedata.getDistanceLap();
				if (t == BoundLap.NEAREST){
					if (dt1 < dt2){
						return i ;
					}else{
						return i - 1;
					}
				}else if (t == BoundLap.PREVIOUS){
					return i -1 ;
				}else if (t == BoundLap.NEXT){
					return i ;
				}
			}
			oldvaluedata = valuedata;

		}
		return values.size() -1;

	}
	public DanasSplit getSplit(int ID){
		if(ID>=1 && ID<=this.getNSplit()){
			return elencoSplit.get(ID-1);
		}else{
			return null;
		}
	}

	/**
	 * ID ranges from 2 to getNSplit()+1, so passing getNSplit()+1 looks at the last split. The
	 * scan walks back past zero-length splits and yields null if all of them are zero-length.
	 */
	public DanasSplit getPreviousSplit(int ID){
		if(ID>=2 && ID<=this.getNSplit()+1){
			for(int i=ID-1;i>0;i--){
				if(elencoSplit.get(i-1).getDuration()==0){
					//distanza nulla skip al split precedente
				}else{
					return elencoSplit.get(i-1);
				}
			}
			return null;
		}else{
			return null;
		} 

	}	
	
	
	/**
	 * Gives the stored duration of a split counted from 1, or 0.0 when the ID is out of range.
	 */
	public Double getSplitTime(int ID){
		if(ID>=1 && ID<=this.getNSplit()){
			return elencoSplit.get(ID-1).getDuration();
		}else{
			return 0.0;
		}

	}
	public int getNSplit(){
		return elencoSplit.size();
	}
	
	public void removeAllSplit() {
		elencoSplit.clear();
		
	}
	
	/**
	 * Body is empty, so calling it does not change the split list.
	 */
	public void removeSplit(int index){
		
		
	}

	public DanasLap() {

	}

	/**
	 * The session must be set before the index lookups run. The start bound rounds forward and the
	 * end bound rounds back, so both bounds fall inside the lap's time window.
	 */
	public DanasLap(DanasSession s, double start ,double end, Color c, int lapid,boolean selected) {
		setSession(s);
		this.setStart(start);
		this.setEnd(end);
		this.color = c;
		this.setLapID(lapid);
		this.selected = selected;
		if (session.getAllGpsData().size() > 0 ){
			GPSistart = session.indexOfNearestGPStoTTime(this.startTime, BoundLap.NEXT);
			GPSiend  = session.indexOfNearestGPStoTTime(this.endTime, BoundLap.PREVIOUS);
		}
		if (session.getAllValueData().size() > 0){
			Valueistart = session.indexOfNearestValuetoTTime(this.startTime,BoundLap.NEXT);
			Valueiend   = session.indexOfNearestValuetoTTime(this.endTime,BoundLap.PREVIOUS);
		}
	}
	public String toString(){
		String d = "LAP ID: " 		+ this.getLapID() +"\n"+
		"LAP TIME: "   + MeasuresUtil.timeToHumanHours((int)this.getDuration()) +"\n" +
		"SELECTED: "   + this.getSelected() +"\n"+
		"START TIME: " + this.getStart() + "\n"+
		"END TIME: "   + this.getEnd();
		return d;
	}

	public void setStart(double start){
		this.startTime =start;
	}
	public void setEnd(double end){
		this.endTime = end;
	}

	public double getStart(){
		return this.startTime;
	}
	public double getEnd(){
		return this.endTime;
	}

	/**
	 * Both index getters return value-sample bounds, not GPS bounds.
	 */
	public int getStartIndex(){
		return this.Valueistart;
	}

	public int getEndIndex(){
		return this.Valueiend;
	}

	/**
	 * The sublist is a view from GPSistart up to but not including GPSiend. When GPSiend is 0 or
	 * not above the start, a new empty list is returned.
	 */
	public List<DanasGPSData> getAllGPSData(){
		if (session.getAllGpsData().size() > 0 && GPSiend != 0 && GPSistart < GPSiend){
			return session.getAllGpsData().subList(GPSistart,GPSiend);
		}else{
			List<DanasGPSData> dl = new ArrayList<DanasGPSData>();
			return dl;
		}
	}


	public  double getDistanzaInizio(){
		//distanza della sessione dall'inziio corrispondente all'inizio del giro
		return this.session.calcolaDistanzaInizioSessione(this.startTime);
	}
	
	/**
	 * time is relative to the lap start, so 0 gives 0.
	 */
	public  double getDistanzaInizioLap(double time){
		//distanza percorsa dall'inizio del giro fino a time (relativo all'inizio del giro)
		 double distTot= this.session.calcolaDistanzaInizioSessione(this.startTime+time);
		 return distTot-this.getDistanzaInizio();
	}

	public double getDistanceCovered(DataType t){
 		switch(t){
		case GPS:
			// GPS distance is the difference of the cumulative session distances at the two lap
			// bounds.
			return session.calcolaDistanzaInizioSessione(this.endTime)-session.calcolaDistanzaInizioSessione(this.startTime);
		case VALUE:
			double sessionDistance = 0.0;
			double partialDistance = 0.0;
			int beg2=session.indexOfNearestValuetoTTime(this.startTime, BoundLap.NEXT);
			int end2=session.indexOfNearestValuetoTTime(this.endTime,BoundLap.PREVIOUS);
			// Adds the distances between consecutive value samples from the first one after the
			// start to the last one before the end.
			for (int i=beg2;i<end2;i++){
				partialDistance = this.session.calculateDistanceValue(session.getAllValueData().get(i),session.getAllValueData().get(i+1));
				sessionDistance += partialDistance;
			}
			return sessionDistance;
		default :
			System.err.println("Error: GPS or VALUE");
			return -1.0;
		}
	}

	public List<DanasValueData> getAllValueData(){
		if (session.getAllValueData().size() > 0 && Valueiend != 0 && Valueistart < Valueiend){
			return session.getAllValueData().subList(Valueistart,Valueiend);
		}else{
			List<DanasValueData> dl = new ArrayList<DanasValueData>();
			return dl;
		}
	}

	/**
	 * The selected-lap count is read before this lap's flag changes, so 0 means this is the first
	 * selection and 2 means one lap will stay selected.
	 */
	public void setSelected(boolean selected){
		boolean giroSingolo=false;
		boolean giroSingoloAltro=false;
		boolean settatoDefault=false;		
		if(selected && DanasDataStructure.getInstance().getNumberSelectedLaps()==0){
			//si sta aggiungendo il primo giro selezionato
			giroSingolo=true;
			
		}
		if(!selected && DanasDataStructure.getInstance().getNumberSelectedLaps()==2){
			//si sta deselezzionando per tornare ad 1
			giroSingoloAltro=true;
		}	
		
		// Deselecting also clears traslabile and the time offset, so a lap that is selected again
		// starts without a shift.
		this.selected = selected;
		if (!selected){
			traslabile = false;
			//settaggio a false in caso di deselezione
			offsetTempo=0;	//settaggio offset a zero
		}
		if(giroSingolo && DanasDataStructure.getInstance().getSingoloDefault() && !DanasDataStructure.getInstance().getConfrontaDefault()){
			//sono in singolo e nella vista di default
			settatoDefault=true;
			DanasDataStructure.getInstance().setDefaultLap(this);
		}
		// When the selection drops from two laps to one, the lap still selected becomes the
		// default.
		if(giroSingoloAltro && DanasDataStructure.getInstance().getSingoloDefault() && !DanasDataStructure.getInstance().getConfrontaDefault()){
			//sono in singolo e nella vista di default
			DanasDataStructure.getInstance().setDefaultLap(DanasDataStructure.getInstance().getfirstLapSelected());
		}
		ChangeType c ;
		if (selected){
			c = ChangeType.SEL_LAP;
		}else{
			c = ChangeType.DESEL_LAP;
		}
		// No change is sent when this lap has just been made the default lap.
		if (!settatoDefault){
			DanasDataStructure.getInstance().setChange(c,this.session.getSessionID()+"-"+this.lapID);
		}
	}
	
	//come setSelected ma senza notificare il cambiamento
	public void setSelected2(boolean selected){
		boolean giroSingolo=false;
		boolean giroSingoloAltro=false;	
		if(selected && DanasDataStructure.getInstance().getNumberSelectedLaps()==0){
			//si sta aggiungendo il primo giro selezionato
			giroSingolo=true;
			
		}
		if(!selected && DanasDataStructure.getInstance().getNumberSelectedLaps()==2){
			//si sta deselezzionando per tornare ad 1
			giroSingoloAltro=true;
		}			
		this.selected = selected;
		if (!selected){
			traslabile = false;
			//settaggio a false in caso di deselezione
			offsetTempo=0;	//settaggio offset a zero
		}
		if(giroSingolo && DanasDataStructure.getInstance().getSingoloDefault() && !DanasDataStructure.getInstance().getConfrontaDefault()){
			//sono in singolo e nella vista di default
			DanasDataStructure.getInstance().setDefaultLap(this);
		}
		if(giroSingoloAltro && DanasDataStructure.getInstance().getSingoloDefault() && !DanasDataStructure.getInstance().getConfrontaDefault()){
			//sono in singolo e nella vista di default
			DanasDataStructure.getInstance().setDefaultLap(DanasDataStructure.getInstance().getfirstLapSelected());
		}		
	}

	public boolean getSelected(){
		return this.selected;
	}
	/**
	 * Every colour change is reported as LAP_COLOR with the "sessionID-lapID" key.
	 */
	public void setColor(Color color){
		this.color = color;
		DanasDataStructure.getInstance().setChange(ChangeType.LAP_COLOR,this.getSession().getSessionID()+"-"+this.lapID);	

	}
	public Color getColor(){
		return this.color;
	}

	public void setLapID(int lapID) {
		this.lapID = lapID;
	}
	public int getLapID() {
		return lapID;
	}

	/**
	 * The time span is multiplied by 10; toString passes this value to timeToHumanHours.
	 */
	public double getDuration(){
		return (endTime-startTime)*10;

	}
	public void setSession(DanasSession session) {
		this.session = session;
	}
	public DanasSession getSession() {
		return session;
	}

	public void setOffsetTempo(double offset){
		this.offsetTempo=offset;
	}

	public double getOffsetTempo(){
		return this.offsetTempo;
	}
	/**
	 * 
	 * @param time
	 * @param t = the BoundLap return value select :Previous,next,nearest
	 * @return an index
	 */
	public int indexOfNearestGPStoTTime(double time,BoundLap t){
		// Searches only between the lap's GPS bounds, both inclusive, and returns session-wide
		// indexes clamped to GPSistart and GPSiend. The session's GPS list must not be empty,
		// because the bounds are read with get.
		List<DanasGPSData> allGPS = session.getAllGpsData();
		double oldtime = allGPS.get(GPSistart).getTelemetry_time();
		double lasttime = allGPS.get(GPSiend).getTelemetry_time();
		if (time < oldtime){

			return GPSistart;
		}
		if (time > lasttime){

			return GPSiend;

		}
		for (int i=GPSistart;i<= GPSiend;i++){
			double newtime = allGPS.get(i).getTelemetry_time();
			if (newtime > time){
				double dt1 = newtime - time;
				double dt2 = time - oldtime;
				if (t == BoundLap.NEAREST){
					if (dt1 < dt2){
						return i ;
					}else{
						return i - 1;
					}
				}else if (t == BoundLap.PREVIOUS){
					return i -1 ;
				}else if(t == BoundLap.NEXT){
					return i ;
				}
			}
			oldtime = newtime;

		}

		return GPSiend;
	}
	/**
	 * 
	 * @param time
	 * @param t = the BoundLap return value select :Previous,next,nearest
	 * @return an index
	 */
	public int indexOfNearestValuetoTTime(double time,BoundLap t){
		List<DanasValueData> allValue = this.session.getAllValueData();
		DanasValueData oldvaluedata = allValue.get(Valueistart);
		DanasValueData lastvaluedata = allValue.get(Valueiend);
		if (time < oldvaluedata.getTelemetryTime()){
			return Valueistart;

		}
		if (time > lastvaluedata.getTelemetryTime()){
			return Valueiend;
		}
		// Same bounded search as the GPS version, over the session's value samples between
		// Valueistart and Valueiend.
		for (int i=Valueistart;i<=Valueiend;i++){
			DanasValueData valuedata = allValue.get(i);
			if (valuedata.getTelemetryTime() > time){
				double dt1 = valuedata.getTelemetryTime() - time;
				double dt2 = time - oldvaluedata.getTelemetryTime();
				if (t == BoundLap.NEAREST){
					if (dt1 < dt2){
						return i ;
					}else{
						return i - 1;
					}
				}else if (t == BoundLap.PREVIOUS){
					return i -1 ;
				}else if(t == BoundLap.NEXT){
					return i ;
				}
			}
			oldvaluedata = valuedata;

		}
		return Valueiend;
	}

	/**
	 * The row is the ValueType ordinal; column 0 is the maximum, 1 the minimum and 2 the average.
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
	 * The internal array itself is returned, so writes into it change this lap's statistics.
	 */
	public double[][] getGenericValueAnalisys() {
		return GenericValueAnalisys;
	}

	public void setGenericValueAnalisys(double[][] genericValueAnalisys) {
		// The reference is stored as given, so the caller and the lap share the same array
		// afterwards.
		GenericValueAnalisys = genericValueAnalisys;
	}
	
}
