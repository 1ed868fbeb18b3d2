/*
 * Starts an embedded Jetty server on port 8080 that hosts the master relay servlets and the salt
 * and authentication servlets under the /yiyun context. main blocks in join until the server
 * stops. A startup failure is printed and main then returns.
 */
package com.dallatro.bus.master;

import com.dallatro.user.server.AuthenServlet;
import com.dallatro.user.server.SaltServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class NetMaster {

	public static void main(String[] args) {
		Server server = new Server(8080);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/yiyun");
		server.setHandler(context);
		context.addServlet(new ServletHolder(new MasterDatServlet()), "/masterdat");
		context.addServlet(new ServletHolder(new MasterMarkServlet()), "/mastermark");
		
		context.addServlet(new ServletHolder(new SaltServlet()), "/salt");
		context.addServlet(new ServletHolder(new AuthenServlet()), "/authen");
		
		try {
			server.start();
			server.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
