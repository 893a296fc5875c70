/*
 * Shows centred custom toasts through a double-checked singleton. Each layout is inflated once,
 * with the first context passed, and then reused. A single Toast is created lazily and rebound to
 * whichever layout the current call needs. clear drops the instance, so the next getInstance
 * builds a fresh object with nothing cached.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.grobot.R;

public class ToastUtils {

	

	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ToastUtils instance = null; 
	
	
	private View justTextView;
	private View pictureTextView;
	private TextView justTextContent;
	private TextView textView;
	private ImageView imageView;
	
	private Toast toast;
	
	private ToastUtils(){}
	
	public static ToastUtils getInstance(){
		if(instance == null){
			synchronized (ToastUtils.class) {
				if(instance == null){
					instance = new ToastUtils();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Null or empty text shows nothing.
	 */
	public void showTextToast(Context mContext , String text , int duration){
		if(!TextUtils.isEmpty(text)){
			if(justTextView == null){
				justTextView = LayoutInflater.from(mContext)
						.inflate(R.layout.toast_text_layout, null);
				justTextContent = (TextView) justTextView.findViewById(R.id.toast_title);
			}
			justTextContent.setText(text);
			showCustomToast(mContext,justTextView,duration);
		}
	}
	
	public void showTextAndImageToast(Context mContext , String text ,int id, int duration){
		if(!TextUtils.isEmpty(text)){
			if(pictureTextView == null){
				pictureTextView = LayoutInflater.from(mContext)
						.inflate(R.layout.toast_picture_layout, null);
				textView = (TextView) pictureTextView.findViewById(R.id.toast_text);
				imageView = (ImageView) pictureTextView.findViewById(R.id.toast_image);
				
			}
			textView.setText(text);
			imageView.setImageResource(id);
			showCustomToast(mContext,pictureTextView,duration);
		}
	}
	
	
	private void showCustomToast(Context mContext, View view,
			int duration) {
		
		// Duration is applied only when the toast is first built, so later calls keep that first
		// value. 0 and 1 match Toast.LENGTH_SHORT and LENGTH_LONG; any other value becomes short.
		if(toast == null){
			toast = new Toast(mContext);
			int durationTemp = Toast.LENGTH_SHORT;
			if(duration == 0 || duration == 1)
				durationTemp = duration;
			toast.setDuration(durationTemp);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		// The view is swapped only when switching between the text and picture layouts.
		if(toast.getView() != view){
			toast.setView(view);
		}
		toast.show();
	}
	
	public void clear(){
		instance = null;
		toast = null;
		justTextView = null;
	}
	
}
