/*
 * Turns text containing HTML-style anchor tags into a SpannableStringBuilder in which each
 * anchor's inner text becomes an underlined, clickable span and the tag markup is dropped. A
 * lazily created singleton holds the compiled pattern, and getEmotionContent scans the source with
 * it. Each span's click either opens the href in a WebviewDialog, when its query has
 * jumpWebview=1, or passes the href to Unity.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tencent.grobot.AndroidUnityManager;
import com.tencent.grobot.R;
import com.tencent.grobot.ui.dialog.WebviewDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichTextUtils {
	
	private final static String LINK_WORD_PARAM = "jumpWebview";
	
	/**
	 * Group 1 captures the quoted href and group 2 the link text; both are reluctant, so each
	 * match ends at the first closing quote and the first "</a>".
	 */
	private final static  String NPC_REGEX = "<a href=\\\"(.*?)\\\">(.*?)</a>";
	private static RichTextUtils instance;
	private Pattern npcRegex;
	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static RichTextUtils getInstance(){
		if(instance==null){
			instance = new RichTextUtils();
		}
		return instance;
	}
	
	private RichTextUtils(){
		npcRegex = Pattern.compile(NPC_REGEX);
	}
	
	
	public SpannableStringBuilder getEmotionContent(Context mContext,int emotionSize, String source) {
		// Null or empty input yields null rather than an empty builder.
		if (TextUtils.isEmpty(source))
		{
			return null;
		}
		SpannableStringBuilder spannableString = null;
		Matcher locatedNpc = npcRegex.matcher(source);
		
		
		
		spannableString = new SpannableStringBuilder();
		
		// With no anchor anywhere, the source is returned unchanged; otherwise the matcher is
		// reset before the per-index scan below.
		boolean isFind = locatedNpc.find();
		if(isFind == false){
			return spannableString.append(source);
		}else{
			if(isFind){
				locatedNpc.reset();
			}
		}
		
		int i = 0;
		int npcStart = 0;
		// Tries an anchored match at each index, while npcStart marks the first source character
		// not yet copied. For "ab<a href=\"x\">go</a>c", a match at i=2 copies "ab", appends "go"
		// with a span over 2..4, and moves i past the 18-character tag, so the tail "c" is copied
		// afterwards.
		for (int length = source.length(); i < length; i++){
			try {
				locatedNpc.region(i, length);
				if(locatedNpc.lookingAt()){
					String linkText = locatedNpc.group(2);
					spannableString.append(source.substring(npcStart, i));
					spannableString.append(linkText);
					
					// The span covers exactly the link text just appended to the end of the
					// builder.
					int start = spannableString.length() - linkText.length();
					if(start < 0) start = 0;
					int end = spannableString.length();
					
					MyClockClickableSpan clockSpan = new MyClockClickableSpan(mContext, locatedNpc.group(1));
					spannableString.setSpan(clockSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					String cmdStr = locatedNpc.group();
					// Subtracts one because the loop's i++ then lands on the first character after
					// the match.
					i += cmdStr.length() - 1;
					npcStart = i + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Copies any text after the last anchor, or the whole source if no match was taken.
		if(npcStart < source.length()){
			spannableString.append(source.substring(npcStart, source.length()));
		}
		
		return spannableString;
	}

	
	class MyClockClickableSpan extends ClickableSpan{
		
		private String params;
		private Context context;
		
		public MyClockClickableSpan(Context context ,String params){
			this.context = context;
			this.params = params;
		}

		@Override
		public void onClick(View widget) {
			Uri paramUri = Uri.parse(params);
			// Query parameters are read only from hierarchical URIs; any other href goes straight
			// to Unity.
			if (paramUri != null && paramUri.isHierarchical()) {
				String param = paramUri.getQueryParameter(LINK_WORD_PARAM);
				if(!TextUtils.isEmpty(param) && param.equals("1")){
					WebviewDialog dialog = new WebviewDialog(context, 0);
					dialog.setCanceledOnTouchOutside(true);
					// The dialog loads the full href, including its jumpWebview parameter.
					dialog.loadUrl(params);
					return;
				}
			}
			AndroidUnityManager.sendMessageToUnity(params);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(context.getResources().getColor(R.color.chat_server_msg_link_color));
			ds.setUnderlineText(true);
		}
	}

		
}
