/*
 * Sends form-encoded POSTs and plain GETs through HttpURLConnection, using the same signatures as
 * the Apache-based helper. Each call opens its own connection, applies the configured connect and
 * read timeouts, reads the whole body, then disconnects in finally. A process-wide CookieManager
 * is installed once, when the class loads.
 */
package com.telriria.RealtimeTracker;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class HttpUrlHelper {

	static {
		// Setting a default CookieManager makes HttpURLConnection store cookies and send them
		// again on later requests throughout the process.
		CookieHandler.setDefault(new CookieManager());
	}

	// Nothing to set up or release per call; cookies are handled by the static initializer
	public static void init(){
	}

	public static HttpResult sendPost(boolean newClient,boolean keepOpen,HttpResult reuseClientFrom,String url,List<NamedPair> values,boolean isJsonResponse,boolean readBytes) throws HttpException,IOException{
		URL htmlUrl=null;
		HttpURLConnection connection=null;
		OutputStreamWriter writer=null;

		HttpResult result=new HttpResult();
		try {

			htmlUrl = new URL(url);
			connection = (HttpURLConnection)htmlUrl.openConnection();
			connection.setConnectTimeout(Configuration2.httpConnectTimeoutMs);
			connection.setReadTimeout(Configuration2.httpReadTimeoutMs);
			if (isJsonResponse){
				connection.addRequestProperty("Accept", "application/json"); 
			}
			connection.setDoOutput(true);
			StringBuilder sb = new StringBuilder();
			boolean first=true;
			// Joins key=value pairs with &, URL-encoding only the values in UTF-8 while keys go in
			// raw; for example, a="x y" and b="1" give a=x+y&b=1.
			for (NamedPair p:values){
				if (!first){
					sb.append("&");
				}
				sb.append(p.key);sb.append("=");sb.append(URLEncoder.encode(p.value,"UTF-8"));
				first=false;
			}
			 writer = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");

			writer.write(sb.toString());	
			writer.flush();
			// The writer is closed and nulled here, so the finally block closes it only when
			// writing failed partway.
			writer.close();
			writer=null;
			// getInputStream throws for HTTP error statuses (FileNotFoundException for 404,
			// IOException for other codes of 400 and up). That failure is wrapped as
			// HttpException, so an error status is not returned as a result.
			if (readBytes){
				result.body=StreamUtils.readBytes(connection.getInputStream());
			}else{
				result.body=StreamUtils.readText(connection.getInputStream());
			}

			// The status is read after the body, so it is set only for responses whose body could
			// be read.
			result.statusCode = connection.getResponseCode();

		}catch (Exception ex){
			// Rethrowing ex compiles because precise rethrow narrows it to the checked exceptions
			// the try block can throw.
			if (isNetworkError(ex)){
				throw new HttpException(ex);
			}else{
				throw ex;
			}
		}finally {
			if (writer!=null){
				try {
					writer.close();
				}catch(IOException ex){
					AppLogger.logError("Exception HttpConnectionUrlConnection.sendPostRequest.closeOutputStream",ex);
				}
			}
			if (connection!=null){
				connection.disconnect();		 
			}
		}
		return result;
	}

	public static HttpResult sendGet(boolean newClient,boolean keepOpen,HttpResult reuseClientFrom,String url,boolean isJsonResponse, boolean readBytes) throws HttpException,IOException{

		URL htmlUrl;
		HttpURLConnection connection=null;
		HttpResult result=new HttpResult();

		try {

			htmlUrl = new URL(url);
			connection = (HttpURLConnection)htmlUrl.openConnection();
			connection.setConnectTimeout(Configuration2.httpConnectTimeoutMs);
			connection.setReadTimeout(Configuration2.httpReadTimeoutMs); 
			if (isJsonResponse){
				connection.addRequestProperty("Accept", "application/json"); 
			}
			if (readBytes){
				result.body=StreamUtils.readBytes(connection.getInputStream());
			}else{
				result.body=StreamUtils.readText(connection.getInputStream());
			}
			result.statusCode = connection.getResponseCode();

		}catch (Exception ex) {
			if (isNetworkError(ex)){
				throw new HttpException(ex);
			}else{
				throw ex;
			}
		}finally {
			if (connection!=null){
				connection.disconnect();		 
			}
		}
		return result;
	}

	/**
	 * IOException already covers every other type listed, so any I/O failure counts as a network
	 * error.
	 */
	private static boolean isNetworkError(Throwable ex){
		return 
				ex instanceof HttpException ||
				ex instanceof SocketException ||
				ex instanceof UnknownHostException ||
				ex instanceof SocketTimeoutException ||
				ex instanceof SSLException || 				
				ex instanceof FileNotFoundException || 
				ex instanceof EOFException || 
				ex instanceof IOException
		;

	}
}
