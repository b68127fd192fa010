/*
 * These tests drive PrivilegeTree the way a privilege dialog does. A tree is built on a
 * DictionaryServer filled by fill() and nodes are selected by label. The tests then read back the
 * list and table models given to the tree, the icons from its cell renderer, and the SQL a
 * TreeObject builds and sends. select, children and names are static so PrivilegeRulesTest can
 * reuse them, and tree() reads the server field, which that class sets directly. refill copies the
 * current object's held and available lists back into the tree, the step the dialog's buttons take
 * after each edit, so it must run before the models are read after edits.
 */
package com.dm.dmtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dm.JmDatabase;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.DictionaryServer;

/** The library's jobs, driven as a privilege dialog drives them. */
class PrivilegeTreeTest {
	/**
	 * This id must match the SYSUSERS row, the SHOP owner and the grantee in fill(), or the tree
	 * shows privileges of a user holding none.
	 */
	static final int CLERK = 50;
	/**
	 * The labels from the root's children down to the ORDERS node, as select() takes them.
	 */
	static final String[] ORDERS = {"SALES", "Schemas", "SHOP", "User Tables", "ORDERS"};

	DictionaryServer server;
	/**
	 * Each test instance gets new models, which the tree is given and the assertions read. row()
	 * expects three columns in the table: icon, privilege name and grant option.
	 */
	DefaultListModel listModel = new DefaultListModel();
	DefaultTableModel tableModel = new DefaultTableModel(0, 3);

	/**
	 * The expected lists in the tests follow this insert order, for example SALES before HR and
	 * ORDERS before INVOICES.
	 */
	@BeforeEach
	void fill() throws Exception {
		server = new DictionaryServer();
		server.insert("SYSDATABASES", "SALES", 1);
		server.insert("SYSDATABASES", "HR", 2);
		server.insert("SYSUSERS", CLERK, "CLERK");
		server.insert("SYSSCHEMAS", 2, "SHOP", CLERK);
		server.insert("SYSTABLES", "SYSOBJECTS", 10, 2, "S");
		server.insert("SYSTABLES", "ORDERS", 1001, 2, "U");
		server.insert("SYSCOLUMNS", "ID", 0, "INT", 4, 0, "N", null, 1001);
		server.insert("SYSCOLUMNS", "AMOUNT", 1, "DEC", 10, 2, "Y", "0", 1001);
		server.insert("SYSVIEWS", "BIG_ORDERS", 1003, "U", "N", "Y", 2);
		server.insert("SYSPROCS", "ADD_ORDER", 83887081, 2);
		server.insert("SYSSEQUENCES", "ORDER_SEQ", 2001, 2);
		// The only grant at the start: CLERK holds one privilege on ORDERS without grant option.
		server.insert("SYSTVGRANTS", 8192, "N", 1001, CLERK);
	}

	PrivilegeTree tree(String catalog) {
		return new PrivilegeTree(new JmDatabase(server.getConnection()), catalog, CLERK, "CLERK", false, false,
			listModel, tableModel, new Vector(), new Vector());
	}

