/*
 * Client side of the data bus. send uploads one dat file from CLIENT_DIR to the master as a POST
 * body in DatMessage's length-prefixed layout. It holds the bytes in memory so it can rewrite the
 * file if the upload fails. getMarkFile polls the master for a named mark file: when the reply's
 * leading int is 0, it stores the following MarkMessage in CLIENT_DIR. DataWorker calls send first
 * and then getMarkFile repeatedly.
 */
package com.dallatro.bus.client;

import com.dallatro.util.Constants;
import com.dallatro.util.ShareDir;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 总线代理
 */
public class ClientAgent
{
    /** 中继服务器地址 */
    public static final String MASTER_DAT_ADDRESS = Constants.MASTER_DAT_ADDRESS;
    
    /** 中继服务器地址 */
    public static final String MASTER_MARK_ADDRESS = Constants.MASTER_MARK_ADDRESS;
    
    /** 采集机数据目录 */
    public static final String CLIENT_DIR = Constants.CLIENT_DIR;
    
    /** 请求方式 */
    public static final String REQUEST_METHOD = "POST";
    
    /** 请求数据内容类型 */
    public static final String CONTENT_TYPE = "application/octet-stream; UTF-8";
    
    /** 网络连接超时时间 */
    public static final int CONNECT_TIMEOUT =Constants.CONNECT_TIMEOUT;
    
    /**
     * 发送数据
     * 
     * @param datfile
     */
    public void send(String datfile)
            throws Exception
    {
            // 客户端读取dat数据
            DatMessage datMsg = new DatMessage();
            // read loads the file bytes and a ticket from a file ending in "tk" in the same
            // directory. It throws when no ticket file exists, and that happens before the file is
            // removed.
            datMsg.read(CLIENT_DIR, datfile);
            
            // 删除dat文件
            ShareDir.deleteClient(datfile);
            
        // Everything after the read is inside this try, so any failure, including a non-200 reply,
        // rewrites the held bytes with save before rethrowing to the caller.
        try
        {
            // 构造dat请求的URL
            URL url = new URL(MASTER_DAT_ADDRESS);
            
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod(REQUEST_METHOD);

            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);
            // The length comes from size(), which counts exactly what write emits: three 4-byte
            // lengths plus the ticket, name and data bytes.
            conn.setRequestProperty("Content-Length", String.valueOf(datMsg.size()));
            
            // 连接超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            
            // 通过包体传输数据
            OutputStream outStream = conn.getOutputStream();
            // DataOutputStream writes each length as a big-endian 4-byte int, the form readFields
            // expects on the other side.
            DataOutput dataOutStream = new DataOutputStream(outStream);
            datMsg.write(dataOutStream);
            outStream.flush();
            outStream.close();
            
            // 请求发送后必须读取一次响应，否则请求不会完成
            int responseCode = conn.getResponseCode();
            // Any status other than 200 counts as failure and is thrown into the catch below,
            // which restores the file.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("发送dat数据失败，响应码:" + responseCode);
            }
        }
        catch (Exception e)
        {
            // 发送失败，恢复dat文件以便下次扫描重发
            datMsg.save(CLIENT_DIR);
            throw e;
        }
    }

    /**
     * 获取标识文件信息
     * 
     * @param markName
     * 
     * @return true  有数据
     *          ，false 暂无数据
     */
    public boolean getMarkFile(String markName)
            throws IOException
    {
        
            // The URL-encoded name is sent twice: in the query string and again as the request
            // body.
            String content = "markName=" + URLEncoder.encode(markName, "UTF-8");
            String address = MASTER_MARK_ADDRESS + "?" + content;
            // 构造mark请求的URL
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
  
            conn.setRequestMethod(REQUEST_METHOD);
  
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);
            conn.setRequestProperty("Content-Length", String.valueOf(content.length()));
            
            // 连接超时时间
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            
            // 通过包体传递信息
            OutputStreamWriter outWriter = new OutputStreamWriter(conn.getOutputStream());
            
            outWriter.write(content);
            
            outWriter.flush();
            outWriter.close();
            
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                InputStream inStream = conn.getInputStream();
                
                DataInputStream dataInStream = new DataInputStream(inStream);
                
                // The reply begins with an int flag, and only 0 means a mark message follows. Any
                // other value, or a non-200 status, makes the method return false and store
                // nothing.
                int flag = dataInStream.readInt();
                // 客户端处理mark
                if (flag == 0)
                {
                    MarkMessage markMsg = new MarkMessage();
                    markMsg.readFields(dataInStream);
                    inStream.close();
                    markMsg.save(CLIENT_DIR);
                    return true;
                }
                inStream.close();
            }
            
            return false;
    }

    /**
     * 读流数据
     * 
     * @param inStream
     * 
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream)
            throws Exception
    {
        // Copies the stream in 1 KB chunks until read returns -1, then closes both streams,
        // including the caller's input stream.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1)
        {
            outStream.write(buffer, 0, len);
        }

        outStream.close();
        inStream.close();

        return outStream.toByteArray();
    }
    
    /**
     * @param args
     */
    public static void main(String[] args)
    {
        // Runs a single mark poll against the master; a failure just prints its stack trace.
        ClientAgent agent = new ClientAgent();
        try
        {  
            agent.getMarkFile("SONY-VAIOautomark.mark");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
