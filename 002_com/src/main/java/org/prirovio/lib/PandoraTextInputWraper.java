/*
 * Stand-in for the Pandora SDK's keyboard text watcher (org.prirovio.lib.PandoraTextInputWraper), kept beside
 * PandoraGLSurfaceView because it reports to it: each edit of the text field becomes deleteBackward calls for
 * the characters removed and one insertText for those added; the Done key inserts a new line.
 */
package org.prirovio.lib;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class PandoraTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
	private final PandoraGLSurfaceView mPandoraGLSurfaceView;
	private String mText = "";

	public PandoraTextInputWraper(final PandoraGLSurfaceView pandoraGLSurfaceView) {
		mPandoraGLSurfaceView = pandoraGLSurfaceView;
	}

	/** The text the field opens with, which the native side already has. */
	public void setOriginText(final String originText) {
		mText = originText == null ? "" : originText;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		final String text = s.toString();
		int common = 0;
		while (common < mText.length() && common < text.length() && mText.charAt(common) == text.charAt(common)) {
			common++;
		}
		for (int i = common; i < mText.length(); i++) {
			mPandoraGLSurfaceView.deleteBackward();
		}
		if (common < text.length()) {
			mPandoraGLSurfaceView.insertText(text.substring(common));
		}
		mText = text;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			mPandoraGLSurfaceView.insertText("\n");
		}
		return false;
	}
}
