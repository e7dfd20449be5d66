/*
 * Builds a panel of three stacked tables that list, for every lap of every loaded session, the
 * minimum, maximum and average of each measured channel. The constructor creates the tables and
 * registers the panel as a change listener. The static refreshAll rebuilds all three tables from
 * the data structure stored by setDataStructure, which must run before refreshAll can reach
 * session data. All models, tables and the data reference are static, so every instance shares
 * them and the most recently constructed panel is the one refreshAll fills. Of the change
 * notifications, only REMOVE_DATA triggers a rebuild.
 */
package i2m.DataStructure.sessionViewer;

import i2m.DataStructure.danasDataStructure.DanasAnalogSetting;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for data-structure changes through stateChanged and decides there whether the tables
 * must be rebuilt.
 */
public class SessionViewerGiri extends JPanel implements ChangeListener {

	/**
	 * Mostra la lista dei giri con il dettaglio dei campi
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Shared data source read by refreshAll and stateChanged; it is set only through
	 * setDataStructure, not by the constructor.
	 */
	private static DanasDataStructure ds;

	/**
	 * Kept as static fields although only the constructor uses them; each new instance overwrites
	 * them.
	 */
	private static JScrollPane viewerScrollPaneMinimo;
	private static JScrollPane viewerScrollPaneMassimo;
	private static JScrollPane viewerScrollPaneAvg;

	private static JTable tableMinimo;
	private static JTable tableMassimo;
	private static JTable tableAvg;

	/**
	 * One model per table; refreshAll writes headers and rows into these, so constructing a second
	 * panel redirects every later refresh to the new panel's tables.
	 */
	private static MyTableModel modelloMinimo;
	private static MyTableModel modelloMassimo;
	private static MyTableModel modelloAvg;

	/**
	 * Creates the three models before the tables that wrap them, then lays out one labelled,
	 * scrollable table per statistic.
	 */
	public SessionViewerGiri() {

		modelloMinimo = new MyTableModel();
		modelloMassimo = new MyTableModel();
		modelloAvg = new MyTableModel();

		tableMinimo = new JTable(modelloMinimo);
		// Column order stays fixed so that each visible column keeps the header index that
		// refreshAll assigns, such as index 13 for d(GPS speed).
		tableMinimo.getTableHeader().setReorderingAllowed(false);
		tableMinimo
				.setDefaultRenderer(Object.class, new MyDefaultCellRenderer(
						true));
		// Stretches the table to the scroll pane's full height even when it has few or no rows.
		tableMinimo.setFillsViewportHeight(true);

		tableMassimo = new JTable(modelloMassimo);
		tableMassimo.getTableHeader().setReorderingAllowed(false);
		tableMassimo.setDefaultRenderer(Object.class,
				new MyDefaultCellRenderer(true));
		tableMassimo.setFillsViewportHeight(true);

		tableAvg = new JTable(modelloAvg);
		tableAvg.getTableHeader().setReorderingAllowed(false);
		tableAvg.setDefaultRenderer(Object.class,
				new MyDefaultCellRenderer(true));
		tableAvg.setFillsViewportHeight(true);

		// Subscribes to the singleton instance; the events it sends are handled in stateChanged,
		// which reads its change type from the ds field.
		DanasDataStructure.getInstance().addChangeListener(this);

		// Three rows and one column give each panel an equal share of the height, filled top to
		// bottom in the order they are added.
		this.setLayout(new GridLayout(3, 1));

		JPanel pannelloMinimo = new JPanel();
		JPanel pannelloMassimo = new JPanel();
		JPanel pannelloAvg = new JPanel();

		viewerScrollPaneMinimo = new JScrollPane(tableMinimo);
		viewerScrollPaneMassimo = new JScrollPane(tableMassimo);
		viewerScrollPaneAvg = new JScrollPane(tableAvg);

		// One bold font shared by the three titles; the title strings pass through Language.string
		// before display.
		Font font = new Font("sansserif", Font.BOLD, 24);

		JLabel labelMinimo = new JLabel(Language.string("Valori minimi"));
		labelMinimo.setFont(font);
		JLabel labelMassimo = new JLabel(Language.string("Valori Massimi"));
		labelMassimo.setFont(font);
		JLabel labelAvg = new JLabel(Language.string("Valori medi"));
		labelAvg.setFont(font);

		// The title sits above its scroll pane, which takes the remaining space in the cell.
		pannelloMinimo.setLayout(new BorderLayout());
		pannelloMinimo.add(labelMinimo, BorderLayout.PAGE_START);
		pannelloMinimo.add(viewerScrollPaneMinimo, BorderLayout.CENTER);

		pannelloMassimo.setLayout(new BorderLayout());
		pannelloMassimo.add(labelMassimo, BorderLayout.PAGE_START);
		pannelloMassimo.add(viewerScrollPaneMassimo, BorderLayout.CENTER);

		pannelloAvg.setLayout(new BorderLayout());
		pannelloAvg.add(labelAvg, BorderLayout.PAGE_START);
		pannelloAvg.add(viewerScrollPaneAvg, BorderLayout.CENTER);

		// The add order sets the display order: minimum at the top, then maximum, then average.
		this.add(pannelloMinimo);
		this.add(pannelloMassimo);
		this.add(pannelloAvg);

	}

