package i2m.onLine;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Holds the default min/max and invert settings for the analog and front/rear channels,
// plus a nested panel that parses incoming data lines, converts raw readings to scaled
// values and fills the text fields.
public class OnLineDialog extends JDialog implements WindowListener, ActionListener {

	//dichiarazioni Valori Default
	private float analog1MinDefault=0,analog1MaxDefault=1023;
	private float analog2MinDefault=0,analog2MaxDefault=1023;
	private float analog5MinDefault=0,analog5MaxDefault=1023;
	private float analog6MinDefault=0,analog6MaxDefault=1023;
	private float analog7MinDefault=0,analog7MaxDefault=1023;
	private float analog8MinDefault=0,analog8MaxDefault=1023;
	private float frontMinDefault=0,frontMaxDefault=1023;
	private float rearMinDefault=0,rearMaxDefault=1023;
	private boolean analog1InvertDefault=false,analog2InvertDefault=false;
	private boolean frontInvertDefault=false,rearInvertDefault=false;
	Object[] datiInterni;


	// banco pannello dati elaborati
	private class AnalogPanel extends JPanel implements ActionListener,KeyListener  {

		private JTextField analog1MinTField,analog1MaxTField;
		private JTextField analog5MinTField,analog5MaxTField,analog1NomeTField,analog2NomeTField,analog3NomeTField,analog4NomeTField,analog5NomeTField,analog6NomeTField;
		private JTextField analog2MinTField,analog2MaxTField,analog6MinTField,analog6MaxTField,analog7MinTField,analog7MaxTField,analog8MinTField,analog8MaxTField,analog7NomeTField,analog8NomeTField;
		private JTextField frontMinTField,frontMaxTField,rearMinTField,rearMaxTField;
		private JTextField rawAnalog1TField,rawAnalog2TField,rawFrontTField,rawRearTField,rawAnalog5TField,rawAnalog6TField,rawAnalog7TField,rawAnalog8TField;
		private JTextField finalAnalog1TField,finalAnalog2TField,finalFrontTField,finalAnalog5TField,finalAnalog6TField,finalRearTField,finalAnalog7TField,finalAnalog8TField;
		private JCheckBox analog1CBox,analog2CBox,frontCBox,rearCBox;

		public void scriviLinea(String stringa) {
    		
    		try {

    			String stringTempPartialData=null;
    			// Channels 5..8 start at 0 because their tokens may be absent; the others are
    			// always assigned before use or the parse aborts.
    			int rawFront,rawRear,rawAnalog1,rawAnalog2,rawAnalog5=0,rawAnalog6=0,rawAnalog7=0,rawAnalog8=0;
    			String stringTempDataLine=stringa;
    			// Lines not starting with "$VALUE" are ignored and leave all fields as they were.
    			if(stringTempDataLine.startsWith("$VALUE")){

    				// StringTokenizer drops empty fields, so two adjacent commas shift every later
    				// value one position left.
    				StringTokenizer st = new StringTokenizer(stringTempDataLine,",");
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				// Tokens are read by fixed position: the first two after the header and the
    				// next six after rear are skipped. A line with fewer fields throws
    				// NoSuchElementException, caught below, so nothing after the failing token is
    				// updated.
    				rawFront=Integer.valueOf(stringTempPartialData);
    				stringTempPartialData=st.nextToken();
    				rawRear=Integer.valueOf(stringTempPartialData);
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				rawAnalog1=Integer.valueOf(stringTempPartialData);
    				stringTempPartialData=st.nextToken();
    				rawAnalog2=Integer.valueOf(stringTempPartialData);
    				// analog 5..8 are optional trailing values
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog5=Integer.valueOf(stringTempPartialData);
    				}
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog6=Integer.valueOf(stringTempPartialData);
    				}
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog7=Integer.valueOf(stringTempPartialData);
    				}
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog8=Integer.valueOf(stringTempPartialData);
    				}

    				rawAnalog1TField.setText(Integer.toString(rawAnalog1));
    				rawAnalog2TField.setText(Integer.toString(rawAnalog2));
    				rawFrontTField.setText(Integer.toString(rawFront));
    				rawRearTField.setText(Integer.toString(rawRear));
    				// Channels 5..8 show 0 when the line did not carry them, and are still scaled
    				// below from that 0.
    				rawAnalog5TField.setText(Integer.toString(rawAnalog5));
    				rawAnalog6TField.setText(Integer.toString(rawAnalog6));
    				rawAnalog7TField.setText(Integer.toString(rawAnalog7));
    				rawAnalog8TField.setText(Integer.toString(rawAnalog8));
    				float analog1,analog2,front,rear,analog5,analog6,analog7,analog8;

