package com.game.mds.objects;

/**
 * Mobile network operator codes, e.g. MCC 310 and MNC 26 for the operator "31026".
 */
public class SCell {
	public int MCC;
	public int MCCMNC;
	public int MNC;

	public int getMCCMNC() {
		return MCCMNC;
	}
}
