/*
 * Reads, writes and deletes text files in the client and server subfolders of the shared
 * directory, and sets up that folder tree. Each path is built by appending the file name to
 * CLIENT_DIR or SERVER_DIR after a slash. The server readers call readClient(File), which reads
 * whatever file it is given, so both sides share one read loop. initial empties the tree and
 * creates the four folders.
 */
package com.dallatro.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ShareDir {
	
	public static final String SHARE_DIR=Constants.SHARE_DIR;
	public static final String CLIENT_DIR=Constants.CLIENT_DIR;
	public static final String MASTER_DIR=Constants.MASTER_DIR;
	public static final String SERVER_DIR=Constants.SERVER_DIR;


	public static String readClient(File file) throws IOException{
		StringBuffer content=new StringBuffer();
		DataInputStream input=new DataInputStream(new FileInputStream(file));
		byte[] buffer=new byte[8192];
		int count=0;
		// read returns -1 at end of file, ending the loop; each chunk is decoded with the platform
		// default charset.
		while((count=input.read(buffer))>0){
			content.append(new String(buffer, 0, count));
		}
		input.close();
		return content.toString();
	}
	
	public static String readClient(String filename) throws IOException{
		String path=CLIENT_DIR+"/"+filename;
		File file=new File(path);
		return readClient(file);
	}
	
	public static String readAndDeleteClient(String filename) throws IOException{
		String path=CLIENT_DIR+"/"+filename;
		File file=new File(path);
		String ret= readClient(file);
		// The file is deleted only after its content has been read; delete's boolean result is
		// discarded, so the content is returned even if the file remains.
		file.delete();
		return ret;
	}
	
	public static void writeClient(String filename,String content) throws IOException{
		String path=CLIENT_DIR+"/"+filename;
		File file=new File(path);
		if(!file.exists()){
			file.createNewFile();
		}
		// FileOutputStream truncates an existing file, so the new content replaces earlier text;
		// characters are encoded with the platform default charset.
		OutputStreamWriter writer=new OutputStreamWriter(new FileOutputStream(file));
		writer.write(content);
		writer.flush();
		writer.close();
	}
	
	public static String readServer(File file) throws IOException{
		StringBuffer content=new StringBuffer();
		DataInputStream input=new DataInputStream(new FileInputStream(file));
		byte[] buffer=new byte[8192];
		int count=0;
		while((count=input.read(buffer))>0){
			content.append(new String(buffer, 0, count));
		}
		input.close();
		return content.toString();
	}
	
	public static String readServer(String filename) throws IOException{
		String path=SERVER_DIR+"/"+filename;
		File file=new File(path);
		// readClient(File) is path-independent, so this reads the file under SERVER_DIR.
		return readClient(file);
	}
	
	public static String readAndDeleteServer(String filename) throws IOException{
		String path=SERVER_DIR+"/"+filename;
		File file=new File(path);
		String ret= readClient(file);
		file.delete();
		return ret;
	}
	
	public static void writeServer(String filename,String content) throws IOException{
		String path=SERVER_DIR+"/"+filename;
		File file=new File(path);
		if(!file.exists()){
			file.createNewFile();
		}
		OutputStreamWriter writer=new OutputStreamWriter(new FileOutputStream(file));
		writer.write(content);
		writer.flush();
		writer.close();
	}

	
	public static boolean deleteClient(String filename){
		String p=CLIENT_DIR+"/"+filename;
		File f=new File(p);
		// Returns false both for a missing file and for a delete that fails.
		if(f.exists()){
			return f.delete();
		}else{
			return false;
		}
	}
	
	public static boolean deleteServer(String filename){
		String p=SERVER_DIR+"/"+filename;
		File f=new File(p);
		if(f.exists()){
			return f.delete();
		}else{
			return false;
		}
	}
	
	public static void initial(){
		// Only files are removed and existing folders stay; mkdir on an existing folder just
		// returns false, so repeated calls end with the same four folders.
		deleteDirectoryWithForce(SHARE_DIR);
		new File(SHARE_DIR).mkdir();
		new File(CLIENT_DIR).mkdir();
		new File(MASTER_DIR).mkdir();
		new File(SERVER_DIR).mkdir();
	}
	
	// Deletes all files below the given path; the directories themselves are kept.
	private static void deleteDirectoryWithForce(String fname){
		File f=new File(fname);
		// A path that is not a directory, including one that does not exist, goes to delete, which
		// returns false for a missing file.
		if(f.isDirectory()){
			String[] subfs=f.list();
			for(String subf:subfs){
				deleteDirectoryWithForce(fname+"/"+subf);
			}
		}else{
			f.delete();
		}
	}
	
	public static void main(String[] args){
		System.out.println(System.getProperty("user.home"));
		initial();
	}
}