    				// a min above max means an inverted range: the raw reading is mirrored
    				if(analog1MinDefault>analog1MaxDefault){

    					// When min exceeds max the reading is mirrored and the offset is max, so
    					// the output still runs from max up to min. Example: min 100, max 0, raw
    					// 1023 gives 0, raw 0 gives 100.
    					rawAnalog1=1023-rawAnalog1;
    					analog1= (((float)Math.abs(analog1MaxDefault-analog1MinDefault))/1023.0F)*((float)rawAnalog1)+analog1MaxDefault;
    				}
    				else{
    					// Linear map of the 0..1023 raw range onto min..max. Example: min 0, max
    					// 50, raw 512 gives 50/1023*512+0, about 25.02.
    					analog1= (((float)Math.abs(analog1MaxDefault-analog1MinDefault))/1023.0F)*((float)rawAnalog1)+analog1MinDefault;
    				}

    				if(analog2MinDefault>analog2MaxDefault){
    					rawAnalog2=1023-rawAnalog2;
    					analog2= (Math.abs(analog2MaxDefault-analog2MinDefault)/1023.0F)*((float)rawAnalog2)+analog2MaxDefault;
    				}
    				else{
    					analog2= (Math.abs(analog2MaxDefault-analog2MinDefault)/1023.0F)*(float)rawAnalog2+analog2MinDefault;
    				}

    				if(frontMinDefault>frontMaxDefault){
    					rawFront=1023-rawFront;
    					front= (Math.abs(frontMaxDefault-frontMinDefault)/1023.0F)*((float)rawFront)+frontMaxDefault;
    				}
    				else{
    					front= (Math.abs(frontMaxDefault-frontMinDefault)/1023.0F)*(float)rawFront+frontMinDefault;
    				}

    				if(rearMinDefault>rearMaxDefault){

    					rawRear=1023-rawRear;
    					rear= (Math.abs(rearMaxDefault-rearMinDefault)/1023.0F)*((float)rawRear)+rearMaxDefault;
    				}
    				else{
    					rear= (Math.abs(rearMaxDefault-rearMinDefault)/1023.0F)*(float)rawRear+rearMinDefault;
    				}

    				if(analog5MinDefault>analog5MaxDefault){

    					rawAnalog5=1023-rawAnalog5;
    					analog5= (((float)Math.abs(analog5MaxDefault-analog5MinDefault))/1023.0F)*((float)rawAnalog5)+analog5MaxDefault;
    				}
    				else{
    					analog5= (((float)Math.abs(analog5MaxDefault-analog5MinDefault))/1023.0F)*((float)rawAnalog5)+analog5MinDefault;
    				}

    				if(analog6MinDefault>analog6MaxDefault){
    					rawAnalog6=1023-rawAnalog6;
    					analog6= (Math.abs(analog6MaxDefault-analog6MinDefault)/1023.0F)*((float)rawAnalog6)+analog6MaxDefault;
    				}
    				else{
    					analog6= (Math.abs(analog6MaxDefault-analog6MinDefault)/1023.0F)*(float)rawAnalog6+analog6MinDefault;
    				}

    				if(analog7MinDefault>analog7MaxDefault){
    					rawAnalog7=1023-rawAnalog7;
    					analog7= (Math.abs(analog7MaxDefault-analog7MinDefault)/1023.0F)*((float)rawAnalog7)+analog7MaxDefault;
    				}
    				else{
    					analog7= (Math.abs(analog7MaxDefault-analog7MinDefault)/1023.0F)*(float)rawAnalog7+analog7MinDefault;
    				}

    				if(analog8MinDefault>analog8MaxDefault){

    					rawAnalog8=1023-rawAnalog8;
    					analog8= (((float)Math.abs(analog8MaxDefault-analog8MinDefault))/1023.0F)*((float)rawAnalog8)+analog8MaxDefault;
    				}
    				else{
    					analog8= (((float)Math.abs(analog8MaxDefault-analog8MinDefault))/1023.0F)*((float)rawAnalog8)+analog8MinDefault;
    				}

