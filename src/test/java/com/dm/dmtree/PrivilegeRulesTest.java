/*
 * These tests pin the rules behind PrivilegeTree and the TreeObject kinds against rows placed in a
 * DictionaryServer. They cover which databases a catalog name shows, which objects each schema
 * folder takes, that a load failing on a missing dictionary table is tried again, and the exact
 * GRANT and REVOKE text each kind writes for each edit. Trees are built through
 * PrivilegeTreeTest.tree with this class's server put in, so both test classes build trees the
 * same way. The KINDS table is run through sql(), which builds a new server for every case so that
 * no grant row carries over from one case to the next.
 */
package com.dm.dmtree;

import static com.dm.dmtree.PrivilegeTreeTest.CLERK;
import static com.dm.dmtree.PrivilegeTreeTest.children;
import static com.dm.dmtree.PrivilegeTreeTest.names;
import static com.dm.dmtree.PrivilegeTreeTest.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dm.JmDatabase;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.Test;
import stub.DictionaryServer;

/** The rules, branches and error paths the jobs rest on. */
class PrivilegeRulesTest {
	DictionaryServer server;
	JmDatabase jmDb;

	/**
	 * JUnit 5 makes a new instance for each test method, so each test starts from its own empty
	 * in-memory server holding only SALES and the CLERK-owned SHOP schema. The static SimpleObject
	 * user is set again on each construction, including the instances sql() makes.
	 */
	PrivilegeRulesTest() throws Exception {
		server = new DictionaryServer();
		jmDb = new JmDatabase(server.getConnection());
		server.insert("SYSDATABASES", "SALES", 1);
		server.insert("SYSSCHEMAS", 2, "SHOP", CLERK);
		SimpleObject.setUserOrRole(CLERK, "CLERK");
	}

	PrivilegeTree tree(String catalog) {
		// @BeforeEach does not run on an instance made by hand, so fill() adds no rows here. The
		// tree reads only this test's server, through the borrowed instance's own list and table
		// models.
		PrivilegeTreeTest jobs = new PrivilegeTreeTest();
		jobs.server = server;
		return jobs.tree(catalog);
	}

	DefaultMutableTreeNode root(String catalog) {
		return (DefaultMutableTreeNode) tree(catalog).getModel().getRoot();
	}

	@Test
	void catalogChoosesTheDatabasesShown() throws Exception {
		server.insert("SYSDATABASES", "HR", 2);
		server.insert("SYSDATABASES", "MY DB", 3);
		// An empty catalog lists databases in insert order, a name lists just that database, and
		// an unknown name lists none. The test expects MY DB, whose name holds a space, to be
		// missing even from the empty-catalog list.
		assertEquals(Arrays.asList("SALES", "HR"), children(root("")));
		assertEquals(Arrays.asList("HR"), children(root("HR")));
		assertEquals(Collections.emptyList(), children(root("NONE")));
	}

	@Test
	void foldersKeepOnlyTheirKindOfObject() throws Exception {
		server.insert("SYSTABLES", "SYSOBJECTS", 10, 2, "S");
		server.insert("SYSTABLES", "ORDERS", 1001, 2, "U");
		// These ids lie on and beside the edges the folders use. The test expects P83887080 and
		// P100663295 under Procedures, P100664296 and P117440511 under Functions, and none of the
		// other three ids in either folder.
		int[] procs = {83886080 + 999, 83887080, 100663295, 100663296 + 999, 100664296, 117440511, 117440512};
		for (int id : procs) {
			server.insert("SYSPROCS", "P" + id, id, 2);
		}
		String[] shop = {"SALES", "Schemas", "SHOP", ""};
		PrivilegeTree tree = tree("");
		String[][] expected = {{"System Tables", "SYSOBJECTS"}, {"User Tables", "ORDERS"},
			{"Procedures", "P83887080", "P100663295"}, {"Functions", "P100664296", "P117440511"}};
		for (String[] folder : expected) {
			// Only the last label changes, so each pass walks SALES, Schemas, SHOP down to the
			// next folder.
			shop[3] = folder[0];
			assertEquals(Arrays.asList(folder).subList(1, folder.length), children(select(tree, shop)));
		}
	}

