/*
 * A plain EditText subclass with the three standard constructors and a setter that stores the
 * owning PandoraGLSurfaceView; setCocos2dxEditText on that view calls the setter when this field
 * is attached.
 */
package org.prirovio.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PandoraEditText extends EditText{
	private PandoraGLSurfaceView mPandoraGLSurfaceView;
	public PandoraEditText(final Context context) {
		super(context);
	}
	public PandoraEditText(final Context context,final AttributeSet attrs) {
		super(context,attrs);
	}
	public PandoraEditText(final Context context,final AttributeSet attrs,final int defStyle) {
		super(context,attrs,defStyle);
	}
	public void setCocos2dxGLSurfaceView(final PandoraGLSurfaceView game) {
		mPandoraGLSurfaceView = game;
	}

	
}
