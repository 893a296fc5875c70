/*
 * Gives typed access to the msdk_permission_layout layout: a RelativeLayout root with a button
 * container, a confirm button, a content text view and a title text view. inflate creates the tree
 * from the layout resource and hands it to bind. bind finds each required child by id and stores
 * all four, plus the root, in final fields of a new instance. A binding therefore exists only for
 * a tree where every child was found. When a child is missing, bind stops at the first one and
 * throws an exception carrying that child's resource name.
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

public final class MsdkPermissionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout msdkPermissionBtnLayout;

  @NonNull
  public final Button msdkPermissionConfirmBtn;

  @NonNull
  public final TextView msdkPermissionContentTv;

  @NonNull
  public final TextView msdkPermissionTitleTv;

  private MsdkPermissionLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout msdkPermissionBtnLayout, @NonNull Button msdkPermissionConfirmBtn,
      @NonNull TextView msdkPermissionContentTv, @NonNull TextView msdkPermissionTitleTv) {
    this.rootView = rootView;
    this.msdkPermissionBtnLayout = msdkPermissionBtnLayout;
    this.msdkPermissionConfirmBtn = msdkPermissionConfirmBtn;
    this.msdkPermissionContentTv = msdkPermissionContentTv;
    this.msdkPermissionTitleTv = msdkPermissionTitleTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkPermissionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using false here and adding the view afterwards means the returned binding wraps the
    // inflated root itself, not the parent. The parent still supplies the root's layout params.
    // Passing attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.msdk_permission_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkPermissionLayoutBinding bind(@NonNull View rootView) {
    // The id of the first missing child view is reported in the exception below.
    int id;
    missingId: {
      // Lookups run in field order: button layout, confirm button, content text, then title text.
      // The id variable always holds the id being tried, so breaking out leaves exactly the
      // failing id for the message.
      id = R.id.msdk_permission_btn_layout;
      RelativeLayout msdkPermissionBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionBtnLayout == null) {
        break missingId;
      }

      id = R.id.msdk_permission_confirm_btn;
      Button msdkPermissionConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionConfirmBtn == null) {
        break missingId;
      }

      id = R.id.msdk_permission_content_tv;
      TextView msdkPermissionContentTv = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionContentTv == null) {
        break missingId;
      }

      id = R.id.msdk_permission_title_tv;
      TextView msdkPermissionTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionTitleTv == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a view with another root type throws
      // ClassCastException here.
      return new MsdkPermissionLayoutBinding((RelativeLayout) rootView, msdkPermissionBtnLayout,
          msdkPermissionConfirmBtn, msdkPermissionContentTv, msdkPermissionTitleTv);
    }
    // Reached only by breaking out of the labelled block, so id names the first child not found.
    // For example, a tree lacking only msdk_permission_title_tv gets through three lookups and
    // reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
