/*
 * Gives typed access to the msdk_webvidw_share_toast layout: a LinearLayout root with a single
 * required text view, toast_title. inflate builds the tree from the layout resource and passes it
 * to bind, which looks up that one child. bind either returns an immutable holder or throws.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixralio.ssrdev.R;

public final class MsdkWebvidwShareToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toastTitle;

  private MsdkWebvidwShareToastBinding(@NonNull LinearLayout rootView,
      @NonNull TextView toastTitle) {
    this.rootView = rootView;
    this.toastTitle = toastTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkWebvidwShareToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkWebvidwShareToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msdk_webvidw_share_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkWebvidwShareToastBinding bind(@NonNull View rootView) {
    // With only one child to find, no labelled block or id variable is needed. The lookup searches
    // the root's descendants, not the root itself, and the failure message names toast_title
    // directly.
    TextView toastTitle = ViewBindings.findChildViewById(rootView, R.id.toast_title);
    if (toastTitle == null) {
      String missingId =
          rootView.getResources().getResourceName(R.id.toast_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new MsdkWebvidwShareToastBinding((LinearLayout) rootView, toastTitle);
  }
}
