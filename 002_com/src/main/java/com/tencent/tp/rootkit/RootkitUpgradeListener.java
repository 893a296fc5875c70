/*
 * Stand-in for the TP anti-cheat SDK's upgrade button handler of the rootkit tip: it starts the security
 * app's upgrade through RootkitUpgradeTip.startRootkitActivity.
 */
package com.tencent.tp.rootkit;

import com.tencent.tp.dialog.TipDialog;

public class RootkitUpgradeListener implements TipDialog.ButtonListener {
	private final RootkitUpgradeTip tip;

	public RootkitUpgradeListener(RootkitUpgradeTip tip) {
		this.tip = tip;
	}

	@Override
	public void onClick(TipDialog dialog) {
		tip.startRootkitActivity();
	}
}