	@Test
	void aFailedLoadIsNotKeptAndIsTriedAgain() throws Exception {
		server.insert("SYSVIEWS", "BIG", 1003, "U", "N", "Y", 2);
		server.insert("SYSPROCS", "ADD", 83887081, 2);
		server.insert("SYSPFGRANTS", 8197, "N", 83887081, CLERK);
		PrivilegeTree tree = tree("");
		String[] views = {"SALES", "Schemas", "SHOP", "Views"};
		String[] add = {"SALES", "Schemas", "SHOP", "Procedures", "ADD"};
		// While these dictionary tables are renamed away, the test expects the Views folder to
		// come up empty and selecting the procedure to throw. After the tables are renamed back,
		// both load, so neither failure was kept in place of the data.
		jmDb.execute("ALTER TABLE SYSDBA.SYSVIEWS RENAME TO GONE");
		jmDb.execute("ALTER TABLE SYSDBA.SYSPFGRANTS RENAME TO GONE2");
		assertEquals(Collections.emptyList(), children(select(tree, views)));
		assertThrows(RuntimeException.class, () -> select(tree, add));
		jmDb.execute("ALTER TABLE SYSDBA.GONE RENAME TO SYSVIEWS");
		jmDb.execute("ALTER TABLE SYSDBA.GONE2 RENAME TO SYSPFGRANTS");
		assertEquals(Arrays.asList("BIG"), children(select(tree, views)));
		select(tree, add);
		TreeObject proc = (TreeObject) tree.getCurrentObject();
		// The procedure now shows the row from SYSPFGRANTS as held and offers nothing more.
		assertEquals(Arrays.asList("EXECUTE"), names(proc.getGotOjbPrivilege()));
		assertEquals(Collections.emptyList(), proc.getAvailableOjbPrivilege());
	}

	/** One object of each kind on which CLERK may hold privilege priv, and the SQL naming it. */
	static class Kind {
		/**
		 * make builds the object and grants names the grant table. grant is the template row whose
		 * index 1, the grantable flag, sql() fills in. target is the text between GRANT or REVOKE
		 * and TO or FROM, and grantee is the user as that kind writes it: only the Table case
		 * quotes it.
		 */
		final Function<JmDatabase, TreeObject> make;
		final String grants, priv, target, grantee;
		final Object[] grant;

		Kind(Function<JmDatabase, TreeObject> make, String grants, Object[] grant, String priv, String target, String grantee) {
			this.make = make;
			this.grants = grants;
			this.grant = grant;
			this.priv = priv;
			this.target = target;
			this.grantee = grantee;
		}
	}

	/**
	 * Column appears twice because SELECT and REFERENCES put the column name in different places:
	 * after the table for SELECT, and right after the keyword for REFERENCES.
	 */
	static final Kind[] KINDS = {
		new Kind(db -> new Table(db, "SALES", 1, CLERK, "SHOP", 2, "ORDERS", 1001), "SYSTVGRANTS",
			new Object[] {8193, null, 1001, CLERK}, "INSERT", "INSERT ON TABLE \"SHOP\".\"ORDERS\"", "\"CLERK\""),
		new Kind(db -> new View(db, "SALES", 1, CLERK, "SHOP", 2, "BIG", 1003), "SYSTVGRANTS",
			new Object[] {8194, null, 1003, CLERK}, "DELETE", "DELETE ON VIEW \"SHOP\".\"BIG\"", "CLERK"),
		new Kind(db -> new Procedure(db, "SALES", 1, CLERK, "SHOP", 2, "ADD", 83887081), "SYSPFGRANTS",
			new Object[] {8197, null, 83887081, CLERK}, "EXECUTE", "EXECUTE ON PROCEDURE \"SHOP\".\"ADD\"", "CLERK"),
		new Kind(db -> new Sequence(db, "SALES", 1, CLERK, "SHOP", 2, "SEQ", 2001), "SYSSEQGRANTS",
			new Object[] {8192, null, 2001, CLERK}, "SELECT", "SELECT ON SEQUENCE \"SHOP\".\"SEQ\"", "CLERK"),
		new Kind(db -> new Database(db, "SALES", 1, 1), "SYSTVGRANTS",
			new Object[] {8195, null, 999, CLERK}, "UPDATE", "UPDATE ON DATABASE \"SALES\"", "CLERK"),
		new Kind(db -> new Column(db, "SALES", 1, CLERK, "SHOP", 2, "ORDERS", 1001, "ID", 0), "SYSCOLGRANTS",
			new Object[] {8192, null, 1001, 0, CLERK}, "SELECT", "SELECT ON \"SHOP\".\"ORDERS\"(\"ID\")", "CLERK"),
		new Kind(db -> new Column(db, "SALES", 1, CLERK, "SHOP", 2, "ORDERS", 1001, "ID", 0), "SYSCOLGRANTS",
			new Object[] {8196, null, 1001, 0, CLERK}, "REFERENCES", "REFERENCES(\"ID\") ON \"SHOP\".\"ORDERS\"", "CLERK")
	};

