/*
 * Stand-in for the database server, which can't be had here. It is not that server: it is a
 * fresh, private, in-memory H2 database opened with IGNORE_CATALOGS=TRUE, so that
 * SYSTEM.SYSDBA.X and "SALES".SYSDBA.X both read schema SYSDBA, one dictionary answering for
 * every catalog name. It holds the dictionary tables the library reads, empty: callers put in
 * their own rows. GRANT and REVOKE statements, in the server's own forms that H2 can't parse, are
 * not run: they are kept in the order received, printed as they arrive, and answered as a
 * statement with no result. Every other statement goes to H2 unchanged. No privilege is checked
 * or stored in the dictionary.
 */
package stub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DictionaryServer {
	private static final String[] TABLES = {
		"SYSDATABASES (NAME VARCHAR(128), ID INT)",
		"SYSUSERS (ID INT, NAME VARCHAR(128))",
		"SYSSCHEMAS (ID INT, NAME VARCHAR(128), USERID INT)",
		"SYSTABLES (NAME VARCHAR(128), ID INT, SCHID INT, TYPE CHAR(1))",
		"SYSVIEWS (NAME VARCHAR(128), ID INT, TYPE CHAR(1), CHECK_OPT CHAR(1), UPDATABLE CHAR(1), SCHID INT)",
		"SYSCOLUMNS (NAME VARCHAR(128), COLID INT, TYPE VARCHAR(32), LENGTH INT, SCALE INT, NULLABLE CHAR(1), DEFVAL VARCHAR(128), ID INT)",
		"SYSPROCS (NAME VARCHAR(128), ID INT, SCHID INT)",
		"SYSSEQUENCES (NAME VARCHAR(128), ID INT, SCHID INT)",
		"SYSTVGRANTS (PRIV INT, GRANTABLE CHAR(1), TVID INT, URID INT)",
		"SYSCOLGRANTS (PRIV INT, GRANTABLE CHAR(1), TVID INT, COLID INT, URID INT)",
		"SYSPFGRANTS (PRIV INT, GRANTABLE CHAR(1), PFID INT, URID INT)",
		"SYSSEQGRANTS (PRIV INT, GRANTABLE CHAR(1), SEQID INT, URID INT)"
	};

	private final Connection h2;
	private final List<String> received = new ArrayList<String>();

	public DictionaryServer() throws SQLException {
		h2 = DriverManager.getConnection("jdbc:h2:mem:;IGNORE_CATALOGS=TRUE");
		Statement st = h2.createStatement();
		st.execute("CREATE SCHEMA SYSDBA");
		for (String table : TABLES) {
			st.execute("CREATE TABLE SYSDBA." + table);
		}
		st.close();
	}

	/** Puts one row into a dictionary table, the values in the table's column order. */
	public void insert(String table, Object... values) throws SQLException {
		StringBuffer sql = new StringBuffer("INSERT INTO SYSDBA.").append(table).append(" VALUES (");
		for (int i = 0; i < values.length; i++) {
			sql.append(i == 0 ? "?" : ", ?");
		}
		PreparedStatement ps = h2.prepareStatement(sql.append(")").toString());
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
		ps.close();
	}

	/** The GRANT and REVOKE statements received so far, in order. */
	public List<String> getReceived() {
		return received;
	}

	/** A connection as the server would give: its statements keep GRANT and REVOKE. */
	public Connection getConnection() {
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class},
			(proxy, method, args) -> {
				Object result = call(h2, method, args);
				if (!method.getName().equals("createStatement")) {
					return result;
				}
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Statement.class},
					(statement, m, a) -> {
						if (m.getName().equals("execute") && isGrantOrRevoke((String) a[0])) {
							received.add((String) a[0]);
							System.out.println(a[0]);
							return Boolean.FALSE;
						}
						return call(result, m, a);
					});
			});
	}

	private static boolean isGrantOrRevoke(String sql) {
		String head = sql.trim().toUpperCase();
		return head.startsWith("GRANT") || head.startsWith("REVOKE");
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
