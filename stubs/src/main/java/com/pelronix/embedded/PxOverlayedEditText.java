/* Stand-in for the Pelronix embedded engine's editor field (com.pelronix.embedded.PxOverlayedEditText): an EditText for layouts. */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PxOverlayedEditText extends EditText {
    public PxOverlayedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
