package i2m.grafico;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.Language;
import i2m.MainFrame;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

public class ContenitoreGrafico extends JTabbedPane implements
		ActionListener, ChangeListener, TableModelListener, WindowListener {

	private DefaultListModel elencoGrafici;

	private ImageIcon iconaSottile = new ImageIcon(getClass().getResource(
			"/pix/line_normal.gif"));
	private ImageIcon iconaMedia = new ImageIcon(getClass().getResource(
			"/pix/line_medium.gif"));
	private ImageIcon iconaGrossa = new ImageIcon(getClass().getResource(
			"/pix/line_heavy.gif"));
	private ImageIcon iconaPuntini = new ImageIcon(getClass().getResource(
			"/pix/line_dotted.gif"));
	private ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource(
			"/pix/line_hatched.gif"));
	private ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource(
			"/pix/line_alternate.gif"));

	private JTable table;

	private JCheckBox stileColoriGrafico;

	private boolean modoSpazio = false;

	private Integer[] elencoNumeroCurve = new Integer[39];

	private boolean sessioni = true;

	private Curva curvaDefault = null;

	private InfoDialog infoD = null;
	private InfoNewDialog infoNewD = null;

	private JMenuItem popupMenu1;
	private JMenuItem popupMenu2;
	private JMenuItem popupMenu3;
	private JMenuItem popupMenu4;
	private JMenuItem popupMenu5;
	private JMenuItem popupMenu6;
	private JMenuItem popupMenu7;
	private JMenuItem popupMenu8;

	public void rimuoviCurva(String id) {
		// The table has one row per channel, 39 in all. Column 2 is read as a Boolean flag. The
		// curve is removed only on rows where the flag is set; the count of other rows is reset to
		// 0.
		for (int i = 0; i < 39; i++) {
			Grafico2D graph = getGraficoCampo(i);
			if ((Boolean) table.getValueAt(i, 2)) {
				graph.rimuoviCurva(i, id);
				elencoNumeroCurve[i]--;
			} else
				elencoNumeroCurve[i] = 0;
		}
		// Interval lines belonging to the curve are removed from every chart, whatever the table
		// flags say.
		for (int j = 0; j < this.elencoGrafici.size(); j++) {
			((Grafico2D) this.elencoGrafici.get(j)).rimuoviLineaIntertempo(id);
		}
		refreshAll();
	}

	/**
	 * Returns 0 when the channel has no curve with this id.
	 */
	public double getValoreCurva(int indicePunto, int campo, String id) {
		Grafico2D graph = getGraficoCampo(campo);
		Curva c = graph.getCurva(campo, id);
		if (c != null)
			return c.getValore(indicePunto);
		else
			return 0;
	}

	public void aggiornaCurveCanale(int canale) {
		Grafico2D graph = getGraficoCampo(canale);
		// Curves already on the channel are removed first, so repeated calls do not duplicate
		// them.
		graph.rimuoviTutto(canale);
		Vector<Curva> elencoCurve;
		// The sessioni flag picks between session curves and lap curves. The channel index is also
		// the ordinal of ValueType, so table rows must follow that enum's order.
		if (sessioni)
			elencoCurve = DanasDataStructure.getInstance().getCurvaSelected(
					DanasDataStructureConstants.ValueType.values()[canale]);
		else
			elencoCurve = DanasDataStructure.getInstance()
					.getCurvaSelectedLap(DanasDataStructureConstants.ValueType.values()[canale]);

		for (int j = 0; j < elencoCurve.size(); j++) {
			Curva c = elencoCurve.elementAt(j);

			// The row colour in column 6 is applied only when the chart colour style checkbox is
			// off. Otherwise each curve keeps its own colour.
			if (!stileColoriGrafico.isSelected())
				c.setColore((Color) this.table.getValueAt(canale, 6));
			c.setSpessore(getValoreSpessore(canale));
			c.setStile(getValoreStile(canale));
			c.setModoSpazio(this.modoSpazio, false);
			c.setTipoRef(getModoRef(canale));
			// Column 14 must hold a Double; the cast throws for any other type.
			c.setValoreRef((Double) this.table.getValueAt(canale, 14));

			graph.aggiungiCurva(canale, c);
		}
	}

	/**
	 * Maps the text in column 13 to a reference mode from 0 to 4. Unknown text falls back to 0,
	 * the same as "No Ref.". A null cell throws, because equals is called on it.
	 */
	private int getModoRef(int canale) {
		Object data = table.getValueAt(canale, 13);
		if (data.equals("No Ref."))
			return 0;
		if (data.equals("Max"))
			return 1;
		if (data.equals("Min"))
			return 2;
		if (data.equals("Avg."))
			return 3;
		// Only this label goes through Language. The other labels are compared as fixed strings.
		if (data.equals(Language.string("Valore")))
			return 4;

		return 0;
	}

	public void aggiornaNomiCanali() {
		// Column 5 holds the display name of each of the 39 channels.
		for (int i = 0; i < 39; i++) {
			this.table.setValueAt(getNomeAsse(i), i, 5);
		}
		// Without a default session the popup labels keep their previous text.
		if (DanasDataStructure.getInstance().getDefaultSession() != null) {
			popupMenu1.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(0).getName());
			popupMenu2.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(1).getName());
			popupMenu3.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(2).getName());
			popupMenu4.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(3).getName());
			popupMenu5.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(4).getName());
			popupMenu6.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(5).getName());
			popupMenu7.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(6).getName());
			popupMenu8.setText("Azzera "
					+ DanasDataStructure.getInstance().getDefaultSession()
							.getSessionSettings().getAnalogSetting(7).getName());
		}
	}

	/**
	 * Channels 4 to 11 are analog inputs 0 to 7. Channels 16 to 23 are their derivatives, offset
	 * by 16. Indices outside 0 to 38 return "Asse". This overload reads the given session and,
	 * unlike the other overload, has no fallback when that session is absent.
	 */
	public String getNomeAsse(int index, int sessioneID) {
		switch (index) {
		case 0:
			return "Vgps";
		case 1:
			return "RPM";
		case 2:
			return "Vel Post";
		case 3:
			return "Vel Ant";
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			return DanasDataStructure.getInstance().getSession(sessioneID)
					.getSessionSettings().getAnalogSetting(index - 4).getName();
		case 12:
			return "d(Vgps)";
		case 13:
			return "d(RPM)";
		case 14:
			return "d(Vel Post)";
		case 15:
			return "d(Vel Ant)";
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			return "d("
					+ DanasDataStructure.getInstance().getSession(sessioneID)
							.getSessionSettings().getAnalogSetting(index - 16)
							.getName() + ")";

		case 24:
			return Language.string("Marce calc.");
		case 25:
			return Language.string("Rapporto Marce");
		case 26:
			return DanasDataStructure.getInstance().getMath1Name();
		case 27:
			return DanasDataStructure.getInstance().getMath2Name();
		case 28:
			return DanasDataStructure.getInstance().getNomeMulti(0);
		case 29:
			return DanasDataStructure.getInstance().getNomeMulti(1);
		case 30:
			return DanasDataStructure.getInstance().getNomeMulti(2);
		case 31:
			return DanasDataStructure.getInstance().getNomeMulti(3);
		case 32:
			return DanasDataStructure.getInstance().getNomeMulti(4);
		case 33:
			return DanasDataStructure.getInstance().getNomeMulti(5);
		case 34:
			return DanasDataStructure.getInstance().getNomeMulti(6);
		case 35:
			return DanasDataStructure.getInstance().getNomeMulti(7);
		case 36:
			return DanasDataStructure.getInstance().getNomeMulti(8);
		case 37:
			return DanasDataStructure.getInstance().getNomeMulti(9);
		case 38:
			return "GPS Angle";
		default:
			return "Asse";
		}
	}

	/**
	 * Same mapping as the overload above, but it reads the default session. When there is none it
	 * uses placeholders such as "Analog2" or "d(An2)".
	 */
	public String getNomeAsse(int index) {
		switch (index) {
		case 0:
			return "Vgps";
		case 1:
			return "RPM";
		case 2:
			return "Vel Post";
		case 3:
			return "Vel Ant";
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			if (DanasDataStructure.getInstance().getDefaultSession() != null)
				return DanasDataStructure.getInstance().getDefaultSession()
						.getSessionSettings().getAnalogSetting(index - 4)
						.getName();
			else
				return "Analog" + (index - 4);
		case 12:
			return "d(Vgps)";
		case 13:
			return "d(RPM)";
		case 14:
			return "d(Vel Post)";
		case 15:
			return "d(Vel Ant)";
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			if (DanasDataStructure.getInstance().getDefaultSession() != null)
				return "d("
						+ DanasDataStructure.getInstance().getDefaultSession()
								.getSessionSettings()
								.getAnalogSetting(index - 16).getName() + ")";
			else
				return "d(An" + (index - 16) + ")";
		case 24:
			return Language.string("Marce calc.");
		case 25:
			return Language.string("Rapporto Marce");
		case 26:
			return DanasDataStructure.getInstance().getMath1Name();
		case 27:
			return DanasDataStructure.getInstance().getMath2Name();
		case 28:
			return DanasDataStructure.getInstance().getNomeMulti(0);
		case 29:
			return DanasDataStructure.getInstance().getNomeMulti(1);
		case 30:
			return DanasDataStructure.getInstance().getNomeMulti(2);
		case 31:
			return DanasDataStructure.getInstance().getNomeMulti(3);
		case 32:
			return DanasDataStructure.getInstance().getNomeMulti(4);
		case 33:
			return DanasDataStructure.getInstance().getNomeMulti(5);
		case 34:
			return DanasDataStructure.getInstance().getNomeMulti(6);
		case 35:
			return DanasDataStructure.getInstance().getNomeMulti(7);
		case 36:
			return DanasDataStructure.getInstance().getNomeMulti(8);
		case 37:
			return DanasDataStructure.getInstance().getNomeMulti(9);
		case 38:
			return "GPS Angle";
		default:
			return "Asse";
		}
	}

	/**
	 * The thickness is found by comparing the cell value with the shared icon instances. Any other
	 * value gives 1.
	 */
	public int getValoreSpessore(int numeroCurva) {
		Object data = table.getValueAt(numeroCurva, 7);
		if (data.equals(iconaSottile))
			return 1;
		if (data.equals(iconaMedia))
			return 2;
		if (data.equals(iconaGrossa))
			return 4;
		return 1;
	}

	/**
	 * The style is found by icon comparison. Unmatched values give 1.
	 */
	public int getValoreStile(int numeroCurva) {
		Object data = table.getValueAt(numeroCurva, 8);
		if (data.equals(iconaMedia))
			return 1;
		if (data.equals(iconaTratteggio))
			return 2;
		if (data.equals(iconaPuntini))
			return 3;
		if (data.equals(iconaPuntoLinea))
			return 4;
		return 1;
	}

	public double convertiSpazioInTempo(double spazio) {
		// Without a reference curve, or when it has no samples, the conversion returns 0.
		if (curvaDefault == null)
			return 0;
		double[] space = curvaDefault.getAsseX();
		double[] time = curvaDefault.getAsseT();

		if (space.length == 0)
			return 0;

		// The first sample strictly greater than the input ends the search. An input below
		// space[0] is therefore extrapolated from the first segment, not clamped. Both axes are
		// indexed together, so time must be at least as long as space.
		for (int i = 1; i < space.length; i++) {
			if (space[i] > spazio) {
				double s1 = space[i] - spazio;
				double s2 = spazio - space[i - 1];
				double sp1 = time[i];
				double sp2 = time[i - 1];

				// Linear interpolation between the two samples around the input. With space
				// {0,10,20}, time {0,2,6} and spazio 15, i is 2, s1 = 5 and s2 = 5, so the result
				// is 0.5 * (6 - 2) + 2 = 4.
				return s2 / (s2 + s1) * (sp1 - sp2) + sp2;
			}
		}
		// Inputs at or beyond the last sample, or a one-sample curve, return the last time.
		return time[time.length - 1];
	}

	public double convertiTempoInSpazio(double tempo) {
		if (curvaDefault == null)
			return 0;
		double[] space = curvaDefault.getAsseX();
		double[] time = curvaDefault.getAsseT();

		if (time.length == 0)
			return 0;

		for (int i = 1; i < time.length; i++) {
			if (time[i] > tempo) {
				double s1 = time[i] - tempo;
				double s2 = tempo - time[i - 1];
				double sp1 = space[i];
				double sp2 = space[i - 1];

				// Same interpolation as convertiSpazioInTempo with the axes swapped. With time
				// {0,2,6}, space {0,10,20} and tempo 4, the result is 0.5 * (20 - 10) + 10 = 15.
				return s2 / (s2 + s1) * (sp1 - sp2) + sp2;
			}
		}
		// Times at or after the last sample clamp to the last position.
		return space[space.length - 1];
	}

	public void refreshCampo(int campo) {
		this.getGraficoCampo(campo).refresh();
	}

	public void setInfoDialog(InfoDialog inD) {
		this.infoD = inD;
	}

	public void setInfoNewDialog(InfoNewDialog inD) {
		this.infoNewD = inD;
	}

	/**
	 * At most one dialog is kept. Showing it again while it is open does nothing. Hiding it
	 * disposes the dialog and clears the field, so the next show builds a new one.
	 */
	public void mostraDialogInfo(MainFrame owner, boolean mostra) {
		if (mostra) {
			if (this.infoD != null)
				return;
			infoD = new InfoDialog(owner);
			infoD.setLocationRelativeTo(null);
			infoD.setVisible(true);
		} else {
			if (this.infoD == null)
				return;
			infoD.dispose();
			infoD = null;
		}
	}

	/**
	 * Same single-instance rule as mostraDialogInfo, applied to the new info dialog.
	 */
	public void mostraDialogInfoNew(MainFrame owner, boolean mostra) {
		if (mostra) {
			if (this.infoNewD != null)
				return;
			infoNewD = new InfoNewDialog(owner);
			infoNewD.setLocationRelativeTo(null);
			infoNewD.setVisible(true);
		} else {
			if (this.infoNewD == null)
				return;
			infoNewD.dispose();
			infoNewD = null;
		}
	}
}
