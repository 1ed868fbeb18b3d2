/*
 * Asks the backend server that owns a mark name whether that mark exists, and relays the answer.
 * The markName parameter picks the host through ServerSelector and is sent both in the query
 * string and as the body. The backend replies with an int flag, followed by a MarkMessage only
 * when the flag is 0. The same shape is written back to the client: flag 0 plus the message, or
 * flag 1 when the mark is absent or the backend did not answer 200.
 */
package com.dallatro.bus.master;

import com.dallatro.bus.client.MarkMessage;
import com.dallatro.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MasterMarkServlet extends HttpServlet {

	public static final Logger log = Logger.getLogger(MasterMarkServlet.class);

	public static final String MASTER_DIR = Constants.MASTER_DIR;

	public static final String REQUEST_METHOD = "POST";

	public static final String CONTENT_TYPE = "application/octet-stream; UTF-8";

	public static final int CONNECT_TIMEOUT = Constants.CONNECT_TIMEOUT;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public MasterMarkServlet() {
		super();
	}
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
		IOException {
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		// markName is required, because URLEncoder.encode throws NullPointerException when the
		// parameter is missing.
		String markName = req.getParameter("markName");
		String content = "markName=" + URLEncoder.encode(markName, "UTF-8");
		log.debug("BokeMaster接收到消息markName:" + markName);
		
		// URL设置
		String serverAddress = ServerSelector.selectMarkServer(markName);
		// The same encoded pair goes into the query string here and into the request body below.
		serverAddress += "?" + content;
		log.debug("BokeMaster选择BokeServer:" + serverAddress);

		URL url = new URL(serverAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(REQUEST_METHOD);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", CONTENT_TYPE);
		// content is URL-encoded and therefore pure ASCII, so its char count equals the byte count
		// written by getBytes() below.
		conn.setRequestProperty("Content-Length", String.valueOf(content.length()));
		// 设置连接超时的时间。 如果未指定或者指定为0，则表示永远不会超时。 如果该时长到期后连接尚未建立，则会引发一个 InterruptedIOException。
		// timeout 值必须大于或等于 0。
		conn.setConnectTimeout(CONNECT_TIMEOUT);

		OutputStream serverOut = conn.getOutputStream();
		DataOutput serverDataOut = new DataOutputStream(serverOut);
		serverDataOut.write(content.getBytes());
		serverOut.flush();
		serverOut.close();
		
		MarkMessage markMsg = new MarkMessage();
		// flag starts at 1, meaning not found, so a non-200 backend status reaches the client as a
		// plain miss rather than an error.
		int flag = 1;
		
		if (conn.getResponseCode() == HttpServletResponse.SC_OK) {
			InputStream serverIn = conn.getInputStream();
			DataInputStream serverDataIn = new DataInputStream(serverIn);
			// Reads the 4-byte flag. Only flag 0 is followed by MarkMessage fields, matching the
			// order in which ServerMarkServlet writes them.
			flag = serverDataIn.readInt();
			if (flag == 0) {
				markMsg.readFields(serverDataIn);
			}
			
			serverIn.close();
		}
		
		// Example: if the backend answers 404, the client receives just the four bytes of int 1.
		DataOutputStream clientDataOut = new DataOutputStream(resp.getOutputStream());
		clientDataOut.writeInt(flag);
		if (flag == 0) {
			markMsg.write(clientDataOut);
		}
		
		clientDataOut.flush();
		clientDataOut.close();
		
		log.debug("BokeMaster从BokeServer接收到MarkMessage.");
	}

}
