/*
 * Callback contract through which decoded video planes, audio samples, subtitle data and events
 * reach the application, each tagged with its player id.
 */
package com.tencent.apollo.g.xplayer.dec.swdec;

public interface IPlayerCallback {

	
	public void onVideoData(int playID, byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight, double ptsus, int degree);


	public void onAudioData(int playID, byte[] data, int length, double ptsus);


	public void onSubtitleData(int playID, byte[] data, int length);


	public void onEvent(int playID, int eventID, int arg1, int arg2);
			
}
