/*
 * Increments a per-user usage counter for a ticket. The ticket is looked up in tp_user_ticket, and
 * the resulting id keys a row in tp_user_meter that is incremented if it exists or inserted with
 * count 1 otherwise. An unknown ticket changes nothing.
 */
package com.dallatro.bus.server;

import com.dallatro.user.server.MySql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UsageMeter {

	public static void charging(String ticket) throws ClassNotFoundException, SQLException {
		String sql1 = "select id from tp_user_ticket where ticket='" + escapeSql(ticket) + "'";
		ResultSet rs1 = MySql.exeQuery(sql1);
		if (rs1.next()) {
			int userid = rs1.getInt("id");
			String sql2 = "select id from tp_user_meter where id='" + userid + "'";
			ResultSet rs2 = MySql.exeQuery(sql2);
			// Example: the first charge for user 7 inserts (7, 1), and the next one updates times
			// to 2.
			if (rs2.next()) {
				String sql3 = "update tp_user_meter set times=times+1 where id=" + userid;
				MySql.exe(sql3);
			} else {
				String sql3 = "insert tp_user_meter values (" + userid + ", 1)";
				MySql.exe(sql3);
			}
			rs2.close();
		}
		rs1.close();
	}

	// Escapes a value for use inside a single-quoted SQL literal
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static void main(String[] args) {
		try {
			charging("00000000-0000-0000-0000-000000000000");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
