/*
 * Relays a binary DatMessage from a client to one backend server, chosen by the message's name.
 * doPost reads the message from the request body and asks ServerSelector for the target URL. It
 * then streams the same message out in a POST with the same content type and passes a non-200
 * backend status back to the client. GET requests take the same path, and the backend's response
 * body is not relayed.
 */
package com.dallatro.bus.master;

import com.dallatro.bus.client.DatMessage;
import com.dallatro.util.Constants;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MasterDatServlet extends HttpServlet {

	public static final Logger log = Logger.getLogger(MasterDatServlet.class);

	public static final String MASTER_DIR = Constants.MASTER_DIR;

	public static final String REQUEST_METHOD = "POST";

	public static final String CONTENT_TYPE = "application/octet-stream; UTF-8";

	public static final int CONNECT_TIMEOUT = Constants.CONNECT_TIMEOUT;

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public MasterDatServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
		IOException {
		// GET delegates to doPost, so a GET must also carry a serialized DatMessage in its body.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
		DataInputStream clientDataIn = new DataInputStream(req.getInputStream());

		DatMessage datMsg = new DatMessage();
		// The same object is re-serialized to the backend below, so readFields must consume
		// exactly the layout that write produces.
		datMsg.readFields(clientDataIn);
		clientDataIn.close();
		log.debug("BokeMaster接收到消息DatMessage，filename:" + datMsg.getName());

		// 转发DatMessage到BokeServer
		// URL设置
		String serverAddress = ServerSelector.selectDatServer(datMsg.getName());
		log.debug("BokeMaster选择BokeServer:" + serverAddress);

		// The name picks the host, so messages whose names share the part before the first dot
		// always go to the same server.
		URL url = new URL(serverAddress);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(REQUEST_METHOD);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", CONTENT_TYPE);
		// The length comes from datMsg.size() and must match the bytes write() emits below.
		conn.setRequestProperty("Content-Length", String.valueOf(datMsg.size()));
		// 设置连接超时的时间。 如果未指定或者指定为0，则表示永远不会超时。 如果该时长到期后连接尚未建立，则会引发一个 InterruptedIOException。
		// timeout 值必须大于或等于 0。
		conn.setConnectTimeout(CONNECT_TIMEOUT);

		OutputStream serverOut = conn.getOutputStream();
		DataOutput serverDataOut = new DataOutputStream(serverOut);
		datMsg.write(serverDataOut);
		serverOut.flush();
		serverOut.close();

		// getResponseCode finishes the exchange. A non-200 status goes to the client through
		// sendError, while success leaves the client response empty with the container's default
		// 200.
		int responseCode = conn.getResponseCode();
		if (responseCode != HttpServletResponse.SC_OK) {
			resp.sendError(responseCode);
			return;
		}
		log.debug("BokeMaster转发DatMessage到BokeServer。");
	}

}
