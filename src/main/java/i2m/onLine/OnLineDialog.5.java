package i2m.onLine;
import i2m.Language;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for the online device connection. Analog limits live in datiInterni by fixed index, and
 * the per-channel defaults are the fallback values used when a field holds unparsable text.
 */
public class OnLineDialog extends JDialog implements WindowListener,ActionListener {

    private DeviceConnection conn;
    
    private DigitalPanel digitalPanel;
    private AnalogPanel analogPanel;
    private AllPanel allPan;
    
    /**
     * Each min and max default starts at 0 and 1023 until a connection loads the device values.
     */
    private float analog1MinDefault=0f;
    private float analog1MaxDefault=1023f;
    private float analog2MinDefault=0f;
    private float analog2MaxDefault=1023f;
    private float analog5MinDefault=0f;
    private float analog5MaxDefault=1023f;
    private float analog6MinDefault=0f;
    private float analog6MaxDefault=1023f;
    private float analog7MinDefault=0f;
    private float analog7MaxDefault=1023f;
    private float analog8MinDefault=0f;
    private float analog8MaxDefault=1023f;
    private float frontMinDefault=0f;
    private float frontMaxDefault=1023f;
    private float rearMinDefault=0f;
    private float rearMaxDefault=1023f;
    
    private boolean analog1InvertDefault=false;
    private boolean analog2InvertDefault=false;
    private boolean frontInvertDefault=false;
    private boolean rearInvertDefault=false;
    
    /**
     * Read by the apply handler to decide whether connect may be re-enabled.
     */
    private boolean continusMode=false;
    
    Object[] dataIniziali;
    
    Object[] datiInterni;
   
    
    private class AnalogPanel extends JPanel implements ActionListener,KeyListener{
        private JTextField analog1NomeTField,analog2NomeTField,analog3NomeTField,analog4NomeTField,analog5NomeTField,analog6NomeTField,analog7NomeTField,analog8NomeTField;
        private JTextField analog1MinTField,analog1MaxTField,analog2MinTField,analog2MaxTField,analog5MinTField,analog5MaxTField,analog6MinTField,analog6MaxTField,
        		analog7MinTField,analog7MaxTField,analog8MinTField,analog8MaxTField,
        		frontMinTField,frontMaxTField,rearMinTField,rearMaxTField;
        private JCheckBox analog1CBox,analog2CBox,frontCBox,rearCBox;
        private JButton readButton,continuousReadButton,connectButton,applyButton,defaultButton,sensoriButton;
        
        
        