    				// Scaled values are cut to six characters for display, not rounded, so
    				// 12.34567 shows as 12.345.
    				finalAnalog1TField.setText(troncaStringa(Float.toString(analog1)));
    				finalAnalog2TField.setText(troncaStringa(Float.toString(analog2)));
    				finalFrontTField.setText(troncaStringa(Float.toString(front)));
    				finalRearTField.setText(troncaStringa(Float.toString(rear)));
    				finalAnalog5TField.setText(troncaStringa(Float.toString(analog5)));
    				finalAnalog6TField.setText(troncaStringa(Float.toString(analog6)));
    				finalAnalog7TField.setText(troncaStringa(Float.toString(analog7)));
    				finalAnalog8TField.setText(troncaStringa(Float.toString(analog8)));
    			}
    		} catch (Exception ex) {
    			// Any parse failure, including a non-numeric field, is only printed; fields
    			// already set for this line keep their new values and the rest keep the previous
    			// line's.
    			ex.printStackTrace();
    		}

    	}

		public String troncaStringa(String stringa) {
			String stringRet=stringa;
			// Strings shorter than six characters are returned unchanged.
			if(stringa.length()>=6){
				try {
					stringRet=stringa.substring(0,6);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return stringRet;
		}

		public void usaDatiDefault() {

			// Fixed positions in datiInterni map to each channel's name, min and max; positions
			// 24..29 are not read here. A short array throws ArrayIndexOutOfBoundsException and a
			// null entry shows as the text "null".
			analog1NomeTField.setText(String.valueOf(datiInterni[6]));
			analog1MinTField.setText(String.valueOf(datiInterni[7]));
			analog1MaxTField.setText(String.valueOf(datiInterni[8]));
			analog2NomeTField.setText(String.valueOf(datiInterni[9]));
			analog2MinTField.setText(String.valueOf(datiInterni[10]));
			analog2MaxTField.setText(String.valueOf(datiInterni[11]));
			analog3NomeTField.setText(String.valueOf(datiInterni[12]));
			frontMinTField.setText(String.valueOf(datiInterni[13]));
			frontMaxTField.setText(String.valueOf(datiInterni[14]));
			analog4NomeTField.setText(String.valueOf(datiInterni[15]));
			rearMinTField.setText(String.valueOf(datiInterni[16]));
			rearMaxTField.setText(String.valueOf(datiInterni[17]));
			analog5NomeTField.setText(String.valueOf(datiInterni[18]));
			analog5MinTField.setText(String.valueOf(datiInterni[19]));
			analog5MaxTField.setText(String.valueOf(datiInterni[20]));
			analog6NomeTField.setText(String.valueOf(datiInterni[21]));
			analog6MinTField.setText(String.valueOf(datiInterni[22]));
			analog6MaxTField.setText(String.valueOf(datiInterni[23]));
			
			// Channels 7 and 8 resume at index 30, after the gap.
			analog7NomeTField.setText(String.valueOf(datiInterni[30]));
			analog7MinTField.setText(String.valueOf(datiInterni[31]));
			analog7MaxTField.setText(String.valueOf(datiInterni[32]));
			analog8NomeTField.setText(String.valueOf(datiInterni[33]));
			analog8MinTField.setText(String.valueOf(datiInterni[34]));
			analog8MaxTField.setText(String.valueOf(datiInterni[35]));

			// Defaults are parsed back from the text fields just filled, so a value that is not a
			// valid float throws NumberFormatException and leaves the later defaults unchanged.
			analog1MinDefault=Float.valueOf(analog1MinTField.getText());
			analog1MaxDefault=Float.valueOf(analog1MaxTField.getText());
			analog2MinDefault=Float.valueOf(analog2MinTField.getText());
			analog2MaxDefault=Float.valueOf(analog2MaxTField.getText());
			analog5MinDefault=Float.valueOf(analog5MinTField.getText());
			analog5MaxDefault=Float.valueOf(analog5MaxTField.getText());
			analog6MinDefault=Float.valueOf(analog6MinTField.getText());
			analog6MaxDefault=Float.valueOf(analog6MaxTField.getText());
			analog7MinDefault=Float.valueOf(analog7MinTField.getText());
			analog7MaxDefault=Float.valueOf(analog7MaxTField.getText());
			analog8MinDefault=Float.valueOf(analog8MinTField.getText());
			analog8MaxDefault=Float.valueOf(analog8MaxTField.getText());
			frontMinDefault=Float.valueOf(frontMinTField.getText());
			frontMaxDefault=Float.valueOf(frontMaxTField.getText());
			rearMinDefault=Float.valueOf(rearMinTField.getText());
			rearMaxDefault=Float.valueOf(rearMaxTField.getText());
			// The invert flags are stored here but the scaling in scriviLinea depends only on min
			// being greater than max.
			analog1InvertDefault=analog1CBox.isSelected();
			analog2InvertDefault=analog2CBox.isSelected();
			frontInvertDefault=frontCBox.isSelected();
			rearInvertDefault=rearCBox.isSelected();
		}

	}

}
