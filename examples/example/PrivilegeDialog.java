/*
 * Plays the calling dialog's part: starts the server's stand-in from stubs/, puts in a small
 * sample, and shows CLERK's object privileges in a PrivilegeTree with the five buttons a
 * privilege dialog has. Apply sends the statements to the stand-in, which prints them.
 */
package example;

import com.dm.JmDatabase;
import com.dm.dmtree.PrivilegeTree;
import com.dm.dmtree.TreeObject;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import stub.DictionaryServer;

public class PrivilegeDialog {
	/**
	 * The user id that the SYSUSERS row, the SHOP schema owner, the SYSTVGRANTS grantee and the
	 * PrivilegeTree argument all share. If they disagree, the tree is built for a user who holds
	 * none of the sample grants.
	 */
	private static final int CLERK = 50;

	/**
	 * One button's action on the selected object. It may throw checked exceptions because
	 * addButton catches every Exception and shows it in a message dialog.
	 */
	interface Edit {
		void apply(TreeObject obj) throws Exception;
	}

	public static void main(String[] args) throws Exception {
		DictionaryServer server = new DictionaryServer();
		server.insert("SYSDATABASES", "SALES", 1);
		server.insert("SYSUSERS", CLERK, "CLERK");
		server.insert("SYSSCHEMAS", 2, "SHOP", CLERK);
		server.insert("SYSTABLES", "SYSOBJECTS", 10, 2, "S");
		server.insert("SYSTABLES", "ORDERS", 1001, 2, "U");
		server.insert("SYSTABLES", "CUSTOMERS", 1002, 2, "U");
		server.insert("SYSVIEWS", "BIG_ORDERS", 1003, "U", "N", "Y", 2);
		server.insert("SYSCOLUMNS", "NAME", 0, "VARCHAR", 128, 0, "N", null, 10);
		server.insert("SYSCOLUMNS", "ID", 0, "INT", 4, 0, "N", null, 1001);
		server.insert("SYSCOLUMNS", "AMOUNT", 1, "DEC", 10, 2, "Y", "0", 1001);
		server.insert("SYSCOLUMNS", "NAME", 0, "VARCHAR", 50, 0, "Y", null, 1002);
		server.insert("SYSCOLUMNS", "ID", 0, "INT", 4, 0, "N", null, 1003);
		server.insert("SYSPROCS", "ADD_ORDER", 83887081, 2);
		server.insert("SYSPROCS", "ORDER_COUNT", 100664297, 2);
		server.insert("SYSSEQUENCES", "ORDER_SEQ", 2001, 2);
		// Gives CLERK a single starting privilege on ORDERS (object id 1001), without grant option
		// ("N"), so the held table is not empty at first.
		server.insert("SYSTVGRANTS", 8192, "N", 1001, CLERK);
		JmDatabase jmDb = new JmDatabase(server.getConnection());
		// The Swing frame and its models are built on the event dispatch thread, and only after
		// every sample row is in.
		SwingUtilities.invokeLater(() -> show(jmDb));
	}

	private static void show(JmDatabase jmDb) {
		DefaultListModel listModel = new DefaultListModel();
		// The column classes make JTable draw column 0 as an icon and column 2 as a check box,
		// instead of the text of those values.
		DefaultTableModel tableModel = new DefaultTableModel(new Object[] {"", "Privilege", "Grant option"}, 0) {
			public Class<?> getColumnClass(int column) {
				return column == 0 ? Icon.class : column == 2 ? Boolean.class : String.class;
			}
		};
		// The tree gets the same list and table model objects that the JList and JTable below
		// display, so anything it puts into them appears in those views.
		PrivilegeTree tree = new PrivilegeTree(jmDb, "", CLERK, "CLERK", false, false, listModel, tableModel, new Vector(), new Vector());
		JList list = new JList(listModel);
		JTable table = new JTable(tableModel);
		JFrame frame = new JFrame("Object privileges of CLERK");
		JPanel buttons = new JPanel(new GridLayout(1, 5));
		// Grant takes the name selected in the available list. Revoke and Grant option take the
		// name from the selected held row. With nothing selected, each of these passes null.
		addButton(buttons, tree, "Grant", obj -> obj.grantObjPrivilege((String) list.getSelectedValue()));
		addButton(buttons, tree, "Revoke", obj -> obj.revokeObjPrivilege(heldPrivilege(table)));
		addButton(buttons, tree, "Grant option", obj -> obj.changeObjPrivilege(heldPrivilege(table)));
		addButton(buttons, tree, "Apply", obj -> obj.executeSQL());
		addButton(buttons, tree, "Revert", obj -> obj.revert());
		JPanel privileges = new JPanel(new GridLayout(2, 1));
		privileges.add(new JScrollPane(list));
		privileges.add(new JScrollPane(table));
		JPanel views = new JPanel(new GridLayout(1, 2));
		views.add(new JScrollPane(tree));
		views.add(privileges);
		frame.add(views, BorderLayout.CENTER);
		frame.add(buttons, BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(700, 450);
		frame.setVisible(true);
	}

	private static String heldPrivilege(JTable table) {
		int row = table.getSelectedRow();
		// getSelectedRow gives -1 when no row is selected, which becomes null here. Column 1 is
		// the privilege name column of the table model.
		return row < 0 ? null : (String) table.getValueAt(row, 1);
	}

	private static void addButton(JPanel buttons, PrivilegeTree tree, String label, Edit edit) {
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
			// Clicks are ignored when no node is selected or when the node's user object is not a
			// TreeObject.
			if (node == null || !(node.getUserObject() instanceof TreeObject)) {
				return;
			}
			TreeObject obj = (TreeObject) node.getUserObject();
			try {
				edit.apply(obj);
			} catch (Exception ex) {
				// A failing edit is reported in a dialog placed over its button and does not
				// escape the listener.
				JOptionPane.showMessageDialog(button, ex.toString());
			}
			// This runs after every edit, including failed ones. It reads both lists from the
			// object again and hands them back to the tree, which the tests show refills the list
			// and table models.
			tree.setCurrentObjPrivilege(obj.getGotOjbPrivilege(), obj.getAvailableOjbPrivilege());
		});
		buttons.add(button);
	}
}
