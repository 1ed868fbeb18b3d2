/*
 * Server entry point: after shared directory setup it runs an embedded Jetty server with one NIO
 * connector on SERVER_PORT. Two servlets, /serverdat and /servermark, sit under the /yiyun
 * context, and main then blocks until the server stops.
 */
package com.dallatro;

import com.dallatro.bus.server.ServerDatServlet;
import com.dallatro.bus.server.ServerMarkServlet;
import com.dallatro.util.Constants;
import com.dallatro.util.ShareDir;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 服务端主程序
 */
public class BokeServer
{
    /** 日志服务 */
    public static final Logger log = Logger.getLogger(BokeServer.class);

    /**
     * @param args
     */
    public static void main(String[] args)
    {
        // 初始化
        ShareDir.initial();
        log.info("初始化共享目录");
        
        // 启动内嵌的Jetty服务器
        Server server = new Server();
        // The connector is built and added here rather than passing the port to the Server
        // constructor, which gives a non-blocking select-based connector.
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setPort(Integer.valueOf(Constants.SERVER_PORT));
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/yiyun");
        server.setHandler(context);

        // Full request paths are /yiyun/serverdat and /yiyun/servermark on the server port.
        context.addServlet(new ServletHolder(new ServerDatServlet()), "/serverdat");
        context.addServlet(new ServletHolder(new ServerMarkServlet()), "/servermark");
        try
        {
            log.info("启动BokeServer，监听端口：" + Constants.SERVER_PORT);
            server.start();
            // join keeps main, and with it the process, waiting for as long as the server runs.
            server.join();
        }
        catch (Exception e)
        {
            // A start failure is only logged, after which main returns.
            log.info("BokeServer启动失败", e);
        }
        
    }

}
