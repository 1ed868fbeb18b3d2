package com.dallatro.user.server;

import com.dallatro.util.Constants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Runs SQL on the database at DB_URL, each call on a connection of its own, with the values bound
 * as parameters. exeQuery returns its rows detached from the closed connection.
 */
public class MySql {

	public static final String DRIVER = "com.mysql.cj.jdbc.Driver";

	public static ResultSet exeQuery(String sql, Object... values) throws ClassNotFoundException, SQLException {
		try (Connection conn = connect()) {
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.populate(prepare(conn, sql, values).executeQuery());
			return rows;
		}
	}

	public static void exe(String sql, Object... values) throws ClassNotFoundException, SQLException {
		try (Connection conn = connect()) {
			prepare(conn, sql, values).executeUpdate();
		}
	}

	private static Connection connect() throws ClassNotFoundException, SQLException {
		Class.forName(DRIVER);
		return DriverManager.getConnection(Constants.DB_URL, Constants.DB_USER, Constants.DB_PASSWORD);
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... values) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}
}
