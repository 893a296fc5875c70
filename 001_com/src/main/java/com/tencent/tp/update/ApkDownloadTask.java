package com.tencent.tp.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tp.Logger;
import com.tencent.tp.ReflectUtils;
import com.tencent.tp.StringUtils;
import com.tencent.tp.update.util.FileUtils;

import java.io.File;

public class ApkDownloadTask implements DownloadWorker.DownloadListener {
	
	String taskId;
	private Context context;
	private String fileName;
	private String downloadUrl;
	private String saveDir;

	private String titleText;
	private String contentText;
	private String reportPath;
	private String retryPath;
	private String fallbackPath;
	private String failurePrefix;
	private String failureSuffix;
	private String authoritySuffix;
	private String signature;
	
	ProgressNotifier progressNotifier;
	DownloadWorker downloadWorker;
	HttpRequest requestor;
	
	private HttpRequest.RequestCallback responseHandler = new ResponseHandler(this);
	private HttpRequest.RequestCallback errorHandler = new ErrorHandler(this);
	
	boolean cancelled;
	
	public ApkDownloadTask(Context context,
			String taskId,
			String downloadUrl,
			String fileName,
			String saveDir,
			String barText, 
			String pathText,
			String signature) {
		this.context = context;
		this.taskId = taskId;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.saveDir = saveDir;
				
		String[] barTextList = barText.split(",");
		if (barTextList.length == 4) {
			this.titleText = barTextList[0];
			this.contentText = barTextList[1];
			this.reportPath = barTextList[2];
			this.authoritySuffix = barTextList[3];
		}

		String[] pathTextList = pathText.split(",");
		if (pathTextList.length == 4) {
			this.retryPath = pathTextList[0];
			this.fallbackPath = pathTextList[1];
			this.failurePrefix = pathTextList[2];
			this.failureSuffix = pathTextList[3];
		}
		this.signature = signature;
		
		cancelled = false;
	}
	
	public void start() {
		progressNotifier = new ProgressNotifier(context);
		progressNotifier.show(null, titleText, contentText, responseHandler);
		downloadWorker = new DownloadWorker(context, this, downloadUrl, fileName, saveDir);
		downloadWorker.execute();
	}
	
	@Override
	public void onFailure(int failureCode) {
		if (progressNotifier != null) {
			progressNotifier.dismiss();			
			progressNotifier = null;
		}
		requestor = new HttpRequest(context);
		requestor.send(null, failurePrefix + failureCode + failureSuffix, reportPath, null, errorHandler);
	}
	
	@Override
	public void onProgress(int progress, int total) {
		if (total > 0 && !cancelled) {
			int percentage = (int) (100L * progress / total);
			
			if (progressNotifier == null) {
				progressNotifier = new ProgressNotifier(context);
				progressNotifier.show(null, titleText, contentText, responseHandler);
			}
			
			if (progressNotifier != null && progressNotifier.isShowing()) {
				progressNotifier.setProgress(percentage);
				progressNotifier.setCurrentSizeText(formatSize(progress));
				progressNotifier.setTotalSizeText("/" + formatSize(total));
			}
		}
	}
	
	@Override
	public void onDownloadComplete() {
		if (progressNotifier != null) {
			progressNotifier.dismiss();
			progressNotifier = null;
		}
		
		try {
			String originalName = FileUtils.getFileName(fileName);
			String saveApk = saveDir + "/" + originalName;
			if (FileUtils.exists(saveApk) && installApk(saveApk) == 0) {
				reportStatus(this.taskId, 0);
				return;
			}
					
		} catch (Exception e) {	}
		
		requestor = new HttpRequest(context);
		requestor.send(null, fallbackPath, reportPath, null, errorHandler);
	}
	
	@Override
	public void onRetry() {
		if (progressNotifier != null) {
			progressNotifier.dismiss();	
			progressNotifier = null;
		}
		
		requestor = new HttpRequest(context);
		requestor.send(null, retryPath, reportPath, null, errorHandler);

	}
	
	@Override
	public void onError() {
		if (progressNotifier != null) {
			progressNotifier.dismiss();	
			progressNotifier = null;
		}
		
		requestor = new HttpRequest(context);
		requestor.send(null, fallbackPath, reportPath, null, errorHandler);
	}
	
	public void cancel() {
		if (progressNotifier != null) {
			progressNotifier.dismiss();	
			progressNotifier = null;
		}
		
		if (requestor != null) {
			requestor.cancel();
			requestor = null;
		}
		
		reportStatus(taskId, 0);
	}
	
	private String formatSize(int size) {
		double MB = 1024.0 * 1024.0;
		return String.format("%.2fMB", size * 1.0 / MB);
	}
	

	private int installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);    
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri uri = null;
		String authority = new StringBuilder(context.getApplicationContext().getPackageName()).append(authoritySuffix).toString();
		File file  = new File(filePath);
		try {
			uri = (Uri)ReflectUtils.invokeStaticMethod(
					"androidx.core.content.FileProvider",
					"getUriForFile",
					new Class[]{Class.forName("android.content.Context"), authority.getClass(), file.getClass()},
					new Object[]{context, authority, file});

		} catch (Exception e) {
			try {
				uri = (Uri)ReflectUtils.invokeStaticMethod(
						"androidx.core.content.FileProvider",
						"getUriForFile",
						new Class[]{Class.forName("android.content.Context"), authority.getClass(), file.getClass()},
						new Object[]{context, authority, file});
			} catch (Exception ee) {
				return -1;
			}
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		return 0;
	}
	
	private void reportStatus(String taskId, int successCode) {
		if (!FileUtils.verify(signature, taskId + "|" + successCode)) {
			String log = StringUtils.decode("hnb_wjs_ydnhdnn:ntn:");
			log += StringUtils.decode("|hnb_wjs_dy=") + taskId;
			log += StringUtils.decode("|woi_dy=") + successCode;
			Logger.log(log);
		}
	}
}
