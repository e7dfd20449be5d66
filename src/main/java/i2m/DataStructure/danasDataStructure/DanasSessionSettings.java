/*
 * Holds one session's acquisition settings (analog channel ranges, speed sensor gearing, six gear
 * values and a tipoMoto code) and moves them between memory and text files of "I,KEY=value" lines.
 * Callers fill the analog and speed Vectors through the add methods and the scalar fields through
 * setters. refreshSettings hands the chosen file and the session id to DanasParserTask, while
 * salvaSettaggiAnalog and saveSettingsToFile write settings back. Both writers fill a temp file
 * first and replace the target only after a write with no PrintWriter error. exportLineSettings
 * flattens the same state into one comma-separated line instead.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedTypeGear;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DanasSessionSettings{

    /**
     * Passed to DanasParserTask by refreshSettings together with the file to parse.
     */
    private int sid;
    /**
     * The value "Default" is not used as a path: refreshSettings and salvaSettaggiAnalog read
     * defaultSettings.cfg in its place.
     */
    private String settingsFileName;
    //Parametri
    private Vector<DanasAnalogSetting> analogs = new Vector<DanasAnalogSetting>(); //parametri degli analogici
    private Vector<DanasSpeedSetting> speeds = new Vector<DanasSpeedSetting>(); //parametri della velocita  
    private SpeedTypeGear speedType = SpeedTypeGear.SPEED1; //speed
    /**
     * Six gear values, set 1-based through setGears(double,int) and walked in order by
     * saveSettingsToFile, exportLineSettings and toString.
     */
    private double[] gears = {0, 0, 0, 0, 0, 0};
    /**
     * Starts at 8; written as I,TIPO_SENSORE_ACQUA by saveSettingsToFile and as the last field of
     * exportLineSettings.
     */
    private int tipoMoto = 8;

    //metodi getter e setter
    public int getSessionID()
    {
        return sid;
    }
    
    public int getTipoMoto()
    {
    	return tipoMoto;
    }
    public void setTipoMoto(int moto)
    {
    	tipoMoto=moto;
    }

    public void setSessionID(int sid)
    {
        this.sid = sid;
    }

    //ANALOGS
    public Vector<DanasAnalogSetting> getAnalogSettings()
    {
        // Returns the live Vector, so changes made by the caller change these settings.
        return analogs;
    }
    /**
     * ID is a 0-based position in the Vector, not the setting's getId(); salvaSettaggiAnalog maps
     * position 0 to ANALOG1.
     */
    public DanasAnalogSetting getAnalogSetting(int ID){
    	return analogs.elementAt(ID);
    }
    public void addAnalogSetting(DanasAnalogSetting newAnalogSetting)
    {
        analogs.add(newAnalogSetting);
    }
    
    public int getNAnalogSettings(){
    	return analogs.size();
    }

    //SPEED
    public Vector<DanasSpeedSetting> getSpeedsSettings()
    {
        return speeds;
    }

    public void addSpeedSetting(DanasSpeedSetting newSpeedSetting)
    {
        speeds.add(newSpeedSetting);
    }
    
    public int getNSpeedSettings(){
    	return speeds.size();
    }

    public void setSpeedTypeGear(SpeedTypeGear s){
        speedType = s;
    }
    
    
    public void setGears(double[] g){
        // Keeps the caller's array itself, so later changes to it show up in every writer.
        gears = g;
    }
    
    /**
     * i is 1-based: setGears(2.5, 1) stores 2.5 in gears[0].
     */
    public void setGears(double g,  int i){
        gears[i-1] = g;
    }
    
    public double[] getGears(){
        return gears;
    }

    public void setSettingsFileName(String settingsFileName)
    {
        this.settingsFileName = settingsFileName;
    }

    public String getSettingsFileName()
    {
        return settingsFileName;
    }

    public SpeedTypeGear getSpeedTypeGear(){
        return speedType;
    }

    public void refreshSettings(){
        try {
			// The settings file name must be set before this call, since equals is invoked on it.
			if(getSettingsFileName().equals("Default")){
				DanasParserTask.parseImposFile("defaultSettings.cfg", this.sid);
			}else{
				DanasParserTask.parseImposFile(this.getSettingsFileName(), this.sid);
			}
			System.out.println(this.getSettingsFileName());
		} catch (IOException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * Rewrites only the analog ranges of the current settings file. Every line is copied to a temp
     * file except those starting I,ANALOG1_M to I,ANALOG8_M. That prefix catches the _MIN and _MAX
     * keys but keeps the _NAM lines. Sixteen fresh MIN/MAX lines are then appended from positions
     * 0 to 7, and the original is deleted and overwritten from the temp only when completo is
     * true.
     */
    public void salvaSettaggiAnalog()
    {
    	BufferedReader inputStream = null;	//stream input per lettura file progetto
    	PrintWriter outputStream = null;	//stream output per scrittura file progetto
    	File lettura,temporaneo = null;		//file progetto da aprire e da scrivere
    	boolean completo = false;	//il temporaneo sostituisce l'originale solo se scritto per intero
    	
        //creo il temporaneo (che alla fine copio nel file vero aggiornato)            		
            try {
            	temporaneo=new File(File.createTempFile("aggiornamentoSettings", ".tmp").getAbsolutePath());
			} catch (IOException e2) {
				e2.printStackTrace();
			}
        if(getSettingsFileName().equals("Default")){
        	lettura = new File("defaultSettings.cfg");
        }else{
        	lettura = new File(this.getSettingsFileName());
        }		//file progetto da aprire
		try{	//dovrebbe esserci un controllo x verificare se esiste cmq già ma dove?
	    	System.out.println("File dei settaggi usato="+this.getSettingsFileName());
    		inputStream = new BufferedReader(new FileReader(lettura));
    		outputStream = new PrintWriter(new FileWriter(temporaneo));//scrivo sul temporaneo
    		String l;
    		while ((l = inputStream.readLine()) != null) {
    			System.out.println(l);
    			if(!l.startsWith("I,ANALOG1_M") && !l.startsWith("I,ANALOG2_M") && !l.startsWith("I,ANALOG3_M") && !l.startsWith("I,ANALOG4_M") && !l.startsWith("I,ANALOG5_M") &&
    				!l.startsWith("I,ANALOG6_M") && !l.startsWith("I,ANALOG7_M") && !l.startsWith("I,ANALOG8_M")){
    				outputStream.println(l);
    				System.out.println(l);
    			}
    		}
    		// Needs at least eight analog settings; with fewer, elementAt throws
    		// ArrayIndexOutOfBoundsException, which the IOException handler does not catch, and the
    		// original is left as it was.
    		outputStream.println("I,ANALOG1_MIN="+this.getAnalogSetting(0).getMin());
    		outputStream.println("I,ANALOG1_MAX="+this.getAnalogSetting(0).getMax());
    		outputStream.println("I,ANALOG2_MIN="+this.getAnalogSetting(1).getMin());
    		outputStream.println("I,ANALOG2_MAX="+this.getAnalogSetting(1).getMax());
    		outputStream.println("I,ANALOG3_MIN="+this.getAnalogSetting(2).getMin());
    		outputStream.println("I,ANALOG3_MAX="+this.getAnalogSetting(2).getMax());
    		outputStream.println("I,ANALOG4_MIN="+this.getAnalogSetting(3).getMin());
    		outputStream.println("I,ANALOG4_MAX="+this.getAnalogSetting(3).getMax());
    		outputStream.println("I,ANALOG5_MIN="+this.getAnalogSetting(4).getMin());
    		outputStream.println("I,ANALOG5_MAX="+this.getAnalogSetting(4).getMax());
    		outputStream.println("I,ANALOG6_MIN="+this.getAnalogSetting(5).getMin());
    		outputStream.println("I,ANALOG6_MAX="+this.getAnalogSetting(5).getMax());
    		outputStream.println("I,ANALOG7_MIN="+this.getAnalogSetting(6).getMin());
    		outputStream.println("I,ANALOG7_MAX="+this.getAnalogSetting(6).getMax());
    		outputStream.println("I,ANALOG8_MIN="+this.getAnalogSetting(7).getMin());
    		outputStream.println("I,ANALOG8_MAX="+this.getAnalogSetting(7).getMax());
    		// PrintWriter never throws on write failure; checkError flushes and reports whether
    		// any earlier write failed.
    		completo = !outputStream.checkError();
    		if(completo) lettura.delete();
    	}catch(IOException e){
    		JOptionPane.showMessageDialog(null,Language.string("Errore scrittura file settaggi"),Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
    		e.printStackTrace();
    	}finally{
    		if(inputStream != null) {
    			try {
					inputStream.close();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null,Language.string("Errore scrittura file settaggi"),Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
    		if(outputStream != null) {
    			// Closing here flushes the temp file before copy reads it in the next step.
    			outputStream.close();
    		}
    		try {
				// Only a temp file written in full replaces the original.
				if(completo) copy(temporaneo,lettura);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null,Language.string("Errore scrittura file settaggi"),Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}	
    }
    /**
     * Copies src byte for byte onto dst, creating or truncating dst, in chunks of up to 1024
     * bytes. read returns -1 at end of file, which ends the loop.
     */
    void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);


        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        
    }
    /**
     * Writes every setting in full to a temp file first, then deletes f and copies the temp onto
     * it. If writing failed, f is left as it was.
     */
    public void saveSettingsToFile(File f)
    {
    	
    	PrintWriter outputStream = null;	//stream output per scrittura file progetto
    	File temporaneo = null;		//file progetto da aprire e da scrivere
    	boolean completo = false;	//il temporaneo sostituisce f solo se scritto per intero
    	try {

    		temporaneo=new File(File.createTempFile("aggiornamentoSettings", ".tmp").getAbsolutePath());
    		outputStream = null;
    		outputStream = new PrintWriter(new FileWriter(temporaneo));
    		// Each speed gives three lines keyed by its getId(); for example, id 1 with
    		// circumference 1950 writes I,VELOC1_CIRC=1950.
    		for(DanasSpeedSetting dss: speeds)
    		{
    			outputStream.println("I,VELOC"+dss.getId()+"_CIRC="+dss.getWheelCirconference());
    			outputStream.println("I,VELOC"+dss.getId()+"_PIGN="+dss.getPinionTeeth());
    			outputStream.println("I,VELOC"+dss.getId()+"_CORO="+dss.getRingGearTeeth());
    		}
    		// Analog keys also use getId(), so their numbering follows the stored ids rather than
    		// Vector order.
    		for(DanasAnalogSetting das : analogs)
    		{
    			outputStream.println("I,ANALOG"+das.getId()+"_NAM="+das.getName());
    			outputStream.println("I,ANALOG"+das.getId()+"_MIN="+das.getMin());
    			outputStream.println("I,ANALOG"+das.getId()+"_MAX="+das.getMax());
    		}

    		for(int i = 0; i < gears.length; i++){
    			// Gear keys are 1-based: gears[0] becomes I,GEARS1.
    			outputStream.println("I,GEARS"+(i+1)+"="+gears[i]);
    		}
    		outputStream.println("I,TIPO_SENSORE_ACQUA="+tipoMoto);
    		// Any exception above skips this line, leaving completo false, so f is neither deleted
    		// nor overwritten.
    		completo = !outputStream.checkError();
    	}//end try
    	catch(Exception e)
    	{e.printStackTrace();}
    	finally{
    		if(outputStream != null) {
    			// Closing flushes the temp file before it is copied onto f.
    			outputStream.close();
    		}
		}//end finally
    	File file=f;
    	if(completo) file.delete();
    	try {
    		if(completo){
    			copy(temporaneo,f);
    		}
    		
    	} catch (IOException e) {
    		JOptionPane.showMessageDialog(null,Language.string("Errore scrittura file settaggi"),Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
    		e.printStackTrace();
    	}
    }



    /**
     * Builds one comma-terminated line: name,min,max per analog, then circumference,pinion,ring
     * per speed, then each gear, then tipoMoto. Numbers use a decimal point whatever the locale,
     * since the parser splits the line on commas.
     */
    public String exportLineSettings(){

        String line = new String("$SETTINGS,");
        for(DanasAnalogSetting das : analogs)
        {
            String nome = das.getName();
            // Names longer than ten characters are cut to their first nine; a name of exactly ten
            // passes whole.
            if (nome.length()>10)
            	nome = nome.substring(0, 9);
            // %06.03f gives three decimals, zero-padded to at least six characters: 1.5 becomes
            // 01.500 and 123.4567 becomes 123.457.
            line = line + nome + String.format(Locale.US, ",%06.03f,%06.03f,", das.getMin(), das.getMax());
        }
        
        for(DanasSpeedSetting dss: speeds)
        {
            // Speed values are ints and go in as plain digits.
            line = line + dss.getWheelCirconference() + "," + dss.getPinionTeeth()+","+ dss.getRingGearTeeth() +",";
        }
        
        for(int i = 0; i < gears.length; i++){
            // Width 4 never pads, since three decimals already make at least five characters: 3.2
            // gives 3.200.
            line = line + String.format(Locale.US, "%04.03f,",gears[i]);
        }
               
        // With the default gears and no channels, the result is
        // $SETTINGS,0.000,0.000,0.000,0.000,0.000,0.000,8,
        line = line + tipoMoto+",";
        return line;
    }


    @Override
    public String toString()
    {
        // Lists the file name, then each analog and speed block, then the gears; analog and speed
        // entries indent themselves.
        String d = "\tFILE NAME: "+getSettingsFileName()+"\n";
        for(DanasAnalogSetting s : getAnalogSettings())
        {
        	d+=s.toString()+"\n";
        }
        
        for(DanasSpeedSetting s : getSpeedsSettings())
        {
        	d+=s.toString()+"\n";
        }
        		String g = new String();
        		for(int i =0; i<6; i++){
            		// Only non-negative gears are listed, and the loop reads a fixed six entries.
            		if(gears[i]>=0){
                		g+=gears[i]+", ";
            		}
        		}
       d+="\t\t"+"GEARS: "+g;
       return d;
    }



    
}
