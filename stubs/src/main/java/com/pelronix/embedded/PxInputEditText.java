/*
 * Stand-in for the Pelronix embedded engine's hidden IME target (com.pelronix.embedded.PxInputEditText): a
 * focusable EditText the keyboard types into; Dispose takes it off its parent.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

public class PxInputEditText extends EditText {
    public PxInputEditText(Activity activity) {
        super(activity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void Dispose() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
