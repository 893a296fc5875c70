/*
 * Stand-in for the TP anti-cheat SDK's cancel button handler of the rootkit tip: it dismisses the dialog.
 */
package com.tencent.tp.rootkit;

import com.tencent.tp.dialog.TipDialog;

public class RootkitCancelListener implements TipDialog.ButtonListener {
	private final RootkitUpgradeTip tip;

	public RootkitCancelListener(RootkitUpgradeTip tip) {
		this.tip = tip;
	}

	@Override
	public void onClick(TipDialog dialog) {
		tip.dialog.dismiss();
	}
}
