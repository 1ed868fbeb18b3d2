/*
 * Looks up the salt stored for the username parameter and writes it as the whole response body,
 * which the client appends to the password before hashing. A user with no row gets 403 and a log
 * line, and database errors become a ServletException. GET is answered the same way.
 */
package com.dallatro.user.server;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Answers a user's salt; 403 for an unknown user.
 */
public class SaltServlet extends HttpServlet {
	public static final Logger log = Logger.getLogger(SaltServlet.class);

	/**
	 * @see HttpServlet#doGet(HttpServletRequest req, HttpServletResponse resp)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req, resp);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest req, HttpServletResponse resp)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String username = req.getParameter("username");
		try {
			// A missing username parameter binds null, which matches no row and so ends in 403.
			ResultSet rs = MySql.exeQuery("select salt from tp_user where username=?", username);
			if (rs.next()) {
				resp.getWriter().write(rs.getString("salt"));
				return;
			}
		} catch (ClassNotFoundException | SQLException e) {
			throw new ServletException(e);
		}
		log.info("BokeMaster未找到用户:" + username);
		resp.sendError(HttpServletResponse.SC_FORBIDDEN);
	}
}
