/*
 * Runs HTTPS requests, each on its own new thread, and reports the outcome through an HttpCallback
 * invoked on that worker thread. post sends a request body and hands the URL-decoded response to
 * the callback. download streams a response into a fixed-name file under a given folder. Both
 * close their streams and disconnect in a finally block.
 */
package com.tencent.gamelibrary;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequester {
	private static final String TAG = StringDecryptor.decrypt("");
	/**
	 * Shared by every post call and overwritten by each successful one, so with concurrent posts
	 * it holds whichever response finished last.
	 */
	public static String lastResponse = null;
	
	public static void post(final URL url,final String data,final HttpCallback callback){
		new Thread(){
			public void run(){
				OutputStream os = null;
				InputStream is = null;
				HttpsURLConnection httpsConnection = null;
				BufferedOutputStream  bos = null;
				BufferedInputStream   bis = null;
				try{
					httpsConnection =(HttpsURLConnection)url.openConnection();
					// The connect timeout is 5 seconds and the read timeout is 8 seconds; a
					// timeout surfaces as an exception and so reaches onError.
					httpsConnection.setConnectTimeout(5000);
					httpsConnection.setReadTimeout(8000);
					httpsConnection.setUseCaches(false);
					httpsConnection.setDoInput(true);
					httpsConnection.setDoOutput(true);
					httpsConnection.setRequestMethod(StringDecryptor.decrypt(""));
					httpsConnection.setRequestProperty(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
		            httpsConnection.connect();
		            os = httpsConnection.getOutputStream();
		            bos = new BufferedOutputStream(os);
		            bos.write(data.getBytes());
		            bos.flush();
		            int responseCode = httpsConnection.getResponseCode();
		            // Only status 200 reaches onResult; any other code is just logged, and the
		            // callback receives neither onResult nor onError.
		            if(responseCode == 200){
		            	is = httpsConnection.getInputStream();
		            	bis = new BufferedInputStream(is);
		                byte[] buffer = new byte[1024];
		                StringBuffer sb = new StringBuffer();
				        int len = 0;
				        while((len = is.read(buffer)) != -1){
				        	sb.append(new String(buffer, 0, len));
				        }

		                // The whole body is gathered first and then URL-decoded once, using the
		                // charset named by a decoded constant.
		                lastResponse = URLDecoder.decode(sb.toString(), StringDecryptor.decrypt(""));
		                if(callback != null){
		                	callback.onResult(lastResponse);
		                }	                       
		            }else{
		               Log.e(TAG,StringDecryptor.decrypt("") + httpsConnection.getResponseCode());
		            }
	
				}catch(Exception ex){
					Log.e(TAG, StringDecryptor.decrypt("") + ex);
					ex.printStackTrace();
					if(callback != null){
						callback.onError(ex);
					}
				}finally{
					// A failure while closing also calls onError, so a callback that already got
					// onResult can still receive onError afterwards.
					try{
						if(is != null){
							is.close();
						}
						if(bis != null) {
							bis.close();
						}
						if(os != null){
							os.close();
						}
						if(bos != null){
							bos.close();
						}
						if(httpsConnection != null){
							httpsConnection.disconnect();
						}
					}catch(Exception ex){
						 Log.e(TAG, StringDecryptor.decrypt("") + ex);
						 ex.printStackTrace();
						 if(callback != null){
						 	callback.onError(ex);
						 }
					}
				}
			}
		}.start();
	}

	/**
	 * Unlike post, no timeouts are set, so connecting or reading can block this thread
	 * indefinitely.
	 */
	public static void download(final URL url,final String cacheFolder,final HttpCallback callback){
		new Thread(){
			public void run(){
				OutputStream os = null;
				InputStream is = null;
				HttpsURLConnection httpsConnection = null;
				BufferedInputStream bis = null;
				try{

					httpsConnection =(HttpsURLConnection)url.openConnection();
					httpsConnection.setDoInput(true);
					int conSize=httpsConnection.getContentLength();
					// The file name is a fixed constant, so each download into the same folder
					// replaces the previous file.
					String target= cacheFolder + File.separator +StringDecryptor.decrypt("");
					File portal=new File(target);
					if(!portal.exists()){
						portal.createNewFile();
					}
					is = httpsConnection.getInputStream();
					bis = new BufferedInputStream(is);
					// Passing false truncates any existing file rather than appending to it.
					os=new FileOutputStream(portal,false);
					int len=0;
					int current=0;
					byte[] buff=new byte[1024];
					while((len=bis.read(buff))!=-1) {
					    current=len+current;
					    os.write(buff, 0, len);
					}
 
					if(callback != null){
						// On success the callback receives a fixed decoded string rather than the
						// file path.
						callback.onResult(StringDecryptor.decrypt(""));
					}
				}catch(Exception ex){
					Log.e(TAG, StringDecryptor.decrypt("") + ex);
					ex.printStackTrace();
					if(callback != null){
						callback.onError(ex);
					}
				}finally{
					try{
						if(is != null){
							is.close();
						}
						if(os != null){
							os.close();
						}
						if(bis != null){
							bis.close();
						}
						if(httpsConnection != null){
							httpsConnection.disconnect();
						}
					}catch(Exception ex){
						 Log.e(TAG, StringDecryptor.decrypt("") + ex);
						 ex.printStackTrace();
						 if(callback != null){
						 	callback.onError(ex);
						 }
					}
				}
			}
		}.start();
	}
}
