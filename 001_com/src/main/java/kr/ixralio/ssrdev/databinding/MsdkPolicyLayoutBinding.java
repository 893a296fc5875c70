/*
 * Gives typed access to the msdk_policy_layout layout: a RelativeLayout root with a button
 * container, confirm and reject buttons, and content and title text views. inflate creates the
 * view tree from the layout resource and passes the root to bind. bind resolves the five children
 * by id in a fixed order and builds an immutable holder only once all are present. Every instance
 * reachable through inflate or bind therefore has non-null fields. The first missing child aborts
 * binding with an exception naming that child's resource.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixralio.ssrdev.R;

public final class MsdkPolicyLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout msdkPolicyBtnLayout;

  @NonNull
  public final Button msdkPolicyConfirmBtn;

  @NonNull
  public final TextView msdkPolicyContentTv;

  @NonNull
  public final Button msdkPolicyRejectBtn;

  @NonNull
  public final TextView msdkPolicyTitleTv;

  private MsdkPolicyLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout msdkPolicyBtnLayout, @NonNull Button msdkPolicyConfirmBtn,
      @NonNull TextView msdkPolicyContentTv, @NonNull Button msdkPolicyRejectBtn,
      @NonNull TextView msdkPolicyTitleTv) {
    this.rootView = rootView;
    this.msdkPolicyBtnLayout = msdkPolicyBtnLayout;
    this.msdkPolicyConfirmBtn = msdkPolicyConfirmBtn;
    this.msdkPolicyContentTv = msdkPolicyContentTv;
    this.msdkPolicyRejectBtn = msdkPolicyRejectBtn;
    this.msdkPolicyTitleTv = msdkPolicyTitleTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root proper layout params while
    // keeping bind's input the root itself. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.msdk_policy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkPolicyLayoutBinding bind(@NonNull View rootView) {
    // The id of the first missing child view is reported in the exception below.
    int id;
    // Order matters for error reporting. A tree missing both the content text and the reject
    // button passes the first two lookups and stops at msdk_policy_content_tv, which is the only
    // name reported.
    missingId: {
      id = R.id.msdk_policy_btn_layout;
      RelativeLayout msdkPolicyBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (msdkPolicyBtnLayout == null) {
        break missingId;
      }

      id = R.id.msdk_policy_confirm_btn;
      Button msdkPolicyConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (msdkPolicyConfirmBtn == null) {
        break missingId;
      }

      id = R.id.msdk_policy_content_tv;
      TextView msdkPolicyContentTv = ViewBindings.findChildViewById(rootView, id);
      if (msdkPolicyContentTv == null) {
        break missingId;
      }

      id = R.id.msdk_policy_reject_btn;
      Button msdkPolicyRejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (msdkPolicyRejectBtn == null) {
        break missingId;
      }

      id = R.id.msdk_policy_title_tv;
      TextView msdkPolicyTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (msdkPolicyTitleTv == null) {
        break missingId;
      }

      // All five children were found. The root is cast to RelativeLayout, so a different root type
      // throws ClassCastException here.
      return new MsdkPolicyLayoutBinding((RelativeLayout) rootView, msdkPolicyBtnLayout,
          msdkPolicyConfirmBtn, msdkPolicyContentTv, msdkPolicyRejectBtn, msdkPolicyTitleTv);
    }
    // id still holds the lookup that failed, and getResourceName converts it to the resource name
    // shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
