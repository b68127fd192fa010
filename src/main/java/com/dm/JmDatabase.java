package com.dm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Wraps one database connection. Each call runs its SQL on a Statement of its own, which the
 * caller never closes.
 */
public class JmDatabase {
	private Connection connection;

	public JmDatabase(Connection connection) {
		this.connection = connection;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return connection.createStatement().executeQuery(sql);
	}

	public boolean execute(String sql) throws SQLException {
		return connection.createStatement().execute(sql);
	}
}
