/*
 * Modal dialog that asks for a name with a single text field. The constructor builds the layout
 * and sends OK, Cancel and Enter in the field to actionPerformed. That method keeps the trimmed
 * text unless Cancel was the source or the text is blank, and closes the dialog in every case.
 * Because the dialog is modal, the caller reads getName once setVisible(true) has returned.
 */
package i2m.Dialog;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog modale che chiede il nome con cui salvare una funzione matematica. getName() restituisce
 * il nome scritto, o null se l'utente annulla (o non scrive nulla).
 */
public class inserisciNomeDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTextField nomeTF = new JTextField(20);
	private JButton okB = new JButton(Language.string("OK"));
	private JButton annullaB = new JButton(Language.string("Annulla"));
	/**
	 * Stays null until actionPerformed accepts a non-blank text; closing the window from its frame
	 * fires no action, so it stays null then too.
	 */
	private String nome = null;

	public inserisciNomeDialog(MathDialog padre) {
		super(padre, Language.string("Nome funzione"), true);
		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pannello.add(new JLabel(Language.string("Nome:")), BorderLayout.WEST);
		pannello.add(nomeTF, BorderLayout.CENTER);
		JPanel bottoni = new JPanel();
		bottoni.add(okB);
		bottoni.add(annullaB);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		okB.addActionListener(this);
		annullaB.addActionListener(this);
		// Enter in the field fires an event whose source is nomeTF, which is handled like OK.
		nomeTF.addActionListener(this);
		getRootPane().setDefaultButton(okB);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Overrides Component.getName, so this returns the typed name, not the AWT component name.
	 */
	@Override
	public String getName() {
		return nome;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// For example "  f1 " is stored as "f1", while "   " leaves nome unchanged.
		if (e.getSource() != annullaB && nomeTF.getText().trim().length() > 0)
			nome = nomeTF.getText().trim();
		dispose();
	}
}
