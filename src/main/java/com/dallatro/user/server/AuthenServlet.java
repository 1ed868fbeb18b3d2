package com.dallatro.user.server;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Logs a user in: password is the hex MD5 of the plain password followed by the salt. On a match
 * a new ticket replaces the user's one and is answered; else 403.
 */
public class AuthenServlet extends HttpServlet {
	public static final Logger log = Logger.getLogger(AuthenServlet.class);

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
		String password = req.getParameter("password");
		try {
			ResultSet rs = MySql.exeQuery("select id, password from tp_user where username=?", username);
			if (rs.next() && rs.getString("password").equals(password)) {
				String ticket = UUID.randomUUID().toString();
				MySql.exe("replace into tp_user_ticket values (?, ?)", rs.getInt("id"), ticket);
				log.info("BokeMaster用户登录成功:" + username);
				resp.getWriter().write(ticket);
				return;
			}
		} catch (ClassNotFoundException | SQLException e) {
			throw new ServletException(e);
		}
		log.info("BokeMaster用户登录失败:" + username);
		resp.sendError(HttpServletResponse.SC_FORBIDDEN);
	}
}
