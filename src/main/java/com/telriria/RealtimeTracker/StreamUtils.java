/*
 * Reads an input stream to its end into a String or a byte array, using a 32000-unit buffer, and
 * closes the stream afterwards even on failure.
 */
package com.telriria.RealtimeTracker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils{
	static int bufferSize=32000;
	public static String readText(InputStream stream) throws IOException{
		
        StringBuilder sb = new StringBuilder();
        BufferedReader reader=null;
		try {
		    // With no charset given, InputStreamReader decodes with the platform default charset.
		    reader=new BufferedReader(new InputStreamReader(stream),bufferSize);
		    
		    char[] buffer=new char[bufferSize];int read=0;
		    while ((read=reader.read(buffer, 0, bufferSize))>-1){
		    	sb.append(buffer,0,read);
		    }
        }finally {
        	if (reader!=null){
        		// Closing the wrapping reader also closes the caller's stream.
        		reader.close();
        	}
        }
        return sb.toString();
	}
	
	public static byte[] readBytes(InputStream stream) throws IOException{
		
		 ByteArrayOutputStream byteStream = new ByteArrayOutputStream(bufferSize);
        BufferedInputStream reader=null;
		try {
		    reader=new BufferedInputStream(stream,bufferSize);
		    
		    byte[] buffer=new byte[bufferSize];int read=0;
		    while ((read=reader.read(buffer, 0, bufferSize))>-1){
		    	byteStream.write(buffer,0,read);
		    }
		    
        }finally {
        	if (reader!=null){
        		reader.close();
        	}
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
        byteStream.close();
        return byteStream.toByteArray();
	}
}
