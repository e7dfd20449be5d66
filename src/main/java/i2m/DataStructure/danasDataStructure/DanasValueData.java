/*
 * Holds one telemetry sample: a time stamp, fixed channels such as Front, Rear, two speeds, RPM
 * and two temperatures, plus nine analog and ten multi values kept in arrays. The array slots
 * start as NaN so unset channels can be told apart from a real zero. Their accessors take 1-based
 * indexes, while distance, distanceLap, posizioneTabella and usaInStechio are plain values with
 * defaults of 0, 0, 0 and true.
 */
package i2m.DataStructure.danasDataStructure;

public class DanasValueData{

    private double TelemetryTime;

    private double Front,Rear, Speed1, Speed2, RPM,Env_temp, Thermocouple_temp;
    /**
     * Nine slots, NaN until set; valid indexes for setAnalogs and getAnalogs run from 1 to 9.
     */
    private double[] analogs = {Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN, Double.NaN};
    /**
     * Ten slots, NaN until set; valid indexes for setMulti and getMulti run from 1 to 10.
     */
    private double[] multi = {Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN,Double.NaN, Double.NaN, Double.NaN, Double.NaN};
    private double distance = 0;
    private double distanceLap = 0;
    private int posizioneTabella=0;
    /**
     * Starts true, so a sample counts as included until setUsaInStechio(false) is called.
     */
    private boolean usaInStechio=true;
    
    public void setUsaInStechio(boolean usa)
    {
    	usaInStechio=usa;
    }
    
    public boolean getUsaInStechio()
    {
    	return usaInStechio;
    }
	

    // Getter & Setter
    public void setTelemetryTime(double TelemetryTime)
    {
        this.TelemetryTime=TelemetryTime;
    }
    
    public double getDistance(){
    	return distance;
    }
    
    public void setDistance(double dist){
    	distance = dist ;
    }
    
    public double getDistanceLap(){
    	return distanceLap;
    }
    
    public void setDistanceLap(double dist){
    	distanceLap = dist ;
    }

    public double getTelemetryTime()
    {
        return TelemetryTime;
    }
    
	public void setPosizioneTabella(int posizione){
		posizioneTabella=posizione;
	}
	public int getPosizioneTabella(){
		return posizioneTabella;
	}
    
    public void setFront(double Front)
    {
        this.Front=Front;
    }

    public double getFront()
    {
        return Front;
    }

    public void setRear(double Rear)
    {
        this.Rear=Rear;
    }

    public double getRear()
    {
        return Rear;
    }
    
    public void setSpeed1(double Speed1)
    {
        this.Speed1=Speed1;
    }

    public double getSpeed1()
    {
        return Speed1;
    }

    public void setSpeed2(double Speed2)
    {
        this.Speed2=Speed2;
    }

    public double getSpeed2()
    {
        return Speed2;
    }

    public void setRPM(double RPM)
    {
        this.RPM=RPM;
    }

    public double getRPM()
    {
        return RPM;
    }

    public void setEnv_temp(double Env_temp)
    {
        this.Env_temp=Env_temp;
    }

    public double getEnv_temp()
    {
        return Env_temp;
    }

    public void setThermocouple_temp(double Thermocouple_temp)
    {
        this.Thermocouple_temp=Thermocouple_temp;
    }

    public double getThermocouple_temp()
    {
        return Thermocouple_temp;
    }

    

      public void setAnalogs(double valore, int index)
    {
        // index is 1-based: setAnalogs(4.2, 1) writes analogs[0], and an index of 0 or 10 throws
        // ArrayIndexOutOfBoundsException.
        analogs[index-1] = valore;
    }

    public double getAnalogs(int i)
    {
        // Returns NaN for a channel never set.
        return analogs[i-1];
    }
    
    public void setMulti(double valore, int index)
    {
        // index is 1-based: setMulti(v, 10) writes the last slot, multi[9].
        multi[index-1] = valore;
    }

    public double getMulti(int i)
    {
        return multi[i-1];
    }

}
