/*
 * Accepts a DatMessage from the master, stores it under SERVER_DIR and charges one use to the
 * ticket it carries. A name that would resolve outside SERVER_DIR is rejected with 400 before
 * anything is written. Charging runs after the save, and a charging failure is only logged, so the
 * file stays stored and the master still gets 200.
 */
package com.dallatro.bus.server;

import com.dallatro.bus.client.DatMessage;
import com.dallatro.util.Constants;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServerDatServlet extends HttpServlet {
	public static final Logger log = Logger.getLogger(ServerDatServlet.class);
	
	public static final String SERVER_DIR = Constants.SERVER_DIR;

	public static final String CONTENT_TYPE = "application/octet-stream; UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public ServerDatServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest req, HttpServletResponse resp)
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
		IOException {
		doPost(req, resp);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest req, HttpServletResponse resp)
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
		IOException {		
		DataInputStream datIn = new DataInputStream(req.getInputStream());
		DatMessage datMsg = new DatMessage();
		datMsg.readFields(datIn);
		
		if (datMsg.getName() != null && !isInsideDir(SERVER_DIR, datMsg.getName())) {
			log.info("BokeServer拒绝DataMessage，filename:" + datMsg.getName());
			datIn.close();
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		datMsg.save(SERVER_DIR);
		log.info("BokeServer接收到DataMessage并写入到SERVER_DIR");
		
		try {
			UsageMeter.charging(datMsg.getTicket());
			log.info("BokeServer对用户产生一次计费");
		} catch(Exception e){
			log.debug("BokeServer计费失败", e);
		}
		
		datIn.close();
	}

	/**
	 * Both paths are canonicalised, which resolves ".." and symbolic links, and the target must be
	 * a strict descendant. Path.startsWith compares whole components, so /srvx does not count as
	 * inside /srv. Example: with dir /srv, the name "../etc/x" becomes /etc/x and gives false. An
	 * empty name yields /srv itself and also gives false.
	 */
	private static boolean isInsideDir(String dirpath, String filename) throws IOException {
		File dir = new File(dirpath).getCanonicalFile();
		File target = new File(dir, filename).getCanonicalFile();
		return !target.equals(dir) && target.toPath().startsWith(dir.toPath());
	}

}
