/*
 * Builds an undecorated frame sized exactly to the bundled logo image and centred on screen; it is
 * not made visible here, so the caller must call setVisible.
 */
package i2m;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Splash extends JFrame{

	private static final long serialVersionUID = 1L;

	public Splash(){
		setUndecorated(true);
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/pix/logoDanas.jpg"));
		
		JPanel panel = new JPanel(new BorderLayout());
		
		JLabel splashLabel = new JLabel(icon);
		panel.add(splashLabel,BorderLayout.CENTER);
		
		this.setSize(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
		this.setContentPane(panel);
		this.setLocationRelativeTo(null);
	}
  
}
