/*
 * Gzip-compresses a string into bytes and inflates such bytes back into a string, both sides using
 * the platform default charset; NetworkUitlity uses compress for its request bodies.
 */
package com.game.mds.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressionUtil {
	
	public static byte[] compress(String content) throws IOException{
		ByteArrayOutputStream out = null;
		GZIPOutputStream gos = null;
		try {
			out = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(out);
			gos.write(content.getBytes());
		} finally {
			// Closing the gzip stream before toByteArray writes the gzip trailer, so the returned
			// array holds a complete gzip stream.
			CommonUtil.closeIO(gos);
			CommonUtil.closeIO(out);
		}
		return out.toByteArray();
	}

	public static String decompress(byte[] data) throws IOException {
		ByteArrayInputStream bais = null;
		GZIPInputStream gzipInputStream = null;
		try{
			bais = new ByteArrayInputStream(data);
			gzipInputStream = new GZIPInputStream(bais);
			
			StringBuilder sBuilder = new StringBuilder();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        byte[] buf = new byte[2048];
	
	        // Reads in 2048-byte chunks until read returns -1, so output of any length is gathered
	        // before it is decoded once.
	        while (true) {
	            int len = gzipInputStream.read(buf);
	            if (len == -1) break; // end of stream
	            bytes.write(buf, 0, len);
	        }
	        sBuilder.append(new String(bytes.toByteArray()));
	        
	        return sBuilder.toString();
		}finally{
			CommonUtil.closeIO(gzipInputStream);
			CommonUtil.closeIO(bais);
		}
	}
}
