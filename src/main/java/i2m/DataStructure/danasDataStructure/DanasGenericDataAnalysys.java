/*
 * Computes, on a background thread, the maximum, minimum and average of every value type except
 * the MATH and MULTI types, for each session, each lap and the whole data structure, after
 * optionally smoothing each series with a centred moving average. The instance listens for changes
 * on the shared DanasDataStructure singleton. Each update first stops the running worker and then
 * starts a new one. The new worker builds a progress dialog, runs the session, lap and
 * data-structure passes in that order, and refreshes both session viewers. The dialog and its
 * progress bar are static fields shared by all instances.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DanasGenericDataAnalysys implements ChangeListener{
	private DanasDataStructure ds;
	/**
	 * The current worker. Each update replaces it, and it stays null until the first update
	 * starts.
	 */
	private Thread aggiornaThread = null;
	/**
	 * Shared by every instance. createAndShowGUI replaces it on each run, so stop callers hide
	 * only the latest dialog.
	 */
	private static JDialog frame = null;
	/**
	 * The session and lap passes skip this many leading sessions in getSessions order. Zero forces
	 * a full reanalysis; a finished run sets it to the session count.
	 */
	private int numeroSessioniAnalizzate = 0;
	/**
	 * Registering here means nothing is computed until the first matching change event or a call
	 * to forzaAggiornamento.
	 */
	public DanasGenericDataAnalysys()
	{
		ds = DanasDataStructure.getInstance();
		ds.addChangeListener(this);
	}
    
    /**
     * Interrupts any running analysis, which returns at its next session or lap, and waits up to
     * one second for that thread to end.
     */
    public void stop()
    {
    	if (aggiornaThread!=null && aggiornaThread.isAlive())
    		aggiornaThread.interrupt();
    	try {
    		// The wait is capped at one second, so the caller goes on even if the old worker has
    		// not yet reached an interruption check.
    		if (aggiornaThread!=null)
    			aggiornaThread.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Forces a full reanalysis of every session and lap, whatever getAggiornareViewerSempre
     * returns, because the counter is reset before the worker starts.
     */
    public void forzaAggiornamento()
    {
    	System.out.println("DataGeneric: aggiornamento forzato");
    	stop();
    	if (frame!=null)
    		frame.setVisible(false);
    	numeroSessioniAnalizzate=0;
    	aggiornaThread = new Thread() {
            public void run() {
           	    // Must run before any pass, because the progressBar field is only assigned inside
           	    // the progressBar1 constructor.
           	    createAndShowGUI();
           	    progressBar1.setVisibleB(true);                
           	 	// The shares 50, 45 and 5 add up to the 100 maximum of the bar.
           	 	updateAnalisysSessions(50);         //calcola la media massimo minimo per tutti i tipi e la dà alla sessione
           	    updateAnalisysLaps(45);
           	    // An interrupted worker returns here. It skips the data-structure totals, the
           	    // viewer refresh and the counter update, so the next run redoes the same sessions.
           	    if (isInterrupted()) return;
            	updateAnalisysDataStructure(5);     //calcola la media massimo minimo per tutti i tipi e la dà alla datastructure
                DanasDataStructure.getInstance().setAggiornaViewer(false);
            	SessionViewer.refreshAll();
            	SessionViewerGiri.refreshAll();
               	// Recorded only after every pass has completed, so a later NEW_DATA event analyses
               	// only the sessions appended after this point.
               	numeroSessioniAnalizzate = ds.getNSessions();
            	frame.setVisible(false);
                }
            };
        
			aggiornaThread.start();
    }
	@Override
	public void stateChanged(ChangeEvent e) {
		
		// Only these five change types start the session and lap passes. SET_GOAL is handled
		// below, and every other change type is ignored.
		if (ds.getChange()== ChangeType.NEW_DATA || ds.getChange()==ChangeType.REMOVE_DATA || ds.getChange()==ChangeType.REMOVE_SESSION || ds.getChange()==ChangeType.NEW_SETTINGS ||  ds.getChange()==ChangeType.REFRESH_ALL) 
		{
			System.out.println("DataGeneric: state changed...");
		    stop();
		    if (frame!=null)
		    	frame.setVisible(false);
		    // NEW_DATA keeps the counter, so only new sessions are analysed; the other four types
		    // reset it and force a full pass.
		    if (ds.getChange()==ChangeType.REMOVE_DATA || ds.getChange()==ChangeType.REMOVE_SESSION || ds.getChange()==ChangeType.NEW_SETTINGS || ds.getChange()==ChangeType.REFRESH_ALL )
		       numeroSessioniAnalizzate=0;
		    aggiornaThread = new Thread() {
	                public void run() {
	               	    createAndShowGUI();
	               	    progressBar1.setVisibleB(true);                
	               	    
	               	    if (DanasDataStructure.getInstance().getAggiornareViewerSempre())
	               	    {
	               	       updateAnalisysSessions(50);         //calcola la media massimo minimo per tutti i tipi e la dà alla sessione
	               	       
		               	   updateAnalisysLaps(45);
		               	   if (isInterrupted()) return;
		                   updateAnalisysDataStructure(5);     //calcola la media massimo minimo per tutti i tipi e la dà alla datastructure
		                   DanasDataStructure.getInstance().setAggiornaViewer(false);
	               	    }
	               	    else
	               	    	DanasDataStructure.getInstance().setAggiornaViewer(true);
	                	SessionViewer.refreshAll();
	                	System.out.println("aggiorno session Viewer per new data o altro");
	                	SessionViewerGiri.refreshAll();
	            		numeroSessioniAnalizzate = ds.getNSessions();
	                	frame.setVisible(false);
	                    }
	                };
	            
				aggiornaThread.start();
		}
		else if (ds.getChange()==ChangeType.SET_GOAL)
		{
			stop();
		    if (frame!=null)
		    	frame.setVisible(false);
		    System.out.println("DataGeneric: state changed GOAL");
		    
		    aggiornaThread = new Thread() {
	                public void run() {
	               	    createAndShowGUI();
	               	    progressBar1.setVisibleB(true);                
	               	    // This is reset inside the thread, so an interrupted thread has reset it too.
	               	    numeroSessioniAnalizzate=0;
	               	    if (DanasDataStructure.getInstance().getAggiornareViewerSempre())
		               	{   
	               	        // A goal change recomputes only lap statistics, so the lap pass gets
	               	        // the whole bar.
	               	        updateAnalisysLaps(100);
	               	        if (isInterrupted()) return;
	               	        DanasDataStructure.getInstance().setAggiornaViewer(false);
		               	}
	               	    else
	               	    	DanasDataStructure.getInstance().setAggiornaViewer(true);                
	                	SessionViewer.refreshAll();
	                	System.out.println("aggiorno session Viewer per Goal");
	                	SessionViewerGiri.refreshAll();
		                numeroSessioniAnalizzate = ds.getNSessions();
	                	frame.setVisible(false);
	                    }
	                };
	            
				aggiornaThread.start();
			
		}

	}
	
	/**
	 * Two passes over the sessions after the already-analysed ones. The first counts the values to
	 * size the progress share. The second computes max, min and mean per value type from the
	 * smoothed series and stores them on the session.
	 */
	private void updateAnalisysSessions(int per)
	{
		System.out.println("analisi sessioni");
		long tot=0,completed=0;
		int pre = progressBar.getValue();
		
		int numero=0;
		for (DanasSession s: ds.getSessions())
		{   
			numero++;
		    if (numero<=numeroSessioniAnalizzate)
		    	continue;
		    for (DanasDataStructureConstants.ValueType t: DanasDataStructureConstants.ValueType.values())
			{       //escludo i tipi MATH e MULTI
				    
					// MATH1, MATH2 and MULTI to MULTI10 are neither counted nor analysed, here or
					// in the passes below.
					if (!((t==ValueType.MATH1 || t==ValueType.MATH2 || t==ValueType.MULTI || t==ValueType.MULTI2 || t==ValueType.MULTI3 || t==ValueType.MULTI4 || t==ValueType.MULTI5 || t==ValueType.MULTI6 || t==ValueType.MULTI7 || t==ValueType.MULTI8 || t==ValueType.MULTI9 || t==ValueType.MULTI10)))
					{
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(s,t,true);
						tot=tot+gdi.size();
						
					}
			}
		}
		
	    // The first 5 points of the share pay for the counting pass; the remaining per-5 points
	    // follow the values processed.
	    progressBar.setValue(pre+5); //aumento di 5 sull'elaborazione
	    double[][] gva ;
	  //for ogni sessione    
	    numero=0;
		for (DanasSession s: ds.getSessions())
		{   numero++;
			// An interrupt stops the pass before the next session. Sessions finished earlier keep
			// their stored results.
			if (Thread.currentThread().isInterrupted()) return;
			if (numero<=numeroSessioniAnalizzate)
		    	continue;
			System.out.println("analisi sessione="+numero);
		    try {
				 
				 // Rows are indexed by ordinal; rows of excluded types keep Java's default 0.0.
				 gva = new double[DanasDataStructureConstants.ValueType.values().length][3];
				//for tutti i tipi dati
					for (DanasDataStructureConstants.ValueType t: DanasDataStructureConstants.ValueType.values())
					{       
						//escludo i tipi MATH e MULTI
						if (t==ValueType.MATH1 || t==ValueType.MATH2 || t==ValueType.MULTI|| t==ValueType.MULTI2|| t==ValueType.MULTI3|| t==ValueType.MULTI4|| t==ValueType.MULTI5|| t==ValueType.MULTI6|| t==ValueType.MULTI7|| t==ValueType.MULTI8|| t==ValueType.MULTI9|| t==ValueType.MULTI10)
						    continue;
						double max=Double.NaN,min=Double.NaN,sum=0;
						long j=0;
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(s,t,true); //iteratore che non contiene vuoti
						int u=0;
						u=gdi.size();
					   
						double[] val = new double[u];
						double[] out = new double[u];
						u=0;
						// The iterator is built a second time because the first one was used only
						// for its size.
						gdi = new DanasGenericDataIterator(s,t,true); //iteratore che non contiene vuoti
						for (double d1:gdi)
						{
							    // Each value is narrowed to float precision before it is stored
							    // back as a double.
							    val[u]=(float)d1;
							    out[u]=val[u];
							    u++;
						}
						
						int elementiFiltro=1;
					
						int deltaT=1;
						double tempoInizio=1,tempoFine=2;
						if (val.length>1)
						{
					        tempoInizio=((DanasValueData)(s.getAllValueData().get(0))).getTelemetryTime();
						    tempoFine=((DanasValueData)(s.getAllValueData().get(s.getAllValueData().size()-1))).getTelemetryTime();	
						    // deltaT is the mean spacing of telemetry times over all of the
						    // session's value data, rounded. For example, times 0 to 1000 across
						    // 101 records give 10. With fewer than two values it stays 1.
						    deltaT = (int)(Math.round((tempoFine-tempoInizio)/(s.getAllValueData().size()-1)));
						}
						// The window length depends on both sample spacing and value type.
						elementiFiltro= DanasPreferences.getLunghezzaFiltro(deltaT, t);
						
						if (elementiFiltro>1) //se filtro <=1 non applico filtro
						{   
					      double valore=0;
					      // An even window, or one not shorter than the series, leaves out equal
					      // to the raw values.
					      if (val.length>elementiFiltro && (elementiFiltro%2==1))  //valore dispari importante!!!
					      {
						     // With a window of 5 and 10 values, h runs from 2 to 7, and each
						     // out[h] is the mean of val[h-2] to val[h+2].
						     for (int h=(elementiFiltro-1)/2;h<(val.length-(elementiFiltro-1)/2);h++) //media mobile centrata sui punti centrali
						   	 {
						   		valore=0;
						   		for (int k=0;k<elementiFiltro;k++) 
						   		{
						   			valore = valore+val[h-(elementiFiltro-1)/2+k];
						   		}
						   		valore = valore/elementiFiltro;
							    out[h]=valore;
						   	 }
						     int lunghezzaFiltroIniziale=1;
						     //inizio
						     for (int h=0;h<((elementiFiltro-1)/2);h++)  //aumento filtro con step di 2 a ogni punto della prima parte
							 {   
							   lunghezzaFiltroIniziale=2*h+1;
						   		valore=0;
						   		for (int k=0;k<lunghezzaFiltroIniziale;k++) 
						   		{
						   			valore = valore+val[h-(lunghezzaFiltroIniziale-1)/2+k];
						   		}
						   		valore = valore/lunghezzaFiltroIniziale;
							    out[h]=valore;
							 }          
						     
						     
						     //finale
						     for (int h=(val.length-(elementiFiltro-1)/2);h<val.length;h++) 
							 {   
							   // Mirror of the start: with 10 values and a window of 5, h=8
							   // averages val[7] to val[9] and h=9 keeps val[9].
							   lunghezzaFiltroIniziale=2*(val.length-1-h)+1;
						   		valore=0;
						   		for (int k=0;k<lunghezzaFiltroIniziale;k++) 
						   		{
						   			valore = valore+val[h-(lunghezzaFiltroIniziale-1)/2+k];
						   		}
						   		valore = valore/lunghezzaFiltroIniziale;
							    out[h]=valore;
							 }  
					      }
						}
						for (int k=0;k<out.length;k++)
						{  	  	 				
						   	 // The NaN test lets the first real value seed max, because any
						   	 // comparison against NaN is false.
						   	 if( (Double.isNaN(max) && !Double.isNaN(out[k])) || out[k]>max) //se max è NaN ma trovo un valore reale allora lo rendo max
						   		 max = out[k];
						   	 if( (Double.isNaN(min) && !Double.isNaN(out[k])) || out[k]<min) //se min è NaN ma trovo un valore reale allora lo rendo min
						   		 min = out[k];
						   	 if (!Double.isNaN(out[k]))
						   	 {
						   	   j++;
						   	   sum = sum + out[k]; 
						   	 }
						   	 completed++;
						}
						gva[t.ordinal()][0]=max;
						gva[t.ordinal()][1]=min;
						// With no values, j is 0 and the average becomes NaN (0.0/0).
						gva[t.ordinal()][2]=sum/j;
						// Example: with pre 0, per 50, tot 200 and completed 100, the bar shows
						// 5+0.5*45 = 27.
						progressBar.setValue(pre+5+(int)(((float)completed/tot)*(per-5)));
					}
			    // An exception inside this session's try block skips this call for that session
			    // only, and the loop continues with the next session.
			    s.setGenericValueAnalisys(gva);
			} 
				 
		    
		    catch (Exception e) {
				
			}
		}
	}
	/**
	 * Same counting, smoothing and statistics as the session pass, applied to every lap of each
	 * session not yet analysed. deltaT is taken from the lap's own value data.
	 */
	private void updateAnalisysLaps(int per)
	{     
		long tot=0,completed=0;
		int pre = progressBar.getValue();
		
		//per tutti i giri
		int numero=0;
		System.out.println("Analizzo giri in DanasGenericData");
		
		for (DanasSession s: ds.getSessions())
		{  
			numero++;
			if (numero<=numeroSessioniAnalizzate)
		    	continue;
			for (DanasLap l: s.getLaps())
		      {
			    for (DanasDataStructureConstants.ValueType t: DanasDataStructureConstants.ValueType.values())
			     {       //escludo i tipi MATH e MULTI
				    
					if (!(t==ValueType.MATH1 || t==ValueType.MATH2 || t==ValueType.MULTI|| t==ValueType.MULTI2|| t==ValueType.MULTI3|| t==ValueType.MULTI4|| t==ValueType.MULTI5|| t==ValueType.MULTI6|| t==ValueType.MULTI7|| t==ValueType.MULTI8|| t==ValueType.MULTI9|| t==ValueType.MULTI10))
					{
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(l,t,true);
						tot=tot+gdi.size();
						
					}
			  }
		   }
		}
		progressBar.setValue(pre+5); //aumento di 5 sullo scopo
	  // This try wraps the whole second pass, so an exception ends the lap analysis for all
	  // remaining laps and sessions.
	  try {   
	    double[][] gva ;
	    
	    //per tutti i giri
	    numero=0;
	    System.out.println("Analizzo giri in DanasGenericData seconda parte");
	    for (DanasSession s: ds.getSessions())
	    {	
	    	numero++;
				if (numero<=numeroSessioniAnalizzate)
			    	continue;
			for (DanasLap l: s.getLaps())
		      {
			    // Checked once per lap, so an interrupt is seen between laps.
			    if (Thread.currentThread().isInterrupted()) return;
			    gva = new double[DanasDataStructureConstants.ValueType.values().length][3];
				for (DanasDataStructureConstants.ValueType t: DanasDataStructureConstants.ValueType.values())
				{       
					//escludo i tipi MATH e MULTI
					if (t==ValueType.MATH1 || t==ValueType.MATH2 || t==ValueType.MULTI|| t==ValueType.MULTI2|| t==ValueType.MULTI3|| t==ValueType.MULTI4|| t==ValueType.MULTI5|| t==ValueType.MULTI6|| t==ValueType.MULTI7|| t==ValueType.MULTI8|| t==ValueType.MULTI9|| t==ValueType.MULTI10)
					    continue;
					double max=Double.NaN,min=Double.NaN,sum=0;
					long j=0;
					int u=0;
					DanasGenericDataIterator gdi = new DanasGenericDataIterator(l,t,true); //iteratore che non contiene vuoti
					u=gdi.size();
					  
					  double[] val = new double[u];
					  double[] out = new double[u];
					  u=0;
				
					 
					  gdi = new DanasGenericDataIterator(l,t,true); //iteratore che non contiene vuoti
					  for (double d1:gdi)
					  {
						    val[u]=(float)d1;
						    out[u]=val[u];
						 	u++;
					  }
					//faccio la media
					  int elementiFiltro=1;
					
					  int deltaT=1;
					  double tempoInizio=1,tempoFine=2;
					  if (val.length>1)
					  {
				        tempoInizio=((DanasValueData)(l.getAllValueData().get(0))).getTelemetryTime();
					    tempoFine=((DanasValueData)(l.getAllValueData().get(l.getAllValueData().size()-1))).getTelemetryTime();	
					    deltaT = (int)(Math.round((tempoFine-tempoInizio)/(l.getAllValueData().size()-1)));
					  }
					  elementiFiltro= DanasPreferences.getLunghezzaFiltro(deltaT, t);
					  
					  if (elementiFiltro>1) //elementiFiltro<=1 non applico filtro
					  {  
				        double valore=0;
				        if (val.length>elementiFiltro && (elementiFiltro%2==1)) //valore dispari importante!!!
				        {
					       for (int h=(elementiFiltro-1)/2;h<(val.length-(elementiFiltro-1)/2);h++) //media mobile centrata sui punti centrali
					    	 {
							   	valore=0;
							    for (int k=0;k<elementiFiltro;k++) 
							    {
							   		valore = valore+val[h-(elementiFiltro-1)/2+k];
							    }
							    valore = valore/elementiFiltro;
							    out[h]=valore;
					    	 }
						    int lunghezzaFiltroIniziale=1;
						    //inizio
						    for (int h=0;h<((elementiFiltro-1)/2);h++)  //aumento filtro con step di 2 a ogni punto della prima parte
							{   
							  lunghezzaFiltroIniziale=2*h+1;
							  valore=0;
							  for (int k=0;k<lunghezzaFiltroIniziale;k++) 
							  {
							    		valore = valore+val[h-(lunghezzaFiltroIniziale-1)/2+k];
							  }
							  valore = valore/lunghezzaFiltroIniziale;
							  out[h]=valore;
							 }          
						     
						     
						     //finale
						    for (int h=(val.length-(elementiFiltro-1)/2);h<val.length;h++) 
							{   
							  lunghezzaFiltroIniziale=2*(val.length-1-h)+1;
							  valore=0;
							  for (int k=0;k<lunghezzaFiltroIniziale;k++) 
							  {
							    		valore = valore+val[h-(lunghezzaFiltroIniziale-1)/2+k];
							  }
							  valore = valore/lunghezzaFiltroIniziale;
							  out[h]=valore;
							}
				        }
					  }
			   	 	for (int k=0;k<out.length;k++)
					{  	     				
					   	 if( (Double.isNaN(max) && !Double.isNaN(out[k])) || out[k]>max) //se max è NaN ma trovo un valore reale allora lo rendo max
					   		 max = out[k];
					   	 if( (Double.isNaN(min) && !Double.isNaN(out[k])) || out[k]<min) //se min è NaN ma trovo un valore reale allora lo rendo min
					   		 min = out[k];
					   	 if (!Double.isNaN(out[k]))
					   	 {
					   	   j++;
					   	   sum = sum + out[k]; 
					   	 }
					   	 completed++;
					}
					    gva[t.ordinal()][0]=max;
						gva[t.ordinal()][1]=min;
						gva[t.ordinal()][2]=sum/j;
						progressBar.setValue(pre+5+(int)(((float)completed/tot)*(per-5)));
				  }
			    // Each lap gets its own array, with the same ordinal layout as the session
			    // results.
			    l.setGenericValueAnalisys(gva);
			 }  
			}
		}
		catch(Exception e2)
	   {
	   }
	    
	}
	/**
	 * Combines the stored per-session max, min and average of every session, not only new ones,
	 * into totals for the data structure. It relies on the session pass having run first.
	 */
	private void updateAnalisysDataStructure(int per)
	{
		long tot  = ds.getSessions().size()*DanasDataStructureConstants.ValueType.values().length,completed=0;
		int tot2=0;
		
		double[][] gva = new double[DanasDataStructureConstants.ValueType.values().length][3];
		//for tutti i tipi dati (sessioni)
		for (DanasDataStructureConstants.ValueType t: DanasDataStructureConstants.ValueType.values())
		{      
			
			if (t==ValueType.MATH1 || t==ValueType.MATH2 || t==ValueType.MULTI|| t==ValueType.MULTI2|| t==ValueType.MULTI3|| t==ValueType.MULTI4|| t==ValueType.MULTI5|| t==ValueType.MULTI6|| t==ValueType.MULTI7|| t==ValueType.MULTI8|| t==ValueType.MULTI9|| t==ValueType.MULTI10)
			    continue;
			double max=Double.NaN,min=Double.NaN,sum=0;
			double d1,d2,d3;
			int pre = progressBar.getValue();
			tot2=0;
			//per tutte le sessioni
			for (DanasSession s: ds.getSessions())
	        {	
                d1 = s.getMaxGenericData(t);
                d2 = s.getMinGenericData(t);
                d3 = s.getAvgGenericData(t);
				
                // Same NaN seeding as the per-sample loops, here over session maxima and minima.
                if( (Double.isNaN(max) && !Double.isNaN(d1)) || d1>max) 
			    		max=d1;
			   	if((Double.isNaN(min) && !Double.isNaN(d2)) || d2<min) 
			    		min=d2;
			   	if (!Double.isNaN(d3))
				{
			   	    DanasGenericDataIterator gdi = new DanasGenericDataIterator(s,t,true); //iteratore che non contiene vuoti
			   	    tot2+=gdi.size();
				    // The average is weighted by each session's value count. For example, averages
				    // 10 over 100 values and 20 over 300 give (1000+6000)/400 = 17.5.
				    sum = sum + d3*gdi.size(); 
				}
			   	completed++;
            }
			gva[t.ordinal()][0]=max;
			gva[t.ordinal()][1]=min;
			// If no session has a real average, tot2 is 0 and the result is NaN.
			gva[t.ordinal()][2]=sum/tot2;
			progressBar.setValue(pre+(int)(((float)completed/tot)*per));
		}		
	    ds.setGenericValueAnalisys(gva);
	}
	
	/**
	 * The dialog's content pane: a label above a 0 to 100 progress bar, with a wait cursor.
	 */
	public static class progressBar1 extends JPanel 
	{
	private static final long serialVersionUID = 1L;

	private progressBar1() {
		super(new BorderLayout());
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Assigns the static field that all update passes read and write, so each new panel takes
		// over the bar.
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		panel.add(new JLabel(Language.string("Caricamento in corso..")));
		panel.add(progressBar);
		add(panel, BorderLayout.PAGE_START);
		setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
		
		
	}
	
	
	/**
	 * Acts on the static dialog, so it must be called after createAndShowGUI.
	 */
	public static void setVisibleB(boolean b)
	{
		frame.setVisible(b);
	}
	
	}
	/**
	 * Shared by every instance and thread. It holds the bar of the most recently built dialog.
	 */
	private static JProgressBar progressBar;

	/**
	 * Builds a new dialog owned by the application's main frame each time, and leaves it hidden
	 * until the worker shows it.
	 */
	private static void createAndShowGUI() {
		//Create and set up the window.
		   frame = new JDialog(DanasDataStructure.getInstance().getMainFrame(),Language.string("Elaborazione..  "));
		   
	    // The user cannot close the dialog; only the worker or a stop caller hides it.
	    frame.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    frame.setResizable(false);
	    frame.setLocationRelativeTo(null);
        frame.setResizable(false);
	    //Create and set up the content pane.
	    JComponent newContentPane = new progressBar1();
	    newContentPane.setOpaque(true); //content panes must be opaque
	    frame.setContentPane(newContentPane);
	    frame.pack();
	    frame.setAlwaysOnTop(true);
	    frame.setVisible(false);
	}

}
