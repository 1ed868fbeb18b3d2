/*
 * Holds one process-wide status code, starting at DAT_FILE_CREATED. Both accessors lock on the
 * class, so threads see each other's updates. setStatus accepts any int, not just the three
 * constants.
 */
package com.dallatro.bus.client;

/**
 * 本地网络客户端状态
 */
public class ClientStatus
{
    /** dat文件已创建 */
    public static final int DAT_FILE_CREATED = 0;
    
    /** 上次工作结束 */
    public static final int OLD_WORK_END = 1;
    
    /** 本次工作开始 */
    public static final int CURRENT_WORK_START = 2;
    
    /** 状态 */
    private static int status = DAT_FILE_CREATED;
    
    public static synchronized void setStatus(int s)
    {
        status = s;
    }
    
    public static synchronized int getStatus()
    {
        return status;
    }
}
