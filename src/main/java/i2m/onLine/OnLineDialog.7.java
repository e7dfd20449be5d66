package i2m.onLine;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OnLineDialog extends JDialog implements WindowListener,
													 ActionListener{	
	private DeviceConnection conn;
	private int pignone1Default=1;
	private int corona1Default=1;
	private int wheelCirc1Default=1;
	private int pignone2Default=1;
	private int corona2Default=1;
	private int wheelCirc2Default=1;
	private float gear1Default=1.1f;
	private float gear2Default=2.4f;
	private float gear3Default=3.4f;
	private float gear4Default=4.4f;
	private float gear5Default=5.5f;
	private float gear6Default=6.6f;
	/**
	 * Passed to the CAN conversion helpers to select how raw speed and rpm values are interpreted.
	 */
	private int tipoMotoCan=0;
	Object[] datiInterni;
	
	private class DigitalPanel extends JPanel implements ActionListener ,KeyListener {
		private JButton readButton;
		private JButton continuousReadButton;
		private JButton connectButton;
		private JButton applyButton;
		private JButton defaultButton;
		private JTextField impulseSpeed1TField;
		private JTextField impulseSpeed2TField;
		private JTextField impulseRpmTField;
		private JTextField pignone1TField;
		private JTextField pignone2TField;
		private JTextField corona1TField;
		private JTextField corona2TField;		
		private JTextField wheelCirc1TField;
		private JTextField wheelCirc2TField;
		private JTextField rawSpeed1TField;		
		private JTextField rawSpeed2TField;		
		private JTextField rawRpmTField;
		private JTextField speed1TField;
		private JTextField speed2TField;
		private JTextField rpmTField;		
		private JTextField gear1TField;
		private JTextField gear2TField;
		private JTextField gear3TField;
		private JTextField gear4TField;
		private JTextField gear5TField;
		private JTextField gear6TField;
		
		/**
		 * Switching to connected loads the impulse counts from the device and the ratios from
		 * datiInterni; switching off clears and disables every editable field. The apply button is
		 * never re-enabled here.
		 */
		public void setConnected(boolean connected){
									
			if(connected){
				connectButton.setText(Language.string("Disconnetti"));				
				readButton.setEnabled(true);
				continuousReadButton.setEnabled(true);
				
				// A failed read of impulse counts only prints the trace; the fields stay as they
				// were but are still enabled.
				try {
					impulseSpeed1TField.setText(Integer.toString(
							conn.getImpulseSpeed1()));
					impulseSpeed2TField.setText(Integer.toString(
							conn.getImpulseSpeed2()));
					impulseRpmTField.setText(Integer.toString(
							conn.getImpulseRpm()));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				
				impulseSpeed1TField.setEnabled(true);
				impulseSpeed2TField.setEnabled(true);
				impulseRpmTField.setEnabled(true);
				pignone1TField.setEnabled(true);
				pignone2TField.setEnabled(true);
				corona1TField.setEnabled(true);
				corona2TField.setEnabled(true);
				wheelCirc1TField.setEnabled(true);
				wheelCirc2TField.setEnabled(true);
				gear1TField.setEnabled(true);
				gear2TField.setEnabled(true);
				gear3TField.setEnabled(true);
				gear4TField.setEnabled(true);
				gear5TField.setEnabled(true);
				gear6TField.setEnabled(true);
				// Index map into datiInterni: 0..2 are wheel circumference, pinion and crown for
				// channel 1, 3..5 the same for channel 2, and 24..29 are gears 1 to 6.
				pignone1TField.setText(String.
						valueOf(datiInterni[1]));
				pignone2TField.setText(String.
						valueOf(datiInterni[4]));
				corona1TField.setText(String.
						valueOf(datiInterni[2]));
				corona2TField.setText(String.
						valueOf(datiInterni[5]));
				wheelCirc1TField.setText(String.
						valueOf(datiInterni[0]));
				wheelCirc2TField.setText(String.
						valueOf(datiInterni[3]));
				gear1TField.setText(String.
						valueOf(datiInterni[24]));
				System.out.println("marcia1="+datiInterni[24]);
				gear2TField.setText(String.
						valueOf(datiInterni[25]));
				gear3TField.setText(String.
						valueOf(datiInterni[26]));
				gear4TField.setText(String.
						valueOf(datiInterni[27]));
				gear5TField.setText(String.
						valueOf(datiInterni[28]));
				gear6TField.setText(String.
						valueOf(datiInterni[29]));
				// Defaults are refreshed from the just-filled fields; a gear entry that is not a
				// number makes parseFloat throw and stops before the integer defaults and the
				// default button are updated.
				gear1Default = Float.parseFloat(gear1TField.getText());
				gear2Default = Float.parseFloat(gear2TField.getText());
				gear3Default = Float.parseFloat(gear3TField.getText());
				gear4Default = Float.parseFloat(gear4TField.getText());
				gear5Default = Float.parseFloat(gear5TField.getText());
				gear6Default = Float.parseFloat(gear6TField.getText());
				
											
				pignone1Default = Integer.parseInt(pignone1TField.getText());
				corona1Default = Integer.parseInt(corona1TField.getText());
				wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
				pignone2Default = Integer.parseInt(pignone2TField.getText());
				corona2Default = Integer.parseInt(corona2TField.getText());
				wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
				defaultButton.setEnabled(true);
			}else{
				connectButton.setText(Language.string("Connetti"));
				readButton.setEnabled(false);
				continuousReadButton.setEnabled(false);
				applyButton.setEnabled(false);
				defaultButton.setEnabled(false);
				impulseSpeed1TField.setText("");
				impulseSpeed2TField.setText("");
				impulseRpmTField.setText("");
				pignone1TField.setText("");
				pignone2TField.setText("");
				corona1TField.setText("");
				corona2TField.setText("");				
				wheelCirc1TField.setText("");
				wheelCirc2TField.setText("");
				gear1TField.setText("");
				gear2TField.setText("");
				gear3TField.setText("");
				gear4TField.setText("");
				gear5TField.setText("");
				gear6TField.setText("");
				gear1TField.setEnabled(false);
				gear2TField.setEnabled(false);
				gear3TField.setEnabled(false);
				gear4TField.setEnabled(false);
				gear5TField.setEnabled(false);
				gear6TField.setEnabled(false);
				impulseSpeed1TField.setEnabled(false);
				impulseSpeed2TField.setEnabled(false);
				impulseRpmTField.setEnabled(false);
				pignone1TField.setEnabled(false);
				pignone2TField.setEnabled(false);
				corona1TField.setEnabled(false);
				corona2TField.setEnabled(false);
				wheelCirc1TField.setEnabled(false);
				wheelCirc2TField.setEnabled(false);				
			}						
		}		
		
		/**
		 * Clamps an integer field into [rangeMin, rangeMax]; text that is not an integer,
		 * including empty, is replaced by defaultValue. Example: 150 with range 1..100 becomes
		 * 100.
		 */
		private void checkRange(JTextField tField, int rangeMin, int rangeMax, 
				int defaultValue) {
			int value;
			try {
				value = Integer.parseInt(tField.getText());
			} catch(NumberFormatException e) {
				tField.setText(String.valueOf(defaultValue));
				return;
			}
			if (value > rangeMax) {
				value = rangeMax;
			} else if (value < rangeMin) {
				value = rangeMin;
			}
			tField.setText(String.valueOf(value));
		}
		
		/**
		 * Only checks that the text parses as a float; valid values are left as typed with no
		 * range limit, and invalid ones are replaced by defaultValue.
		 */
		private void checkGear(JTextField tField, float defaultValue) {
			try {
				float value = Float.valueOf(tField.getText())
						.floatValue();				
			} catch(NumberFormatException e) {
				e.printStackTrace();
				tField.setText(String.valueOf(defaultValue));
				return;
			}				
		}
		
		/**
		 * Returns null when the device does not answer, after showing an error and disconnecting;
		 * callers must check for null.
		 */
		public String acquisisciLinea(){
			
			String stringa;
			try{
				stringa = conn.readOnLineData();
			}catch (IOException ex) {
				JOptionPane.showMessageDialog(this,
						Language.string("Il sistema remoto non risponde," +
							"controllare la connessione"),Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);
				disconnect();
				
				return null;
			}
			
			return stringa;
		}
		
		public void scriviLinea(String stringa){
							
			// 0xFFFF marks "no reading"; a field holding this value after conversion is shown as
			// "0" rather than computed.
			int rawHardwareDataSpeed1 = 0xFFFF;
			int rawHardwareDataSpeed2 = 0xFFFF;
			int rawHardwareDataRpm = 0xFFFF;
			float speed1;
			float speed2;
			float rpm;
			
			
			try{
				String stringTempDataLine = stringa;
				StringTokenizer st;
				String stringTempPartialData = null;
				
					// Lines that do not start with "$VALUE" leave every display field unchanged. A
					// null line throws NullPointerException here.
					if(stringTempDataLine.startsWith("$VALUE")){
						st = new StringTokenizer(stringTempDataLine,",");
						
										
						// The first four tokens (the "$VALUE" tag and three fields after it) are
						// skipped; the fifth, sixth and seventh are speed 1, speed 2 and rpm.
						// Fewer than eleven tokens throws NoSuchElementException, which the
						// IOException handler does not catch.
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						rawHardwareDataSpeed1 = Integer.parseInt(stringTempPartialData);
						stringTempPartialData = st.nextToken();
						rawHardwareDataSpeed2 = Integer.parseInt(stringTempPartialData);
						stringTempPartialData = st.nextToken();
						rawHardwareDataRpm = Integer.parseInt(stringTempPartialData);
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						// Up to five further tokens are optional and read only to step past them;
						// none of them is used.
						if(st.hasMoreTokens())
							stringTempPartialData = st.nextToken();
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						// The converted values replace the parsed ones, so the 0xFFFF checks below
						// apply to the converted numbers, not to what arrived in the line.
						rawHardwareDataSpeed1 = MeasuresUtil.convertiValoreSpeedCan(
								rawHardwareDataSpeed1, 1, tipoMotoCan);
						rawHardwareDataSpeed2 = MeasuresUtil.convertiValoreSpeedCan(
								rawHardwareDataSpeed2, 2, tipoMotoCan);
						rawHardwareDataRpm = MeasuresUtil.convertiValoreRpmCan(
								rawHardwareDataRpm, tipoMotoCan);				
						
						// Each raw period count is scaled by 0.0000256 to get seconds per pulse,
						// its reciprocal is pulses per second, and 3.6 turns m/s into km/h;
						// pinion/crown and the wheel circumference divided by 1000 complete the
						// scaling. With zero teeth on the crown the float division gives Infinity
						// or NaN, not an exception.
						speed1 = (float) ( 1/(rawHardwareDataSpeed1*0.0000256f)*
								3.6f*(pignone1Default)/corona1Default*wheelCirc1Default/1000
								);
						
						speed2 = (float) ((float) 1/(rawHardwareDataSpeed2*0.0000256f)*
								3.6f*(pignone2Default)/corona2Default*wheelCirc2Default/1000
								);
						
						// Rpm uses a finer tick of 0.0000016 s and multiplies by 60 for
						// per-minute. Example: a raw count of 10000 gives 1/0.016 * 60 = 3750.
						rpm = (float) ((float) 1/(rawHardwareDataRpm*0.0000016f)*
								60
								);
						if(rawHardwareDataSpeed1 != 0xFFFF){
							// Rounding to one decimal: multiply by 10, round, divide by 10 as
							// float, so 123.456 shows as "123.5".
							rawSpeed1TField.setText(Float.toString(((float) Math.round(
								((float) 1/(rawHardwareDataSpeed1*0.0000256f))*
								(conn.getImpulseSpeed1())
								*3600*10))/10));
							speed1TField.setText(Float.toString(((float)
																Math.round(speed1*10))/10));
						}
						else{
							rawSpeed1TField.setText("0");
							speed1TField.setText("0");
						}
						
						if(rawHardwareDataSpeed2 != 0xFFFF){
							rawSpeed2TField.setText(Float.toString(((float) Math.round(
								((float) 1/(rawHardwareDataSpeed2*0.0000256f))*
								(conn.getImpulseSpeed2())
								*3600*10))/10));
							speed2TField.setText(Float.toString(((float)
									Math.round(speed2*10))/10));
						}
						else{
							rawSpeed2TField.setText("0");
							speed2TField.setText("0");
						}
						
						if(rawHardwareDataRpm != 0xFFFF){							
							rawRpmTField.setText(Float.toString(((float) Math.round(((float) 1/(
											rawHardwareDataRpm*0.0000016f))*60*
								(conn.getImpulseRpm())*10))/10));
							rpmTField.setText(Float.toString(((float)
									Math.round(rpm*10))/10));
						}
						else{
							rpmTField.setText("0");
							rawRpmTField.setText("0");
						}
					}												
			}catch(IOException ex){
				ex.printStackTrace();}
		}
		
		/**
		 * While continuous acquisition runs, every control except the stop button is disabled so
		 * settings and connection cannot change mid-stream.
		 */
		public void continuosMode(boolean attiva){
			if(attiva){
				continuousReadButton.setText(Language.string("Stop Acquisizione"));
				readButton.setEnabled(false);
				connectButton.setEnabled(false);				
				applyButton.setEnabled(false);
				defaultButton.setEnabled(false); 
			}else{
				continuousReadButton.setText(Language.string("Acquisisci continuo"));
				readButton.setEnabled(true);
				connectButton.setEnabled(true);				
				applyButton.setEnabled(true);		
				defaultButton.setEnabled(true);
			}
			
		}
		
		/**
		 * Impulse limits come from the device, so if that read fails the three impulse fields are
		 * left unchecked while the ratio and gear fields are still validated.
		 */
		public void controllaValori(){
			
			try {
				checkRange(impulseSpeed1TField, 1, 100, conn.getImpulseSpeed1());
				checkRange(impulseSpeed2TField, 1, 100, conn.getImpulseSpeed2());
				checkRange(impulseRpmTField, 1, 100, conn.getImpulseRpm());
			} catch (IOException e) {
				e.printStackTrace();
			}
			checkRange(pignone1TField, 1, 100, pignone1Default);
			checkRange(pignone2TField, 1, 100, pignone2Default);
			checkRange(corona1TField, 1, 100, corona1Default);
			checkRange(corona2TField, 1, 100, corona2Default);
			// The circumference allows up to 3000, unlike the 1..100 limit on teeth and impulse
			// counts.
			checkRange(wheelCirc1TField, 1, 3000, wheelCirc1Default);
			checkRange(wheelCirc2TField, 1, 3000, wheelCirc2Default);
			checkGear(gear1TField, gear1Default);
			checkGear(gear2TField, gear2Default);
			checkGear(gear3TField, gear3Default);
			checkGear(gear4TField, gear4Default);
			checkGear(gear5TField, gear5Default);
			checkGear(gear6TField, gear6Default);												
		}
		
	}
	
}
