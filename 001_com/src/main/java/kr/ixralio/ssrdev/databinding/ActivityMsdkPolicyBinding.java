/*
 * Gives typed access to the activity_msdk_policy layout. The inflate methods turn that layout
 * resource into a view tree and pass it to bind. bind looks up three required children by id: the
 * two permission layouts and the policy layout. Only when all three are found does it build an
 * immutable holder with them and the RelativeLayout root. Callers either inflate a fresh tree or
 * bind one that already exists, and on both paths a missing child stops construction with an
 * exception naming its resource.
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
import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyLayout;

import kr.ixralio.ssrdev.R;

public final class ActivityMsdkPolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MSDKPermissionLayout msdkPerimissionLayout;

  @NonNull
  public final MSDKPermissionLayoutSecond msdkPerimissionLayoutSecond;

  @NonNull
  public final MSDKPolicyLayout msdkPolicyLayout;

  private ActivityMsdkPolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull MSDKPermissionLayout msdkPerimissionLayout,
      @NonNull MSDKPermissionLayoutSecond msdkPerimissionLayoutSecond,
      @NonNull MSDKPolicyLayout msdkPolicyLayout) {
    this.rootView = rootView;
    this.msdkPerimissionLayout = msdkPerimissionLayout;
    this.msdkPerimissionLayoutSecond = msdkPerimissionLayoutSecond;
    this.msdkPolicyLayout = msdkPolicyLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMsdkPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMsdkPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent
    // without attaching it. Attaching is done by hand afterwards, so bind always receives the new
    // root rather than the parent. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_msdk_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMsdkPolicyBinding bind(@NonNull View rootView) {
    // The id of the first missing child view is reported in the exception below.
    int id;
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

      id = R.id.msdk_policy_layout;
      MSDKPolicyLayout msdkPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (msdkPolicyLayout == null) {
        break missingId;
      }

      // The cast assumes the bound view's root is a RelativeLayout; any other root type fails here
      // with ClassCastException instead of the missing-view exception.
      return new ActivityMsdkPolicyBinding((RelativeLayout) rootView, msdkPerimissionLayout,
          msdkPerimissionLayoutSecond, msdkPolicyLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
