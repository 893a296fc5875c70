/*
 * Stand-in for the Pelronix embedded engine's view (com.pelronix.embedded.PxView): a plain FrameLayout that
 * records the pages it loads and the messages it is sent; deliverMessage plays a page posting to the app.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PxView extends FrameLayout {
    private IPxViewListener mListener = null;
    public boolean initialized = false;
    public boolean closed = false;
    public final List<String> loadedUrls = new ArrayList<>();
    public final List<String> sentMessages = new ArrayList<>();

    public PxView(Context context) {
        super(context);
    }

    public void InitPxView(boolean transparent, boolean attachToMainThread) {
        initialized = true;
    }

    public void SetPxViewListener(IPxViewListener listener) {
        mListener = listener;
    }

    public int LoadUrl(String url) {
        if (!initialized || url == null) {
            return -1;
        }
        loadedUrls.add(url);
        return 0;
    }

    public int Close() {
        closed = true;
        return 0;
    }

    public void SendMessage(String message) {
        sentMessages.add(message);
    }

    /** Test hook: the page posts a message to the app. */
    public void deliverMessage(String message) {
        if (mListener != null) {
            mListener.OnMessage(message);
        }
    }
}
