package i2m.onLine;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that shows the live data read from the device connection.
 */

public class OnLineDialog extends JDialog implements WindowListener, ActionListener {

    // Classe di connessione
    private DeviceConnection conn;

    // default gear ratio and wheel circumference
    private int pignone1Default = 1;
    private int corona1Default = 1;
    private int wheelCirc1Default = 1;

    private int pignone2Default = 1;
    private int corona2Default = 1;
    private int wheelCirc2Default = 1;

    // min and max of the analog ports
    private float analog1MinDefault = 0;
    private float analog1MaxDefault = 1023;

    private float analog2MinDefault = 0;
    private float analog2MaxDefault = 1023;

    private float analog5MinDefault = 0;
    private float analog5MaxDefault = 1023;

    private float analog6MinDefault = 0;
    private float analog6MaxDefault = 1023;

    private float analog7MinDefault = 0;
    private float analog7MaxDefault = 1023;

    private float analog8MinDefault = 0;
    private float analog8MaxDefault = 1023;

    private float frontMinDefault = 0;
    private float frontMaxDefault = 1023;

    private float rearMinDefault = 0;
    private float rearMaxDefault = 1023;

    // tipo di moto usato per le conversioni can
    private int tipoMotoCan = 0;

    // tipo moto dalla linea di dati
    private int tipoMotoGlobale = 8;

    private class AllPanel extends JPanel implements ActionListener, KeyListener {
        // read single value
        private JButton readButton;
        // read continuos button
        private JButton continuousReadButton;
        // Connect/Disconnect button
        private JButton connectButton;
        // group the analog fields
        private JTextField analog1, analog2, analog3, analog4, analog5, analog6, analog7, analog8;
        // group the multiplicated fields
        private JTextField multi1, multi2, multi3, multi4, multi5, multi6, multi7, multi8, multi9, multi10;
        // group the rpm field
        private JTextField rpm;

        // campi velocita
        private JTextField vel1;
        private JTextField vel2;

        /**
         * Refreshes the names with the default data
         */
        public void usaDatiDefault() {
            // carica i valori di default
            aggiornaNomi(false);
        }

        /**
         * set changes
         * 
         * @param connected
         */
        public void setConnected(boolean connected) {
            // Connecting also reloads the names from the defaults. Disconnecting leaves the names
            // unchanged and only disables reading.
            if (connected) {
                aggiornaNomi(false);
                connectButton.setText(Language.string("Disconnetti"));
                readButton.setEnabled(true);
                continuousReadButton.setEnabled(true);
            } else {
                connectButton.setText(Language.string("Connetti"));
                readButton.setEnabled(false);
                continuousReadButton.setEnabled(false);
            }
        }

        /**
         * reads one line of live data from the device
         * 
         * @return the live data read, or null if the device does not answer
         */
        public String acquisisciLinea() {
            try {
                return conn.readOnLineData();
            } catch (IOException ex) {
                // On a read failure the user is warned and the connection is closed before null is
                // returned. Callers must therefore accept null.
                JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
                        Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                disconnect();
                return null;
            }
        }

