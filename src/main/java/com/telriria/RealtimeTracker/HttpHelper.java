/*
 * Sends form-encoded POSTs and plain GETs with the Apache HttpClient and returns the status code
 * plus the body, as text or bytes, in an HttpResult. Each call takes the client carried in
 * reuseClientFrom if there is one, else a fresh client when newClient is true, else a lazily
 * created static shared client. With keepOpen set, the client is stored in the result so a later
 * call can reuse it. Network-type failures are wrapped in HttpException, and all exceptions escape
 * undeclared through rethrow.
 */
package com.telriria.RealtimeTracker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpHelper {

	/**
	 * Created on the first request that neither reuses a client nor asks for a new one, and kept
	 * until closeSharedClient shuts it down and clears it.
	 */
	private static HttpClient sharedClient=null;

	private static HttpGet createGet(String url){
		return new HttpGet(url);

	}
	private static HttpPost createPost(String url){
		return new HttpPost(url);
	}
	/**
	 * The connect timeout comes from httpConnectTimeoutMs and the socket read timeout from
	 * httpReadTimeoutMs.
	 */
	private static HttpClient createClient(){
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, Configuration2.httpConnectTimeoutMs);
		HttpConnectionParams.setSoTimeout(params, Configuration2.httpReadTimeoutMs);

		DefaultHttpClient result=new DefaultHttpClient(params);
		result.addRequestInterceptor(new RequestInterceptor());
		result.addResponseInterceptor(new ResponseInterceptor());
		return result;
	}

	public static HttpResult sendPost(boolean newClient,boolean keepOpen,HttpResult reuseClientFrom,String url,List<NamedPair> values,boolean isJsonResponse,boolean readBytes){
		HttpResponse response=null;
		HttpClient client=null;
		HttpResult result=new HttpResult();

		try {

			// A client passed in reuseClientFrom takes precedence over newClient, so a connection
			// kept open by an earlier call can be chained.
			if (reuseClientFrom!=null && reuseClientFrom.client!=null){
				client=(HttpClient)reuseClientFrom.client;
			}else{
				if (newClient){
					client=createClient();
				}else{
					if (sharedClient==null){
						sharedClient=createClient();
					}
					client=sharedClient;
				}
			}
			HttpPost post= createPost(url);
			if (isJsonResponse){
				post.setHeader("Accept", "application/json");
			}
			// Each NamedPair becomes a form field, and the entity is URL-encoded in UTF-8; for
			// example, key "a" with value "x y" is sent as a=x+y.
			List<NameValuePair> pairs=new ArrayList<NameValuePair>(values.size());
			for (NamedPair pair:values){
				pairs.add(new BasicNameValuePair(pair.key, pair.value));
			}

			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(pairs,"UTF-8");
			post.setEntity(entity); 

			response = client.execute(post);
			// readBytes decides whether result.body holds a byte[] or a String, so callers must
			// cast it to match.
			if (readBytes){
				result.body=StreamUtils.readBytes(response.getEntity().getContent());
			}else{
				result.body=StreamUtils.readText(response.getEntity().getContent());
			}
			// The body is read for any status, so error responses come back as results rather than
			// exceptions; a missing status line leaves statusCode at 0.
			result.statusCode = response.getStatusLine()!=null ? response.getStatusLine().getStatusCode():0;
		}
		catch(Exception ex){ 
			
			// Network errors are wrapped in HttpException; any other exception, checked or not, is
			// rethrown unchanged without being declared.
			if (isNetworkError(ex)){
				throw rethrow(new HttpException(ex));
			}else{
				throw rethrow(ex);
			}
		}finally {
			// The test looks at newClient, not at where the client came from, so a client taken
			// from reuseClientFrom is also shut down when newClient is true and keepOpen is false.
			// The shared client is never shut down here.
			if (newClient && client!=null && (!keepOpen)){
				try {
					client.getConnectionManager().shutdown();
				}catch (Exception ex){
					AppLogger.logError("Exception", ex);
				}
			}
		}
		// The client, whether new or shared, is handed back so the caller can pass this result as
		// reuseClientFrom on a later call.
		if (keepOpen){
			result.client=client;
		}
		return result;
	}

	/**
	 * Follows the same client selection, body reading, error wrapping and shutdown rules as
	 * sendPost, but sends no request body.
	 */
	public static HttpResult sendGet(boolean newClient,boolean keepOpen,HttpResult reuseClientFrom,String url,boolean isJsonResponse,boolean readBytes){
		HttpResponse response=null;
		HttpClient client=null;
		HttpResult result=new HttpResult();

		try {
			if (reuseClientFrom!=null && reuseClientFrom.client!=null){
				client=(HttpClient)reuseClientFrom.client;
			}else{
				if (newClient){
					client=createClient();
				}else{
					if (sharedClient==null){
						sharedClient=createClient();
					}
					client=sharedClient;
				}
			}
			HttpGet get= createGet(url);
			if (isJsonResponse){
				get.setHeader("Accept", "application/json");
			}
			response = client.execute(get);
			if (readBytes){
				result.body=StreamUtils.readBytes(response.getEntity().getContent());
			}else{
				result.body=StreamUtils.readText(response.getEntity().getContent());
			}
			result.statusCode = response.getStatusLine()!=null ? response.getStatusLine().getStatusCode():0;

		}
		catch(Exception ex){
			if (isNetworkError(ex)){
				throw rethrow(new HttpException(ex));
			}else{
				throw rethrow(ex);
			}
		}
		finally {
			if (newClient && client!=null && (!keepOpen)){
				try {
					client.getConnectionManager().shutdown();
				}catch (Exception ex){
					AppLogger.logError("Exception", ex);

				}
			}
		}
		if (keepOpen){
			result.client=client;
		}
		return result;
	}

	/**
	 * HttpException itself counts as a network error, so a failure that has already been wrapped
	 * is recognized again.
	 */
	public static boolean isNetworkError(Throwable ex){
		return ex instanceof HttpException || ex instanceof ConnectTimeoutException ||   
				(ex instanceof SocketException) ||
				ex instanceof UnknownHostException ||
				ex instanceof SocketTimeoutException ||
				(ex instanceof HttpHostConnectException)   || 
				(ex instanceof NoHttpResponseException) 
				|| ex instanceof SSLException
				;
	}

	/**
	 * Nulls the field after shutdown so that the next shared request creates a new client; any
	 * failure is logged, not thrown.
	 */
	public static void closeSharedClient(){
		try {
			if (sharedClient!=null){
				sharedClient.getConnectionManager().shutdown();
				sharedClient=null;
			}
		}catch (Exception ex){
			AppLogger.logError("Exception", ex);
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
		// The unchecked cast is erased, so the throwable leaves as it is. The RuntimeException
		// return type lets callers write throw rethrow(...) so the compiler sees the flow end.
		throw (T) ex;
	}

}
