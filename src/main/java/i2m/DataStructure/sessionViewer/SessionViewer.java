/*
 * Shows the loaded sessions and laps as a tree on the left and, on the right, three tables: a 7x2
 * summary (table2) above a notes area, a 24x4 min/avg/max statistics grid (table), and a 36x2
 * settings list (tableS) in a split pane. Every field is static, so all instances share one tree,
 * one set of tables and one data structure reference. refreshTree names nodes "Session<id>" and
 * "Lap<lid>-<sid>", and valueChanged parses those names back into IDs to call refreshSession or
 * refreshLap. Selecting the root calls refreshDataStructure, which shows totals across all
 * sessions. stateChanged is registered on the data structure singleton and reruns both refreshes
 * on every change before acting on the change type. makePanel must run before any refresh method,
 * because it creates the tree, its root and the split panes they use.
 */
package i2m.DataStructure.sessionViewer;

import i2m.DataStructure.danasDataStructure.DanasAnalogSetting;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.DataStructure.danasDataStructure.DanasSpeedSetting;
import i2m.DataStructure.danasTable.DefaultCellRenderer;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * SessionViewer Class
 * Displays infos related to every session loaded into DataStructure
 */
public class SessionViewer extends JPanel implements TreeSelectionListener, ChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Gate for valueChanged: refreshTree sets it to false while it empties and reloads the tree,
	 * so selection events fired during the rebuild do not trigger a table refresh against a
	 * half-built tree.
	 */
	private static boolean flagE = true;
	/**
	 * Source of every value shown. It is set by createAndShowGUI or setDataStructure and read by
	 * all refresh methods and by stateChanged, so it must be non-null before the first change
	 * event or tree selection arrives.
	 */
	private static DanasDataStructure ds;
	/**
	 * Model wrapping the root node; refreshTree calls its reload after rebuilding the children so
	 * the JTree picks up the new structure.
	 */
	private static DefaultTreeModel treeModel;
	private static JTree tree;
	/**
	 * Root node whose user object is Language.string("Sessions"); valueChanged compares the
	 * selected node's text against that same string to detect a click on the root.
	 */
	static DefaultMutableTreeNode top;
	private static JScrollPane viewerScrollPane;
	private static JScrollPane viewerScrollPane2;
	private static JScrollPane viewerScrollPane3;
	/**
	 * Holds the read-only notes area; it is hidden in the aggregate view and shown for a single
	 * session or lap.
	 */
	private static JScrollPane scrollNote;
	private static JScrollPane viewerScrollPaneS;
	/**
	 * Outer vertical split: the top holds summary plus statistics, and the bottom
	 * (viewerScrollPaneS) holds the settings table. The refresh methods toggle the bottom
	 * component's visibility and move the divider.
	 */
	private static JSplitPane splitPaneS;
	private static String[] columnNames2 = { Language.string("Name"), "Value" };
	/**
	 * Backing array for table2: seven rows of label/value. Rows 5 and 6 carry the settings and
	 * video file names only in the session view; the other views fill them with "---".
	 */
	private static Object[][] data2 = new Object[7][2];
	private static JTable table2 = new JTable(new TableModel(data2, columnNames2));
	/**
	 * Notes text for the selected session. A lap shows its parent session's notes, and the
	 * aggregate view and data changes clear it.
	 */
	private static JTextArea noteText = new JTextArea();
	private static String[] columnNames = { Language.string("Name"), "Min", "Avg", "Max" };
	/**
	 * Backing array for table: rows 0-3 hold GPS speed, Vel1, Vel2 and Rpm, rows 4-11 hold the
	 * eight analog channels, and rows 12-23 repeat those twelve quantities as d(...). Columns 1-3
	 * are min, avg and max.
	 */
	private static Object[][] data = new Object[24][4];
	private static JTable table = new JTable(new TableModel(data, columnNames));
	private static String[] columnNamesS = { Language.string("Setting"), "Value" };
	/**
	 * Backing array for tableS: rows 0-5 hold two speed settings of three values each, rows 6-29
	 * hold eight analog channels of three rows each (name, min, max), and rows 30-35 hold six gear
	 * values.
	 */
	private static Object[][] dataS = new Object[36][2];
	private static JTable tableS = new JTable(new TableModel(dataS, columnNamesS));

	/**
	 * Constructor
	 *
	 * @see SessionViewer
	 */
	public SessionViewer() {
		// Builds the shared UI and hooks this panel to data-structure change events; afterwards
		// the tables stay empty until a refresh runs.
		super();

		// The refresh methods write cells through JTable.setValueAt, which takes view column
		// indexes. If a header were dragged, values would land under the wrong header, so
		// reordering is disabled on all three tables.
		table.getTableHeader().setReorderingAllowed(false);
		table2.getTableHeader().setReorderingAllowed(false);
		tableS.getTableHeader().setReorderingAllowed(false);

		// Registers on the singleton returned by getInstance, while stateChanged reads the static
		// ds field. Both must refer to usable data when a change fires.
		DanasDataStructure.getInstance().addChangeListener(this);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// makePanel reassigns the static tree, model, root and panes, so a second SessionViewer
		// replaces the components that the static refresh methods update.
		JComponent panel = makePanel("Session Viewer");
		add(panel);
	}

	/**
	 *
	 * @param text
	 * @return Creates the panel
	 */
	protected JComponent makePanel(String text) {

		// Builds the layout and wires the tree listener; the returned panel holds one horizontal
		// split with the tree on the left and the nested table splits on the right.
		JPanel panel = new JPanel();
		JPanel panel2 = new JPanel();
		JPanel panelS = new JPanel();
		// Stacks the summary table above the notes area vertically.
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panelS.setLayout(new BoxLayout(panelS, BoxLayout.Y_AXIS));

		// Set up the note text area
		noteText.setLineWrap(true);
		// Wraps at word boundaries so long notes stay readable without a horizontal scroll bar;
		// the area is display-only.
		noteText.setWrapStyleWord(true);
		noteText.setEditable(false);
		// Dimensions for note text area
		Dimension dt = new Dimension(0, 100);

		// A width of 0 in dt lets the layout choose the width while fixing the notes area at 100
		// px tall, both as minimum and preferred size.
		scrollNote = new JScrollPane(noteText);
		scrollNote.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		scrollNote.setMinimumSize(dt);
		scrollNote.setPreferredSize(dt);
		// Starts hidden because the first view is the aggregate one, which has no notes.
		// refreshSession and refreshLap show it, and refreshDataStructure hides it again.
		scrollNote.setVisible(false);

		top = new DefaultMutableTreeNode(Language.string("Sessions"));
		// DefaultTreeModel is needed here so refreshTree can call reload after mutating the root's
		// children directly.
		treeModel = new DefaultTreeModel(top);

		tree = new JTree(treeModel);
		// With single selection, getLastSelectedPathComponent in valueChanged identifies exactly
		// one node to show.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// This panel reacts to clicks through valueChanged, which decides between aggregate,
		// session and lap views from the node text.
		tree.addTreeSelectionListener(this);
		tree.setToolTipText(Language.string("Click to expand tree"));

		JScrollPane treeView = new JScrollPane(tree);

		// All three tables share the same renderer setup for every Object cell, including the
		// Strings and Integers the refresh methods store.
		table.setDefaultRenderer(Object.class, new DefaultCellRenderer(true));
		table2.setDefaultRenderer(Object.class, new DefaultCellRenderer(true));
		tableS.setDefaultRenderer(Object.class, new DefaultCellRenderer(true));

		// The name column of each table is held at 150 px and cannot grow past it, so extra width
		// from widening the pane goes to the value columns.
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(0).setMaxWidth(150);
		table2.getColumnModel().getColumn(0).setPreferredWidth(150);
		table2.getColumnModel().getColumn(0).setMaxWidth(150);
		tableS.getColumnModel().getColumn(0).setPreferredWidth(150);
		tableS.getColumnModel().getColumn(0).setMaxWidth(150);
		
		// table2 is added straight to a panel rather than wrapped in its own JScrollPane, so Swing
		// does not attach its header, and the summary shows label and value rows only.
		panel2.add(table2);
		panel2.add(scrollNote);
		viewerScrollPane2 = new JScrollPane(panel2);
		// Unlike table2, table and tableS sit directly in scroll panes and therefore show their
		// column headers (Name/Min/Avg/Max and Setting/Value).
		viewerScrollPaneS = new JScrollPane(tableS);
		viewerScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		viewerScrollPane3 = new JScrollPane(table);
		viewerScrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		viewerScrollPaneS.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Inner vertical split: summary plus notes on top, statistics grid below.
		JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewerScrollPane2, viewerScrollPane3);
		// splitPaneS puts the inner split on top and the settings pane on the bottom; its
		// getBottomComponent is the component the refresh methods hide and show.
		splitPaneS = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPane2, viewerScrollPaneS);
		splitPane2.setOneTouchExpandable(true);
		// Gives the summary area 150 px before the statistics grid starts.
		splitPane2.setDividerLocation(150);
		// The panes are not laid out yet, so getHeight returns 0 for both and this evaluates to a
		// 100 x 50 preferred size.
		Dimension pSize = new Dimension(100, viewerScrollPane2.getHeight()
				+ viewerScrollPane3.getHeight() + 50);
		splitPane2.setPreferredSize(pSize);
		// Initial split; refreshAll, refreshSession and refreshLap later move this divider to 600
		// px.
		splitPaneS.setDividerLocation(400);

		// Wraps the whole right side so it can scroll vertically when the window is shorter than
		// the nested splits.
		viewerScrollPane = new JScrollPane(splitPaneS);
		viewerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Tree on the left and data on the right; the 150 px divider and one-touch arrows let the
		// user collapse either side.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, viewerScrollPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);

		// Create the panel
		panel.setLayout(new GridLayout(1, 1));
		// GridLayout(1, 1) makes the split pane fill the whole returned panel.
		panel.add(splitPane);

		return panel;
	}

	/**
	 * Create the SessionViewer GUI frame
	 */
	public static void createAndShowGUI(DanasDataStructure ds) {
		// Create and setup the window.
		SessionViewer.ds = ds;

		JFrame frame = new JFrame("DanasSessionViewer");
		frame.setLayout(new GridLayout(1, 1));
		// Closing this frame ends the whole JVM, not just the viewer window.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Create and set up the content pane.
		JComponent newContentPane = new SessionViewer();
		// Swing content panes must be opaque to paint their own background.
		newContentPane.setOpaque(true);
		frame.setContentPane(newContentPane);

		// Show our window
		frame.pack();
		frame.setVisible(true);

	}

    /**
	 * Refresh everything in the view
	 *
	 * @see refreshTree, refreshDataStructure
	 */
	public static void refreshAll() {

		// Rebuilds the tree first and then the aggregate tables; both read ds, so ds must be set.
		refreshTree();
		refreshDataStructure();
	
		// refreshDataStructure has just hidden the settings pane; this only moves the divider of
		// the outer split to 600 px.
		splitPaneS.setDividerLocation(600);
	}
	/**
	 * Refresh the tree in the left side of the frame
	 *
	 */
	public static synchronized void refreshTree() {

		// Disables valueChanged during the rebuild; removing children and reloading can fire
		// selection events for nodes that no longer exist.
		flagE = false;
		// Drops every session and lap node but keeps the root, so the root text that valueChanged
		// compares against stays the same.
		top.removeAllChildren();
		// JTree.removeAll is the Container method and removes child AWT components of the tree,
		// not model nodes; the nodes were already cleared above.
		tree.removeAll();

		// Draw the tree with all sessions and laps
		for (DanasSession s : ds.getSessions()) {
			DefaultMutableTreeNode session = null;
			// The text format matters: valueChanged strips the 7-character prefix "Session" with
			// substring(7), so "Session12" yields session ID 12.
			session = new DefaultMutableTreeNode("Session" + s.getSessionID());
			top.add(session);
			for (DanasLap l : s.getLaps()) {
				DefaultMutableTreeNode lap = null;
				// Laps are named "Lap<lid>-<sid>". valueChanged takes the lap ID between index 3
				// and the last "-" and the session ID after it; for example, "Lap3-12" gives lid 3
				// and sid 12.
				lap = new DefaultMutableTreeNode("Lap" + l.getLapID() + "-" + s.getSessionID());
				session.add(lap);
			}
		}

		try {
			// reload tells the JTree that the whole structure under the root changed, so the new
			// session and lap nodes appear.
			treeModel.reload();
		} catch (ArrayIndexOutOfBoundsException ex) {
			// An ArrayIndexOutOfBoundsException during reload is only logged to the console; the
			// method then still re-enables selection handling.
			System.out.println("ATTENZIONE: eccezione treModel");
		}
        // From here on, tree clicks again reach refreshSession, refreshLap or
        // refreshDataStructure.
        flagE = true;
    }
	/**
	 * Refresh everything in the data structure side of the frame
	 */
	private static void refreshDataStructure() {
		// All the Values from sessions, min, avg, max
		splitPaneS.getBottomComponent().setVisible(false);
		scrollNote.setVisible(false);

		// With no sessions, nothing is written and the tables keep whatever they last showed;
		// stateChanged blanks them for REMOVE_DATA.
		if (ds.getNSessions() < 1)
			return;

		// Channel names come from the default session's settings, and das.get(0) through
		// das.get(7) below need at least eight entries. The aggregate labels therefore follow that
		// session even if others name their channels differently.
		Vector<DanasAnalogSetting> das = ds.getDefaultSession().getSessionSettings().getAnalogSettings();

		// The aggregate view has no notes, so the hidden notes area is emptied.
		noteText.setText("");

		// Totals summed over every session: distance, time and the sizes of each session's GPS and
		// value data lists.
		double distanceT = 0;
		int timeT = 0;
		int NGPS = 0;
		int NValue = 0;

		for (DanasSession s : ds.getSessions()) {
			// Each session's distance is divided by 1000.0 before summing and shown with a "Km"
			// suffix; for example, 2500 and 1500 add up to 4.0.
			distanceT += (s.getDistanceCovered(null, DanasDataStructureConstants.DataType.GPS) / 1000.0);
			// Durations are summed as int and formatted by timeToHumanHours below.
			timeT += s.getDuration(null, DanasDataStructureConstants.DataType.GPS);
			NGPS += s.getAllGpsData().size();
			NValue += s.getAllValueData().size();
		}

		table2.setValueAt(Language.string("Sessions"), 0, 0);
		table2.setValueAt(Language.string("Total time"), 1, 0);
		table2.setValueAt(Language.string("Distance"), 2, 0);
		table2.setValueAt("GPS", 3, 0);
		table2.setValueAt("Values", 4, 0);
		// Rows 5 and 6 hold settings and video file names only in the session view; here they are
		// filled with placeholders.
		table2.setValueAt("---", 5, 0);
		table2.setValueAt("---", 6, 0);

		// Row 0 of the value column is the session count; the aggregate view has no single session
		// ID to show.
		table2.setValueAt(ds.getNSessions(), 0, 1);
		table2.setValueAt(MeasuresUtil.timeToHumanHours(timeT), 1, 1); 
		table2.setValueAt(MeasuresUtil.valueToHumanReadable(distanceT, 3) + "Km",
				2, 1);
		table2.setValueAt(NGPS, 3, 1);
		table2.setValueAt(NValue, 4, 1);
		table2.setValueAt("---", 5, 1);
		table2.setValueAt("---", 6, 1);

		table.setValueAt("GPS Speed", 0, 0);
		table.setValueAt("Vel1", 1, 0);
		table.setValueAt("Vel2", 2, 0);
		table.setValueAt("Rpm", 3, 0);
		// Rows 4-11 take their labels from analog settings 0-7; channels 3 and 4 (index 2 and 3)
		// get the "(Front)" and "(Rear)" suffixes in every view.
		table.setValueAt(das.get(0).getName(), 4, 0);
		table.setValueAt(das.get(1).getName(), 5, 0);
		table.setValueAt(das.get(2).getName() + "(Front)", 6, 0);
		table.setValueAt(das.get(3).getName() + "(Rear)", 7, 0);
		table.setValueAt(das.get(4).getName(), 8, 0);
		table.setValueAt(das.get(5).getName(), 9, 0);
		table.setValueAt(das.get(6).getName(), 10, 0);
		table.setValueAt(das.get(7).getName(), 11, 0);
		// Rows 12-23 repeat the twelve quantities of rows 0-11 in the same order, labelled d(...)
		// and filled from the dVEL_GPS, dSPEED1 through dANALOG8 value types.
		table.setValueAt("d(GPS Speed)", 12, 0);
		table.setValueAt("d(Vel1)", 13, 0);
		table.setValueAt("d(Vel2)", 14, 0);
		table.setValueAt("d(Rpm)", 15, 0);
		table.setValueAt("d(" + das.get(0).getName() + ")", 16, 0);
		table.setValueAt("d(" + das.get(1).getName() + ")", 17, 0);
		table.setValueAt("d(" + das.get(2).getName() + "(Front)" + ")", 18, 0);
		table.setValueAt("d(" + das.get(3).getName() + "(Rear)" + ")", 19, 0);
		table.setValueAt("d(" + das.get(4).getName() + ")", 20, 0);
		table.setValueAt("d(" + das.get(5).getName() + ")", 21, 0);
		table.setValueAt("d(" + das.get(6).getName() + ")", 22, 0);
		table.setValueAt("d(" + das.get(7).getName() + ")", 23, 0);
		// Column 1 holds minimums over the whole data structure, computed by ds.getMinGenericData.
		// Every statistic cell is formatted by valueToHumanReadable with argument 3.
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3), 12, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3), 13, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3), 14, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dRPM), 3), 15, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3), 16, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3), 17, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3), 18, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3), 19, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3), 20, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3), 21, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3), 22, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3), 23, 1);
		// Column 2 holds averages over all sessions from ds.getAvgGenericData, in the same row
		// order as the minimums.
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3), 12, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3), 13, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3), 14, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dRPM), 3), 15, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3), 16, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3), 17, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3), 18, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3), 19, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3), 20, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3), 21, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3), 22, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3), 23, 2);
		// Column 3 holds maximums from ds.getMaxGenericData, completing the 24x4 grid row by row.
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3), 12, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3), 13, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3), 14, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dRPM), 3), 15, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3), 16, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3), 17, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3), 18, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3), 19, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3), 20, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3), 21, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3), 22, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(ds.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3), 23, 3);
		// Console trace marking the end of an aggregate refresh.
		System.out.println("aggiornato session");
	}

	/**
	 * Refresh single session
	 *
	 * @param sid
	 */
	private static void refreshSession(int sid) {

		// All the Values from sessions, min, avg, max
		splitPaneS.getBottomComponent().setVisible(true);
		scrollNote.setVisible(true);
		splitPaneS.setDividerLocation(400);
		// Channel labels come from this session's own settings, unlike the aggregate view, which
		// uses the default session. At least eight analog settings are needed for the get(0..7)
		// calls.
		Vector<DanasAnalogSetting> das = ds.getSession(sid).getSessionSettings().getAnalogSettings();
		DanasSession dses = ds.getSession(sid);
		DanasSessionSettings sSet = dses.getSessionSettings();
		// Session time is end hour minus start hour, each parsed by MeasuresUtil.parseGPStime,
		// rather than the getDuration sum used in the aggregate view.
		long time = MeasuresUtil.parseGPStime(dses.getSessionEndHour()) - MeasuresUtil.parseGPStime(dses.getSessionStartHour());

		// Shows this session's notes in the now-visible notes area.
		noteText.setText(dses.getNotes()); //note

		table2.setValueAt("Session ID", 0, 0);
		table2.setValueAt(Language.string("Total time"), 1, 0);
		table2.setValueAt(Language.string("Distance"), 2, 0);
		table2.setValueAt("GPS", 3, 0);
		table2.setValueAt("Values", 4, 0);
		// Only the session view uses rows 5 and 6 for real values: the settings file name and the
		// video file name.
		table2.setValueAt("Settings File", 5, 0);
		table2.setValueAt("Video File", 6, 0);

		// Set values
		table2.setValueAt(sid, 0, 1);
		table2.setValueAt(MeasuresUtil.timeToHumanHours(time),1, 1);
		// Distance is divided by 1000.0 and formatted by valueToHumanReadableDouble with argument
		// 2, unlike the aggregate and lap views, which use valueToHumanReadable with 3.
		table2.setValueAt(MeasuresUtil.valueToHumanReadableDouble(dses.getDistanceCovered(null, DanasDataStructureConstants.DataType.GPS) / 1000.0,2)+ "Km", 2, 1);
		table2.setValueAt(dses.getAllGpsData().size(), 3, 1);
		table2.setValueAt(dses.getAllValueData().size(), 4, 1);
		table2.setValueAt(dses.getSessionSettings().getSettingsFileName(), 5, 1);
		// With no video file name, a localized "Not present" is shown instead of an empty cell.
		if(dses.getVideoFilename() == null)
			table2.setValueAt(Language.string("Not present"), 6, 1);
		else 
			table2.setValueAt(dses.getVideoFilename(), 6, 1);

		// The same 24-row label layout as the aggregate view, but the labels are built from this
		// session's channel names.
		table.setValueAt("GPS Speed", 0, 0);
		table.setValueAt("Vel1", 1, 0);
		table.setValueAt("Vel2", 2, 0);
		table.setValueAt("Rpm", 3, 0);
		table.setValueAt(das.get(0).getName(), 4, 0);
		table.setValueAt(das.get(1).getName(), 5, 0);
		table.setValueAt(das.get(2).getName() + "(Front)", 6, 0);
		table.setValueAt(das.get(3).getName() + "(Rear)", 7, 0);
		table.setValueAt(das.get(4).getName(), 8, 0);
		table.setValueAt(das.get(5).getName(), 9, 0);
		table.setValueAt(das.get(6).getName(), 10, 0);
		table.setValueAt(das.get(7).getName(), 11, 0);
		table.setValueAt("d(GPS Speed)", 12, 0);
		table.setValueAt("d(Vel1)", 13, 0);
		table.setValueAt("d(Vel2)", 14, 0);
		table.setValueAt("d(Rpm)", 15, 0);
		table.setValueAt("d(" + das.get(0).getName() + ")", 16, 0);
		table.setValueAt("d(" + das.get(1).getName() + ")", 17, 0);
		table.setValueAt("d(" + das.get(2).getName() + "(Front))", 18, 0);
		table.setValueAt("d(" + das.get(3).getName() + "(Rear))", 19, 0);
		table.setValueAt("d(" + das.get(4).getName() + ")", 20, 0);
		table.setValueAt("d(" + das.get(5).getName() + ")", 21, 0);
		table.setValueAt("d(" + das.get(6).getName() + ")", 22, 0);
		table.setValueAt("d(" + das.get(7).getName() + ")", 23, 0);
		// Set values
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3),  1, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3),12, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3), 13, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3),14, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dRPM), 3),15, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3),16, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3),17, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3),18, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3),19, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3),20, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3),21, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3),22, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3),23, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11,2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3),12, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3),13, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3),14, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dRPM), 3),15, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3),16, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3),17, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3),18, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3),19, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3),20, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3),21, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3),22, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3),23, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3),12, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED1),	3),13, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED2),	3),14, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dRPM), 3),15, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3),16, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3),17, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3),18, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3),19, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3),20, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3),21, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3),22, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dses.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3),23, 3);

		// ALL THE SETTINGS
		tableS.setValueAt(Language.string("Velocità1 Circonferenza"), 0, 0);
		tableS.setValueAt(Language.string("Velocità1 Pignone"), 1, 0);
		tableS.setValueAt(Language.string("Velocità1 Corona"), 2, 0);
		tableS.setValueAt(Language.string("Velocità2 Circonferenza"), 3, 0);
		tableS.setValueAt(Language.string("Velocità2 Pignone"), 4, 0);
		tableS.setValueAt(Language.string("Velocità2 Corona"), 5, 0);
		tableS.setValueAt(Language.string("Analog1 Name"), 6, 0);
		tableS.setValueAt("Analog1 Min", 7, 0);
		tableS.setValueAt("Analog1 Max", 8, 0);
		tableS.setValueAt(Language.string("Analog2 Name"), 9, 0);
		tableS.setValueAt("Analog2 Min", 10, 0);
		tableS.setValueAt("Analog2 Max", 11, 0);
		tableS.setValueAt(Language.string("Analog3 Name"), 12, 0);
		tableS.setValueAt("Analog3 Min", 13, 0);
		tableS.setValueAt("Analog3 Max", 14, 0);
		tableS.setValueAt(Language.string("Analog4 Name"), 15, 0);
		tableS.setValueAt("Analog4 Min", 16, 0);
		tableS.setValueAt("Analog4 Max", 17, 0);
		tableS.setValueAt(Language.string("Analog5 Name"), 18, 0);
		tableS.setValueAt("Analog5 Min", 19, 0);
		tableS.setValueAt("Analog5 Max", 20, 0);
		tableS.setValueAt(Language.string("Analog6 Name"), 21, 0);
		tableS.setValueAt("Analog6 Min", 22, 0);
		tableS.setValueAt("Analog6 Max", 23, 0);
		tableS.setValueAt(Language.string("Analog7 Name"), 24, 0);
		tableS.setValueAt("Analog7 Min", 25, 0);
		tableS.setValueAt("Analog7 Max", 26, 0);
		tableS.setValueAt(Language.string("Analog8 Name"), 27, 0);
		tableS.setValueAt("Analog8 Min", 28, 0);
		tableS.setValueAt("Analog8 Max", 29, 0);
		tableS.setValueAt("Gear1", 30, 0);
		tableS.setValueAt("Gear2", 31, 0);
		tableS.setValueAt("Gear3", 32, 0);
		tableS.setValueAt("Gear4", 33, 0);
		tableS.setValueAt("Gear5", 34, 0);
		tableS.setValueAt("Gear6", 35, 0);


		// SET THE VALUES
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(0)).getWheelCirconference(), 0, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(0)).getPinionTeeth(), 1, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(0)).getRingGearTeeth(), 2, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(1)).getWheelCirconference(), 3, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(1)).getPinionTeeth(), 4, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(1)).getRingGearTeeth(), 5, 1);
		// Analog channel i fills rows 6+3i, 7+3i and 8+3i; for example, i = 2 writes rows 12, 13
		// and 14. Eight channels exactly fill rows 6-29.
		int i = 0;
		for(DanasAnalogSetting das1:sSet.getAnalogSettings()){
		    tableS.setValueAt(das1.getName(), 6 + 3 * i, 1);
		    tableS.setValueAt(das1.getMin(), 7 + 3 * i, 1);
		    tableS.setValueAt(das1.getMax(), 8 + 3 * i, 1);
		    i++;
		}
		// The gear array must have at least six elements; gears 0-5 go to rows 30-35 after the
		// analog loop.
		tableS.setValueAt(sSet.getGears()[0], 30, 1);
		tableS.setValueAt(sSet.getGears()[1], 31, 1);
		tableS.setValueAt(sSet.getGears()[2], 32, 1);
		tableS.setValueAt(sSet.getGears()[3], 33, 1);
		tableS.setValueAt(sSet.getGears()[4], 34, 1);
		tableS.setValueAt(sSet.getGears()[5], 35, 1);

		// Final divider position for the outer split once the settings are filled, overriding the
		// 400 set at the start.
		splitPaneS.setDividerLocation(600);
    }

	/**
	 * Refresh Single lap
	 * 
	 * @param sid
	 * @param lid
	 */
	private static void refreshLap(int sid, int lid) {
		
		// All the Values from sessions, min, avg, max
		splitPaneS.getBottomComponent().setVisible(true);
		scrollNote.setVisible(true);
		splitPaneS.setDividerLocation(400);
		// Channel labels come from the parent session's settings, looked up by the sid parsed from
		// the lap node name.
		Vector<DanasAnalogSetting> das = ds.getSession(sid).getSessionSettings().getAnalogSettings();
		// The lap is looked up by its ID within the session it was listed under in the tree.
		DanasLap dl = ds.getSession(sid).getLap(lid);
		// Settings are reached through the lap's own session reference, so the settings table
		// shows the same values as the parent session.
		DanasSessionSettings sSet = dl.getSession().getSessionSettings();

		// Laps show the notes of their parent session; no lap-level notes are read.
		noteText.setText(dl.getSession().getNotes());

		table2.setValueAt("Lap ID", 0, 0);
		table2.setValueAt(Language.string("Total time"), 1, 0);
		table2.setValueAt(Language.string("Distance"), 2, 0);
		table2.setValueAt("GPS", 3, 0);
		table2.setValueAt("Values", 4, 0);
		table2.setValueAt("---", 5, 0);
		table2.setValueAt("---", 6, 0);

		// Set values
		table2.setValueAt(lid, 0, 1);
		// Lap duration is cast to int and formatted by timeToHumanReadable, unlike the
		// timeToHumanHours used for sessions.
		table2.setValueAt(MeasuresUtil.timeToHumanReadable((int) dl.getDuration()), 1, 1);
		// Distance is computed on the parent session between the lap's start and end, divided by
		// 1000.0 and suffixed "Km".
		table2.setValueAt(MeasuresUtil.valueToHumanReadable((ds.getSession(sid).getDistanceCoveredFromTo(dl.getStart(), dl.getEnd(), DanasDataStructureConstants.DataType.GPS) / 1000.0), 3) + "Km",
				2, 1);
		// Counts come from the lap's own GPS and value lists, not the session's.
		table2.setValueAt(dl.getAllGPSData().size(), 3, 1);
		table2.setValueAt(dl.getAllValueData().size(), 4, 1);
		// As in the aggregate view, the file-name rows get placeholders for laps.
		table2.setValueAt("---", 5, 1);
		table2.setValueAt("---", 6, 1);

		table.setValueAt("GPS Speed", 0, 0);
		table.setValueAt("Vel1", 1, 0);
		table.setValueAt("Vel2", 2, 0);
		table.setValueAt("Rpm", 3, 0);
		table.setValueAt(das.get(0).getName(), 4, 0);
		table.setValueAt(das.get(1).getName(), 5, 0);
		table.setValueAt(das.get(2).getName() + "(Front)", 6, 0);
		table.setValueAt(das.get(3).getName() + "(Rear)", 7, 0);
		table.setValueAt(das.get(4).getName(), 8, 0);
		table.setValueAt(das.get(5).getName(), 9, 0);
		table.setValueAt(das.get(6).getName(), 10, 0);
		table.setValueAt(das.get(7).getName(), 11, 0);
		table.setValueAt("d(GPS Speed)", 12, 0);
		table.setValueAt("d(Vel1)", 13, 0);
		table.setValueAt("d(Vel2)", 14, 0);
		table.setValueAt("d(Rpm)", 15, 0);
		table.setValueAt("d(" + das.get(0).getName() + ")", 16, 0);
		table.setValueAt("d(" + das.get(1).getName() + ")", 17, 0);
		table.setValueAt("d(" + das.get(2).getName() + "(Front))", 18, 0);
		table.setValueAt("d(" + das.get(3).getName() + "(Rear))", 19, 0);
		table.setValueAt("d(" + das.get(4).getName() + ")", 20, 0);
		table.setValueAt("d(" + das.get(5).getName() + ")", 21, 0);
		table.setValueAt("d(" + das.get(6).getName() + ")", 22, 0);
		table.setValueAt("d(" + das.get(7).getName() + ")", 23, 0);
		// Set values
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3),
				12, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3),
				13, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3),
				14, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dRPM), 3),	15, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3),
				16, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3),
				17, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3),
				18, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3),
				19, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3),
				20, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3),
				21, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3),
				22, 1);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMinGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3),
				23, 1);
		// Lap averages for rows 0-23, in the same value-type order as the minimums above.
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5,	2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3),	6, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3),
				12, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3),
				13, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3),
				14, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dRPM), 3), 15, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3),
				16, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3),
				17, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3),
				18, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3),
				19, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3),
				20, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3),
				21, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3),
				22, 2);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getAvgGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3),
				23, 2);
		// Lap maximums for rows 0-23, the last column of the statistics grid.
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.VEL_GPS), 3), 0, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED1), 3), 1,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.SPEED2), 3), 2,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.RPM), 3), 3, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG1), 3), 4,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG2), 3), 5,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG3), 3), 6,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG4), 3), 7,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG5), 3), 8,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG6), 3), 9,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG7), 3), 10, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.ANALOG8), 3), 11, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dVEL_GPS), 3), 12,3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED1), 3), 13,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dSPEED2), 3), 14,	3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dRPM), 3), 15, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG1), 3),16, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG2), 3),17, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG3), 3),18, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG4), 3),19, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG5), 3),20, 3);
		table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG6), 3),21, 3);
	    table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG7), 3), 22, 3);
	    table.setValueAt(MeasuresUtil.valueToHumanReadable(dl.getMaxGenericData(DanasDataStructureConstants.ValueType.dANALOG8), 3), 23,3);

		// ALL THE SETTINGS
		tableS.setValueAt(Language.string("Velocità1 Circonferenza"), 0, 0);
		tableS.setValueAt(Language.string("Velocità1 Pignone"), 1, 0);
		tableS.setValueAt(Language.string("Velocità1 Corona"), 2, 0);
		tableS.setValueAt(Language.string("Velocità2 Circonferenza"), 3, 0);
		tableS.setValueAt(Language.string("Velocità2 Pignone"), 4, 0);
		tableS.setValueAt(Language.string("Velocità2 Corona"), 5, 0);
		tableS.setValueAt(Language.string("Analog1 Name"), 6, 0);
		tableS.setValueAt("Analog1 Min", 7, 0);
		tableS.setValueAt("Analog1 Max", 8, 0);
		tableS.setValueAt(Language.string("Analog2 Name"), 9, 0);
		tableS.setValueAt("Analog2 Min", 10, 0);
		tableS.setValueAt("Analog2 Max", 11, 0);
		tableS.setValueAt(Language.string("Analog3 Name"), 12, 0);
		tableS.setValueAt("Analog3 Min", 13, 0);
		tableS.setValueAt("Analog3 Max", 14, 0);
		tableS.setValueAt(Language.string("Analog4 Name"), 15, 0);
		tableS.setValueAt("Analog4 Min", 16, 0);
		tableS.setValueAt("Analog4 Max", 17, 0);
		tableS.setValueAt(Language.string("Analog5 Name"), 18, 0);
		tableS.setValueAt("Analog5 Min", 19, 0);
		tableS.setValueAt("Analog5 Max", 20, 0);
		tableS.setValueAt(Language.string("Analog6 Name"), 21, 0);
		tableS.setValueAt("Analog6 Min", 22, 0);
		tableS.setValueAt("Analog6 Max", 23, 0);
		tableS.setValueAt(Language.string("Analog7 Name"), 24, 0);
		tableS.setValueAt("Analog7 Min", 25, 0);
		tableS.setValueAt("Analog7 Max", 26, 0);
		tableS.setValueAt(Language.string("Analog8 Name"), 27, 0);
		tableS.setValueAt("Analog8 Min", 28, 0);
		tableS.setValueAt("Analog8 Max", 29, 0);
		tableS.setValueAt("Gear1", 30, 0);
		tableS.setValueAt("Gear2", 31, 0);
		tableS.setValueAt("Gear3", 32, 0);
		tableS.setValueAt("Gear4", 33, 0);
		tableS.setValueAt("Gear5", 34, 0);
		tableS.setValueAt("Gear6", 35, 0);

		// SET THE VALUES
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(0)).getWheelCirconference(), 0, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(0)).getPinionTeeth(), 1, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(0)).getRingGearTeeth(), 2, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(1)).getWheelCirconference(), 3, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(1)).getPinionTeeth(), 4, 1);
		tableS.setValueAt(((DanasSpeedSetting) sSet.getSpeedsSettings().get(1)).getRingGearTeeth(), 5, 1);
		// Same analog mapping: channel i fills rows 6+3i to 8+3i.
		int i = 0;
		for(DanasAnalogSetting das1:sSet.getAnalogSettings()){
		    tableS.setValueAt(das1.getName(), 6 + 3 * i, 1);
		    tableS.setValueAt(das1.getMin(), 7 + 3 * i, 1);
		    tableS.setValueAt(das1.getMax(), 8 + 3 * i, 1);
		    i++;
		}
		// Gear values go to rows 30-35, which needs six entries in getGears.
		tableS.setValueAt(sSet.getGears()[0], 30, 1);
		tableS.setValueAt(sSet.getGears()[1], 31, 1);
		tableS.setValueAt(sSet.getGears()[2], 32, 1);
		tableS.setValueAt(sSet.getGears()[3], 33, 1);
		tableS.setValueAt(sSet.getGears()[4], 34, 1);
		tableS.setValueAt(sSet.getGears()[5], 35, 1);

		// Moves the divider to its final 600 px position once every table is filled.
		splitPaneS.setDividerLocation(600);
	}

	/**
	 * Set the data structure for this instance
	 *
	 * @param dds
	 */
	public void setDataStructure(DanasDataStructure dds) {

        // The field is static, so this changes the data source of every SessionViewer at once.
        ds = dds;
    }

	/**
	 * Dispatches a tree click by node text: the root text gives the aggregate view, "Session<id>"
	 * gives a session, and "Lap<lid>-<sid>" gives a lap.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent arg0) {

		// Ignored while refreshTree is rebuilding the nodes.
		if (flagE == true) {
			// The node is null when the selection is cleared. getUserObject then throws a
			// NullPointerException, which the outer catch prints.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			try {
				Object nodeInfo = node.getUserObject();
				String s;
				try{
					// The cast and comparison sit in their own try. If they throw, a message is
					// printed and processing continues with the leaf or branch parsing below.
					if(((String) nodeInfo).equals(Language.string("Sessions"))) {
						refreshDataStructure();
						return;
					}
				} catch(Exception e){System.out.println("Node info era null in SessionViewer");}
				// A leaf is either a lap or a session without laps, so the first character decides
				// which.
				if (node.isLeaf()) {
					s = (String) nodeInfo;
					int lid;
					int sid;
					// Session names start with "S" and lap names with "L".
					if (s.subSequence(0, 1).equals("S"))   //Session7
					{
						s = (String) nodeInfo; 
						// Skips the 7 characters of "Session"; a non-numeric rest throws
						// NumberFormatException, which the outer catch prints.
						sid = Integer.parseInt(s.substring(7, s.length())); // the digits after "Session" are the session ID
						refreshSession(sid);
					} 
					else 
					{
						s = (String) nodeInfo;   //Lap0-0
						// For "Lap3-12", lastIndexOf("-") is 4, so the lap ID is the text from
						// index 3 to 4 ("3") and the session ID is the text after the dash ("12").
						lid = Integer.parseInt(s.substring(3, s.lastIndexOf("-")));
						sid = Integer.parseInt(s.substring(s.lastIndexOf("-") + 1, s.length()));
						refreshLap(sid, lid);
					}
				}
				else 
				{
					// A non-leaf that is not the root is a session with lap children; a failure to
					// parse its ID is silently ignored.
					s = (String) nodeInfo;   //Session7
					try {
						int sid = Integer.parseInt(s.substring(7, s.length())); 
						refreshSession(sid);
					} catch(Exception e){}
				}
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}

	/**
	 * Runs on every data-structure change event and redraws the viewer according to the change
	 * type.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		// Converts the change reported by ds to ChangeType by name; valueOf throws
		// IllegalArgumentException if the name matches no ChangeType constant.
		DanasDataStructureConstants.ChangeType ct = DanasDataStructureConstants.ChangeType.valueOf(ds.getChange().name());
		// Both refreshes run for every change type before the switch, so even the cases that only
		// break still reset the tables to the aggregate view and rebuild the tree.
		refreshDataStructure();
		refreshTree();

		switch (ct) {
			// For REFRESH_ALL and NEW_SETTINGS, refreshAll rebuilds the tree and aggregate tables
			// a second time and sets the outer divider to 600.
			case REFRESH_ALL: refreshAll(); break;
			// New data rebuilds the tree again and clears the notes area.
			case NEW_DATA: refreshTree(); noteText.setText(""); break;
			case NEW_SETTINGS: refreshAll(); break;
			case SEL_SESSION: break;
			case DESEL_SESSION: break;
			case SESSION_COLOR: break;
			case SEL_LAP: break;
			case DESEL_LAP: break;
			case LAP_COLOR: break;
			case SEL_ALL_SESSION: break;
			case DESEL_ALL_SESSION: break;
			case SEL_ALL_LAP: break;
			case DESEL_ALL_LAP: break;
			case REMOVE_DATA: refreshTree();
							  noteText.setText("");
							  // refreshDataStructure returns early when no sessions remain, so
							  // without this block the summary and statistics tables would keep
							  // showing the removed data.
							  if(ds.getNSessions()<1) //pulisce la tabella se nn ho pi session
							  {
								  // Blanks all 7x2 cells of table2, matching the size of data2.
								  for(int i = 0 ; i < 7 ; i++){
									  for(int k =0 ; k < 2 ; k++){
										  table2.setValueAt("" , i, k);
									  }
								  }
								  // Blanks all 24x4 cells of table, matching data; tableS is not
								  // cleared but stays hidden, because refreshDataStructure hid the
								  // settings pane.
								  for(int i = 0 ; i < 24 ; i++){
									  for(int k =0 ; k < 4 ; k++){
										  table.setValueAt("" , i, k);
									  }
								  }
							  }
			                  break;
			case NOTES: break;
			// Reached for any ChangeType constant not listed above; it only reports the event on
			// standard error.
			default: System.err.println("SessionViewer: Unknown ChangeType"); break;
		}
	}

}
