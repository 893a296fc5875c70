package com.game.mds.dao;

import android.content.Context;

import com.game.mds.common.CommonUtil;
import com.game.mds.common.CompressionUtil;
import com.game.mds.common.MdsConstants;
import com.game.mds.common.NetworkUitlity;

import java.io.File;

/**
 * Uploads the offline cache to the upload URL and deletes the file once the server accepts it;
 * a failed upload keeps the file for a later try.
 */
public class GetInfoFromFile implements Runnable {
	private final Context context;

	public GetInfoFromFile(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String path = MdsConstants.baseCacheURIString;
		if (path == null || "".equals(path)) {
			return;
		}
		synchronized (SaveInfo.cacheMutex) {
			try {
				File file = new File(path);
				if (!file.exists()) {
					return;
				}
				byte[] content = SaveInfo.readFileWithFixedSizeBuffer(file);
				if (content.length == 0) {
					return;
				}
				if (!CommonUtil.isNetworkAvailable(context)) {
					return;
				}
				if (NetworkUitlity.asyncHttpStatus(MdsConstants.Send.uploadUrl,
						CompressionUtil.decompress(content)).isFlag()) {
					file.delete();
				} else {
					CommonUtil.printLog("uploadError", "upload cache error");
				}
			} catch (Exception e) {
				CommonUtil.printLog("warn", e);
			}
		}
	}
}
