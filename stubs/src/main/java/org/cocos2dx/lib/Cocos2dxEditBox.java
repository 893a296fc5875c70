/*
 * Stand-in for the cocos2d-x engine's edit box (org.cocos2dx.lib.Cocos2dxEditBox): an EditText whose
 * setMaxLength keeps the text to the engine's input length, as the engine's does with a length filter.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(Context context) {
        super(context);
    }

    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }
}
