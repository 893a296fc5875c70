/*
 * Gives typed access to the msdk_permission_layout_second layout: a RelativeLayout root holding a
 * button container, three buttons (confirm, quit and setting) and two text views (content and
 * title). inflate creates the tree from the layout resource and always routes it through bind.
 * bind resolves the six children in a fixed order and either returns a fully populated immutable
 * holder or throws when it meets the first absent child. Callers can therefore use every public
 * field of a returned instance without null checks. Binding an already inflated view skips inflate
 * entirely but goes through the same checks.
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

public final class MsdkPermissionLayoutSecondBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout msdkPermissionSecondBtnLayout;

  @NonNull
  public final Button msdkPermissionSecondConfirmBtn;

  @NonNull
  public final TextView msdkPermissionSecondContentTv;

  @NonNull
  public final Button msdkPermissionSecondQuitBtn;

  @NonNull
  public final Button msdkPermissionSecondSettingBtn;

  @NonNull
  public final TextView msdkPermissionSecondTitleTv;

  private MsdkPermissionLayoutSecondBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout msdkPermissionSecondBtnLayout,
      @NonNull Button msdkPermissionSecondConfirmBtn,
      @NonNull TextView msdkPermissionSecondContentTv,
      @NonNull Button msdkPermissionSecondQuitBtn,
      @NonNull Button msdkPermissionSecondSettingBtn,
      @NonNull TextView msdkPermissionSecondTitleTv) {
    this.rootView = rootView;
    this.msdkPermissionSecondBtnLayout = msdkPermissionSecondBtnLayout;
    this.msdkPermissionSecondConfirmBtn = msdkPermissionSecondConfirmBtn;
    this.msdkPermissionSecondContentTv = msdkPermissionSecondContentTv;
    this.msdkPermissionSecondQuitBtn = msdkPermissionSecondQuitBtn;
    this.msdkPermissionSecondSettingBtn = msdkPermissionSecondSettingBtn;
    this.msdkPermissionSecondTitleTv = msdkPermissionSecondTitleTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkPermissionLayoutSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkPermissionLayoutSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root gets matching layout params. The root
    // is attached by hand afterwards, so bind sees the new root. A null parent with attachToParent
    // true throws at addView.
    View root = inflater.inflate(R.layout.msdk_permission_layout_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkPermissionLayoutSecondBinding bind(@NonNull View rootView) {
    // The id of the first missing child view is reported in the exception below.
    int id;
    missingId: {
      // Each lookup overwrites id before searching, so when a break leaves the block, id is the
      // child that was not found. Searches cover the root's descendants but never the root itself.
      id = R.id.msdk_permission_second_btn_layout;
      RelativeLayout msdkPermissionSecondBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionSecondBtnLayout == null) {
        break missingId;
      }

      id = R.id.msdk_permission_second_confirm_btn;
      Button msdkPermissionSecondConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionSecondConfirmBtn == null) {
        break missingId;
      }

      id = R.id.msdk_permission_second_content_tv;
      TextView msdkPermissionSecondContentTv = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionSecondContentTv == null) {
        break missingId;
      }

      id = R.id.msdk_permission_second_quit_btn;
      Button msdkPermissionSecondQuitBtn = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionSecondQuitBtn == null) {
        break missingId;
      }

      // Worked case: if quit and setting buttons are both absent, the first three lookups succeed,
      // the fourth (msdk_permission_second_quit_btn) breaks out, and this setting-button lookup
      // never runs, so only the quit button is named.
      id = R.id.msdk_permission_second_setting_btn;
      Button msdkPermissionSecondSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionSecondSettingBtn == null) {
        break missingId;
      }

      id = R.id.msdk_permission_second_title_tv;
      TextView msdkPermissionSecondTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (msdkPermissionSecondTitleTv == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast requires the root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new MsdkPermissionLayoutSecondBinding((RelativeLayout) rootView,
          msdkPermissionSecondBtnLayout, msdkPermissionSecondConfirmBtn,
          msdkPermissionSecondContentTv, msdkPermissionSecondQuitBtn,
          msdkPermissionSecondSettingBtn, msdkPermissionSecondTitleTv);
    }
    // Converts the failing numeric id into its resource name for the message. getResourceName
    // throws its own exception if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