        /**
         * Toggles the panel between the connected and disconnected state. On connect it requires
         * datiInterni to hold at least 36 entries already loaded, with numeric text at every min
         * and max index.
         */
        public void setConnected(boolean connected)
        {
            if(connected)
            {
                connectButton.setText(Language.string("Disconnetti"));
                readButton.setEnabled(true);
                continuousReadButton.setEnabled(true);
                sensoriButton.setEnabled(true);
                analog1NomeTField.setEnabled(true);
                analog2NomeTField.setEnabled(true);
                analog3NomeTField.setEnabled(true);
                analog4NomeTField.setEnabled(true);
                analog5NomeTField.setEnabled(true);
                analog6NomeTField.setEnabled(true);
                analog7NomeTField.setEnabled(true);
                analog8NomeTField.setEnabled(true);
                analog1MinTField.setEnabled(true);
                analog1MaxTField.setEnabled(true);
                analog2MinTField.setEnabled(true);
                analog2MaxTField.setEnabled(true);
                analog5MinTField.setEnabled(true);
                analog5MaxTField.setEnabled(true);
                analog6MinTField.setEnabled(true);
                analog6MaxTField.setEnabled(true);
                analog7MinTField.setEnabled(true);
                analog7MaxTField.setEnabled(true);
                analog8MinTField.setEnabled(true);
                analog8MaxTField.setEnabled(true);
                frontMinTField.setEnabled(true);
                frontMaxTField.setEnabled(true);
                rearMinTField.setEnabled(true);
                rearMaxTField.setEnabled(true);
                analog1CBox.setEnabled(true);
                analog2CBox.setEnabled(true);
                frontCBox.setEnabled(true);
                rearCBox.setEnabled(true);
                // Each channel takes three consecutive slots of datiInterni starting at 6: name,
                // min, max. For example analog2 uses 9, 10, 11; front uses 13 and 14 with the name
                // in 12, rear uses 16 and 17 with the name in 15.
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
                
                // Indices 24 to 29 are skipped here; analog7 and analog8 use slots 30 to 35.
                analog7NomeTField.setText(String.valueOf(datiInterni[30]));
                analog7MinTField.setText(String.valueOf(datiInterni[31]));
                analog7MaxTField.setText(String.valueOf(datiInterni[32]));
                analog8NomeTField.setText(String.valueOf(datiInterni[33]));
                analog8MinTField.setText(String.valueOf(datiInterni[34]));
                analog8MaxTField.setText(String.valueOf(datiInterni[35]));
                
                
                // The defaults are re-read from the fields just filled, so a later invalid entry
                // falls back to the device's values rather than 0..1023; a non-numeric entry in
                // datiInterni makes this throw NumberFormatException.
                analog1MinDefault=Float.valueOf(analog1MinTField.getText()).floatValue();
                analog1MaxDefault=Float.valueOf(analog1MaxTField.getText()).floatValue();
                analog2MinDefault=Float.valueOf(analog2MinTField.getText()).floatValue();
                analog2MaxDefault=Float.valueOf(analog2MaxTField.getText()).floatValue();
                analog5MinDefault=Float.valueOf(analog5MinTField.getText()).floatValue();
                analog5MaxDefault=Float.valueOf(analog5MaxTField.getText()).floatValue();
                analog6MinDefault=Float.valueOf(analog6MinTField.getText()).floatValue();
                analog6MaxDefault=Float.valueOf(analog6MaxTField.getText()).floatValue();
                
                analog7MinDefault=Float.valueOf(analog7MinTField.getText()).floatValue();
                analog7MaxDefault=Float.valueOf(analog7MaxTField.getText()).floatValue();
                analog8MinDefault=Float.valueOf(analog8MinTField.getText()).floatValue();
                analog8MaxDefault=Float.valueOf(analog8MaxTField.getText()).floatValue();
                
                frontMinDefault=Float.valueOf(frontMinTField.getText()).floatValue();
                frontMaxDefault=Float.valueOf(frontMaxTField.getText()).floatValue();
                rearMinDefault=Float.valueOf(rearMinTField.getText()).floatValue();
                rearMaxDefault=Float.valueOf(rearMaxTField.getText()).floatValue();
                
                // The invert defaults come from the boxes' current selection, not from
                // datiInterni, so they keep whatever state the boxes had before connecting.
                analog1InvertDefault=analog1CBox.isSelected();
                analog2InvertDefault=analog2CBox.isSelected();
                frontInvertDefault=frontCBox.isSelected();
                rearInvertDefault=rearCBox.isSelected();
                
                // Writing back the values just read leaves the selection unchanged.
                analog1CBox.setSelected(analog1InvertDefault);
                analog2CBox.setSelected(analog2InvertDefault);
                frontCBox.setSelected(frontInvertDefault);
                rearCBox.setSelected(rearInvertDefault);
                
                defaultButton.setEnabled(true);
            }
            else
            {
                // On disconnect the continuous-read button label is reset too, so a panel left in
                // continuous mode shows the start label again.
                continuousReadButton.setText(Language.string("Acquisisci continuo"));
                connectButton.setText(Language.string("Connetti"));
                sensoriButton.setEnabled(false);
                readButton.setEnabled(false);
                defaultButton.setEnabled(false);
                continuousReadButton.setEnabled(false);
                applyButton.setEnabled(false);
                analog1NomeTField.setText("");
                analog2NomeTField.setText("");
                analog3NomeTField.setText("");
                analog4NomeTField.setText("");
                analog5NomeTField.setText("");
                analog6NomeTField.setText("");
                analog7NomeTField.setText("");
                analog8NomeTField.setText("");
                analog1MinTField.setText("");
                analog1MaxTField.setText("");
                analog2MinTField.setText("");
                analog2MaxTField.setText("");
                analog5MinTField.setText("");
                analog5MaxTField.setText("");
                analog6MinTField.setText("");
                analog6MaxTField.setText("");
                analog7MinTField.setText("");
                analog7MaxTField.setText("");
                analog8MinTField.setText("");
                analog8MaxTField.setText("");
                frontMinTField.setText("");
                frontMaxTField.setText("");
                rearMinTField.setText("");
                rearMaxTField.setText("");
                analog1NomeTField.setEnabled(false);
                analog2NomeTField.setEnabled(false);
                analog3NomeTField.setEnabled(false);
                analog4NomeTField.setEnabled(false);
                analog5NomeTField.setEnabled(false);
                analog6NomeTField.setEnabled(false);
                analog7NomeTField.setEnabled(false);
                analog8NomeTField.setEnabled(false);
                analog1MinTField.setEnabled(false);
                analog1MaxTField.setEnabled(false);
                analog2MinTField.setEnabled(false);
                analog2MaxTField.setEnabled(false);
                analog5MinTField.setEnabled(false);
                analog5MaxTField.setEnabled(false);
                analog6MinTField.setEnabled(false);
                analog6MaxTField.setEnabled(false);
                analog7MinTField.setEnabled(false);
                analog7MaxTField.setEnabled(false);
                analog8MinTField.setEnabled(false);
                analog8MaxTField.setEnabled(false);
                frontMinTField.setEnabled(false);
                frontMaxTField.setEnabled(false);
                rearMinTField.setEnabled(false);
                rearMaxTField.setEnabled(false);
                // Boxes are cleared before being disabled so a reconnect starts from an unchecked
                // state unless the connect branch sets them.
                analog1CBox.setSelected(false);
                analog2CBox.setSelected(false);
                frontCBox.setSelected(false);
                rearCBox.setSelected(false);
                analog1CBox.setEnabled(false);
                analog2CBox.setEnabled(false);
                frontCBox.setEnabled(false);
                rearCBox.setEnabled(false);
            }
        }
        /**
         * Replaces the field text with the given fallback when it does not parse as a float. Empty
         * text also fails to parse and is replaced. No bounds are enforced, so min greater than
         * max is accepted.
         */
        private void checkRange(JTextField tField,float def)
        {
            try
            {
                // only checks that the text parses as a number
                Float.valueOf(tField.getText()).floatValue();
            }
            catch(NumberFormatException e)
            {
                // The error is only printed; the user sees the fallback value appear in the field.
                e.printStackTrace();
                tField.setText(String.valueOf(def));
            }
        }
        /**
         * While continuous acquisition runs, every button that would start another exchange with
         * the device is disabled; only the continuous button stays usable, relabelled as stop.
         */
        public void continuosMode(boolean attiva)
        {
            if(attiva)
            {
                continuousReadButton.setText(Language.string("Stop Acquisizione"));
                readButton.setEnabled(false);
                connectButton.setEnabled(false);
                applyButton.setEnabled(false);
                defaultButton.setEnabled(false);
                sensoriButton.setEnabled(false);
            }
            else
            {
                continuousReadButton.setText(Language.string("Acquisisci continuo"));
                readButton.setEnabled(true);
                connectButton.setEnabled(true);
                applyButton.setEnabled(true);
                defaultButton.setEnabled(true);
                sensoriButton.setEnabled(true);
            }
        }
        /**
         * Validates every min and max field, then copies all names and limits into datiInterni
         * using the same index layout that setConnected reads. The checks must run first, or the
         * parses below throw on bad text.
         */
        public void controllaAnalogici()
        {
            checkRange(analog1MinTField,analog1MinDefault);
            checkRange(analog1MaxTField,analog1MaxDefault);
            checkRange(analog2MinTField,analog2MinDefault);
            checkRange(analog2MaxTField,analog2MaxDefault);
            checkRange(analog5MinTField,analog5MinDefault);
            checkRange(analog5MaxTField,analog5MaxDefault);
            checkRange(analog6MinTField,analog6MinDefault);
            checkRange(analog6MaxTField,analog6MaxDefault);
            
            checkRange(analog7MinTField,analog7MinDefault);
            checkRange(analog7MaxTField,analog7MaxDefault);
            checkRange(analog8MinTField,analog8MinDefault);
            checkRange(analog8MaxTField,analog8MaxDefault);
            
            checkRange(frontMinTField,frontMinDefault);
            checkRange(frontMaxTField,frontMaxDefault);
            checkRange(rearMinTField,rearMinDefault);
            checkRange(rearMaxTField,rearMaxDefault);
            //ora come vengono riposti i valori

            datiInterni[6]=analog1NomeTField.getText();
            // Values are stored boxed as Float, while names are stored as String; readers of
            // datiInterni depend on these types per index.
            datiInterni[7]=Float.valueOf(analog1MinTField.getText()).floatValue();
            datiInterni[8]=Float.valueOf(analog1MaxTField.getText()).floatValue();
            datiInterni[9]=analog2NomeTField.getText();
            datiInterni[10]=Float.valueOf(analog2MinTField.getText()).floatValue();
            datiInterni[11]=Float.valueOf(analog2MaxTField.getText()).floatValue();
            datiInterni[12]=analog3NomeTField.getText();
            datiInterni[13]=Float.valueOf(frontMinTField.getText()).floatValue();
            datiInterni[14]=Float.valueOf(frontMaxTField.getText()).floatValue();
            datiInterni[15]=analog4NomeTField.getText();
            datiInterni[16]=Float.valueOf(rearMinTField.getText()).floatValue();
            datiInterni[17]=Float.valueOf(rearMaxTField.getText()).floatValue();
            datiInterni[18]=analog5NomeTField.getText();
            datiInterni[19]=Float.valueOf(analog5MinTField.getText()).floatValue();
            datiInterni[20]=Float.valueOf(analog5MaxTField.getText()).floatValue();
            datiInterni[21]=analog6NomeTField.getText();
            datiInterni[22]=Float.valueOf(analog6MinTField.getText()).floatValue();
            datiInterni[23]=Float.valueOf(analog6MaxTField.getText()).floatValue();
            datiInterni[30]=analog7NomeTField.getText();
            datiInterni[31]=Float.valueOf(analog7MinTField.getText()).floatValue();
            datiInterni[32]=Float.valueOf(analog7MaxTField.getText()).floatValue();
            datiInterni[33]=analog8NomeTField.getText();
            datiInterni[34]=Float.valueOf(analog8MinTField.getText()).floatValue();
            datiInterni[35]=Float.valueOf(analog8MaxTField.getText()).floatValue();
            
            // Invert flags are only cached in fields here; they are not written into datiInterni.
            analog1InvertDefault=analog1CBox.isSelected();
            analog2InvertDefault=analog2CBox.isSelected();
            frontInvertDefault=frontCBox.isSelected();
            rearInvertDefault=rearCBox.isSelected();

        }
        /**
         * Any typed key marks the settings as modified, but only while connected, so edits made
         * offline never enable apply.
         */
        public void keyTyped(KeyEvent ev)
        {
            if(conn.isConnected())
                applyButton.setEnabled(true);
        }
        public void keyPressed(KeyEvent ev)
        {
           
        }
        public void keyReleased(KeyEvent ev)
        {
        
        }
        /**
         * The sensor button is handled by its own if, so its click also falls through to the
         * else-if chain below, where it matches nothing.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if(evt.getSource()==sensoriButton)
            {
                configuraSensori();
            }
            if(evt.getSource()==applyButton)
            {
                // Connect is disabled during the write so the link cannot be closed mid-transfer.
                connectButton.setEnabled(false);
                //AZIONE DI SCRITTURA
                
                //bisogna controllare
                controllaAnalogici();
                // After a successful validation the current values become the new fallbacks for
                // the next invalid entry.
                analog1MinDefault=Float.valueOf(analog1MinTField.getText()).floatValue();
                analog1MaxDefault=Float.valueOf(analog1MaxTField.getText()).floatValue();
                analog2MinDefault=Float.valueOf(analog2MinTField.getText()).floatValue();
                analog2MaxDefault=Float.valueOf(analog2MaxTField.getText()).floatValue();
                analog5MinDefault=Float.valueOf(analog5MinTField.getText()).floatValue();
                analog5MaxDefault=Float.valueOf(analog5MaxTField.getText()).floatValue();
                analog6MinDefault=Float.valueOf(analog6MinTField.getText()).floatValue();
                analog6MaxDefault=Float.valueOf(analog6MaxTField.getText()).floatValue();
                analog7MinDefault=Float.valueOf(analog7MinTField.getText()).floatValue();
                analog7MaxDefault=Float.valueOf(analog7MaxTField.getText()).floatValue();
                analog8MinDefault=Float.valueOf(analog8MinTField.getText()).floatValue();
                analog8MaxDefault=Float.valueOf(analog8MaxTField.getText()).floatValue();
                frontMinDefault=Float.valueOf(frontMinTField.getText()).floatValue();
                frontMaxDefault=Float.valueOf(frontMaxTField.getText()).floatValue();
                rearMinDefault=Float.valueOf(rearMinTField.getText()).floatValue();
                rearMaxDefault=Float.valueOf(rearMaxTField.getText()).floatValue();
                try
                {
                   // createLineSettings builds its payload from the state just stored in
                   // datiInterni, so controllaAnalogici must run before this call.
                   conn.scriviInternalSettings(createLineSettings());
                }
                catch(IOException ex)
                {
                    JOptionPane.showMessageDialog(this,
                            Language.string("Il sistema remoto non risponde,controllare la connessione"),
                            Language.string("ATTENZIONE"),
                            JOptionPane.ERROR_MESSAGE);
                    // On I/O failure the dialog disconnects and returns early, leaving apply
                    // enabled; the disconnected state then disables it.
                    disconnect();
                    return;
                }
                applyButton.setEnabled(false);
                // In continuous mode connect must stay disabled, matching continuosMode(true).
                if(!continusMode)
                    connectButton.setEnabled(true);
            }
            else if(evt.getSource()==analog1CBox || evt.getSource()==analog2CBox || evt.getSource()==frontCBox||evt.getSource()==rearCBox)
            {
                if(conn.isConnected())
                    applyButton.setEnabled(true);
            }
            //se viene premuto il tasto lettura
            else if(evt.getSource()==readButton)
            {
             //AZIONE DI LETTURA
                connectButton.setEnabled(false);
                sensoriButton.setEnabled(false);
                scriviLinea(acquisisciLinea());
                connectButton.setEnabled(true);
                sensoriButton.setEnabled(true);
                
            }
            else if(evt.getSource()==defaultButton)
            {
                connectButton.setEnabled(false);
                sensoriButton.setEnabled(false);
                // Copies the first 37 entries, indices 0 to 36; both arrays must hold at least
                // that many. The elements are shared, not cloned.
                for(int e=0;e<37;e++)
                    datiInterni[e]=dataIniziali[e];
                // Both panels reload from datiInterni after the copy, so the copy must come first.
                analogPanel.usaDatiDefault();
                digitalPanel.usaDatiDefault();
                
                connectButton.setEnabled(true);
                sensoriButton.setEnabled(true);
                // Names in the other panel are refreshed last, after both panels have reloaded.
                allPan.aggiornaNomi(false);
            }
        }
    }
    
}
