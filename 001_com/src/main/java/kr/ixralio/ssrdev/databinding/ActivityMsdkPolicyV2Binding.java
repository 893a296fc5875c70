/*
 * Gives typed access to the activity_msdk_policy_v2 layout. It is shaped like the three-child
 * policy binding but requires only the two permission layouts and no policy layout. inflate builds
 * the view tree from the layout resource and hands it to bind. bind resolves both children by id
 * before constructing the immutable holder, so a caller never sees a partly bound instance.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.gcloud.msdk.core.policy.MSDKPermissionLayout;
import com.syrotro.gcloud.msdk.core.policy.MSDKPermissionLayoutSecond;

import kr.ixralio.ssrdev.R;

public final class ActivityMsdkPolicyV2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MSDKPermissionLayout msdkPerimissionLayout;

  @NonNull
  public final MSDKPermissionLayoutSecond msdkPerimissionLayoutSecond;

  private ActivityMsdkPolicyV2Binding(@NonNull RelativeLayout rootView,
      @NonNull MSDKPermissionLayout msdkPerimissionLayout,
      @NonNull MSDKPermissionLayoutSecond msdkPerimissionLayoutSecond) {
    this.rootView = rootView;
    this.msdkPerimissionLayout = msdkPerimissionLayout;
    this.msdkPerimissionLayoutSecond = msdkPerimissionLayoutSecond;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMsdkPolicyV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMsdkPolicyV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attaching is deferred, which keeps bind working on
    // the inflated root. attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_msdk_policy_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMsdkPolicyV2Binding bind(@NonNull View rootView) {
    // The id of the first missing child view is reported in the exception below.
    int id;
    // Children are checked in declaration order. If both are absent, the search stops at
    // msdk_perimission_layout, and only that name appears in the exception.
    missingId: {
      id = R.id.msdk_perimission_layout;
      MSDKPermissionLayout msdkPerimissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (msdkPerimissionLayout == null) {
        break missingId;
      }

      id = R.id.msdk_perimission_layout_second;
      MSDKPermissionLayoutSecond msdkPerimissionLayoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (msdkPerimissionLayoutSecond == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout means binding a tree with a different root type throws
      // ClassCastException.
      return new ActivityMsdkPolicyV2Binding((RelativeLayout) rootView, msdkPerimissionLayout,
          msdkPerimissionLayoutSecond);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
