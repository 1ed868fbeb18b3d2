/*
 * Classifies file names by suffix only. The checks are case-sensitive, so neither "a.DAT" nor
 * "a.dat.bak" counts as a dat file.
 */
package com.dallatro.bus.client;

/**
 * 数据文件工具类
 */
public class DataFileUtil
{
    /**
     * 是否为dat文件
     * @param filename
     * @return
     */
    public static boolean isDatFile(String filename)
    {
        if (filename.endsWith(".dat"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * 是否为mark文件
     * @param filename
     * @return
     */
    public static boolean isMarkFile(String filename)
    {
        if (filename.endsWith(".mark"))
        {
            return true;
        }
        return false;
    }

}
