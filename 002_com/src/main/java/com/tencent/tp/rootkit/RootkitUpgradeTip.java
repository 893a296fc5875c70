/*
 * Shows a modal upgrade prompt whose texts come from the native layer, with built-in texts as
 * fallbacks. startRootkitActivity launches an activity by implicit action with a force_update
 * extra, then notifies the native layer that it started.
 */
package com.tencent.tp.rootkit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tp.NativeBridge;
import com.tencent.tp.TssSdkRootkitTipStr;

public class RootkitUpgradeTip {
	com.tencent.tp.dialog.TipDialog dialog;
	private com.tencent.tp.dialog.TipDialog.ButtonListener upgradeListener;
	private Context context;
	
	public RootkitUpgradeTip(Context context) {
		this.upgradeListener = new RootkitUpgradeListener(this);
		this.cancelListener = new RootkitCancelListener(this);
		this.context = context;
	}
	
	final void startRootkitActivity() {
		Intent intent = new Intent();
		intent.setAction("com.tencent.tpsafe.action.START_ROOKIT");
		Bundle bundle = new Bundle();
        bundle.putString("force_update", "1");
        intent.putExtras(bundle);
		this.context.startActivity(intent);
		NativeBridge.onRootkitStarted();
	}
	
	com.tencent.tp.dialog.TipDialog.ButtonListener cancelListener;
	
	public void showUpgradeDialog() {
		// The built-in texts are kept whenever native code leaves a field null or empty.
		String title = "重要通知";
		String msg = "亲爱的玩家，系统检测到您安装的“腾讯游戏安全中心”版本过低，请立即升级。";
		String button1 = "立即升级";
		String button2 = "暂不升级";
		
		TssSdkRootkitTipStr tipStr = new TssSdkRootkitTipStr();
		NativeBridge.loadRootkitTipStr(tipStr);
		try {
			if (tipStr.m_title_5 != null && tipStr.m_title_5.length > 0)
				title = new String(tipStr.m_title_5, "utf-8");
			if (tipStr.m_msg_5 != null && tipStr.m_msg_5.length > 0)
				msg = new String(tipStr.m_msg_5, "utf-8");
			if (tipStr.m_left_5 != null && tipStr.m_left_5.length > 0)
				button1 = new String(tipStr.m_left_5, "utf-8");
			if (tipStr.m_right_5 != null && tipStr.m_right_5.length > 0)
				button2 = new String(tipStr.m_right_5, "utf-8");
		} catch (Exception e) {
			// On a decode failure the title, message and first button return to the built-ins,
			// while the second button keeps whatever value it had reached.
			button1 = "立即升级";
			msg = "亲爱的玩家，系统检测到您安装的“腾讯游戏安全中心”版本过低，请立即升级。";
			title = "重要通知";
		}

		// When a forced update is flagged, the second button is passed as null.
		String button3 = (tipStr.m_force_update == 1) ? null : button2;

		// If native code marks the update as canceled, no dialog is shown, even though the texts
		// were already loaded.
		if (tipStr.m_update_canceled == 1) {
			return;
		}

		this.dialog = new com.tencent.tp.dialog.TipDialog(this.context);
		this.dialog.setModal(true);
		this.dialog.showDialog(title, msg, button1, button3, this.upgradeListener, this.cancelListener);
	}
}
