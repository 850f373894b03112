/*
 * Downloads files over HTTP through one shared asynchronous client with a 120-second timeout,
 * handing the raw bytes or a file to the caller's handler, and writes a byte array to a path on
 * disk.
 */
package com.chat.ourtownchat.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();
	
	static{
		// 120*1000 milliseconds is 120 seconds; it is set once when the class loads, before any
		// download call can run.
		client.setTimeout(120*1000);
	}
	
	/**
	 * 下载文件，传入url即可。操作需要在handler中实现。
	 * @param url
	 * @param handler
	 */
	public static void downloadFile(String url,BinaryHttpResponseHandler handler){
		
		// Returns at once; the result reaches the caller only later, through the handler's
		// callbacks.
		client.get(url,handler);
	}
	
	/**
	 * 下载文件，传入url即可。操作需要在handler中实现。
	 * @param url
	 * @param handler
	 */
	public static void downloadFile(String url,FileAsyncHttpResponseHandler handler){
		
		client.get(url,handler);
	}
	
	/**
	 * Returns null when the write or the closing flush failed.
	 */
	public static File getFileFromBytes(byte[] b,String outputFile) {  
        File file=null;  
        BufferedOutputStream stream = null;  
        try {  
        	file=new File(outputFile);  
	        FileOutputStream fstream = new FileOutputStream(file);  
	        stream = new BufferedOutputStream(fstream);  
	        stream.write(b);  
        } catch (Exception e) {  
            e.printStackTrace();  
            // A failure before or during the write nulls the result even when the File object was
            // already built.
            file = null;
        } finally {  
            if (stream != null) {   
                try {   
                    stream.close();   
                } catch (IOException e1) {   
                    e1.printStackTrace();   
                    file = null;
                }   
            }   
        }   
        return file;  
    }
}
