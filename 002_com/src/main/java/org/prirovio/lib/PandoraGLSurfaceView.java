/*
 * Links a SurfaceView host to a separate GLSurfaceView renderer and to the soft keyboard through
 * static state that initView sets: the latest instance, a Handler and a shared text-input wrapper.
 * The static calls therefore need a view to have been constructed first. Keyboard requests become
 * Handler messages that fill the attached edit text with renderer text and then show or hide the
 * IME. Lifecycle, text and accelerometer events are handed to the GL thread with
 * mGlView.queueEvent. setCocos2dxRenderer must run before size changes, resume, pause or text
 * calls, because they all use mPandoraRenderer.
 */
package org.prirovio.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;

public class PandoraGLSurfaceView extends SurfaceView {
	private static final String TAG = "PandoraGLSurfaceView";
	private static Handler sHandler;
	private static PandoraGLSurfaceView mPandoraGLSurfaceView;
	private static PandoraTextInputWraper sPandoraTextInputWraper;
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	private PandoraEditText mPandoraEditText;
	
	public GLSurfaceView mGlView;
	// ===========================================================
	// Constructors
	// ===========================================================

	public PandoraGLSurfaceView(final Context context,final GLSurfaceView glsurface) {
		super(context);
		mGlView = glsurface;
		this.initView();
	}

	/**
	 * This constructor leaves mGlView null, so the public field has to be assigned before any
	 * method that queues work on the GL thread.
	 */
	public PandoraGLSurfaceView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.initView();
	}
	
	/**
	 * Each call overwrites the static instance, wrapper and handler, so the most recently
	 * constructed view receives every static request.
	 */
	protected void initView() {
		this.setFocusableInTouchMode(true);

		PandoraGLSurfaceView.mPandoraGLSurfaceView= this;
		PandoraGLSurfaceView.sPandoraTextInputWraper = new PandoraTextInputWraper(this);
		// The no-argument Handler binds to the Looper of the thread running initView, so keyboard
		// messages are handled on that thread whatever thread sends them.
		PandoraGLSurfaceView.sHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case HANDLER_OPEN_IME_KEYBOARD:
					// If no edit text is attached or it refuses focus, the open request is dropped
					// without showing the keyboard.
					if (PandoraGLSurfaceView.this.mPandoraEditText != null && PandoraGLSurfaceView.this.mPandoraEditText.requestFocus()) {
						// The wrapper is detached while the field is reset and refilled so these
						// programmatic edits are not reported as typing. It is re-attached only
						// after setOriginText records the baseline. For example, renderer text
						// "abc" leaves the field showing "abc" with the origin set to "abc".
						PandoraGLSurfaceView.this.mPandoraEditText.removeTextChangedListener(sPandoraTextInputWraper);
						PandoraGLSurfaceView.this.mPandoraEditText.setText("");
						final String text = (String)msg.obj;
						PandoraGLSurfaceView.this.mPandoraEditText.append(text);
						PandoraGLSurfaceView.sPandoraTextInputWraper.setOriginText(text);
						PandoraGLSurfaceView.this.mPandoraEditText.addTextChangedListener(sPandoraTextInputWraper);
						final InputMethodManager imm = (InputMethodManager)mPandoraGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(PandoraGLSurfaceView.this.mPandoraEditText, 0);
						Log.d("GLSurfaceView", "showSoftInput");
					}
					break;

				case HANDLER_CLOSE_IME_KEYBOARD:
					if (PandoraGLSurfaceView.this.mPandoraEditText != null) {
						// Detaching the wrapper stops later edits from being forwarded. Focus then
						// returns to the surface view.
						PandoraGLSurfaceView.this.mPandoraEditText.removeTextChangedListener(sPandoraTextInputWraper);
						final InputMethodManager imm = (InputMethodManager)mPandoraGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(PandoraGLSurfaceView.this.mPandoraEditText.getWindowToken(), 0);
						PandoraGLSurfaceView.this.requestFocus();
						Log.d("GLSurfaceView", "HideSoftInput");
					}
					break;
				}
			}
		};
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public static PandoraGLSurfaceView getInstance() {
		// Returns null until a view has been constructed.
		return PandoraGLSurfaceView.mPandoraGLSurfaceView;
	}
	/**
	 * Uses the static instance's mGlView, so both must exist; the sensor values reach
	 * PandoraAccelerometer on the GL thread.
	 */
	public static void queueAccelerometer(final float x, final float y,final float z, final long timestamp) {
	    PandoraGLSurfaceView.mPandoraGLSurfaceView.mGlView.queueEvent(new Runnable() {
	        @Override
	        public void run() {
	            PandoraAccelerometer.onSensorChanged(x, y, z, timestamp);;
	        }
	    });
	}
	
	private PandoraRenderer mPandoraRenderer;

	public void setCocos2dxRenderer(final PandoraRenderer renderer) {
		mPandoraRenderer = renderer;
	}
	/**
	 * Read by openIMEKeyboard to seed the edit field with the renderer's current text.
	 */
	private String getContentText() {
		return mPandoraRenderer.getContentText();
	}
	public PandoraEditText getCocos2dxEditText() {
		return mPandoraEditText;
	}
	/**
	 * Passing null detaches the field, and the Handler then ignores open and close messages.
	 */
	public void setCocos2dxEditText(final PandoraEditText pandoraEditText) {
		mPandoraEditText = pandoraEditText;
		if (mPandoraEditText != null && sPandoraTextInputWraper != null) {
			mPandoraEditText.setOnEditorActionListener(sPandoraTextInputWraper);
			mPandoraEditText.setCocos2dxGLSurfaceView(this);
		}
	}
    /**
     * Queued so handleOnResume runs on the GL thread rather than on the caller's thread; onPause
     * follows the same path.
     */
    public void onResume() {
    	mGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PandoraGLSurfaceView.this.mPandoraRenderer.handleOnResume();
            }
        });
    }

    public void onPause() {
        mGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PandoraGLSurfaceView.this.mPandoraRenderer.handleOnPause();
            }
        });
    }
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        /**
         * Set the OpenGL context size
         */
        if (!this.isInEditMode()) {
        	mPandoraRenderer.setScreenWidthAndHeight(w, h);
        }
    }
    
	public static void openIMEKeyboard() {
		final Message msg = new Message();
		msg.what = PandoraGLSurfaceView.HANDLER_OPEN_IME_KEYBOARD;
		// The content text is read on the calling thread before posting, so the field shows the
		// renderer text as it was at request time.
		msg.obj = mPandoraGLSurfaceView.getContentText();
		sHandler.sendMessage(msg);
	}

	public static void closeIMEKeyboard() {
		final Message msg = new Message();
		msg.what = PandoraGLSurfaceView.HANDLER_CLOSE_IME_KEYBOARD;
		sHandler.sendMessage(msg);
	}
    public void insertText(final String pText) {
        // queueEvent runs events in posting order, so inserts and deletes reach the renderer in
        // the order they were requested.
        mGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
            	mPandoraRenderer.handleInsertText(pText);
            }
        });
    }

    public void deleteBackward() {
        mGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
             
            	mPandoraRenderer.handleDeleteBackward();
            }
        });
    }
}
