/*
 * Sends gzip-compressed HTTP POST bodies to the stats server and reads back URL-decoded responses.
 * Each request builds a fresh DefaultHttpClient from createHttpClient, with 60-second timeouts and
 * the shared retry handler, and shuts its connection manager down when done. The post methods run
 * on the caller's thread and report the outcome in an HttpReturnStatus. Post and the
 * asyncHttpStatus methods hand the work to one shared cached thread pool; Post waits for the
 * result with no limit, asyncHttpStatus for at most five seconds.
 */
package com.game.mds.common;

import android.util.Log;

import com.game.mds.objects.HttpReturnStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUitlity {

	/**
	 * Cached pool shared by Post and both asyncHttpStatus methods; it starts threads as needed and
	 * reuses idle ones.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool();
	public static long paramleng = 256;
	public static String DEFAULT_CHARSET = "UTF-8";
	// 默认使用Internet Explorer user agent
	public static String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 7.0; Win32;MDS SDK1.1)";
	/**
	 * Milliseconds, applied by createHttpClient to both connection setup and socket reads.
	 */
	public static final int timeout_time = 60000;

	/**
	 * Sends the gzip-compressed param to url on the executor and returns the
	 * URL-decoded response body, or null on failure.
	 */
	public static String Post(final String url, final String param) {
		final String apiURL = url;

		// Runs on the executor; any failure inside sendCompressed is logged and becomes a null
		// result instead of an exception.
		Callable<String> callable = new Callable<String>() {
			private String sendCompressed() throws Exception {
				CommonUtil.printLog("mds", url);
				DefaultHttpClient httpclient = createHttpClient();
				try {
					byte[] data = CompressionUtil.compress(param);
					// 准备数据
					HttpPost httpPost = new HttpPost(apiURL);
					httpPost.addHeader("Accept-Encoding",
							"gzip,deflate,sdch");
					httpPost.addHeader("Byte-Encoding", "gzip");
					httpPost.addHeader("Data-length",
							String.valueOf(data.length));
					ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
					httpPost.setEntity(byteArrayEntity);
					// 发送请求
					HttpResponse response = httpclient.execute(httpPost);
					int statusCode = response.getStatusLine().getStatusCode();
					CommonUtil.printLog("mds", String.valueOf(statusCode));
					HttpEntity entity = response.getEntity();
					// The body is gunzipped only when the response declares Content-Encoding gzip;
					// otherwise it is read as plain text.
					Header contentEncoding = entity.getContentEncoding();
					String strResp;
					if (contentEncoding != null
							&& "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
						strResp = readGzip(entity);
					} else {
						strResp = EntityUtils.toString(entity);
					}
					httpPost.getEntity().consumeContent();
					httpclient.getConnectionManager().shutdown();
					// The body is URL-decoded before it is returned, so a response of "a%20b"
					// yields "a b".
					return URLDecoder.decode(strResp);
				} catch (Exception e) {

					CommonUtil.printLog("mds", e.toString());
					httpclient.getConnectionManager().shutdown();
					return null;
				}
			}

			@Override
			public String call() throws Exception {
				return sendCompressed();
			}

		};
		try {
			// future.get has no timeout, so the calling thread blocks until the request finishes
			// or the client's own timeouts fire.
			Future<String> future = executor.submit(callable);
			return future.get();
		} catch (Exception e) {
			CommonUtil.printLog("warn", e.getMessage());
			return null;
		}
	}

	private static String readGzip(HttpEntity entity) throws IOException {
		// The charset comes from the response Content-Type; without one the bytes are decoded as
		// ISO-8859-1.
		String charset = EntityUtils.getContentCharSet(entity);
		InputStream in = new GZIPInputStream(entity.getContent());
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(),
					charset == null ? "ISO-8859-1" : charset);
		} finally {
			in.close();
		}
	}

	private static DefaultHttpClient createHttpClient() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.useragent",
				USER_AGENT);
		// With Expect: 100-continue off, the body is sent at once instead of after an interim
		// server reply.
		httpclient.getParams().setParameter("http.protocol.expect-continue",
				false);
		httpclient.getParams().setParameter("http.protocol.content-charset",
				"UTF-8");
		httpclient.setHttpRequestRetryHandler(retryHandler);
		httpclient.getParams().setParameter("http.connection.timeout", timeout_time);
		httpclient.getParams().setParameter("http.socket.timeout", timeout_time);

		return httpclient;
	}

	/**
	 * Declines a retry when executionCount is above zero, after NoHttpResponseException or
	 * SSLHandshakeException, and for requests that carry an entity; every POST built here carries
	 * one.
	 */
	private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {

			if (executionCount > 0) {
				return false;
			}
			if (exception instanceof NoHttpResponseException) {
				return false;
			}
			if (exception instanceof SSLHandshakeException) {
				return false;
			}
			boolean retry;
			try {
				// If the request attribute cannot be read, the failure is logged and no retry
				// happens.
				HttpRequest request = (HttpRequest) context
						.getAttribute("http.request");
				retry = !(request instanceof HttpEntityEnclosingRequest);
			} catch (Exception e1) {
				CommonUtil.printLog("warn", e1);
				return false;
			}
			return retry;
		}
	};

	public static HttpReturnStatus asyncHttpStatus(final String url,
			final String param) {
		Callable<HttpReturnStatus> callable = null;
		callable = new Callable<HttpReturnStatus>() {

			public HttpReturnStatus call() {
				return post(url, param);
			}

		};
		Future<HttpReturnStatus> future;
		try {
			future = executor.submit(callable);
			// Waits at most five seconds; a timeout, interruption or task failure gives a status
			// with flag false and no message, and the submitted post is not cancelled, so it may
			// still finish. A null from post is returned as it is.
			return future.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
			HttpReturnStatus h = new HttpReturnStatus();
			h.setFlag(false);
			return h;
		}
	}

	public static HttpReturnStatus asyncHttpStatus(final String url,
			final byte[] param) {
		Callable<HttpReturnStatus> callable = null;
		callable = new Callable<HttpReturnStatus>() {

			public HttpReturnStatus call() {
				return post(url, param);
			}

		};
		Future<HttpReturnStatus> future;
		try {
			future = executor.submit(callable);
			// Same five-second limit and failure result as the String overload.
			return future.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
			HttpReturnStatus h = new HttpReturnStatus();
			h.setFlag(false);
			return h;
		}

	}

	public static HttpReturnStatus post(String url, String param) {
		// A null url or param gives null instead of a status, so a null result means bad input or
		// a failure outside the send.
		if (url == null || param == null) {
			return null;
		}
		try {
			CommonUtil.printLog("mds", url);
			HttpReturnStatus httpReturnStatus = new HttpReturnStatus();
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient = createHttpClient();

			try {

				byte[] data = CompressionUtil.compress(param);
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
				// Chunked transfer sends no Content-Length, so Data-length carries the compressed
				// size: a string that gzips to 300 bytes sends "300".
				byteArrayEntity.setChunked(true);

				httpPost.addHeader("Byte-Encoding", "gzip");
				httpPost.addHeader("Data-length", String.valueOf(data.length));
				httpPost.setEntity(byteArrayEntity);
				HttpResponse response = httpclient.execute(httpPost);

				// 获取响应消息
				int statusCode = response.getStatusLine().getStatusCode();
				CommonUtil.printLog("mds", String.valueOf(statusCode));
				String strResp = EntityUtils.toString(response.getEntity());
				strResp = URLDecoder.decode(strResp);
				// Only status 200 counts as success; any other status keeps the decoded body as
				// the message but sets flag false.
				if (statusCode == 200) {
					httpReturnStatus.setFlag(true);
					httpReturnStatus.setMsg(strResp);
				} else {
					Log.e("error", statusCode + strResp);
					httpReturnStatus.setFlag(false);
					httpReturnStatus.setMsg(strResp);

				}

			} catch (Exception e) {
				// A failure while sending or reading becomes flag false with a JSON message whose
				// err field holds the exception's toString.
				JSONObject pString = new JSONObject();
				try {
					pString.put("err", e.toString());
					String msg = pString.toString();
					httpReturnStatus.setFlag(false);
					httpReturnStatus.setMsg(msg);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			CommonUtil.printLog("数据为", param);
			CommonUtil.printLog("MDSAGENTss", httpReturnStatus.getMsg());
			// Cleanup runs after success and after caught send failures alike; an exception
			// escaping here, or from setup, reaches the outer catch and returns null.
			httpPost.getEntity().consumeContent();
			httpclient.getConnectionManager().shutdown();
			return httpReturnStatus;
		} catch (Exception e) {
			CommonUtil.printLog("warm", e);
			return null;
		}

	}

	// 返回响应消息
	public static HttpReturnStatus post(String url, byte[] param) {
		if (url == null || param == null) {
			return null;
		}
		try {

			CommonUtil.printLog("mds", url);
			HttpReturnStatus httpReturnStatus = new HttpReturnStatus();
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient = createHttpClient();

			try {

				// These bytes are sent as they are, not compressed here, while the headers still
				// declare gzip and give their length.
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(param);
				byteArrayEntity.setChunked(true);
				httpPost.addHeader("Byte-Encoding", "gzip");
				httpPost.addHeader("Data-length", String.valueOf(param.length));
				httpPost.setEntity(byteArrayEntity);
				HttpResponse response = httpclient.execute(httpPost);

				// 获取响应消息
				int statusCode = response.getStatusLine().getStatusCode();
				CommonUtil.printLog("mds", String.valueOf(statusCode));
				String strResp = EntityUtils.toString(response.getEntity());
				strResp = URLDecoder.decode(strResp);
				if (statusCode == 200) {
					httpReturnStatus.setFlag(true);
					httpReturnStatus.setMsg(strResp);
				} else {
					Log.e("error", statusCode + strResp);
					httpReturnStatus.setFlag(false);
					httpReturnStatus.setMsg(strResp);

				}

			} catch (Exception e) {
				JSONObject pString = new JSONObject();
				try {
					pString.put("err", e.toString());
					String msg = pString.toString();
					httpReturnStatus.setFlag(false);
					httpReturnStatus.setMsg(msg);
				} catch (JSONException e1) {
					CommonUtil.printLog("warn", e);
				}
			}

			httpPost.getEntity().consumeContent();
			httpclient.getConnectionManager().shutdown();
			CommonUtil.printLog("MDSAGENT", httpReturnStatus.getMsg());
			return httpReturnStatus;
		} catch (Exception e) {
			CommonUtil.printLog("warn", e.getMessage());
			return null;
		}

	}
}
