/*
 * Binds the msdk_webview_share_dlg layout: a LinearLayout root, also exposed as shareBgContainer,
 * with a Button share_cancel and a RecyclerView share_recyclerView beneath it. Both inflate
 * overloads build the tree and call bind. bind checks share_cancel first and share_recyclerView
 * second, and throws a NullPointerException with the resource name of the first one that is
 * absent.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixralio.ssrdev.R;

public final class MsdkWebviewShareDlgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is an alias of the root view, so changes made through it also apply to the view returned
   * by getRoot().
   */
  @NonNull
  public final LinearLayout shareBgContainer;

  @NonNull
  public final Button shareCancel;

  @NonNull
  public final RecyclerView shareRecyclerView;

  private MsdkWebviewShareDlgBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout shareBgContainer, @NonNull Button shareCancel,
      @NonNull RecyclerView shareRecyclerView) {
    this.rootView = rootView;
    this.shareBgContainer = shareBgContainer;
    this.shareCancel = shareCancel;
    this.shareRecyclerView = shareRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkWebviewShareDlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkWebviewShareDlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching. The parent, if given, only supplies layout params
    // until addView below.
    View root = inflater.inflate(R.layout.msdk_webview_share_dlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkWebviewShareDlgBinding bind(@NonNull View rootView) {
    // Taken from the root rather than looked up, so it can never be missing. A root that is not a
    // LinearLayout fails here with ClassCastException.
    LinearLayout shareBgContainer = (LinearLayout) rootView;

    // Each lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.share_cancel;
      Button shareCancel = ViewBindings.findChildViewById(rootView, id);
      if (shareCancel == null) {
        break missingId;
      }

      id = R.id.share_recyclerView;
      RecyclerView shareRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shareRecyclerView == null) {
        break missingId;
      }

      return new MsdkWebviewShareDlgBinding((LinearLayout) rootView, shareBgContainer, shareCancel,
          shareRecyclerView);
    }
    // Example: a layout that has share_recyclerView but no share_cancel stops at the first check.
    // The message names share_cancel, and the RecyclerView is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
