/*
 * STAND-IN for the control panel of JMF 2.1.1e (javax.media:jmf). The jar's own panel calls
 * Component.getPeer(), which JDK 9 and later no longer have, so adding it to a window (as
 * i2m.video.Player does with getControlPanelComponent()) throws NoSuchMethodError. JMF's player
 * creates this class by name (new DefaultControlPanel(player), dispose() on close); this one
 * gives a play/pause button, a position slider and the media time, all worked through the player.
 */
package com.sun.media.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DefaultControlPanel extends JPanel implements ControllerListener, ActionListener, ChangeListener {

	private static final long serialVersionUID = 1L;
	/** Read by the jar's ProgressBar and CacheControlComponent. */
	static final Color colorBackground = new Color(192, 192, 192);

	private final Player player;
	private final JButton play = new JButton("Play");
	private final JSlider posizione = new JSlider(0, 1000, 0);
	private final JLabel tempo = new JLabel("0.0 s");
	private final Timer aggiorna;

	public DefaultControlPanel(Player player) {
		super(new BorderLayout());
		this.player = player;
		play.addActionListener(this);
		posizione.addChangeListener(this);
		add(play, BorderLayout.WEST);
		add(posizione, BorderLayout.CENTER);
		add(tempo, BorderLayout.EAST);
		aggiorna = new Timer(200, this);
		aggiorna.start();
		player.addControllerListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(play)) {
			if (player.getState() == Player.Started)
				player.stop();
			else
				player.start();
		} else {
			double t = player.getMediaTime().getSeconds(), durata = player.getDuration().getSeconds();
			tempo.setText(String.format("%.1f s", t));
			if (!posizione.getValueIsAdjusting() && durata > 0)
				posizione.setValue((int) (1000 * t / durata));
		}
	}

	public void stateChanged(ChangeEvent e) {
		double durata = player.getDuration().getSeconds();
		if (posizione.getValueIsAdjusting() && durata > 0 && player.getState() != Player.Started)
			player.setMediaTime(new Time(durata * posizione.getValue() / 1000));
	}

	public void controllerUpdate(final ControllerEvent e) {
		if (e instanceof StartEvent || e instanceof StopEvent)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					play.setText(e instanceof StartEvent ? "Pause" : "Play");
				}
			});
	}

	public void dispose() {
		aggiorna.stop();
		player.removeControllerListener(this);
	}
}
