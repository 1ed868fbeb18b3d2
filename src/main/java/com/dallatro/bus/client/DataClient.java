/*
 * Polling loop over CLIENT_DIR. Each pass lists the directory, starts a new DataWorker thread for
 * every name ending in .dat, then sleeps scanPeriod milliseconds. It runs until stop() sets the
 * flag; workers run on their own and are never joined.
 */
package com.dallatro.bus.client;

import com.dallatro.util.Constants;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 数据客户端
 */
public class DataClient implements Runnable
{
    /** 日志服务 */
    public static final Logger log = Logger.getLogger(DataClient.class);
    
    /** 采集机数据目录 */
    private static final String CLIENT_DIR = Constants.CLIENT_DIR;
    
    /** 扫描周期 */
    private long scanPeriod = Constants.BUS_CLIENT_PERIOD;
    
    private boolean stop = false;
    
    /**
     * Default Constructor
     */
    public DataClient()
    {
        
    }
    
    /**
     * Constructor with param
     * @param scanPeriod
     */
    public DataClient(long scanPeriod)
    {
        this.scanPeriod = scanPeriod;
    }
    
    /**
     * 启动线程
     */
    @Override
    public void run()
    {
        // The flag is checked once per pass, so stop() only takes effect after the current scan
        // and sleep finish.
        while(!stop)
        {
            try
            {
                // 扫描目录，并处理
                scanDirAndProcess();
                
                // 睡眠
                Thread.sleep(scanPeriod);
            }
            catch (InterruptedException e)
            {
                // An interrupt only cuts the sleep short; it is logged at debug level and scanning
                // goes on.
                log.debug("扫描共享目录出现异常", e);
            }
            
        }
        
    }
    
    /**
     * 停止
     */
    public synchronized void stop()
    {
        this.stop = true;
    }
    
    /**
     * 启动
     */
    public synchronized void start()
    {
        this.stop = false;
    }

    /**
     * 扫描共享目录，并处理dat文件
     */
    private void scanDirAndProcess()
    {
        File monitorDir = new File(CLIENT_DIR);
        String[] files = monitorDir.list();
        // Workers are not tracked, so any dat name still listed at the next scan gets another
        // worker of its own.
        for (String filename : files)
        {
            // 处理dat文件
            if (DataFileUtil.isDatFile(filename))
            {
                Thread worker = new Thread(new DataWorker(filename));
                worker.start();
            }
        }
    }
}
