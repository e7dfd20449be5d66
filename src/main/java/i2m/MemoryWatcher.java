/*
 * Fixed-size status-bar panel with one progress bar showing heap use in megabytes. The constructor
 * fills the bar once, then a Swing Timer refreshes it every 1000 ms through aggiorna. getPanel
 * hands the panel to whoever places it.
 */
package i2m;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Visore memoria della barra di stato: mostra la memoria heap usata rispetto al massimo della JVM,
 * aggiornata ogni secondo.
 */
public class MemoryWatcher {

	private static final long MB = 1024L * 1024L;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final JProgressBar barra = new JProgressBar();

	public MemoryWatcher() {
		barra.setStringPainted(true);
		panel.setMaximumSize(new Dimension(200, 20));
		panel.setPreferredSize(new Dimension(200, 20));
		panel.add(barra, BorderLayout.CENTER);
		aggiorna();
		// A Swing Timer fires on the event dispatch thread, so aggiorna updates the bar from the
		// Swing thread.
		new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aggiorna();
			}
		}).start();
	}

	private void aggiorna() {
		Runtime rt = Runtime.getRuntime();
		// Used memory is heap in use (total minus free), cut to whole MB; for example 179.5 MB
		// becomes 179.
		long usata = (rt.totalMemory() - rt.freeMemory()) / MB;
		long max = rt.maxMemory() / MB;
		barra.setMaximum((int) max);
		barra.setValue((int) usata);
		barra.setString(usata + " / " + max + " MB");
		barra.setToolTipText("Memoria: " + usata + " MB / " + max + " MB");
	}

	public JPanel getPanel() {
		return panel;
	}
}
