/*
 * Modal dialog that edits the video delay, in hundredths of a second per its label, held in
 * DanasPreferences: the field starts from the stored value, OK writes it back, and Esci closes the
 * dialog.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RitardoVideo extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	JButton annullaB ;
	JButton okB ;
	private JFormattedTextField ritardo;

		public RitardoVideo(MainFrame padre){
		super(padre,"Offset Video" , true);
		
		
		
		JPanel pannelloPrincipaleHelp = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipaleHelp);
		setSize(new Dimension(400,120));
		
		// Empty rigid areas on the north, east and west pad the central panel.
		pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,10)), BorderLayout.NORTH);
		pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,30)), BorderLayout.EAST);
		pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,30)), BorderLayout.WEST);
		
		JPanel pannelloCentrale = new JPanel();
		pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale,BoxLayout.Y_AXIS));
		
		JPanel panel1= new JPanel();
		panel1.setLayout(new BoxLayout(panel1,BoxLayout.X_AXIS));
		JLabel l = new JLabel("<html>"+Language.string("Attenzione:leggere le istruzioni prima di procedere.<br>Ritardo in centesimi di secondo.")+"</html>");
		panel1.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
		panel1.add(l);
		panel1.add(Box.createRigidArea(new Dimension(1,30)));
		
		// numero nel formato americano
		NumberFormat KmFormat = NumberFormat.getNumberInstance(Locale.US);
		// The US-locale format accepts whole numbers only, up to ten digits and without grouping
		// separators, so the field's value is a parsed Number.
		KmFormat.setMaximumIntegerDigits(10);
		KmFormat.setMaximumFractionDigits(0);
		KmFormat.setGroupingUsed(false);
		
		ritardo = new JFormattedTextField(KmFormat);
		ritardo.setHorizontalAlignment(JFormattedTextField.TRAILING);
		ritardo.setMaximumSize(new Dimension(80,25));
		ritardo.setPreferredSize(new Dimension(80,25));
		// The field opens showing the delay currently saved in preferences.
		ritardo.setValue(DanasPreferences.getRitardoVideo()); 
		
		annullaB = new JButton(Language.string("Esci"));	
		okB	  = new JButton("OK");
		
		okB.setMinimumSize(new Dimension(90,25));
		okB.setMaximumSize(new Dimension(90,25));
		
		annullaB.addActionListener(this);
		okB.addActionListener(this);
		
		annullaB.setMinimumSize(new Dimension(90,25));
		annullaB.setMaximumSize(new Dimension(90,25));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.add(ritardo);
		panel.add(Box.createRigidArea(new Dimension(10,40)));
		panel.add(annullaB);
		panel.add(Box.createRigidArea(new Dimension(5,40)));
		panel.add(okB);
		
		
		panel1.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		
		pannelloCentrale.add(panel1);
		pannelloCentrale.add(panel);
		pannelloCentrale.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		
		pannelloPrincipaleHelp.add(pannelloCentrale,BorderLayout.CENTER);
	
		// pack sizes the dialog to its content, replacing the size set earlier.
		pack();
		
	}

		
	/**
	 * Esci disposes the dialog without saving. OK stores the field's current value, narrowed to
	 * int by intValue, and leaves the dialog open until Esci or the window close.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(annullaB)){
			dispose();
		}
		if (e.getSource().equals(okB)){
			// setta il ritardo
			// prende il valore del ritardo e lo scrive nelle preferenze
			DanasPreferences.setRitardoVideo(((Number) ritardo.getValue()).intValue());
			
		}
		
	}

}
