/*
 * Binds the msdk_webview_share_container layout, whose FrameLayout root doubles as
 * shareBgContainer. The layout must hold one child FrameLayout with id share_view_container. The
 * inflate overloads create the tree and hand it to bind, which throws a NullPointerException
 * naming the id if that child is missing.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixralio.ssrdev.R;

public final class MsdkWebviewShareContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as the root returned by getRoot(), not a separate child view.
   */
  @NonNull
  public final FrameLayout shareBgContainer;

  @NonNull
  public final FrameLayout shareViewContainer;

  private MsdkWebviewShareContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout shareBgContainer, @NonNull FrameLayout shareViewContainer) {
    this.rootView = rootView;
    this.shareBgContainer = shareBgContainer;
    this.shareViewContainer = shareViewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkWebviewShareContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkWebviewShareContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msdk_webview_share_container, parent, false);
    // With attachToParent true the parent must be non-null. The root is added before bind runs, so
    // it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkWebviewShareContainerBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a FrameLayout throws
    // ClassCastException before the missing-id check is reached.
    FrameLayout shareBgContainer = (FrameLayout) rootView;

    // The lookup records its id so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.share_view_container;
      FrameLayout shareViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (shareViewContainer == null) {
        break missingId;
      }

      return new MsdkWebviewShareContainerBinding((FrameLayout) rootView, shareBgContainer,
          shareViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
