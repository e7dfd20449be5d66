/*
 * Builds and shows a modal dialog that loads values from, or saves them to, a memory file chosen
 * by path, handing the transfer to DanasSD. The static entry creates the JDialog first and passes
 * it to a private instance, whose panels use it as the file chooser parent and to close it. The
 * action button's outcome decides closing: success disposes the dialog, while an exception is
 * printed and the dialog stays open for another try.
 */
package i2m.Dialog;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SDLoadDialog {

	private JDialog dialog;
	
	private JTextField fileTextField;
	
	 /**
	  * Mode values for modeLoad; any value other than LOAD is treated as save by every check
	  * below.
	  */
	 public static final int LOAD = 0;
	 public static final int SAVE = 1;
	 private int modeLoad = LOAD;
	 
	 /**
	  * Switches labels between the memory and USB key wording and the SD wording, and is passed on
	  * to DanasSD.
	  */
	 private boolean dasy6 = false;
	
	 private SDLoadDialog (JDialog dialog, int load, boolean isDasy6){
		 this.dialog = dialog;
		 dasy6 = isDasy6;
		 modeLoad = load;
	 }
	
	/**
	 * Picks the title from mode and isDasy6, builds the content and blocks in setVisible until the
	 * modal dialog is disposed.
	 */
	public static void showLoadSDDialog (JDialog parent, int load,boolean isDasy6){
		JDialog dialog;
		if (load == LOAD){
			if (isDasy6){
				dialog = new JDialog(parent,Language.string("Loading memory"));
			} else {
				dialog = new JDialog(parent,Language.string("Loading SD"));
			}
		} else {
			if (isDasy6){
				dialog = new JDialog(parent,Language.string("Saving memory"));
			} else {
				dialog = new JDialog(parent,Language.string("Saving SD"));
			}
		}

		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		SDLoadDialog fdialog = new SDLoadDialog(dialog, load, isDasy6);
		dialog.getContentPane().add(fdialog.getLoadSDDialog());
		
		dialog.setSize(new Dimension(450,160));
		dialog.setLocationRelativeTo(null);
		
		dialog.setModal(true);
		dialog.setVisible(true);
	}
	
	/**
	 * Three-column grid: the message spans all columns in row 0, and row 1 holds the label, the
	 * editable path field and the browse button.
	 */
	private JPanel getCentralPanel (){
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets (5,5,5,5);
		
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
	
		String msg;
		if (modeLoad == LOAD){
			msg= Language.string("I valori della SD verranno caricati.Selezionare il file DATI.TXT sulla memoria.");
		} else {
			msg= Language.string("I valori verranno salvati su SD.Selezionare il file DATI.TXT sulla memoria.");

		}
		JLabel saveInfoTextArea = new JLabel(msg);
		
		panel.add(saveInfoTextArea, gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth =1;
		
		JLabel saveFileLabel;
		
		if (dasy6){
			saveFileLabel = new JLabel(Language.string("USB Key file: "));
		} else {
			saveFileLabel = new JLabel(Language.string("SD file: "));
		}
			
		panel.add(saveFileLabel,gc);
		
		
		gc.gridx = 1;
		fileTextField =  new JTextField();
		fileTextField.setEditable(true);
		fileTextField.setColumns(20);  
		
		panel.add(fileTextField,gc);
		
		gc.gridx = 2;
		
		JButton selectFileButton = new JButton(Language.string("Sfoglia"));
		selectFileButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(false);
				// Cancel, or a null selected file, leaves the text field as it was.
				if (fc.showOpenDialog(dialog) != JFileChooser.APPROVE_OPTION)
					return;
				File f = fc.getSelectedFile();
				if (f!= null){
					fileTextField.setText(f.getPath());
				}
			
			}
			
		});
		panel.add(selectFileButton,gc);
		
		
		
		return panel;
	}
	
	
	/**
	 * Places the central panel in a scroll pane with a row below it holding cancel and the mode's
	 * action button.
	 */
	private JPanel getLoadSDDialog(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(getCentralPanel()),BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridBagLayout());
		
		GridBagConstraints gc   = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.insets = new Insets(5,5,5,5);
		JButton cancelButton = new JButton(Language.string("Annulla"));
		cancelButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
			
		});
		buttons.add(cancelButton,gc);
		
		gc.gridx = 1;
		JButton saveButton ;
		if (modeLoad == LOAD){
			saveButton =new JButton(Language.string("Carica"));
		} else {
			saveButton =new JButton(Language.string("Salva"));
		}
		saveButton.addActionListener(new ActionListener(){

			// The path is passed exactly as typed, with no check here.
			public void actionPerformed(ActionEvent e) {
				
				try {
					if (modeLoad == LOAD){
						DanasSD.loadSD(fileTextField.getText(),dasy6);
					} else {
						DanasSD.saveSD(fileTextField.getText(),dasy6);
					}
				} catch (Exception ex){
					ex.printStackTrace();
					return;
				}
				dialog.dispose();
			}
			
		});
		
		buttons.add(saveButton,gc);
		
		panel.add(buttons,BorderLayout.SOUTH);
	
		return panel;
	}
	
	
}
