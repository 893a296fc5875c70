/* Stand-in for MSDK's rich-text view (com.syrotro.gcloud.msdk.popup.richtext.MSDKHtmlView): a TextView showing the HTML it is given. */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class MSDKHtmlView extends TextView {
    public MSDKHtmlView(Context context) {
        super(context);
    }

    public MSDKHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
