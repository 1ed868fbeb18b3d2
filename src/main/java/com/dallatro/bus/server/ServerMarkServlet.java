/*
 * Answers a mark lookup from the master. It writes int 0 followed by the MarkMessage read from
 * SERVER_DIR when a mark file of that name exists, or int 1 otherwise. After a hit, the response
 * is flushed and closed, and only then is the file deleted through ShareDir, so a later lookup for
 * the same name reports a miss.
 */
package com.dallatro.bus.server;

import com.dallatro.bus.client.MarkMessage;
import com.dallatro.util.Constants;
import com.dallatro.util.ShareDir;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServerMarkServlet extends HttpServlet {
	public static final Logger log = Logger.getLogger(ServerMarkServlet.class);
	
	public static final String SERVER_DIR = Constants.SERVER_DIR;

	public static final String CONTENT_TYPE = "application/octet-stream; UTF-8";

	public ServerMarkServlet() {
		super();
	}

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
		// trim() throws NullPointerException when markName is missing, and the trimmed name is
		// what gets matched against file names.
		String markName = req.getParameter("markName").trim();
		log.debug("BokeServer接收到参数markName:"+markName);
		
		DataOutputStream markOut = new DataOutputStream(resp.getOutputStream());
		int flag = 1;
		if (ServerMonitor.isCreated(SERVER_DIR, markName)) {
			log.debug("BokeServer发现SERVER_DIR目录下有mark文件:"+markName);
			flag = 0;
			markOut.writeInt(flag);
			
			MarkMessage markMsg = new MarkMessage();
			markMsg.read(SERVER_DIR, markName);
			markMsg.write(markOut);
			
			log.debug("BokeServer读取mark文件并返回.");
		} else {
			flag = 1;
			markOut.writeInt(flag);
			
			log.debug("BokeServer未发现SERVER_DIR目录下有mark文件:"+markName+",直接返回.");
		}
		
		markOut.flush();
		markOut.close();
		
		// Deletion follows the close so the client has the full message first. If writing throws
		// an IOException, the method exits before this point and the file is kept.
		if (flag == 0) {
			ShareDir.deleteServer(markName);
			log.debug("BokeServer删除mark文件.");
		}
	}
}
