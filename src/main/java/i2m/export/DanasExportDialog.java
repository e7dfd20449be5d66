/*
 * Modal export window that offers the modules held in moduli through a combo box. Choosing a
 * module shows its description and swaps its own options panel into the centre. Export runs the
 * chosen module's export on a separate thread and passes this dialog in. The module reports
 * progress through initProgress, setProgress and closeProgress, each of which queues its update on
 * the Swing thread. When export returns, the button is enabled again and the result code decides
 * which message, if any, appears.
 */
package i2m.export;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Finestra di esportazione: sceglie il modulo (CSV, KML), sessioni o giri, solo i selezionati,
 * e mostra l'avanzamento dell'esportazione.
 */
public class DanasExportDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * The combo items are added in this array's order, so the combo's selected index picks the
	 * module in modulo().
	 */
	private final DanasExportModule[] moduli = { new CSVExport(), new KMLExport() };
	private final JComboBox<String> sceltaModulo = new JComboBox<String>();
	private final JLabel info = new JLabel();
	private final JPanel pannelloModulo = new JPanel(new BorderLayout());
	private final JRadioButton sessioniRb = new JRadioButton(Language.string("Sessioni"), true);
	private final JRadioButton giriRb = new JRadioButton(Language.string("Giri"));
	private final JCheckBox soloSelezionati = new JCheckBox(Language.string("Solo selezionati"), true);
	private final JProgressBar progresso = new JProgressBar();
	private final JButton esportaB = new JButton(Language.string("Esporta"));
	private final JButton chiudiB = new JButton(Language.string("Chiudi"));

	public DanasExportDialog(Frame padre) {
		super(padre, Language.string("Esporta"), true);
		for (DanasExportModule m : moduli)
			sceltaModulo.addItem(m.getName());
		// The listener is added only after the items are in place, so filling the combo does not
		// call mostraModulo; the end of the constructor calls it once instead.
		sceltaModulo.addActionListener(this);

		JPanel nord = new JPanel(new BorderLayout(5, 5));
		nord.add(sceltaModulo, BorderLayout.NORTH);
		nord.add(info, BorderLayout.CENTER);

		ButtonGroup gruppo = new ButtonGroup();
		gruppo.add(sessioniRb);
		gruppo.add(giriRb);
		JPanel opzioni = new JPanel(new FlowLayout(FlowLayout.LEFT));
		opzioni.add(sessioniRb);
		opzioni.add(giriRb);
		opzioni.add(soloSelezionati);
		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(esportaB);
		bottoni.add(chiudiB);
		JPanel sud = new JPanel(new BorderLayout());
		sud.add(opzioni, BorderLayout.NORTH);
		sud.add(progresso, BorderLayout.CENTER);
		sud.add(bottoni, BorderLayout.SOUTH);

		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		pannello.add(nord, BorderLayout.NORTH);
		pannello.add(new JScrollPane(pannelloModulo), BorderLayout.CENTER);
		pannello.add(sud, BorderLayout.SOUTH);
		setContentPane(pannello);

		esportaB.addActionListener(this);
		chiudiB.addActionListener(this);
		mostraModulo();
		setSize(520, 600);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(sceltaModulo))
			mostraModulo();
		if (e.getSource().equals(esportaB))
			esporta();
		if (e.getSource().equals(chiudiB))
			dispose();
	}

	private DanasExportModule modulo() {
		return moduli[sceltaModulo.getSelectedIndex()];
	}

	private void mostraModulo() {
		DanasExportModule m = modulo();
		// The fixed 400px body width makes the label wrap long descriptions instead of widening
		// the dialog.
		info.setText("<html><body style='width:400px'><b>" + m.getName() + "</b> " + m.getVersion() + " - " + m.getAuthor() + "<br>"
				+ m.getDescription() + "</html>");
		// After swapping the module panel, revalidate lays it out again and repaint shows it;
		// without them the old panel can stay visible.
		pannelloModulo.removeAll();
		pannelloModulo.add(m.getPanel(), BorderLayout.CENTER);
		pannelloModulo.revalidate();
		pannelloModulo.repaint();
	}

	/** L'esportazione gira in un thread a parte, cosi' la barra di avanzamento si aggiorna. */
	private void esporta() {
		final DanasExportModule m = modulo();
		// Matches the data_mode of DanasExportModule: 0 sessions, 1 laps.
		final int modo = giriRb.isSelected() ? 1 : 0;
		final boolean solo = soloSelezionati.isSelected();
		// Disabling the button stops a second export from starting while one is running.
		esportaB.setEnabled(false);
		new Thread() {
			public void run() {
				final int esito = m.export(DanasExportDialog.this, modo, solo);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						esportaB.setEnabled(true);
						// A result of 0 gives the success message and a positive one the error
						// dialog; a negative result (cancelled or no data) shows nothing.
						if (esito == 0)
							JOptionPane.showMessageDialog(DanasExportDialog.this, Language.string("Esportazione completata"));
						else if (esito > 0)
							JOptionPane.showMessageDialog(DanasExportDialog.this, Language.string("Errore nella scrittura del file"),
									Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		}.start();
	}

	public Component getDialog() {
		return this;
	}

	/**
	 * The progress methods may be called from the export thread; invokeLater runs them on the
	 * Swing thread in the order they were called.
	 */
	public void initProgress(final int max) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progresso.setMaximum(max);
				progresso.setValue(0);
			}
		});
	}

	public void setProgress(final int valore) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progresso.setValue(valore);
			}
		});
	}

	public void closeProgress() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Fills the bar to its maximum, whatever the last setProgress value was.
				progresso.setValue(progresso.getMaximum());
			}
		});
	}
}
