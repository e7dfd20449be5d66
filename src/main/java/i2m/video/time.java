package i2m.video;

/**
 * Classe di supporto che mi permette di fare 
 * un operazioni con i tempi di rappresentazione di 
 * un inizio, di una fine, durata... e derivati.
 * Funziona su CENTESIMI DI SECONDO.
 *
 */
public class time 
{
	
	public time()
	{
		
	}
	
	public int getCentiSecond(long l)
	{
		// The cast to int happens before the modulo, so values beyond the int range wrap.
		return ((int)l%100);
	}
	public int getSecond(long l)
	{
		return ((int)(l/100)%60);
	}
	public int getMinutes(long l)
	{
		return (((int)(l/100))/60);
	}
	
	/**
	 * Only the hundredths are zero-padded, e.g. 12345 becomes "2:3:45" and 12305 becomes "2:3:05".
	 */
	public String toString(long l)
	{
		if(getCentiSecond(l) < 10 )
			return getMinutes(l)+":"+getSecond(l)+":0"+getCentiSecond(l);
		else
			return getMinutes(l)+":"+getSecond(l)+":"+getCentiSecond(l);
	}
	
	/**
	 * Reverses toString: "2:3:45" gives 2*6000 + 3*100 + 45 = 12345. Exactly three fields are
	 * needed.
	 */
	public float toCentiSecond(String s)
	{
		float ns=0;
		String[] res = s.split(":");

		ns = Float.valueOf(res[0])*100*60+Float.valueOf(res[1])*100+Float.valueOf(res[2]);
		return ns;
	}
}