        /**
         * write one line retrieved from the device to the fields
         * 
         * @param stringa
         *            is the string to interpret.
         */
        public void scriviLinea(String stringa) {
            String stringTempPartialData = null;
            String stringTempDataLine;
            int rawAnalog1, rawAnalog2, rawAnalog3, rawAnalog4, rawAnalog5, rawAnalog6, rawAnalog7, rawAnalog8;
            int rawmulti1 = 0;
            int rawmulti2 = 0;
            int rawmulti3 = 0;
            int rawmulti4 = 0;
            int rawmulti5 = 0;
            int rawmulti6 = 0;
            int rawmulti7 = 0;
            int rawmulti8 = 0;
            int rawmulti9 = 0;
            int rawmulti10 = 0;
            int tipoMoto = 8;
            int rawHardwareDataSpeed1 = 0xFFFF;
            int rawHardwareDataSpeed2 = 0xFFFF;
            int rawHardwareDataRpm = 0xFFFF;
            try {
                stringTempDataLine = stringa;
                // live data lines start with $VALUE
                if (stringTempDataLine.startsWith("$VALUE")) {
                    // The field order is fixed and positional: tag, skipped field, front, rear,
                    // speed1, speed2, rpm, two skipped fields, A1, A2, then optional A5-A8,
                    // multi1-10 and type. Too few mandatory tokens throw NoSuchElementException,
                    // so the line is dropped and fields already written keep their values.
                    StringTokenizer st = new StringTokenizer(stringTempDataLine, ",");
                    // discard the $VALUE
                    stringTempPartialData = st.nextToken();
                    // discard the next field
                    stringTempPartialData = st.nextToken();
                    // front
                    stringTempPartialData = st.nextToken();
                    rawAnalog3 = Integer.valueOf(stringTempPartialData).intValue();
                    // rear
                    stringTempPartialData = st.nextToken();
                    rawAnalog4 = Integer.valueOf(stringTempPartialData).intValue();
                    // speed 1
                    stringTempPartialData = st.nextToken();
                    rawHardwareDataSpeed1 = Integer.parseInt(stringTempPartialData);
                    // speed 2
                    stringTempPartialData = st.nextToken();
                    rawHardwareDataSpeed2 = Integer.parseInt(stringTempPartialData);
                    // rpm
                    stringTempPartialData = st.nextToken();
                    rawHardwareDataRpm = Integer.parseInt(stringTempPartialData);
                    // two fields are ignored
                    stringTempPartialData = st.nextToken();
                    stringTempPartialData = st.nextToken();
                    // the A1
                    stringTempPartialData = st.nextToken();
                    rawAnalog1 = Integer.valueOf(stringTempPartialData).intValue();
                    // the A2
                    stringTempPartialData = st.nextToken();
                    rawAnalog2 = Integer.valueOf(stringTempPartialData).intValue();
                    // the A5
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog5 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog5 = 0;
                    // the A6
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog6 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog6 = 0;
                    // the A7
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog7 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog7 = 0;
                    // the A8
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog8 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog8 = 0;
                    // multiplied fields
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti1 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti2 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti3 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti4 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti5 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti6 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti7 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti8 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti9 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti10 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        // The last optional field is a CAN bike type. It is mapped here, so
                        // tipoMoto holds the data-structure type, with 8 when the field is absent
                        // or unknown.
                        tipoMoto = getTipoModo(Integer.valueOf(stringTempPartialData).intValue());
                    }
                    // i dati grezzi di velocita' e rpm vengono convertiti con i
                    // valori previsti per il can
                    rawHardwareDataSpeed1 = MeasuresUtil.convertiValoreSpeedCan(rawHardwareDataSpeed1, 1, tipoMotoCan);
                    rawHardwareDataSpeed2 = MeasuresUtil.convertiValoreSpeedCan(rawHardwareDataSpeed2, 2, tipoMotoCan);
                    rawHardwareDataRpm = MeasuresUtil.convertiValoreRpmCan(rawHardwareDataRpm, tipoMotoCan);
                    // calcola velocita' e rpm con i parametri di default
                    float speed1 = (float) (1 / (rawHardwareDataSpeed1 * 0.0000256f)) * 3.6f * pignone1Default / corona1Default
                            * wheelCirc1Default / 1000f;

                    float speed2 = (float) (1 / (rawHardwareDataSpeed2 * 0.0000256f)) * 3.6f * pignone2Default / corona2Default
                            * wheelCirc2Default / 1000f;

                    // Rpm is 1 / (period * 1.6 us) times 60. Example: raw 10000 -> 1/0.016 = 62.5
                    // Hz -> 3750 rpm.
                    float rpmF = (float) (1 / (rawHardwareDataRpm * 0.0000016f)) * 60f;

                    // 0xFFFF means no pulse was measured, so the field shows 0 instead of the
                    // near-zero value the formula would give. The check runs on the value after
                    // the CAN conversion, so it only works if that conversion leaves 0xFFFF
                    // unchanged.
                    if (rawHardwareDataSpeed1 != 0xFFFF)
                        vel1.setText(Float.toString((float) Math.round(speed1 * 10) / 10));
                    else
                        vel1.setText("0");
                    if (rawHardwareDataSpeed2 != 0xFFFF)
                        vel2.setText(Float.toString((float) Math.round(speed2 * 10) / 10));
                    else
                        vel2.setText("0");
                    if (rawHardwareDataRpm != 0xFFFF)
                        rpm.setText(Float.toString((float) Math.round(rpmF * 10) / 10));
                    else
                        rpm.setText("0");
                    float analog1V, analog4V, analog3V, analog2V, analog5V, analog6V, analog7V, analog8V;
                    // When min > max the scale is inverted: the raw reading is mirrored as 1023 -
                    // raw and then offset from max. Raw values are assumed to be in 0..1023.
                    if (analog1MinDefault > analog1MaxDefault) {
                        rawAnalog1 = 1023 - rawAnalog1;
                        // Example with min 100 and max 0: raw 0 -> mirrored 1023 -> 1023 *
                        // (100/1023) + 0 = 100, so raw 0 still maps to min.
                        analog1V = (Math.abs(analog1MaxDefault - analog1MinDefault) / 1023) * rawAnalog1 + analog1MaxDefault;
                    } else
                        analog1V = (Math.abs(analog1MaxDefault - analog1MinDefault) / 1023) * rawAnalog1 + analog1MinDefault;
                    // analog2
                    if (analog2MinDefault > analog2MaxDefault) {
                        rawAnalog2 = 1023 - rawAnalog2;
                        analog2V = (Math.abs(analog2MaxDefault - analog2MinDefault) / 1023) * rawAnalog2 + analog2MaxDefault;
                    } else
                        analog2V = (Math.abs(analog2MaxDefault - analog2MinDefault) / 1023) * rawAnalog2 + analog2MinDefault;
                    // front
                    if (frontMinDefault > frontMaxDefault) {
                        rawAnalog3 = 1023 - rawAnalog3;
                        analog3V = (Math.abs(frontMaxDefault - frontMinDefault) / 1023) * rawAnalog3 + frontMaxDefault;
                    } else
                        analog3V = (Math.abs(frontMaxDefault - frontMinDefault) / 1023) * rawAnalog3 + frontMinDefault;
                    // rear
                    if (rearMinDefault > rearMaxDefault) {
                        rawAnalog4 = 1023 - rawAnalog4;
                        analog4V = (Math.abs(rearMaxDefault - rearMinDefault) / 1023) * rawAnalog4 + rearMaxDefault;
                    } else
                        analog4V = (Math.abs(rearMaxDefault - rearMinDefault) / 1023) * rawAnalog4 + rearMinDefault;
                    // analog5
                    if (analog5MinDefault > analog5MaxDefault) {
                        rawAnalog5 = 1023 - rawAnalog5;
                        analog5V = (Math.abs(analog5MaxDefault - analog5MinDefault) / 1023) * rawAnalog5 + analog5MaxDefault;
                    } else
                        analog5V = (Math.abs(analog5MaxDefault - analog5MinDefault) / 1023) * rawAnalog5 + analog5MinDefault;
                    // analog6
                    if (analog6MinDefault > analog6MaxDefault) {
                        rawAnalog6 = 1023 - rawAnalog6;
                        analog6V = (Math.abs(analog6MaxDefault - analog6MinDefault) / 1023) * rawAnalog6 + analog6MaxDefault;
                    } else
                        analog6V = (Math.abs(analog6MaxDefault - analog6MinDefault) / 1023) * rawAnalog6 + analog6MinDefault;
                    // analog7
                    if (analog7MinDefault > analog7MaxDefault) {
                        rawAnalog7 = 1023 - rawAnalog7;
                        analog7V = (Math.abs(analog7MaxDefault - analog7MinDefault) / 1023) * rawAnalog7 + analog7MaxDefault;
                    } else
                        analog7V = (Math.abs(analog7MaxDefault - analog7MinDefault) / 1023) * rawAnalog7 + analog7MinDefault;
                    // analog8
                    if (analog8MinDefault > analog8MaxDefault) {
                        rawAnalog8 = 1023 - rawAnalog8;
                        analog8V = (Math.abs(analog8MaxDefault - analog8MinDefault) / 1023) * rawAnalog8 + analog8MaxDefault;
                    } else
                        analog8V = (Math.abs(analog8MaxDefault - analog8MinDefault) / 1023) * rawAnalog8 + analog8MinDefault;
                    // se il tipo di moto cambia vengono aggiornati i nomi
                    if (tipoMoto != tipoMotoGlobale) {
                        tipoMotoGlobale = tipoMoto;
                        aggiornaNomi(false);
                    }
                    analog1.setText(troncaStringa(Float.toString(analog1V)));
                    analog2.setText(troncaStringa(Float.toString(analog2V)));
                    analog3.setText(troncaStringa(Float.toString(analog3V)));
                    analog4.setText(troncaStringa(Float.toString(analog4V)));
                    analog5.setText(troncaStringa(Float.toString(analog5V)));
                    analog6.setText(troncaStringa(Float.toString(analog6V)));
                    analog7.setText(troncaStringa(Float.toString(analog7V)));
                    analog8.setText(troncaStringa(Float.toString(analog8V)));
                    // Multi channels are indexed 0..9 and converted with the mapped tipoMotoCan. A
                    // channel missing from the line is converted from raw 0.
                    multi1.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(0,
                            getTipoModo(tipoMotoCan), rawmulti1))));
                    multi2.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(1,
                            getTipoModo(tipoMotoCan), rawmulti2))));
                    multi3.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(2,
                            getTipoModo(tipoMotoCan), rawmulti3))));
                    multi4.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(3,
                            getTipoModo(tipoMotoCan), rawmulti4))));
                    multi5.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(4,
                            getTipoModo(tipoMotoCan), rawmulti5))));
                    multi6.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(5,
                            getTipoModo(tipoMotoCan), rawmulti6))));
                    multi7.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(6,
                            getTipoModo(tipoMotoCan), rawmulti7))));
                    multi8.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(7,
                            getTipoModo(tipoMotoCan), rawmulti8))));
                    multi9.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(8,
                            getTipoModo(tipoMotoCan), rawmulti9))));
                    multi10.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(9,
                            getTipoModo(tipoMotoCan), rawmulti10))));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Maps the CAN type to the type used by the data structure
         * 
         * @param tipoCan
         * @return the data structure type
         */
        private int getTipoModo(int tipoCan) {
            // Any CAN type not listed, including 0, 9, 11, 12 and 16, falls back to 8, the same
            // value used when the type is absent.
            switch (tipoCan) {
            case 1:
                return 14;
            case 2:
                return 15;
            case 3:
                return 16;
            case 4:
                return 17;
            case 5:
                return 18;
            case 6:
                return 19;
            case 7:
                return 20;
            case 8:
                return 22;
            case 10:
                return 29;
            case 13:
                return 38;

            case 14:
                return 39;

            case 15:
                return 40;

            case 17:
                return 44;

            default:
                return 8;
            }
        }

        /**
         * 
         * reduce the lenght of a string to at most 6 characters
         * 
         * @param stringa
         * @return the shortened string
         */
        public String troncaStringa(String stringa) {
            // Strings of six characters or fewer are returned unchanged. Cutting the text can drop
            // an exponent, so 1.0E-5 is shown as 1.0E-.
            if (stringa.length() >= 6) {
                try {
                    return stringa.substring(0, 6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return stringa;
        }

        /**
         * continuos reading
         * 
         * @param attiva
         */
        public void continuosMode(boolean attiva) {
            // While continuous acquisition runs, single reads and connect/disconnect are locked
            // out, and both are re-enabled together when it stops.
            if (attiva) {
                continuousReadButton.setText(Language.string("Stop Acquisizione"));
                readButton.setEnabled(false);
                connectButton.setEnabled(false);
            } else {
                continuousReadButton.setText(Language.string("Acquisisci continuo"));
                readButton.setEnabled(true);
                connectButton.setEnabled(true);
            }
        }

        /**
         * Manage actions performed on Buttons
         * 
         * @param evt
         *            the performed action
         */
        public void actionPerformed(ActionEvent evt) {
            String stringTempo;
            // The connect button is disabled while a single read runs, so a disconnect cannot
            // happen in the middle of it. acquisisciLinea may still disconnect on its own.
            if (evt.getSource() == readButton) {
                connectButton.setEnabled(false);
                stringTempo = acquisisciLinea();
                scriviLinea(stringTempo);
                connectButton.setEnabled(true);
            }
        }

        public void keyPressed(KeyEvent arg0) {

            // The results of both calls are discarded, so key presses have no visible effect.
            if (conn.isConnected()) {
                continuousReadButton.getText();
                Language.string("Stop Acquisizione");
            }
        }

        public void keyReleased(KeyEvent arg0) {
        }

        public void keyTyped(KeyEvent arg0) {
        }
    }

    public static void main(String[] args) {
        try {
            // The dialog is built with both arguments null, only to show it on its own.
            OnLineDialog test = new OnLineDialog(null, null);
            test.setVisible(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
