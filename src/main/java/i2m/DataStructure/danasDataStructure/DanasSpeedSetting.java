/*
 * Holds one speed channel's configuration: its name, an id, wheel circumference, pinion and ring
 * gear tooth counts, and a MobileAverage value. DanasSessionSettings keeps these in a Vector,
 * writes three VELOC lines per instance keyed by getId(), and adds the three gearing ints to its
 * export line. The four-argument constructor leaves Id and MobileAverage at 0 until their setters
 * are called.
 */
package i2m.DataStructure.danasDataStructure;

public class DanasSpeedSetting{
    private String name; //nome della velocita (i.e. GPS Speed)
    /**
     * Used as the n in I,VELOCn_ keys by DanasSessionSettings.saveSettingsToFile, so distinct
     * instances need distinct ids.
     */
    private int Id;
    private int wheelCirconference; //circonferenza della ruota
    private int pinionTeeth; //numero di denti del pignone (i.e. sul motore)
    private int ringGearTeeth; //numero di denti della corona (i.e. sulla ruota)
    /**
     * Stored and shown by toString, but not written by any DanasSessionSettings writer.
     */
    private int MobileAverage;

    //default
    public DanasSpeedSetting(){
    }

    public DanasSpeedSetting(String name, int wheel, int pinion, int ring){
        this.setName(name);
        this.setWheelCirconference(wheel);
        this.setPinionTeeth(pinion);
        this.setRingGearTeeth(ring);
    }


    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

   public void setWheelCirconference(int wheel)
   {
        wheelCirconference=wheel;
   }

   public int getWheelCirconference()
   {
        return wheelCirconference;
   }
   
    public void setPinionTeeth(int pinionTeeth) {
        this.pinionTeeth=pinionTeeth;
    }

    public int getPinionTeeth()
    {
        return pinionTeeth;
    }

    public void setRingGearTeeth(int ringGearTeeth) {
        this.ringGearTeeth=ringGearTeeth;
    }

    public int getRingGearTeeth()
    {
        return ringGearTeeth;
    }
    
    public void setMobileAverage(int ma) {
        MobileAverage=ma;
    }

    public int getMobileAverage()
    {
        return MobileAverage;
    }

    public void setId(int Id) {
        this.Id=Id;
    }

    public int getId()
    {
        return Id;
    }
    
    
    @Override
    public String toString(){
    	// The two-tab indent nests each block under the session header printed by
    	// DanasSessionSettings.toString; the trailing blank line separates blocks.
    	String d = 	"\t\t"+"SPEED ID: "+getId()+"\n"+
    				"\t\t"+"SPEED NAME: "+getName()+"\n"+
    				"\t\t"+"WHEEL CIRCONFERENCE: "+getWheelCirconference()+"\n"+
    				"\t\t"+"PINION TEETH: "+getPinionTeeth()+"\n"+
    				"\t\t"+"RING GEAR TEETH: "+getRingGearTeeth()+"\n"+
    				"\t\t"+"MOBILE AVERAGE: "+getMobileAverage()+"\n\n";
    	return d;
    }

}
