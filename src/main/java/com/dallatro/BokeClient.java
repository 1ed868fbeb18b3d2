/*
 * Client entry point: after the single-instance call and shared directory setup, it starts the
 * user client and the data client, each on a new thread. main then returns, and those non-daemon
 * threads keep the process alive.
 */
package com.dallatro;

import com.dallatro.bus.client.DataClient;
import com.dallatro.user.client.UserClient;
import com.dallatro.util.ShareDir;
import com.dallatro.util.SingleApplication;

import org.apache.log4j.Logger;

/**
 * 客户端主程序
 */
public class BokeClient
{
    /** 日志服务 */
    public static final Logger log = Logger.getLogger(BokeClient.class);
    
    /**
     * @param args
     */
    public static void main(String[] args)
    {
        // 单例程序控制
        SingleApplication.makeSingle("bokeclient");
        
        // 初始化
        ShareDir.initial();
        log.info("初始化共享目录");
        
        // 启动用户客户端
        new Thread(new UserClient()).start();
        log.info("启动用户客户端");
        
        // 启动数据客户端
        new Thread(new DataClient()).start();
        log.info("启动数据客户端");
    }

}