	/** Selects each labelled node in turn from the root, as a user clicks down the tree. */
	static DefaultMutableTreeNode select(PrivilegeTree tree, String... labels) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (String label : labels) {
			DefaultMutableTreeNode parent = node;
			// When several children share a label, the last one wins. If none matches, node stays
			// equal to parent and the assertTrue below fails with the missing label.
			for (Object child : Collections.list(parent.children())) {
				if (child.toString().equals(label)) {
					node = (DefaultMutableTreeNode) child;
				}
			}
			assertTrue(node != parent, label + " not under " + parent);
			// Every level is selected in turn, as a click would do, before the next label is
			// looked for among its children.
			tree.setSelectionPath(new TreePath(node.getPath()));
		}
		return node;
	}

	static List<String> children(DefaultMutableTreeNode node) {
		List<String> labels = new ArrayList<String>();
		for (Object child : Collections.list(node.children())) {
			labels.add(child.toString());
		}
		return labels;
	}

	/** The privilege names of a list of rows, or the labels of a list of nodes. */
	static List<String> names(List<?> rows) {
		List<String> names = new ArrayList<String>();
		for (Object row : rows) {
			// Privilege lists hold String[] rows whose first element is the name. Nodes and other
			// values are named by toString.
			names.add(row instanceof String[] ? ((String[]) row)[0] : row.toString());
		}
		return names;
	}

	TreeObject refill(PrivilegeTree tree) {
		TreeObject obj = (TreeObject) tree.getCurrentObject();
		tree.setCurrentObjPrivilege(obj.getGotOjbPrivilege(), obj.getAvailableOjbPrivilege());
		return obj;
	}

	List<String> row(int i) {
		// An ImageIcon made from a URL takes that URL as its description. Stripping everything up
		// to the last slash turns ".../images/insert.gif" into "insert.gif". String.valueOf turns
		// the Boolean grant option into "true" or "false".
		return Arrays.asList(((ImageIcon) tableModel.getValueAt(i, 0)).getDescription().replaceAll(".*/", ""),
			(String) tableModel.getValueAt(i, 1), String.valueOf(tableModel.getValueAt(i, 2)));
	}

	@Test
	void browsesDownToColumns() {
		PrivilegeTree tree = tree("");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals("Databases", root.toString());
		assertEquals(Arrays.asList("SALES", "HR"), children(root));
		assertEquals(Arrays.asList("System Tables", "User Tables", "Views", "Procedures", "Functions", "Sequences"),
			children(select(tree, "SALES", "Schemas", "SHOP")));
		assertEquals(Arrays.asList("Columns"), children(select(tree, ORDERS)));
		assertEquals(Arrays.asList("ID(INT(4),not null)", "AMOUNT(DEC(10,2),null,0)"),
			children(select(tree, "SALES", "Schemas", "SHOP", "User Tables", "ORDERS", "Columns")));
	}

	@Test
	void showsHeldAndAvailablePrivilegesOfSelection() {
		PrivilegeTree tree = tree("");
		select(tree, ORDERS);
		// Before any edit, ORDERS offers four privileges and shows one held row, SELECT without
		// grant option. Selecting the User Tables folder afterwards leaves both models empty.
		assertEquals(Arrays.asList("DELETE", "INSERT", "UPDATE", "REFERENCES"), names(Collections.list(listModel.elements())));
		assertEquals(1, tableModel.getRowCount());
		assertEquals(Arrays.asList("insert.gif", "SELECT", "false"), row(0));

		select(tree, "SALES", "Schemas", "SHOP", "User Tables");
		assertEquals(0, listModel.getSize());
		assertEquals(0, tableModel.getRowCount());
	}

	@Test
	void rendersEachNodeTypeWithItsIcon() {
		PrivilegeTree tree = tree("");
		TreeCellRenderer renderer = tree.getCellRenderer();
		String[][] expected = {
			{"SALES", "database.png"}, {"Schemas", "closedfolder.png"}, {"SHOP", "schema.png"},
			{"User Tables", "closedfolder.png"}, {"ORDERS", "servertable.png"}, {"Columns", "closedfolder.png"},
			{"ID(INT(4),not null)", "tablecolumn.png"}};
		List<String> path = new ArrayList<String>();
		for (String[] step : expected) {
			path.add(step[0]);
			DefaultMutableTreeNode node = select(tree, path.toArray(new String[0]));
			// The arguments are selected=false, expanded=false and leaf=false. Each node is
			// selected first so its children are there for the next step.
			assertEquals(step[1], icon(renderer.getTreeCellRendererComponent(tree, node, false, false, false, 0, false)));
		}
		DefaultMutableTreeNode shop = select(tree, "SALES", "Schemas", "SHOP");
		String[][] leaves = {{"Views", "BIG_ORDERS", "serverview.png"}, {"Procedures", "ADD_ORDER", "serverprocedure.png"},
			{"Sequences", "ORDER_SEQ", "serversequence.png"}};
		for (String[] leaf : leaves) {
			DefaultMutableTreeNode node = select(tree, "SALES", "Schemas", "SHOP", leaf[0], leaf[1]);
			assertEquals(leaf[2], icon(renderer.getTreeCellRendererComponent(tree, node, false, false, true, 0, false)));
		}
		// The same folder node gets openfolder.png once it is passed as expanded.
		assertEquals("openfolder.png", icon(renderer.getTreeCellRendererComponent(tree, shop.getChildAt(0), false, true, false, 0, false)));
	}

	static String icon(Component label) {
		return ((ImageIcon) ((JLabel) label).getIcon()).getDescription().replaceAll(".*/", "");
	}

	@Test
	void editsShowTheirSql() throws Exception {
		PrivilegeTree tree = tree("");
		select(tree, ORDERS);
		TreeObject orders = (TreeObject) tree.getCurrentObject();
		// Granting an offered privilege returns "A". The test then adds grant option to INSERT and
		// revokes the held SELECT.
		assertEquals("A", orders.grantObjPrivilege("INSERT"));
		orders.changeObjPrivilege("INSERT");
		orders.revokeObjPrivilege("SELECT");
		refill(tree);
		// SELECT moves to the end of the available list, and the held table's first row becomes
		// INSERT with grant option.
		assertEquals(Arrays.asList("DELETE", "UPDATE", "REFERENCES", "SELECT"), names(Collections.list(listModel.elements())));
		assertEquals(Arrays.asList("delete.gif", "INSERT", "true"), row(0));
		// The REVOKE comes first even though it was the last edit made.
		assertEquals(Arrays.asList("REVOKE SELECT ON TABLE \"SHOP\".\"ORDERS\" FROM \"CLERK\"",
			"GRANT INSERT ON TABLE \"SHOP\".\"ORDERS\" TO \"CLERK\" WITH GRANT OPTION"), orders.getSQL());
	}

	@Test
	void appliesTheSqlOnTheServer() throws Exception {
		PrivilegeTree tree = tree("");
		select(tree, "SALES", "Schemas", "SHOP", "Views", "BIG_ORDERS");
		TreeObject view = refill(tree);
		view.grantObjPrivilege("UPDATE");
		view.grantObjPrivilege("DELETE");
		view.executeSQL();
		// executeSQL sends one statement per edit in edit order, and the server records them in
		// that order. The view writes its grantee without quotes, unlike the table.
		assertEquals(Arrays.asList("GRANT UPDATE ON VIEW \"SHOP\".\"BIG_ORDERS\" TO CLERK",
			"GRANT DELETE ON VIEW \"SHOP\".\"BIG_ORDERS\" TO CLERK"), server.getReceived());
	}

	@Test
	void revertBringsBackTheLoadedState() throws Exception {
		PrivilegeTree tree = tree("");
		select(tree, ORDERS);
		TreeObject orders = (TreeObject) tree.getCurrentObject();
		orders.grantObjPrivilege("DELETE");
		orders.changeObjPrivilege("DELETE");
		orders.changeObjPrivilege("SELECT");
		orders.revokeObjPrivilege("SELECT");
		// A grant, two grant-option changes and a revoke are all undone together, leaving no SQL
		// and the row as loaded.
		orders.revert();
		refill(tree);
		assertEquals(Collections.emptyList(), orders.getSQL());
		assertEquals(Arrays.asList("insert.gif", "SELECT", "false"), row(0));
		assertEquals(1, tableModel.getRowCount());
		List<String> available = names(Collections.list(listModel.elements()));
		// The available list is sorted because the test does not fix its order after a revert.
		Collections.sort(available);
		assertEquals(Arrays.asList("DELETE", "INSERT", "REFERENCES", "UPDATE"), available);
	}

	@Test
	void refreshReadsNewDictionaryRows() throws Exception {
		PrivilegeTree tree = tree("");
		SimpleObject userTables = (SimpleObject) select(tree, "SALES", "Schemas", "SHOP", "User Tables").getUserObject();
		server.insert("SYSTABLES", "INVOICES", 1002, 2, "U");
		// Without refresh, the folder keeps the children it loaded. After refresh, the new row
		// appears after ORDERS.
		userTables.refresh();
		assertEquals(Arrays.asList("ORDERS", "INVOICES"), names(userTables.getChildren()));
	}
}
