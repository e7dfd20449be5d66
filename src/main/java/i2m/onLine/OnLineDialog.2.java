package i2m.onLine;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OnLineDialog extends JDialog implements WindowListener,ActionListener {
	/**
	 * Handles one "I,KEY=value" line and stores its value in the matching data slot. Keys not
	 * listed are ignored. A bad number is only printed, and the slot keeps its old value.
	 */
	public void estraiInfo(String linea) {
		try {
		// velocita 1 e 2: circonferenza, pignone, corona
		if (linea.startsWith("I,VELOC1_CIRC=")&&linea.substring(14)!=null)
			data[0]=Integer.parseInt(linea.substring(14));
		// substring never returns null here, so only the prefix test matters. Fourteen is the
		// length of each "I,XXXXXXX_XXX=" prefix.
		if (linea.startsWith("I,VELOC1_PIGN=")&&linea.substring(14)!=null)
			data[1]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC1_CORO=")&&linea.substring(14)!=null)
			data[2]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC2_CIRC=")&&linea.substring(14)!=null)
			data[3]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC2_PIGN=")&&linea.substring(14)!=null)
			data[4]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC2_CORO=")&&linea.substring(14)!=null)
			data[5]=Integer.parseInt(linea.substring(14));
		
		// analog 1
		if (linea.startsWith("I,ANALOG1_NAM=")&&linea.substring(14)!=null)
			data[6]=linea.substring(14);
		if (linea.startsWith("I,ANALOG1_MIN=")&&linea.substring(14)!=null)
			data[7]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG1_MAX=")&&linea.substring(14)!=null)
			data[8]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 2
		if (linea.startsWith("I,ANALOG2_NAM=")&&linea.substring(14)!=null)
			data[9]=linea.substring(14);
		if (linea.startsWith("I,ANALOG2_MIN=")&&linea.substring(14)!=null)
			data[10]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG2_MAX=")&&linea.substring(14)!=null)
			data[11]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 3 - front brake
		if (linea.startsWith("I,ANALOG3_NAM=")&&linea.substring(14)!=null)
			data[12]=linea.substring(14);
		if (linea.startsWith("I,ANALOG3_MIN=")&&linea.substring(14)!=null)
			data[13]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG3_MAX=")&&linea.substring(14)!=null)
			data[14]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 4 - rear brake
		if (linea.startsWith("I,ANALOG4_NAM=")&&linea.substring(14)!=null)
			data[15]=linea.substring(14);
		if (linea.startsWith("I,ANALOG4_MIN=")&&linea.substring(14)!=null)
			data[16]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG4_MAX=")&&linea.substring(14)!=null)
			data[17]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 5
		if (linea.startsWith("I,ANALOG5_NAM=")&&linea.substring(14)!=null)
			data[18]=linea.substring(14);
		if (linea.startsWith("I,ANALOG5_MIN=")&&linea.substring(14)!=null)
			data[19]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG5_MAX=")&&linea.substring(14)!=null)
			data[20]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 6
		if (linea.startsWith("I,ANALOG6_NAM=")&&linea.substring(14)!=null)
			data[21]=linea.substring(14);
		if (linea.startsWith("I,ANALOG6_MIN=")&&linea.substring(14)!=null)
			data[22]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG6_MAX=")&&linea.substring(14)!=null)
			data[23]=Float.valueOf(linea.substring(14)).floatValue();
		
		// gears
		if (linea.startsWith("I,GEARS1=")&&linea.substring(9)!=null)
			data[24]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS2=")&&linea.substring(9)!=null)
			data[25]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS3=")&&linea.substring(9)!=null)
			data[26]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS4=")&&linea.substring(9)!=null)
			data[27]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS5=")&&linea.substring(9)!=null)
			data[28]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS6=")&&linea.substring(9)!=null)
			data[29]=Float.valueOf(linea.substring(9)).floatValue();
		
		// analog 7
		if (linea.startsWith("I,ANALOG7_NAM=")&&linea.substring(14)!=null)
			data[30]=linea.substring(14);
		if (linea.startsWith("I,ANALOG7_MIN=")&&linea.substring(14)!=null)
			data[31]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG7_MAX=")&&linea.substring(14)!=null)
			data[32]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 8
		if (linea.startsWith("I,ANALOG8_NAM=")&&linea.substring(14)!=null)
			data[33]=linea.substring(14);
		if (linea.startsWith("I,ANALOG8_MIN=")&&linea.substring(14)!=null)
			data[34]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG8_MAX=")&&linea.substring(14)!=null)
			data[35]=Float.valueOf(linea.substring(14)).floatValue();
		
		// tipo sensore acqua
		if (linea.startsWith("I,TIPO_SENSORE_ACQUA=")&&linea.substring(21)!=null)
			data[36]=Integer.parseInt(linea.substring(21));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	public String createLineSettings() {
		String line = "$SETTINGS,";
		for(int i=0;i<6;i++){
			// The layout matches estraiSettaggiInterni: eight name,min,max triples (analog 1-6,
			// then 7-8), then two circ,pinion,crown triples, six gears and the water sensor type,
			// each followed by a comma. The casts throw ClassCastException if a slot was never
			// filled with the expected boxed type.
			String nome = String.valueOf(datiInterni[6+i*3]);
			float min = (Float)datiInterni[7+i*3];
			float max = (Float)datiInterni[8+i*3];
			// %06.03f pads to at least six characters with leading zeros and three decimals, e.g.
			// 2.5 becomes "02.500". The decimal separator follows the default locale, so under a
			// comma locale the value splits into extra tokens when read back.
			line+=nome+String.format(",%06.03f,%06.03f,",min,max);
		}
		for(int i=0;i<2;i++){
			String nome = String.valueOf(datiInterni[30+i*3]);
			float min = (Float)datiInterni[31+i*3];
			float max = (Float)datiInterni[32+i*3];
			line+=nome+String.format(",%06.03f,%06.03f,",min,max);
		}
		for(int i=0;i<2;i++){
			int circ = (Integer)datiInterni[i*3];
			int pignone = (Integer)datiInterni[1+i*3];
			int corona = (Integer)datiInterni[2+i*3];
			line+=circ+","+pignone+","+corona+",";
		}
		for(int i=0;i<6;i++){
			float gear = (Float)datiInterni[24+i];
			// %04.03f gives at least four characters with three decimals, e.g. 3.2 becomes
			// "3.200".
			line+=String.format("%04.03f,",gear);
		}
		line+=(Integer)datiInterni[36]+",";
		return line;
	}
	/**
	 * Both arrays share one slot layout: 0-5 speed 1 and 2 (circumference, pinion, crown), 6-23
	 * analog 1-6 as name,min,max, 24-29 gears 1-6, 30-35 analog 7-8, 36 water sensor type.
	 */
	Object[] data,datiInterni;
	/**
	 * Reads a $SETTINGS line in the order createLineSettings writes it. Slots filled before a
	 * failure keep their new values; the rest keep their old ones.
	 */
	public void estraiSettaggiInterni(String line) {
		System.out.println("line="+line);
		// StringTokenizer skips empty tokens, so an empty name between two commas shifts every
		// later field by one.
		StringTokenizer st = new StringTokenizer(line, ",");
		try{
			// salta l'intestazione $SETTINGS
			String t = st.nextToken();
			for(int i=0;i<6;i++){
				t = st.nextToken();
				datiInterni[6+i*3] = t;
				t = st.nextToken();
				datiInterni[7+i*3] = Float.valueOf(t).floatValue();
				t = st.nextToken();
				datiInterni[8+i*3] = Float.valueOf(t).floatValue();
			}
			t = st.nextToken();
			datiInterni[30] = t;
			t = st.nextToken();
			datiInterni[31] = Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[32] = Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[33] = t;
			t = st.nextToken();
			datiInterni[34] = Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[35] = Float.valueOf(t).floatValue();
			//inizio velocita
			t = st.nextToken();
			// Speed values go through Float first so that a token such as "2000.0" is accepted;
			// the cast drops the fractional part.
			datiInterni[0] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[1] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[2] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[3] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[4] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[5] = (int)Float.valueOf(t).floatValue();
			// i runs from 1 to 6, so gears land in slots 24 to 29.
			for(int i=1;i<7;i++){
				t = st.nextToken();
				datiInterni[23+i] = Float.valueOf(t).floatValue();
			}
			//tipo di sonda di acqua
			t = st.nextToken();
			datiInterni[36] = Integer.parseInt(t);
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Errore Parsing file interno");			
			JOptionPane.showMessageDialog(null,
					"Error parsing internal file!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	private class AnalogPanel extends JPanel implements ActionListener,KeyListener{
		private static final long serialVersionUID = 1L;
		private JButton readButton,continuousReadButton, connectButton,applyButton,defaultButton, sensoriButton;
		private JTextField analog1MinTField,analog1MaxTField,analog5MinTField,analog5MaxTField;
		private JTextField analog1NomeTField,analog2NomeTField,analog3NomeTField,analog4NomeTField;
		private JTextField analog5NomeTField,analog6NomeTField;
		private JTextField analog2MinTField,analog2MaxTField,analog6MinTField,analog6MaxTField;
		private JTextField analog7MinTField,analog7MaxTField,analog8MinTField,analog8MaxTField;
		private JTextField analog7NomeTField,analog8NomeTField;
		private JTextField frontMinTField,frontMaxTField,rearMinTField,rearMaxTField;
		private JTextField rawAnalog1TField,rawAnalog2TField,rawFrontTField,rawRearTField,rawAnalog5TField,rawAnalog6TField,rawAnalog7TField,rawAnalog8TField;
		private JTextField finalAnalog1TField,finalAnalog2TField,finalFrontTField, finalAnalog5TField,finalAnalog6TField,finalRearTField,finalAnalog7TField,finalAnalog8TField;
		private JCheckBox analog1CBox, analog2CBox, frontCBox, rearCBox;
		
		/**
		 * Copies the panel fields into data. Names are cut to 8 characters, and the field is
		 * updated so it shows the stored value. A non-numeric min or max throws
		 * NumberFormatException from this method, and the slots already written stay changed.
		 */
		public void salvaParametri(){
			if(analog1NomeTField.getText().length()>8)
				analog1NomeTField.setText(analog1NomeTField.getText().substring(0, 8));
			data[6] = analog1NomeTField.getText();
			data[7] = Float.valueOf(analog1MinTField.getText()).floatValue();
			data[8] = Float.valueOf(analog1MaxTField.getText()).floatValue();
			
			if(analog2NomeTField.getText().length()>8)
				analog2NomeTField.setText(analog2NomeTField.getText().substring(0, 8));
			data[9] = analog2NomeTField.getText();
			data[10] = Float.valueOf(analog2MinTField.getText()).floatValue();
			data[11] = Float.valueOf(analog2MaxTField.getText()).floatValue();
			
			if(analog3NomeTField.getText().length()>8)
				analog3NomeTField.setText(analog3NomeTField.getText().substring(0, 8));
			data[12] = analog3NomeTField.getText();
			// Analog 3 takes its limits from the front fields and analog 4 from the rear fields,
			// matching the front and rear brake channels.
			data[13] = Float.valueOf(frontMinTField.getText()).floatValue();
			data[14] = Float.valueOf(frontMaxTField.getText()).floatValue();
			
			if(analog4NomeTField.getText().length()>8)
				analog4NomeTField.setText(analog4NomeTField.getText().substring(0, 8));
			data[15] = analog4NomeTField.getText();
			data[16] = Float.valueOf(rearMinTField.getText()).floatValue();
			data[17] = Float.valueOf(rearMaxTField.getText()).floatValue();
			
			if(analog5NomeTField.getText().length()>8)
				analog5NomeTField.setText(analog5NomeTField.getText().substring(0, 8));
			data[18] = analog5NomeTField.getText();
			data[19] = Float.valueOf(analog5MinTField.getText()).floatValue();
			data[20] = Float.valueOf(analog5MaxTField.getText()).floatValue();
			
			if(analog6NomeTField.getText().length()>8)
				analog6NomeTField.setText(analog6NomeTField.getText().substring(0, 8));
			data[21] = analog6NomeTField.getText();
			data[22] = Float.valueOf(analog6MinTField.getText()).floatValue();
			data[23] = Float.valueOf(analog6MaxTField.getText()).floatValue();
			
			if(analog7NomeTField.getText().length()>8)
				analog7NomeTField.setText(analog7NomeTField.getText().substring(0, 8));
			data[30] = analog7NomeTField.getText();
			data[31] = Float.valueOf(analog7MinTField.getText()).floatValue();
			
			data[32] = Float.valueOf(analog7MaxTField.getText()).floatValue();
			if(analog8NomeTField.getText().length()>8)
				analog8NomeTField.setText(analog8NomeTField.getText().substring(0, 8));
			data[33] = analog8NomeTField.getText();
			data[34] = Float.valueOf(analog8MinTField.getText()).floatValue();
			
			data[35] = Float.valueOf(analog8MaxTField.getText()).floatValue();
		}

	}
}
