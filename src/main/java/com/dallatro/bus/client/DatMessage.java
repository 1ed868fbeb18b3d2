/*
 * A dat upload held in memory as a ticket, a file name and raw bytes. read loads a file plus a
 * ticket from a tk file beside it; write emits the length-prefixed form that ClientAgent posts,
 * and size predicts its byte count. save rewrites the bytes to disk after a failed send, and
 * readFields parses write's layout back.
 */
package com.dallatro.bus.client;

import com.dallatro.util.ShareDir;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Dat包
 */
public class DatMessage
{
    /** 包体标识 */
    private String ticket;

    /** Dat文件名 */
    private String name;

    /** dat数据 */
    private byte[] datBytes;

    public DatMessage()
    {

    }

    public DatMessage(String ticket, String name, byte[] datBytes)
    {
        super();
        this.ticket = ticket;
        this.name = name;
        this.datBytes = datBytes;
    }

    public void readFields(DataInput in)
            throws IOException
    {
        // Reads three length-prefixed fields in write's order (ticket, name, data) and decodes the
        // strings with the platform charset; readFully blocks until each part is complete.
        int ticketLen = in.readInt();
        byte[] ticketBytes = new byte[ticketLen];
        in.readFully(ticketBytes, 0, ticketLen);
        ticket = new String(ticketBytes);
        
        
        int nameLen = in.readInt();
        byte[] nameBytes = new byte[nameLen];
        in.readFully(nameBytes, 0, nameLen);
        name = new String(nameBytes);
        
        int datLen = in.readInt();
        datBytes = new byte[datLen];
        in.readFully(datBytes);
    }

    public void write(DataOutput out)
            throws IOException
    {
        // Each string is prefixed with its byte length in the platform charset rather than its
        // char count, so names with multi-byte characters round-trip.
        out.writeInt(ticket.getBytes().length);
        out.write(ticket.getBytes());
        
        out.writeInt(name.getBytes().length);
        out.write(name.getBytes());
        
        
        out.writeInt(datBytes.length);
        out.write(datBytes);
    }

    public void save(String dirPath)
            throws IOException
    {
        String path = dirPath + "/" + this.name;
        // Canonical paths are compared, so a name such as "../x.dat" that resolves outside dirPath
        // makes save throw IOException instead of writing.
        checkInsideDir(dirPath, path);
        FileOutputStream outStream = new FileOutputStream(path);
        outStream.write(this.datBytes);
        outStream.close();
    }

    public void read(String dirPath, String filename)
            throws IOException
    {
        this.name = filename;

        String path = dirPath + "/" + filename;
        FileInputStream inStream = new FileInputStream(path);
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];
        int size = 0;
        while ((size = inStream.read(temp)) != -1)
        {
            byteOutStream.write(temp, 0, size);
        }
        this.datBytes = byteOutStream.toByteArray();
        byteOutStream.close();
        inStream.close();
        
        // 解析tk数据
        File file = new File(dirPath);
        String[] subNames = file.list();
        // The first listed name ending in "tk" supplies the ticket. File.list guarantees no order,
        // so when there are several such files, which one is used is not fixed.
        for (String subName : subNames)
        {
            if (subName.endsWith("tk"))
            {
                File tkFile = new File(dirPath + "/" + subName);
                String tk = ShareDir.readClient(tkFile);
                this.ticket = tk;
                break;
            }
        }
        // Without a tk file the data has already been read, but the call fails, so send stops
        // before the dat file is removed.
        if (this.ticket == null)
        {
            throw new IOException("No ticket file in " + dirPath);
        }
    }

    public void setTicket(String ticket)
    {
        this.ticket = ticket;
    }
    
    public int size()
    {
        // Example: ticket "ab", name "x.dat" and 10 data bytes give 4 + 2 + 4 + 5 + 4 + 10 = 29,
        // the exact count write produces.
        return 4 + this.ticket.getBytes().length + 4 + this.name.getBytes().length + 4 + this.datBytes.length;
    }

    public String getTicket()
    {
        return ticket;
    }

    public String getName()
    {
        return name;
    }

    private static void checkInsideDir(String dirPath, String path)
            throws IOException
    {
        String basePath = new File(dirPath + "/").getCanonicalPath();
        // The trailing separator makes a sibling such as /x/client2/f fail the prefix test for
        // /x/client.
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }
        String targetPath = new File(path).getCanonicalPath();
        if (!targetPath.startsWith(basePath))
        {
            throw new IOException("Invalid dat file name: " + path);
        }
    }

}