	/** Loads obj as the tree does on selection: the held list first, then the available one. */
	static TreeObject load(TreeObject obj) {
		obj.getGotOjbPrivilege();
		obj.getAvailableOjbPrivilege();
		return obj;
	}

	/** Runs edits on a fresh object of the kind, with priv held as grantable says (null: not held). */
	List<?> sql(Kind kind, String grantable, String... edits) throws Exception {
		// A new instance gives an empty server each call, so the loop over KINDS never sees grant
		// rows from an earlier case.
		PrivilegeRulesTest fresh = new PrivilegeRulesTest();
		if (grantable != null) {
			// KINDS is static and shared, so the template is copied before index 1 is set. Without
			// the copy, the first case's flag would leak into later ones.
			Object[] row = kind.grant.clone();
			row[1] = grantable;
			fresh.server.insert(kind.grants, row);
		}
		// The object is loaded before any edit, so edits act on lists read from the dictionary.
		TreeObject obj = load(kind.make.apply(fresh.jmDb));
		for (String edit : edits) {
			if (edit.equals("grant")) {
				obj.grantObjPrivilege(kind.priv);
			} else if (edit.equals("revoke")) {
				obj.revokeObjPrivilege(kind.priv);
			} else {
				// Any word other than grant or revoke counts as change.
				obj.changeObjPrivilege(kind.priv);
			}
		}
		return obj.getSQL();
	}

	@Test
	void eachKindWritesItsGrantAndRevokeStatements() throws Exception {
		for (Kind kind : KINDS) {
			String grant = "GRANT " + kind.target + " TO " + kind.grantee;
			// Worked case for the first kind: with nothing held, grant gives GRANT INSERT ON TABLE
			// "SHOP"."ORDERS" TO "CLERK". The third argument names the kind when an assertion
			// fails.
			assertEquals(Arrays.asList(grant), sql(kind, null, "grant"), kind.target);
			assertEquals(Arrays.asList(grant + " WITH GRANT OPTION"), sql(kind, null, "grant", "change"), kind.target);
			assertEquals(Arrays.asList("REVOKE " + kind.target + " FROM " + kind.grantee), sql(kind, "N", "revoke"), kind.target);
			assertEquals(Arrays.asList(grant + " WITH GRANT OPTION"), sql(kind, "N", "change"), kind.target);
			// Changing a privilege already held with grant option ("Y") removes only the option
			// and cascades. When it is held without the option ("N"), the same change writes a
			// GRANT WITH GRANT OPTION instead.
			assertEquals(Arrays.asList("REVOKE GRANT OPTION FOR " + kind.target + " FROM " + kind.grantee + " CASCADE"),
				sql(kind, "Y", "change"), kind.target);
		}
	}

	@Test
	void availableListLeavesOutWhatIsHeldOrNotOffered() throws Exception {
		// With this row in, the test expects the database to offer only SELECT and UPDATE.
		server.insert("SYSTVGRANTS", 8193, "N", 999, CLERK);
		TreeObject database = load(new Database(jmDb, "SALES", 1, 1));
		assertEquals(Arrays.asList("SELECT", "UPDATE"), names(database.getAvailableOjbPrivilege()));
		// The two table ids sit on either side of one edge. The test expects REFERENCES to be
		// offered for a column of the first and not of the second.
		TreeObject column = load(new Column(jmDb, "SALES", 1, CLERK, "SHOP", 2, "T", 0x00FFFFFF, "ID", 0));
		assertEquals(Arrays.asList("SELECT", "INSERT", "UPDATE", "REFERENCES"), names(column.getAvailableOjbPrivilege()));
		TreeObject sysView = load(new Column(jmDb, "SALES", 1, CLERK, "SHOP", 2, "V", 0x01000000, "ID", 0));
		assertEquals(Arrays.asList("SELECT", "INSERT", "UPDATE"), names(sysView.getAvailableOjbPrivilege()));
	}

	@Test
	void grantOfAPrivilegeNotAvailableChangesNothing() throws Exception {
		server.insert("SYSTVGRANTS", 8192, "N", 1001, CLERK);
		TreeObject table = load(new Table(jmDb, "SALES", 1, CLERK, "SHOP", 2, "ORDERS", 1001));
		// The empty string means nothing was done. EXECUTE is not offered on a table, and SELECT
		// is already held, so the held list and the SQL stay as loaded.
		assertEquals("", table.grantObjPrivilege("EXECUTE"));
		assertEquals("", table.grantObjPrivilege("SELECT"));
		assertEquals(Arrays.asList("SELECT"), names(table.getGotOjbPrivilege()));
		assertEquals(Collections.emptyList(), table.getSQL());
	}
}
