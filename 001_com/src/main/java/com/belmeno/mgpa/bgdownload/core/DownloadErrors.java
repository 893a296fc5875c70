/*
 * Turns an exception into a negative int error code. Type checks run first in a fixed order and
 * the first match wins. After that, the upper-cased message is searched for keywords. Anything
 * unmatched, including an empty message, yields -1. getStackTrace renders a trace through one
 * shared static buffer.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.text.TextUtils;

import com.belmeno.mgpa.downloader.core.DownloadException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.Locale;

import javax.net.ssl.SSLException;

public abstract class DownloadErrors {
	private static ByteArrayOutputStream bao = new ByteArrayOutputStream(8192);

	public static int getErrorCode(Exception e) {
		String message = e.getMessage();
		// A DownloadException already carries its own code, so that code is returned unchanged.
		if (e instanceof DownloadException) {
			return ((DownloadException) e).getErrorCode();
		}
		if (e instanceof FileNotFoundException) {
			return -110000;
		}
		if (e instanceof UnknownHostException) {
			return -100300;
		}
		if (e instanceof SocketTimeoutException) {
			return -100100;
		}
		if (e instanceof SSLException) {
			return -120000;
		}
		if (e instanceof ConnectException) {
			return -100400;
		}
		if (e instanceof MalformedURLException) {
			return -100200;
		}
		if (e instanceof ClosedChannelException) {
			return -300002;
		}
		if (e instanceof ProtocolException) {
			return -400002;
		}
		// Keyword matching runs only after no type matched. For example, an IOException with the
		// message "write failed: ENOSPC (No space left on device)" upper-cases to contain ENOSPC
		// and maps to -300010.
		if (!TextUtils.isEmpty(message)) {
			Integer mappedCode = mapErrorKeyword(message.toUpperCase(Locale.ROOT));
			if (mappedCode != null) {
				return mappedCode;
			}
		}


		return -1;
	}

	/**
	 * The checks run in order, so a message with several keywords takes the earliest one. A
	 * message containing both OFFSET and ENOSPC gives -100001.
	 */
	private static Integer mapErrorKeyword(String str) {
		if (str.contains("OFFSET"))
			return -100001;
		if (str.contains("ENOSPC") || str.contains("NO SPACE LEFT"))
			return -300010;
		if (str.contains("EROFS"))
			return -300012;
		if (str.contains("ENOENT"))
			return -300011;
		if (str.contains("EBUSY"))
			return -300013;
		if (str.contains("EACCES") || str.contains("PERMISSION DENIED"))
			return -300014;
		if (str.contains("CONNECTION RESET") || str.contains("ECONNRESET"))
			return -100500;
		if (str.contains("ETIMEDOUT")) {
			return -100100;
		}
		if (str.contains("UNEXPECTED STATUS LINE")) {
			return -100002;
		}
		if (str.contains("UNEXPECTED END OF STREAM")) {
			return -400003;
		}
		return null;
	}

	/**
	 * The method is synchronized because every call resets and reuses the same static
	 * ByteArrayOutputStream. Without the lock, concurrent calls would mix their traces.
	 */
	public static synchronized String getStackTrace(Exception e) {
		bao.reset();
		PrintStream ps = new PrintStream(bao);
		e.printStackTrace(ps);
		ps.flush();
		ps.close();
		return bao.toString();
	}
}
