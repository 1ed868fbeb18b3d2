/*
 * A mark file held in memory as a name and raw bytes. readFields parses it from the master's reply
 * after ClientAgent has consumed the leading flag. save writes the bytes to a file of that name
 * inside a given directory. write and size give the matching wire form, and read loads a local
 * file.
 */
package com.dallatro.bus.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Mark包
 */
public class MarkMessage
{
    /** Mark文件名 */
    private String name;
    
    /** mark数据 */
    private byte[] markBytes;
    
    public MarkMessage()
    {
        
    }

    public MarkMessage(String name, byte[] markBytes)
    {
        super();
        this.name = name;
        this.markBytes = markBytes;
    }

    /**
     * The layout is an int name length, the name bytes decoded with the platform charset, an int
     * data length, then the data bytes.
     */
    public void readFields(DataInput in)
            throws IOException
    {
        int nameLen = in.readInt();
        byte[] nameBytes = new byte[nameLen];
        in.readFully(nameBytes, 0, nameLen);
        name = new String(nameBytes);
        
        int markLen = in.readInt();
        this.markBytes = new byte[markLen];
        in.readFully(markBytes);
    }

    public void write(DataOutput out)
            throws IOException
    {
        // Lengths are counted in the platform charset's bytes, matching readFields and size.
        out.writeInt(name.getBytes().length);
        out.write(name.getBytes());
        
        out.writeInt(markBytes.length);
        out.write(markBytes);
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
        this.markBytes = byteOutStream.toByteArray();
        byteOutStream.close();
        inStream.close();
    }

    public void save(String dirPath)
            throws IOException
    {
        String path = dirPath + "/" + this.name;
        // The name arrives from the network, so the write is refused with IOException when its
        // canonical path falls outside dirPath.
        checkInsideDir(dirPath, path);
        FileOutputStream outStream = new FileOutputStream(path);
        
        outStream.write(this.markBytes);
        outStream.flush();
        outStream.close();
    }
    
    /**
     * Example: name "a.mark" (6 bytes) and 3 data bytes give 4 + 6 + 4 + 3 = 17.
     */
    public int size()
    {
        return 4 + this.name.getBytes().length + 4 + this.markBytes.length;
    }

    private static void checkInsideDir(String dirPath, String path)
            throws IOException
    {
        String basePath = new File(dirPath + "/").getCanonicalPath();
        // Adding the separator stops a sibling such as /x/client2 from passing the prefix test for
        // /x/client.
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }
        String targetPath = new File(path).getCanonicalPath();
        if (!targetPath.startsWith(basePath))
        {
            throw new IOException("Invalid mark file name: " + path);
        }
    }
}
