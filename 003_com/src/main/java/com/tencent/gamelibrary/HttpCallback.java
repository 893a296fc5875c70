package com.tencent.gamelibrary;

public interface HttpCallback {
	void onResult(String result);

	void onError(Exception ex);
}
