/*
 * Binds the msdk_webview_share_item layout, a LinearLayout root holding an ImageView
 * share_channel_icon and a TextView share_channel_title. Callers inflate it, or pass an existing
 * root to bind, and get both children as final fields. bind throws a NullPointerException naming
 * the first of the two ids it cannot find, checking the icon before the title.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixralio.ssrdev.R;

public final class MsdkWebviewShareItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView shareChannelIcon;

  @NonNull
  public final TextView shareChannelTitle;

  private MsdkWebviewShareItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView shareChannelIcon, @NonNull TextView shareChannelTitle) {
    this.rootView = rootView;
    this.shareChannelIcon = shareChannelIcon;
    this.shareChannelTitle = shareChannelTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkWebviewShareItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkWebviewShareItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msdk_webview_share_item, parent, false);
    // Precondition: attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkWebviewShareItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.share_channel_icon;
      // If a view has this id but is not an ImageView, this assignment throws ClassCastException
      // instead of breaking out.
      ImageView shareChannelIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareChannelIcon == null) {
        break missingId;
      }

      id = R.id.share_channel_title;
      TextView shareChannelTitle = ViewBindings.findChildViewById(rootView, id);
      if (shareChannelTitle == null) {
        break missingId;
      }

      // The root is cast only here, after both lookups. A root of the wrong class therefore fails
      // after the missing-id checks rather than before them.
      return new MsdkWebviewShareItemBinding((LinearLayout) rootView, shareChannelIcon,
          shareChannelTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
