package i2m.onLine;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OnLineDialog extends JDialog implements WindowListener, ActionListener
{

	private DeviceConnection conn;
	private DigitalPanel digitalPanel;
	private AnalogPanel analogPanel;
	private AllPanel allPan;

	private int pignone1Default = 1;
	private int corona1Default = 1;
	private int wheelCirc1Default = 1;
	private int pignone2Default = 1;
	private int corona2Default = 1;
	private int wheelCirc2Default = 1;
	private float gear1Default = 1.1f;
	private float gear2Default = 2.4f;
	private float gear3Default = 3.4f;
	private float gear4Default = 4.4f;
	private float gear5Default = 5.5f;
	private float gear6Default = 6.6f;
	private boolean continusMode = false;

	private int tipoMotoGlobale = 8;
	Object[] dataIniziali;
	Object[] datiInterni;


	private class DigitalPanel extends JPanel implements ActionListener, KeyListener 
	{		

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
		private JTextField gear1TField;
		private JTextField gear2TField;
		private JTextField gear3TField;
		private JTextField gear4TField;
		private JTextField gear5TField;
		private JTextField gear6TField;

		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource() == applyButton)
			{
				// Connect stays disabled while settings are pushed and is only re-enabled at the
				// end, and only outside continuous mode. On a write failure the method returns
				// early, so connect stays disabled and the defaults below are not updated.
				connectButton.setEnabled(false);
				controllaValori();
				// Fixed slots in datiInterni: 0-2 are circumference, pinion and crown for wheel 1,
				// 3-5 the same for wheel 2, and 24-29 are gears 1 to 6. Slots 6, 9, 12, 15, 18,
				// 21, 30 and 33 hold the analog channel names, so these indexes must not shift.
				datiInterni[0] = Integer.parseInt(wheelCirc1TField.getText());
				datiInterni[1] = Integer.parseInt(pignone1TField.getText());
				datiInterni[2] = Integer.parseInt(corona1TField.getText());
				datiInterni[3] = Integer.parseInt(wheelCirc2TField.getText());
				datiInterni[4] = Integer.parseInt(pignone2TField.getText());
				datiInterni[5] = Integer.parseInt(corona2TField.getText());
				datiInterni[24] = Float.parseFloat(gear1TField.getText());
				datiInterni[25] = Float.parseFloat(gear2TField.getText());
				datiInterni[26] = Float.parseFloat(gear3TField.getText());
				datiInterni[27] = Float.parseFloat(gear4TField.getText());
				datiInterni[28] = Float.parseFloat(gear5TField.getText());
				datiInterni[29] = Float.parseFloat(gear6TField.getText());
				try
				{
					// The impulse values go to the device directly and are not kept in
					// datiInterni. Any non-integer text makes parseInt throw
					// NumberFormatException, which is not caught here, so nothing is sent.
					conn.setSettings(Integer.parseInt(impulseSpeed1TField
							.getText()), Integer
							.parseInt(impulseSpeed2TField.getText()),
							Integer.parseInt(impulseRpmTField.getText()));
					// The line settings are written only after setSettings succeeds, because both
					// calls share one try block.
					conn.scriviInternalSettings(createLineSettings());
				} catch (IOException ex)
				{
					JOptionPane.showMessageDialog(this, Language
							.string("Il sistema remoto non risponde,controllare la connessione"),
							Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					// A device that does not answer is treated as a lost link and is disconnected
					// before leaving.
					disconnect();
					return;
				}
				try
				{
					// Gives the device half a second before reading the values back. This runs on
					// the event thread, so the dialog does not respond during the wait.
					Thread.sleep(500);
				} catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
				try
				{
					// aggiorno i textField
					impulseSpeed1TField.setText(Integer.toString(conn.getImpulseSpeed1()));
					impulseSpeed2TField.setText(Integer.toString(conn.getImpulseSpeed2()));
					impulseRpmTField.setText(Integer.toString(conn.getImpulseRpm()));
				} catch (IOException ex)
				{
					// A read-back failure is only printed. The local defaults below are still
					// updated, unlike a write failure.
					ex.printStackTrace();
				}
				// The fields become the new defaults only after a successful write. A later edit
				// is compared against these values.
				pignone1Default = Integer.parseInt(pignone1TField.getText());
				corona1Default = Integer.parseInt(corona1TField.getText());
				wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
				pignone2Default = Integer.parseInt(pignone2TField.getText());
				corona2Default = Integer.parseInt(corona2TField.getText());
				wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
				gear1Default = Float.parseFloat(gear1TField.getText());
				gear2Default = Float.parseFloat(gear2TField.getText());
				gear3Default = Float.parseFloat(gear3TField.getText());
				gear4Default = Float.parseFloat(gear4TField.getText());
				gear5Default = Float.parseFloat(gear5TField.getText());
				gear6Default = Float.parseFloat(gear6TField.getText());
				// Apply stays off until a key is pressed again in a field (see keyPressed).
				applyButton.setEnabled(false);
				// In continuous mode the connect button keeps its disabled state while acquisition
				// runs.
				if (continusMode == false)
				{
					connectButton.setEnabled(true);
				}
				
			} else if (evt.getSource() == readButton)
			{
				connectButton.setEnabled(false);
				// A single synchronous read. Connect is blocked only while it runs.
				scriviLinea(acquisisciLinea());
				connectButton.setEnabled(true);
			}
			else if (evt.getSource()==defaultButton)
			{						
				connectButton.setEnabled(false);
				// Restores the first 37 slots from dataIniziali, so both arrays must have at least
				// 37 entries. The copy is per element: objects stored in the array are shared, not
				// cloned.
				for (int i=0;i<37;i++)
				{
					datiInterni[i]=dataIniziali[i];
				}
				
				// Both panels reload their fields from the restored data before the defaults are
				// read back from those fields.
				analogPanel.usaDatiDefault();
				digitalPanel.usaDatiDefault();
				pignone1Default = Integer.parseInt(pignone1TField.getText());
				corona1Default = Integer.parseInt(corona1TField.getText());
				wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
				pignone2Default = Integer.parseInt(pignone2TField.getText());
				corona2Default = Integer.parseInt(corona2TField.getText());
				wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
				gear1Default = Float.parseFloat(gear1TField.getText());
				gear2Default = Float.parseFloat(gear2TField.getText());
				gear3Default = Float.parseFloat(gear3TField.getText());
				gear4Default = Float.parseFloat(gear4TField.getText());
				gear5Default = Float.parseFloat(gear5TField.getText());
				gear6Default = Float.parseFloat(gear6TField.getText());
				connectButton.setEnabled(true);	
				// Passes false so the labels take the restored names without calling
				// inizializzaDataDefault again.
				allPan.aggiornaNomi(false);
			}
		}

		public void keyReleased(KeyEvent arg0) {
		}

		public void keyTyped(KeyEvent arg0) {
		}

		/**
		 * Any key in a settings field enables apply, but only while a device is connected and the
		 * continuous button is not showing its stop text.
		 */
		public void keyPressed(KeyEvent arg0) {
			if (conn.isConnected()
					&& continuousReadButton.getText() != Language
					.string("Stop Acquisizione"))
			{
				applyButton.setEnabled(true);
			}
		}
	}

	/**
	 * Read-only view of every channel: eight analog inputs, ten multi values, rpm and two speeds.
	 * It also holds the read, continuous and connect buttons.
	 */
	private class AllPanel extends JPanel implements ActionListener, KeyListener  {

		private static final long serialVersionUID = 1L;

		private JButton readButton;
		private JButton continuousReadButton;
		private JButton connectButton;

		private JTextField analog1;
		private JTextField analog2;
		private JTextField analog3;
		private JTextField analog4;
		private JTextField analog5;
		private JTextField analog6;
		private JTextField analog7;
		private JTextField analog8;

		private JTextField multi1;
		private JTextField multi2;
		private JTextField multi3;
		private JTextField multi4;
		private JTextField multi5;
		private JTextField multi6;
		private JTextField multi7;
		private JTextField multi8;
		private JTextField multi9;
		private JTextField multi10;

		JLabel analog1Label;
		JLabel analog2Label;
		JLabel analog3Label;
		JLabel analog4Label;
		JLabel analog5Label;
		JLabel analog6Label;
		JLabel analog7Label;
		JLabel analog8Label;

		JLabel multi1Label;
		JLabel multi2Label;
		JLabel multi3Label;
		JLabel multi4Label;
		JLabel multi5Label;
		JLabel multi6Label;
		JLabel multi7Label;
		JLabel multi8Label;
		JLabel multi9Label;
		JLabel multi10Label;

		JLabel rpmLabel;
		JLabel vel1Label;
		JLabel vel2Label;

		private JTextField rpm;
		private JTextField vel1;
		private JTextField vel2;


		/**
		 * Read is handled by this panel. Continuous and connect go to the enclosing dialog, which
		 * owns the connection state.
		 */
		public AllPanel()
		{

			JPanel buttonPanel = new JPanel();
			readButton = new JButton(Language.string("Acquisisci"));
			readButton.addActionListener(this);

			continuousReadButton = new JButton(Language
					.string("Acquisisci continuo"));
			continuousReadButton.addActionListener(OnLineDialog.this);

			connectButton = new JButton(Language.string("Connetti"));
			connectButton.addActionListener(OnLineDialog.this);

			buttonPanel.add(readButton);
			buttonPanel.add(continuousReadButton);
			buttonPanel.add(connectButton);

			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

			// Each line is a 2 x 6 grid: the first row holds labels and the second holds the
			// matching fields, so the k-th label sits above the k-th field. Empty labels fill
			// unused cells to keep the columns lined up.
			JPanel line1Panel = new JPanel(new GridLayout(2, 6, 10, 0));
			JPanel line2Panel = new JPanel(new GridLayout(2, 6, 10, 0));
			JPanel line3Panel = new JPanel(new GridLayout(2, 6, 10, 0));
			JPanel line4Panel = new JPanel(new GridLayout(2, 6, 10, 0));

			// A row count of 4 with 0 columns lets GridLayout stack the four lines, using 7 px
			// vertical gaps.
			JPanel settingsPanel = new JPanel(new GridLayout(4, 0, 0, 7));
			JPanel settingsPanelBorder = new JPanel(new BorderLayout());


			analog1 = new JTextField(5);
			analog1.setHorizontalAlignment(JTextField.RIGHT);
			analog1.setEditable(false);
			analog2 = new JTextField(5);
			analog2.setHorizontalAlignment(JTextField.RIGHT);
			analog2.setEditable(false);
			analog3 = new JTextField(5);
			analog3.setHorizontalAlignment(JTextField.RIGHT);
			analog3.setEditable(false);
			analog4 = new JTextField(5);
			analog4.setHorizontalAlignment(JTextField.RIGHT);
			analog4.setEditable(false);
			analog5 = new JTextField(5);
			analog5.setHorizontalAlignment(JTextField.RIGHT);
			analog5.setEditable(false);
			analog6 = new JTextField(5);
			analog6.setHorizontalAlignment(JTextField.RIGHT);
			analog6.setEditable(false);
			analog7 = new JTextField(5);
			analog7.setHorizontalAlignment(JTextField.RIGHT);
			analog7.setEditable(false);
			analog8 = new JTextField(5);
			analog8.setHorizontalAlignment(JTextField.RIGHT);
			analog8.setEditable(false);

			multi1 = new JTextField(5);
			multi1.setHorizontalAlignment(JTextField.RIGHT);
			multi1.setEditable(false);
			multi2 = new JTextField(5);
			multi2.setHorizontalAlignment(JTextField.RIGHT);
			multi2.setEditable(false);
			multi3 = new JTextField(5);
			multi3.setHorizontalAlignment(JTextField.RIGHT);
			multi3.setEditable(false);
			multi4 = new JTextField(5);
			multi4.setHorizontalAlignment(JTextField.RIGHT);
			multi4.setEditable(false);
			multi5 = new JTextField(5);
			multi5.setHorizontalAlignment(JTextField.RIGHT);
			multi5.setEditable(false);
			multi6 = new JTextField(5);
			multi6.setHorizontalAlignment(JTextField.RIGHT);
			multi6.setEditable(false);
			multi7 = new JTextField(5);
			multi7.setHorizontalAlignment(JTextField.RIGHT);
			multi7.setEditable(false);
			multi8 = new JTextField(5);
			multi8.setHorizontalAlignment(JTextField.RIGHT);
			multi8.setEditable(false);
			multi9 = new JTextField(5);
			multi9.setHorizontalAlignment(JTextField.RIGHT);
			multi9.setEditable(false);
			multi10 = new JTextField(5);
			multi10.setHorizontalAlignment(JTextField.RIGHT);
			multi10.setEditable(false);

			rpm = new JTextField(5);
			rpm.setHorizontalAlignment(JTextField.RIGHT);
			rpm.setEditable(false);
			vel1 = new JTextField(5);
			vel1.setHorizontalAlignment(JTextField.RIGHT);
			vel1.setEditable(false);
			vel2 = new JTextField(5);
			vel2.setHorizontalAlignment(JTextField.RIGHT);
			vel2.setEditable(false);

			analog1Label = new JLabel(Language.string("Analog1:"));
			analog1Label.setHorizontalAlignment(JLabel.CENTER);
			analog2Label = new JLabel(Language.string("Analog2:"));
			analog2Label.setHorizontalAlignment(JLabel.CENTER);
			analog3Label = new JLabel(Language.string("Analog3:"));
			analog3Label.setHorizontalAlignment(JLabel.CENTER);
			analog4Label = new JLabel(Language.string("Analog4:"));
			analog4Label.setHorizontalAlignment(JLabel.CENTER);
			analog5Label = new JLabel(Language.string("Analog5:"));
			analog5Label.setHorizontalAlignment(JLabel.CENTER);
			analog6Label = new JLabel(Language.string("Analog6:"));
			analog6Label.setHorizontalAlignment(JLabel.CENTER);
			analog7Label = new JLabel(Language.string("Analog7:"));
			analog7Label.setHorizontalAlignment(JLabel.CENTER);
			analog8Label = new JLabel(Language.string("Analog8:"));
			analog8Label.setHorizontalAlignment(JLabel.CENTER);

			multi1Label = new JLabel(Language.string("multi1:"));
			multi1Label.setHorizontalAlignment(JLabel.CENTER);
			multi2Label = new JLabel(Language.string("multi2:"));
			multi2Label.setHorizontalAlignment(JLabel.CENTER);
			multi3Label = new JLabel(Language.string("multi3:"));
			multi3Label.setHorizontalAlignment(JLabel.CENTER);
			multi4Label = new JLabel(Language.string("multi4:"));
			multi4Label.setHorizontalAlignment(JLabel.CENTER);
			multi5Label = new JLabel(Language.string("multi5:"));
			multi5Label.setHorizontalAlignment(JLabel.CENTER);
			multi6Label = new JLabel(Language.string("multi6:"));
			multi6Label.setHorizontalAlignment(JLabel.CENTER);			
			multi7Label = new JLabel(Language.string("multi7:"));
			multi7Label.setHorizontalAlignment(JLabel.CENTER);
			multi8Label = new JLabel(Language.string("multi8:"));
			multi8Label.setHorizontalAlignment(JLabel.CENTER);
			multi9Label = new JLabel(Language.string("multi9:"));
			multi9Label.setHorizontalAlignment(JLabel.CENTER);
			multi10Label = new JLabel(Language.string("multi10:"));
			multi10Label.setHorizontalAlignment(JLabel.CENTER);			

			rpmLabel = new JLabel(Language.string("Rpm:"));
			rpmLabel.setHorizontalAlignment(JLabel.CENTER);
			vel1Label = new JLabel(Language.string("Vel1:"));
			vel1Label.setHorizontalAlignment(JLabel.CENTER);
			vel2Label = new JLabel(Language.string("Vel2:"));
			vel2Label.setHorizontalAlignment(JLabel.CENTER);


			line1Panel.add(analog1Label);
			line1Panel.add(analog2Label);
			line1Panel.add(analog3Label);
			line1Panel.add(analog4Label);
			line1Panel.add(new JLabel(""));
			line1Panel.add(rpmLabel);
			line1Panel.add(analog1);
			line1Panel.add(analog2);
			line1Panel.add(analog3);
			line1Panel.add(analog4);
			line1Panel.add(new JLabel(""));
			line1Panel.add(rpm);
			line2Panel.add(analog5Label);
			line2Panel.add(analog6Label);
			line2Panel.add(analog7Label);
			line2Panel.add(analog8Label);
			line2Panel.add(new JLabel(""));
			line2Panel.add(vel1Label);
			line2Panel.add(analog5);
			line2Panel.add(analog6);
			line2Panel.add(analog7);
			line2Panel.add(analog8);
			line2Panel.add(new JLabel(""));
			line2Panel.add(vel1);
			line3Panel.add(multi1Label);
			line3Panel.add(multi2Label);
			line3Panel.add(multi3Label);
			line3Panel.add(multi4Label);
			line3Panel.add(multi5Label);
			// The third line has five multi channels, so vel2 takes the sixth cell with no empty
			// spacer.
			line3Panel.add(vel2Label);
			line3Panel.add(multi1);
			line3Panel.add(multi2);
			line3Panel.add(multi3);
			line3Panel.add(multi4);
			line3Panel.add(multi5);
			line3Panel.add(vel2);
			line4Panel.add(multi6Label);
			line4Panel.add(multi7Label);
			line4Panel.add(multi8Label);
			line4Panel.add(multi9Label);
			line4Panel.add(multi10Label);
			line4Panel.add(new JLabel(""));
			line4Panel.add(multi6);
			line4Panel.add(multi7);
			line4Panel.add(multi8);
			line4Panel.add(multi9);
			line4Panel.add(multi10);
			line4Panel.add(new JLabel(""));

			// Must run after all labels exist, because it sets their text. Passing true calls
			// inizializzaDataDefault first, which must fill datiInterni before the name slots are
			// read.
			aggiornaNomi(true);

			settingsPanel.add(line1Panel);
			settingsPanel.add(line2Panel);
			settingsPanel.add(line3Panel);
			settingsPanel.add(line4Panel);			

			settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 5));

			settingsPanelBorder.setBorder(BorderFactory.createTitledBorder(Language
					.string("Canali disponibili")));
			settingsPanelBorder.add(settingsPanel,  BorderLayout.CENTER);


			setLayout(new BorderLayout());

			add(settingsPanelBorder,BorderLayout.CENTER);

			add(buttonPanel, BorderLayout.SOUTH);

			// The panel starts in the disconnected state whatever the current connection is.
			setConnected(false);

		}

		/**
		 * Copies the channel names into the labels. With inizializza set, the default data is
		 * loaded first. Otherwise the current datiInterni contents are used as they are.
		 */
		public void aggiornaNomi(boolean inizializza)
		{
			if (inizializza)
			{
				inizializzaDataDefault();
			}
			// Analog names are every third slot from 6 to 21, then 30 and 33. Slots 24-29 lie
			// between them and hold gears, not names.
			analog1Label.setText(String.valueOf(datiInterni[6]));
			analog2Label.setText(String.valueOf(datiInterni[9]));
			analog3Label.setText(String.valueOf(datiInterni[12]));
			analog4Label.setText(String.valueOf(datiInterni[15]));
			analog5Label.setText(String.valueOf(datiInterni[18]));
			analog6Label.setText(String.valueOf(datiInterni[21]));
			analog7Label.setText(String.valueOf(datiInterni[30]));
			analog8Label.setText(String.valueOf(datiInterni[33]));

			// Multi names come from the shared data structure and depend on tipoMotoGlobale, which
			// starts at 8. Indexes 0-9 map to multi1 through multi10.
			multi1Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 0));
			multi2Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 1));
			multi3Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 2));
			multi4Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 3));
			multi5Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 4));
			multi6Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 5));
			multi7Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 6));
			multi8Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 7));
			multi9Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 8));
			multi10Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 9));	
		}


	}
}