	/**
	 * Static so it can be called without a panel reference; it returns early until the constructor
	 * has created all three models.
	 */
	public static void refreshAll() {

		if (modelloMinimo == null)
			return;
		if (modelloMassimo == null)
			return;
		if (modelloAvg == null)
			return;

		// Tables are cleared before the session check, so with no default session they stay empty
		// rather than keep stale rows.
		modelloMinimo.svuotaTabella();
		modelloMassimo.svuotaTabella();
		modelloAvg.svuotaTabella();

		// Column headers come from the default session's analog settings, but the rows below cover
		// the laps of every session in getSessions.
		if (ds.getDefaultSession() == null)
			return;

		// At least eight analog settings are needed, since the loops below read indices 0 to 7 and
		// get would throw on a shorter vector.
		Vector<DanasAnalogSetting> das = ds.getDefaultSession()
				.getSessionSettings().getAnalogSettings();

		System.out.println("Aggiorno sessionViewer giri");

		// Header layout shared by all three tables: 0 is the lap label, 1 to 4 the speed and rpm
		// channels, 5 to 12 the eight analog channels, 13 to 16 the d() versions of the speed and
		// rpm channels and 17 to 24 the d() analog channels.
		modelloMinimo.setColunmName("Laps", 0); 
		modelloMinimo.setColunmName("GPS speed", 1); 
		modelloMinimo.setColunmName("Vel1", 2);
		modelloMinimo.setColunmName("Vel2", 3);
		modelloMinimo.setColunmName("Rpm", 4);
		// Analog names fill 5+i, so i = 0 gives column 5 and i = 7 gives column 12, just before
		// d(GPS speed) at 13.
		for (int i = 0; i < 8; i++)
			modelloMinimo.setColunmName(das.get(i).getName(), 5 + i);
		modelloMinimo.setColunmName("d(GPS speed)", 13); 
		modelloMinimo.setColunmName("d(Vel1)", 14);
		modelloMinimo.setColunmName("d(Vel2)", 15);
		modelloMinimo.setColunmName("d(Rpm)", 16);
		// The d() analog headers fill 17+i, so i = 7 lands on column 24, the last of the 25 slots.
		for (int i = 0; i < 8; i++)
			modelloMinimo.setColunmName("d(" + das.get(i).getName() + ")", 17 + i); 

		// Identical header setup for the maximum table; the three tables must keep the same column
		// meaning.
		modelloMassimo.setColunmName("Laps", 0); 
		modelloMassimo.setColunmName("GPS speed", 1);
		modelloMassimo.setColunmName("Vel1", 2);
		modelloMassimo.setColunmName("Vel2", 3);
		modelloMassimo.setColunmName("Rpm", 4);
		for (int i = 0; i < 8; i++)
			modelloMassimo.setColunmName(das.get(i).getName(), 5 + i);
		modelloMassimo.setColunmName("d(GPS speed)", 13);
		modelloMassimo.setColunmName("d(Vel1)", 14);
		modelloMassimo.setColunmName("d(Vel2)", 15);
		modelloMassimo.setColunmName("d(Rpm)", 16);
		for (int i = 0; i < 8; i++)
			modelloMassimo.setColunmName("d(" + das.get(i).getName() + ")", 17 + i); 

		// Same header layout again for the averages table.
		modelloAvg.setColunmName("Laps", 0); 
		modelloAvg.setColunmName("GPS speed", 1);
		modelloAvg.setColunmName("Vel1", 2);
		modelloAvg.setColunmName("Vel2", 3);
		modelloAvg.setColunmName("Rpm", 4);
		for (int i = 0; i < 8; i++)
			modelloAvg.setColunmName(das.get(i).getName(), 5 + i);
		modelloAvg.setColunmName("d(GPS speed)", 13);
		modelloAvg.setColunmName("d(Vel1)", 14);
		modelloAvg.setColunmName("d(Vel2)", 15);
		modelloAvg.setColunmName("d(Rpm)", 16);
		for (int i = 0; i < 8; i++)
			modelloAvg.setColunmName("d(" + das.get(i).getName() + ")", 17 + i);

		String[] valori = new String[25];
		int index;
		// Every lap yields one row in each of the three tables, so all tables end with the same
		// row count and order.
		for (DanasSession s : ds.getSessions()) {
			for (DanasLap dl : s.getLaps()) {
				// A fresh 25-slot array per row, so no two rows ever share an array.
				valori = new String[25];

				index = 0;
				// Row label joins session name and lap ID with a hyphen, e.g. session "Test" lap 4
				// gives "Test-4", which keeps laps from different sessions apart.
				valori[index++] = s.getSessionName() + "-" + dl.getLapID();
				// Each value goes through valueToHumanReadable with 3 as its second argument; the
				// ValueType order here must match the header order set above.
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.VEL_GPS),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.RPM),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG3),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG4),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG5),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG6),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG7),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG8),3);
				// From here the d() types fill columns 13 to 24, in the same order as the d()
				// headers.
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dRPM),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG3),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG4),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG5),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG6),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG7),3);
				// No increment on the last write: twenty-four post-increments have moved index
				// from 0 to 24, the final array slot.
				valori[index] = MeasuresUtil.valueToHumanReadable(
						dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG8),3);

				// The finished minimum row is added before the same lap is read again for its
				// maximum values.
				modelloMinimo.addRow(valori);

				// The maximum row repeats the same column sequence but reads getMaxGenericData.
				valori = new String[25];
				index = 0;
				valori[index++] = s.getSessionName() + "-" + dl.getLapID();
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.VEL_GPS),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.RPM),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG3),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG4),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG5),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG6),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG7),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG8),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dRPM),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG3),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG4),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG5),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG6),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG7),3);
				valori[index] = MeasuresUtil.valueToHumanReadable(
						dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG8),3);

				modelloMassimo.addRow(valori);
				
				// The average row follows the same sequence with getAvgGenericData.
				valori = new String[25];
				index = 0;
				valori[index++] = s.getSessionName() + "-" + dl.getLapID();
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.VEL_GPS),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.RPM),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG3),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG4),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG5),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG6),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG7),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG8),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dRPM),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG1),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG2),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG3),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG4),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG5),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG6),3);
				valori[index++] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG7),3);
				valori[index] = MeasuresUtil.valueToHumanReadable(
						dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG8),3);

				modelloAvg.addRow(valori);
			}
		}
		// calcolaEstremi runs only after every row has been added, so each model works on its
		// complete table.
		modelloMinimo.calcolaEstremi();
		modelloMassimo.calcolaEstremi();
		modelloAvg.calcolaEstremi();
	}

	/**
	 * Stores the instance that refreshAll and stateChanged read; since the field is static, the
	 * last call wins for every panel.
	 */
	public void setDataStructure(DanasDataStructure dds) {

		ds = dds;
	}

	/**
	 * Reacts to notifications from the data structure by reading its current change type rather
	 * than anything carried in the event.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// The change is mapped by name, so this works for any enum whose constant names match
		// ChangeType; valueOf throws IllegalArgumentException for a name ChangeType lacks.
		DanasDataStructureConstants.ChangeType ct = DanasDataStructureConstants.ChangeType.valueOf(ds.getChange().name());
		switch (ct) {

		case NEW_DATA:
			break;
		// Removing data is the only change that rebuilds the tables.
		case REMOVE_DATA:
					refreshAll();
			break;
		// Selection, color and settings changes leave the tables unchanged, since the rows list
		// every lap regardless of selection.
		case SEL_SESSION:
		case DESEL_SESSION:
		case SEL_LAP:
		case DESEL_LAP:
		case SEL_ALL_SESSION:
		case DESEL_ALL_SESSION:
		case SEL_ALL_LAP:
		case DESEL_ALL_LAP:
		case LAP_COLOR:
		case SESSION_COLOR:
		case NEW_SETTINGS:
			break;
		// REFRESH_ALL and NOTES also fall through without rebuilding.
		case REFRESH_ALL:
			break;
		case NOTES:
			break;

		// Only reached for a ChangeType constant not listed above; it logs to standard error and
		// does nothing else.
		default:
			System.err.println("SessionViewer: Unknown ChangeType");
			break;
		}
	}
}
