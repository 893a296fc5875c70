package com.game.mds.dao;

import android.content.Context;

import com.game.mds.common.CommonUtil;
import com.game.mds.common.CompressionUtil;
import com.game.mds.common.MdsConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merges records of the form {key: [record, ...]} into the offline cache, one gzip-compressed
 * JSON object at MdsConstants.baseCacheURIString, with one array per key.
 */
public class SaveInfo implements Runnable {
	/** Held while the cache file is read and rewritten or uploaded and deleted. */
	public static final Object cacheMutex = new Object();

	private final Context context;
	private final JSONObject newdata;

	public SaveInfo(Context context, JSONObject newdata) {
		this.context = context;
		this.newdata = newdata;
	}

	@Override
	public void run() {
		String path = MdsConstants.baseCacheURIString;
		// The cache path is set on resume; until then nothing can be kept.
		if (path == null || "".equals(path)) {
			CommonUtil.printLog("warn", "cache path is not set");
			return;
		}
		synchronized (cacheMutex) {
			try {
				File file = new File(path);
				JSONObject cached = new JSONObject();
				if (file.exists() && file.length() > 0) {
					cached = new JSONObject(CompressionUtil.decompress(readFileWithFixedSizeBuffer(file)));
				}
				Iterator<String> keys = newdata.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONArray records = cached.optJSONArray(key);
					if (records == null) {
						records = new JSONArray();
					}
					JSONArray added = newdata.getJSONArray(key);
					for (int i = 0; i < added.length(); i++) {
						records.put(added.get(i));
					}
					cached.put(key, records);
				}
				byte[] data = CompressionUtil.compress(cached.toString());
				// A cache that would grow past the limit keeps what it has and drops the new records.
				if (data.length > MdsConstants.maxLogFileSize) {
					CommonUtil.printLog("warn", "cache file is full");
					return;
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					CommonUtil.closeIO(out);
				}
			} catch (Exception e) {
				CommonUtil.printLog("warn", e);
			}
		}
	}

	public static byte[] readFileWithFixedSizeBuffer(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			CommonUtil.closeIO(in);
		}
	}
}
