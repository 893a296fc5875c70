package com.tencent.grobot.common.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 聊天列表中的一个节点。getType()决定列表中的显示样式，其余方法供历史消息存储使用
 */
public abstract class BaseNode implements Serializable {

	public abstract int getType();

	/** 存入extra列的附加参数 */
	public String getExtra() {
		return "";
	}

	/** 从extra列恢复附加参数 */
	public void parseExtra(String extra) {
	}

	public int getStatus() {
		return 0;
	}

	/** 文本节点存储的原始文本 */
	public String getRawContent() {
		return "";
	}

	/** 存储时间（秒），0表示使用当前时间 */
	public long getTimestamp() {
		return 0;
	}

	/**
	 * 图片、视频、提示、容器、礼包等组件中的一项
	 */
	public static class PicStyleElement implements Serializable {
		public int type;
		public String coverText;
		public String thumbImageUrl;
		public String imageUrl;
		public String actionUrl;
		public String resourceId;
		public String amsId;
		public String groupId;

		/** 带跳转地址的图片点击时打开链接，而不是浏览图片 */
		public boolean isHyperlink() {
			return !TextUtils.isEmpty(actionUrl);
		}
	}
}
