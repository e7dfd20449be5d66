package i2m.onLine;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The outer dialog listens for the continuous-read and connect buttons, while the inner
 * AnalogPanel handles the other buttons. Keep this split in mind when tracing a click.
 */
public class OnLineDialog extends JDialog implements WindowListener,
		ActionListener {

	/**
	 * This is the device link shared with the inner panel and with the sensor dialog, which
	 * receives this same instance.
	 */
	private DeviceConnection conn;

	/**
	 * This panel shows eight analog channels in three blocks: editable settings, raw values and
	 * processed values. Each block has one row per channel in the same order, so rows line up
	 * across the blocks.
	 */
	private class AnalogPanel extends JPanel implements ActionListener,
			KeyListener {

		private JButton readButton;
		private JButton continuousReadButton;
		private JButton connectButton;
		private JButton applyButton;// serve per applicare le modifiche fatte ai
									// settaggi del device
		private JButton defaultButton;// serve per impostare i settaggi di
										// defalt
		private JButton sensoriButton;
		private JTextField analog1MinTField;// permette di inserire il
										// parametro di setup per la
										// gestione software del'analogico
										// 1
		private JTextField analog1MaxTField;// permette di inserire il
										// parametro di setup per la
										// gestione software del'analogico
										// 1
		private JTextField analog5MinTField;// permette di inserire il
										// parametro di setup
		private JTextField analog5MaxTField;// permette di inserire il
										// parametro di setup
		private JTextField analog1NomeTField;
		private JTextField analog2NomeTField;
		private JTextField analog3NomeTField;
		private JTextField analog4NomeTField;
		private JTextField analog5NomeTField;
		private JTextField analog6NomeTField;
		private JTextField analog2MinTField;// permette di inserire il
										// parametro di setup
		private JTextField analog2MaxTField;// permette di inserire il
										// parametro di setup
		private JTextField analog6MinTField;// permette di inserire il
										// parametro di setup per la gestione
										// software del'analogico 6
		private JTextField analog6MaxTField;// permette di inserire il
										// parametro di setup per la gestione
										// software del'analogico 6
		private JTextField analog7MinTField;
		private JTextField analog7MaxTField;
		private JTextField analog8MinTField;
		private JTextField analog8MaxTField;
		private JTextField analog7NomeTField;
		private JTextField analog8NomeTField;
		/**
		 * The front fields belong to channel 3 and the rear fields to channel 4. The labels, the
		 * settings grid and configuraSensori all map them that way, despite the names.
		 */
		private JTextField frontMinTField;// permette di inserire il
										// parametro di setup
		private JTextField frontMaxTField;// permette di inserire il
										// parametro di setup
		private JTextField rearMinTField;// permette di inserire il
										// parametro di setup
		private JTextField rearMaxTField;// permette di inserire il
										// parametro di setup
		private JTextField rawAnalog1TField;
		private JTextField rawAnalog2TField;
		private JTextField rawFrontTField;
		private JTextField rawRearTField;
		private JTextField rawAnalog5TField;
		private JTextField rawAnalog6TField;
		private JTextField rawAnalog7TField;
		private JTextField rawAnalog8TField;
		private JTextField finalAnalog1TField;
		private JTextField finalAnalog2TField;
		private JTextField finalFrontTField;
		private JTextField finalAnalog5TField;
		private JTextField finalAnalog6TField;
		private JTextField finalRearTField;
		private JTextField finalAnalog7TField;
		private JTextField finalAnalog8TField;
		/**
		 * Only channels 1, 2, front and rear have a checkbox. Channels 5 to 8 have no matching
		 * control.
		 */
		private JCheckBox analog1CBox;
		private JCheckBox analog2CBox;
		private JCheckBox frontCBox;
		private JCheckBox rearCBox;

		/**
		 * Builds every widget and then starts in the disconnected state. setConnected must run
		 * last, because it touches buttons and fields that have to exist already.
		 */
		public AnalogPanel() {
			
			JPanel buttonPanel = new JPanel();
			readButton = new JButton(Language.string("Acquisisci"));
			readButton.addActionListener(this);
			defaultButton = new JButton(Language.string("Usa Default"));
			defaultButton.addActionListener(this);
			sensoriButton = new JButton(Language.string("Configura sensori"));
			sensoriButton.addActionListener(this);
			continuousReadButton = new JButton(Language
					.string("Acquisisci continuo"));
			// This goes to OnLineDialog.this, not to this panel, so the outer actionPerformed must
			// handle these two buttons.
			continuousReadButton.addActionListener(OnLineDialog.this);
			connectButton = new JButton(Language.string("Connetti"));
			connectButton.addActionListener(OnLineDialog.this);
			applyButton = new JButton(Language.string("Applica"));
			applyButton.addActionListener(this);
			buttonPanel.add(continuousReadButton);
			buttonPanel.add(connectButton);
			buttonPanel.add(applyButton);
			buttonPanel.add(defaultButton);// jbutton per settare i settaggi di
											// defalt
			buttonPanel.add(sensoriButton);
			// bordo linea sopra al pannello bottoni
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
					Color.GRAY));
			// creo un panel principale
			JPanel mainPanel = new JPanel(new BorderLayout());
			// pannello per le analog dati e final
			JPanel analogDatiFinalPanel = new JPanel(new GridLayout(0, 2));
			// pannello superiore settaggi
			JPanel settingsPanel = new JPanel(new GridLayout(9, 4, 4, 4));// 9,4,4,4
			// pannello inferiore sinistro dati raw
			JPanel rawPanel = new JPanel(new GridLayout(9, 0, 0, 9));// 9,0,0,9
			// pannello inferiore destro dati elaborati
			JPanel finalPanel = new JPanel(new GridLayout(9, 0, 0, 9));// 9,0,0,9

			// creo i pannelli con bordi
			JPanel rawPanelBorder = new JPanel(new BorderLayout());
			JPanel finalPanelBorder = new JPanel(new BorderLayout());
			JPanel settingsPanelBorder = new JPanel(new BorderLayout());

			analog1NomeTField = new JTextField(5);
			analog2NomeTField = new JTextField(5);
			analog3NomeTField = new JTextField(5);
			analog4NomeTField = new JTextField(5);
			analog5NomeTField = new JTextField(5);
			analog6NomeTField = new JTextField(5);
			analog7NomeTField = new JTextField(5);
			analog8NomeTField = new JTextField(5);
			analog1MinTField = new JTextField(5);
			analog1MaxTField = new JTextField(5);
			analog2MinTField = new JTextField(5);
			analog2MaxTField = new JTextField(5);
			analog5MinTField = new JTextField(5);
			analog5MaxTField = new JTextField(5);
			analog6MinTField = new JTextField(5);
			analog6MaxTField = new JTextField(5);
			analog7MinTField = new JTextField(5);
			analog7MaxTField = new JTextField(5);
			analog8MinTField = new JTextField(5);
			analog8MaxTField = new JTextField(5);
			frontMinTField = new JTextField(5);
			frontMaxTField = new JTextField(5);
			rearMinTField = new JTextField(5);
			rearMaxTField = new JTextField(5);

			analog1NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog2NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog3NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog4NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog5NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog6NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog7NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog8NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog1MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog1MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog2MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog2MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog5MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog5MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog6MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog6MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog7MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog7MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog8MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog8MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			frontMinTField.setHorizontalAlignment(JTextField.RIGHT);
			frontMaxTField.setHorizontalAlignment(JTextField.RIGHT);
			rearMinTField.setHorizontalAlignment(JTextField.RIGHT);
			rearMaxTField.setHorizontalAlignment(JTextField.RIGHT);
			// Key events on every settings field come back to this panel. Name fields are
			// included, so editing any setting, not just min or max, reaches the same handler.
			analog1NomeTField.addKeyListener(this);
			analog2NomeTField.addKeyListener(this);
			analog3NomeTField.addKeyListener(this);
			analog4NomeTField.addKeyListener(this);
			analog5NomeTField.addKeyListener(this);
			analog6NomeTField.addKeyListener(this);
			analog7NomeTField.addKeyListener(this);
			analog8NomeTField.addKeyListener(this);
			analog1MinTField.addKeyListener(this);
			analog1MaxTField.addKeyListener(this);
			analog2MinTField.addKeyListener(this);
			analog2MaxTField.addKeyListener(this);
			analog5MinTField.addKeyListener(this);
			analog5MaxTField.addKeyListener(this);
			analog6MinTField.addKeyListener(this);
			analog6MaxTField.addKeyListener(this);
			analog7MinTField.addKeyListener(this);
			analog7MaxTField.addKeyListener(this);
			analog8MinTField.addKeyListener(this);
			analog8MaxTField.addKeyListener(this);
			frontMinTField.addKeyListener(this);
			frontMaxTField.addKeyListener(this);
			rearMinTField.addKeyListener(this);
			rearMaxTField.addKeyListener(this);

			// These checkboxes have empty text. Only their selected state matters, and clicks are
			// reported to this panel.
			analog1CBox = new JCheckBox("");
			analog1CBox.setHorizontalAlignment(JCheckBox.CENTER);
			analog1CBox.addActionListener(this);
			analog2CBox = new JCheckBox("");
			analog2CBox.setHorizontalAlignment(JCheckBox.CENTER);
			analog2CBox.addActionListener(this);
			frontCBox = new JCheckBox("");
			frontCBox.setHorizontalAlignment(JCheckBox.CENTER);
			frontCBox.addActionListener(this);
			rearCBox = new JCheckBox("");
			rearCBox.setHorizontalAlignment(JCheckBox.CENTER);
			rearCBox.addActionListener(this);

			// etichette (su una colonna)
			JLabel analog1Label = new JLabel(Language.string("Analog 1:"));
			// The 14-point font is derived once from the first label and reused for all eight
			// channel labels, so they match.
			Font font_etichetta = analog1Label.getFont().deriveFont(14.0f);
			analog1Label.setFont(font_etichetta);
			analog1Label.setHorizontalAlignment(JLabel.CENTER);

			JLabel analog2Label = new JLabel(Language.string("Analog 2:"));
			analog2Label.setHorizontalAlignment(JLabel.CENTER);
			analog2Label.setFont(font_etichetta);

			JLabel frontLabel = new JLabel(Language.string("Analog 3:"));
			frontLabel.setHorizontalAlignment(JLabel.CENTER);
			frontLabel.setFont(font_etichetta);

			JLabel rearLabel = new JLabel(Language.string("Analog 4:"));
			rearLabel.setHorizontalAlignment(JLabel.CENTER);
			rearLabel.setFont(font_etichetta);

			JLabel analog5Label = new JLabel(Language.string("Analog 5:"));
			analog5Label.setHorizontalAlignment(JLabel.CENTER);
			analog5Label.setFont(font_etichetta);

			JLabel analog6Label = new JLabel(Language.string("Analog 6:"));
			analog6Label.setHorizontalAlignment(JLabel.CENTER);
			analog6Label.setFont(font_etichetta);
			
			JLabel analog7Label = new JLabel(Language.string("Analog 7:"));
			analog7Label.setHorizontalAlignment(JLabel.CENTER);
			analog7Label.setFont(font_etichetta);

			JLabel analog8Label = new JLabel(Language.string("Analog 8:"));
			analog8Label.setHorizontalAlignment(JLabel.CENTER);
			analog8Label.setFont(font_etichetta);

			JLabel NomeLabel = new JLabel(Language.string("Nome"));
			NomeLabel.setHorizontalAlignment(JLabel.CENTER);

			JLabel MinLabel = new JLabel(Language.string("Val. Minimo"));
			MinLabel.setHorizontalAlignment(JLabel.CENTER);

			JLabel MaxLabel = new JLabel(Language.string("Val. Massimo "));
			MaxLabel.setHorizontalAlignment(JLabel.CENTER);

			JLabel InverLabel = new JLabel(Language.string("Inverti"));
			InverLabel.setHorizontalAlignment(JLabel.CENTER);

			// The four-character blank pads the corner cell above the label column. The order of
			// add calls fixes the cell positions, so each row must add label, name, min and max in
			// that order.
			settingsPanel.add(new JLabel("    "));
			settingsPanel.add(NomeLabel);
			settingsPanel.add(MinLabel);
			settingsPanel.add(MaxLabel);
			settingsPanel.add(analog1Label);
			settingsPanel.add(analog1NomeTField);
			settingsPanel.add(analog1MinTField);
			settingsPanel.add(analog1MaxTField);
			settingsPanel.add(analog2Label);
			settingsPanel.add(analog2NomeTField);
			settingsPanel.add(analog2MinTField);
			settingsPanel.add(analog2MaxTField);
			// Channel 3 uses analog3NomeTField with the front min and max fields.
			settingsPanel.add(frontLabel);
			settingsPanel.add(analog3NomeTField);
			settingsPanel.add(frontMinTField);
			settingsPanel.add(frontMaxTField);
			// Channel 4 uses analog4NomeTField with the rear min and max fields.
			settingsPanel.add(rearLabel);
			settingsPanel.add(analog4NomeTField);
			settingsPanel.add(rearMinTField);
			settingsPanel.add(rearMaxTField);
			settingsPanel.add(analog5Label);
			settingsPanel.add(analog5NomeTField);
			settingsPanel.add(analog5MinTField);
			settingsPanel.add(analog5MaxTField);
			settingsPanel.add(analog6Label);
			settingsPanel.add(analog6NomeTField);
			settingsPanel.add(analog6MinTField);
			settingsPanel.add(analog6MaxTField);
			settingsPanel.add(analog7Label);
			settingsPanel.add(analog7NomeTField);
			settingsPanel.add(analog7MinTField);
			settingsPanel.add(analog7MaxTField);
			settingsPanel.add(analog8Label);
			settingsPanel.add(analog8NomeTField);
			settingsPanel.add(analog8MinTField);
			settingsPanel.add(analog8MaxTField);
			
			settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
			settingsPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Settaggi")));
			settingsPanelBorder.add(settingsPanel, BorderLayout.CENTER);

			// The first field is 7 columns wide. GridLayout gives every cell the largest preferred
			// size, so this one field widens the whole column.
			rawAnalog1TField = new JTextField(7);
			rawAnalog2TField = new JTextField(5);
			rawFrontTField = new JTextField(5);
			rawRearTField = new JTextField(5);
			rawAnalog5TField = new JTextField(5);
			rawAnalog6TField = new JTextField(5);
			rawAnalog7TField = new JTextField(5);
			rawAnalog8TField = new JTextField(5);

			rawAnalog1TField.setEditable(false);
			rawAnalog2TField.setEditable(false);
			rawFrontTField.setEditable(false);
			rawRearTField.setEditable(false);
			rawAnalog5TField.setEditable(false);
			rawAnalog6TField.setEditable(false);
			rawAnalog7TField.setEditable(false);
			rawAnalog8TField.setEditable(false);

			rawAnalog1TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog2TField.setHorizontalAlignment(JTextField.RIGHT);
			rawFrontTField.setHorizontalAlignment(JTextField.RIGHT);
			rawRearTField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog5TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog6TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog7TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog8TField.setHorizontalAlignment(JTextField.RIGHT);

			// The read-only value fields show "0" until the first reading arrives.
			rawAnalog1TField.setText("0");
			rawAnalog2TField.setText("0");
			rawFrontTField.setText("0");
			rawRearTField.setText("0");
			rawAnalog5TField.setText("0");
			rawAnalog6TField.setText("0");
			rawAnalog7TField.setText("0");
			rawAnalog8TField.setText("0");

			// The blank spacer keeps channel 1 level with the channel 1 row of the settings grid.
			rawPanel.add(new JLabel("    "));
			rawPanel.add(rawAnalog1TField);
			rawPanel.add(rawAnalog2TField);
			rawPanel.add(rawFrontTField);
			rawPanel.add(rawRearTField);
			rawPanel.add(rawAnalog5TField);
			rawPanel.add(rawAnalog6TField);
			rawPanel.add(rawAnalog7TField);
			rawPanel.add(rawAnalog8TField);
			rawPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 1, 5));
			rawPanelBorder.setBorder(BorderFactory.createTitledBorder(Language
					.string("Dati grezzi")));
			rawPanelBorder.add(rawPanel, BorderLayout.CENTER);

			finalAnalog1TField = new JTextField(7);
			finalAnalog2TField = new JTextField(5);
			finalFrontTField = new JTextField(5);
			finalRearTField = new JTextField(5);
			finalAnalog5TField = new JTextField(5);
			finalAnalog6TField = new JTextField(5);
			finalAnalog7TField = new JTextField(5);
			finalAnalog8TField = new JTextField(5);

			finalAnalog1TField.setEditable(false);
			finalAnalog2TField.setEditable(false);
			finalFrontTField.setEditable(false);
			finalRearTField.setEditable(false);
			finalAnalog5TField.setEditable(false);
			finalAnalog6TField.setEditable(false);
			finalAnalog7TField.setEditable(false);
			finalAnalog8TField.setEditable(false);

			finalAnalog1TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog2TField.setHorizontalAlignment(JTextField.RIGHT);
			finalFrontTField.setHorizontalAlignment(JTextField.RIGHT);
			finalRearTField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog5TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog6TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog7TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog8TField.setHorizontalAlignment(JTextField.RIGHT);

			finalAnalog1TField.setText("0");
			finalAnalog2TField.setText("0");
			finalFrontTField.setText("0");
			finalRearTField.setText("0");
			finalAnalog5TField.setText("0");
			finalAnalog6TField.setText("0");
			finalAnalog7TField.setText("0");
			finalAnalog8TField.setText("0");

			// This uses the same spacer and the same channel order as the raw column, so raw and
			// processed values for one channel sit side by side.
			finalPanel.add(new JLabel("    "));
			finalPanel.add(finalAnalog1TField);
			finalPanel.add(finalAnalog2TField);
			finalPanel.add(finalFrontTField);
			finalPanel.add(finalRearTField);
			finalPanel.add(finalAnalog5TField);
			finalPanel.add(finalAnalog6TField);
			finalPanel.add(finalAnalog7TField);
			finalPanel.add(finalAnalog8TField);
			finalPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 1, 5));
			finalPanelBorder.setBorder(BorderFactory.createTitledBorder(Language
					.string("Dati elaborati")));
			finalPanelBorder.add(finalPanel, BorderLayout.CENTER);

			// aggiungo al pannello degli analogici sia grezzi che elaborati
			analogDatiFinalPanel.add(rawPanelBorder);
			analogDatiFinalPanel.add(finalPanelBorder);

			// aggiungo al pannello generale il settaggio degli analogici e i
			// dati
			mainPanel.add(settingsPanelBorder, BorderLayout.CENTER);
			// AFTER_LINE_ENDS is the trailing edge, which is the right side in left-to-right
			// locales. The raw and processed columns therefore sit beside the settings, not below
			// them.
			mainPanel.add(analogDatiFinalPanel, BorderLayout.AFTER_LINE_ENDS);

			// aggiungo al this finale l'analogpanel
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);
			this.add(buttonPanel, BorderLayout.SOUTH);
			setConnected(false);
		}

		/**
		 * apre il dialogo per la configurazione
		 */
		public void configuraSensori() {

			// The dialog is handed the same connection this dialog uses.
			SensoriDialog sensD = new SensoriDialog(OnLineDialog.this, conn);
			sensD.setLocationRelativeTo(null);
			sensD.setVisible(true);
			// The results are read right after setVisible returns. Nothing changes unless the
			// sensor dialog reports that it was set.
			if (sensD.isSet() == true) {

				// Only the channels the sensor dialog marked as set are overwritten. Every other
				// channel keeps whatever min and max the user had typed.
				if (sensD.isAnalogSet(1)) {
					// troncaStringa is applied to each value returned by getMinAnalog and
					// getMaxAnalog before it is shown.
					analog1MinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(1)));
					analog1MaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(1)));
				}

				if (sensD.isAnalogSet(2)) {
					analog2MinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(2)));
					analog2MaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(2)));
				}

				if (sensD.isAnalogSet(3)) {
					frontMinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(3)));
					frontMaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(3)));
				}

				if (sensD.isAnalogSet(4)) {
					rearMinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(4)));
					rearMaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(4)));
				}

				if (sensD.isAnalogSet(5)) {
					analog5MinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(5)));
					analog5MaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(5)));
				}

				if (sensD.isAnalogSet(6)) {
					analog6MinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(6)));
					analog6MaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(6)));
				}
				
				if (sensD.isAnalogSet(7)) {
					analog7MinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(7)));
					analog7MaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(7)));
				}
				
				if (sensD.isAnalogSet(8)) {
					analog8MinTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMinAnalog(8)));
					analog8MaxTField.setText(OnLineDialog.this.troncaStringa(""
							+ sensD.getMaxAnalog(8)));
				}

				// The new values are checked before Apply is enabled. Apply only becomes available
				// here after a successful sensor configuration.
				controllaAnalogici();
				applyButton.setEnabled(true);

			}
		}

		/**
		 * Metodo di supporto d'interfaccia. Esegue la acquisicione di una riga
		 * dal device.
		 */
		public String acquisisciLinea() {
			try {

				return conn.readOnLineData();
			} catch (IOException ex) {
				JOptionPane
						.showMessageDialog(
								this,
								Language
										.string("Il sistema remoto non risponde,controllare la connessione"),
								Language.string("ATTENZIONE"),
								JOptionPane.ERROR_MESSAGE);
				// The device stops responding after a read failure, so the link is dropped at once
				// and later actions start from the disconnected state.
				disconnect();
				return null;
			}
		}

	}

}
