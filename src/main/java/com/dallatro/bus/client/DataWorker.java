/*
 * Handles one dat file: it sends the file through ClientAgent, then polls the master for the
 * matching mark file until enough polls in a row come back empty. Any error is logged at debug
 * level and ends the worker.
 */
package com.dallatro.bus.client;

import com.dallatro.util.Constants;

import org.apache.log4j.Logger;

/**
 * 数据处理线程
 */
public class DataWorker implements Runnable
{
    /** 日志服务 */
    public static final Logger log = Logger.getLogger(DataWorker.class);
    
    /** 文件名 */
    private String filename;
    
    public DataWorker(String filename)
    {
        this.filename = filename;
    }

    @Override
    public void run()
    {
        process();
    }
    
    /**
     * 处理
     */
    private void process()
    {
        if (DataFileUtil.isDatFile(filename))
        {
            try
            {
                ClientAgent agent = new ClientAgent();
                // 发送dat数据
                agent.send(filename);
                
                // Keeps the text before the first dot, so "a.dat" maps to "a.mark" and "a.b.dat"
                // also maps to "a.mark".
                String markName = filename.split("\\.")[0] + ".mark";
                
                // 采集机mark标志
                for (int i = 0; i < Constants.BUS_END_TIMES; i++)
                {
                    Thread.sleep(Constants.BUS_END_PERIOD);
                    
                    if (agent.getMarkFile(markName))
                    {
                        // The loop's i++ runs after this, so a hit leaves BUS_END_TIMES - 1 empty
                        // polls to go. For example, with 3, a hit on the first poll ends the loop
                        // after two empty polls.
                        i = 0;// 时间重新计算
                    }
                }
            }
            catch (Exception e)
            {
                log.debug("发送dat数据文件出错", e);
            }
        }
    }
}
