/*
 * Logs users in from files in the client directory and leaves a ticket file for each success. run
 * scans the directory forever, passes each name the filter accepts to logIn, and sleeps scanPeriod
 * between scans. logIn reads a username line and a password line, fetches the user's salt with
 * post, sends the username with the md5 of password plus salt, and writes the answered body as the
 * ticket.
 */
package com.dallatro.user.client;

import com.dallatro.bus.client.ClientAgent;
import com.dallatro.util.Constants;
import com.dallatro.util.ShareDir;
import com.dallatro.util.TicketFileFilter;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

/**
 * 用户客户端：NAME.ticket（第一行用户名，第二行密码）登录后写出NAME.tk
 */
public class UserClient implements Runnable
{
    /** 日志服务 */
    public static final Logger log = Logger.getLogger(UserClient.class);
    
    /** 采集机数据目录 */
    private static final String CLIENT_DIR = Constants.CLIENT_DIR;
    
    /** 扫描周期 */
    private long scanPeriod = Constants.USER_CLIENT_PERIOD;
    
    /**
     * 启动线程
     */
    @Override
    public void run()
    {
        while (true)
        {
            for (String filename : new File(CLIENT_DIR).list(new TicketFileFilter()))
            {
                try
                {
                    // A failure on one file is logged, and the scan goes on to the next file.
                    logIn(filename);
                }
                catch (Exception e)
                {
                    log.debug("用户登录出错:" + filename, e);
                }
            }
            
            try
            {
                Thread.sleep(scanPeriod);
            }
            catch (InterruptedException e)
            {
                log.debug("扫描共享目录出现异常", e);
            }
        }
    }
    
    /**
     * 登录，并写出tk文件
     */
    private void logIn(String filename)
            throws Exception
    {
        // Both \n and \r\n endings work, so "bob\r\nsecret\r\n" gives [bob, secret]; a one-line
        // file makes lines[1] throw, and run logs that.
        String[] lines = ShareDir.readAndDeleteClient(filename).split("\r?\n");
        String username = URLEncoder.encode(lines[0], "UTF-8");
        
        String salt = post(Constants.SALT_ADDRESS, "username=" + username);
        String ticket = null;
        if (salt != null)
        {
            // The plain password is not sent; the server compares this lowercase hex digest with
            // its stored value.
            ticket = post(Constants.AUTHEN_ADDRESS, "username=" + username + "&password=" + md5(lines[1] + salt));
        }
        if (ticket == null)
        {
            log.info("用户登录失败:" + lines[0]);
            return;
        }
        // The name up to its first dot gets .tk, so login.ticket becomes login.tk.
        ShareDir.writeClient(filename.split("\\.")[0] + ".tk", ticket);
        log.info("用户登录成功:" + lines[0]);
    }
    
    /**
     * 请求地址，返回包体；请求被拒绝时返回null
     */
    private static String post(String address, String query)
            throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(address + "?" + query).openConnection();
        conn.setRequestMethod(ClientAgent.REQUEST_METHOD);
        conn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
        // Any status other than 200, such as the 403 for an unknown user, yields null; connection
        // failures throw instead.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            return null;
        }
        return new String(ClientAgent.readStream(conn.getInputStream()));
    }
    
    /**
     * 小写十六进制的MD5
     */
    private static String md5(String text)
            throws Exception
    {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the value positive, and %032x restores the leading zeros that BigInteger
        // drops, so the result is always 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
