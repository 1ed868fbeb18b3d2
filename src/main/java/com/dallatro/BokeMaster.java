/*
 * Relay server entry point: it prepares the shared directory, then runs an embedded Jetty server
 * on MASTER_PORT. Four servlets under the /yiyun context handle /masterdat, /mastermark, /salt and
 * /authen.
 */
package com.dallatro;

import com.dallatro.bus.master.MasterDatServlet;
import com.dallatro.bus.master.MasterMarkServlet;
import com.dallatro.user.server.AuthenServlet;
import com.dallatro.user.server.SaltServlet;
import com.dallatro.util.Constants;
import com.dallatro.util.ShareDir;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 中转服务器
 */
public class BokeMaster
{
    /** 日志服务 */
    public static final Logger log = Logger.getLogger(BokeMaster.class);

    /**
     * @param args
     */
    public static void main(String[] args)
    {
        // 初始化
        ShareDir.initial();
        log.info("初始化共享目录");
        
        // 启动内嵌的Jetty服务器
        Server server = new Server(Integer.valueOf(Constants.MASTER_PORT));

        // SESSIONS turns on HttpSession support for every servlet in this context.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/yiyun");
        server.setHandler(context);

        // Servlet paths are relative to the context, so clients reach this one at /yiyun/masterdat
        // on the master port.
        context.addServlet(new ServletHolder(new MasterDatServlet()), "/masterdat");
        context.addServlet(new ServletHolder(new MasterMarkServlet()), "/mastermark");
        context.addServlet(new ServletHolder(new SaltServlet()), "/salt");
        context.addServlet(new ServletHolder(new AuthenServlet()), "/authen");
        try
        {
            log.info("启动BokeMaster，监听端口：" + Constants.MASTER_PORT);
            server.start();
            // join blocks main until the server stops, so the process stays up while it serves
            // requests.
            server.join();
        }
        catch (Exception e)
        {
            // A start failure is only logged, and main then returns with no server running.
            log.info("BokeMaster启动失败", e);
        }
        
    }

}
