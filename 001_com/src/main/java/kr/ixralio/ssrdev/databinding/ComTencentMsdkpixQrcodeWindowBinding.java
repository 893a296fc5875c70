/*
 * Gives typed access to the com_tencent_msdkpix_qrcode_window layout: a LinearLayout root holding
 * a button, an image view and two text views. inflate creates the tree from the layout resource
 * and passes the root to bind. bind resolves all four children by id in a fixed order and builds
 * an immutable holder only when every one is present; otherwise it throws. Both inflate overloads
 * end in bind, so any instance a caller holds has all four fields non-null.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixralio.ssrdev.R;

public final class ComTencentMsdkpixQrcodeWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button qrcodeBt;

  @NonNull
  public final ImageView qrcodeIv;

  @NonNull
  public final TextView qrcodeStatusTv;

  @NonNull
  public final TextView qrcodeStatusTvPrompt;

  private ComTencentMsdkpixQrcodeWindowBinding(@NonNull LinearLayout rootView,
      @NonNull Button qrcodeBt, @NonNull ImageView qrcodeIv, @NonNull TextView qrcodeStatusTv,
      @NonNull TextView qrcodeStatusTvPrompt) {
    this.rootView = rootView;
    this.qrcodeBt = qrcodeBt;
    this.qrcodeIv = qrcodeIv;
    this.qrcodeStatusTv = qrcodeStatusTv;
    this.qrcodeStatusTvPrompt = qrcodeStatusTvPrompt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComTencentMsdkpixQrcodeWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComTencentMsdkpixQrcodeWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build the root's layout params; the root is attached by
    // hand afterwards, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.com_tencent_msdkpix_qrcode_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComTencentMsdkpixQrcodeWindowBinding bind(@NonNull View rootView) {
    // The id of the first missing child view is reported in the exception below.
    int id;
    // ViewBindings.findChildViewById searches the root's children and their descendants, not the
    // root itself. For example, if qrcode_iv and qrcode_status_tv are both absent, qrcode_bt
    // passes, the search stops at qrcode_iv, and only that name is reported.
    missingId: {
      id = R.id.qrcode_bt;
      Button qrcodeBt = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeBt == null) {
        break missingId;
      }

      id = R.id.qrcode_iv;
      ImageView qrcodeIv = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeIv == null) {
        break missingId;
      }

      id = R.id.qrcode_status_tv;
      TextView qrcodeStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeStatusTv == null) {
        break missingId;
      }

      id = R.id.qrcode_status_tv_prompt;
      TextView qrcodeStatusTvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (qrcodeStatusTvPrompt == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a different root type fails this cast with
      // ClassCastException.
      return new ComTencentMsdkpixQrcodeWindowBinding((LinearLayout) rootView, qrcodeBt, qrcodeIv,
          qrcodeStatusTv, qrcodeStatusTvPrompt);
    }
    // getResourceName turns the numeric id into its resource name so the message is readable. That
    // lookup itself throws if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
