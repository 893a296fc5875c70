/*
 * Binds the msdkpopup_dialog_policy_layout layout, giving typed access to two Buttons, a
 * RelativeLayout content area and an MSDKHtmlView under a RelativeLayout root. The inflate
 * overloads create the view tree and pass it to bind. bind looks up the four ids in the order
 * cancel, confirm, content, html view, and builds the binding only if all are present. A missing
 * id ends the lookup and is reported by resource name in a NullPointerException.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.gcloud.msdk.popup.richtext.MSDKHtmlView;

import kr.ixralio.ssrdev.R;

public final class MsdkpopupDialogPolicyLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button msdkpopupPolicyDialogCancel;

  @NonNull
  public final Button msdkpopupPolicyDialogConfirm;

  @NonNull
  public final RelativeLayout msdkpopupPolicyDialogContent;

  /**
   * Typed as the imported MSDKHtmlView class, so the layout element with this id must be that
   * class or a subclass.
   */
  @NonNull
  public final MSDKHtmlView msdkpopupPolicyDialogHtmlView;

  private MsdkpopupDialogPolicyLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button msdkpopupPolicyDialogCancel, @NonNull Button msdkpopupPolicyDialogConfirm,
      @NonNull RelativeLayout msdkpopupPolicyDialogContent,
      @NonNull MSDKHtmlView msdkpopupPolicyDialogHtmlView) {
    this.rootView = rootView;
    this.msdkpopupPolicyDialogCancel = msdkpopupPolicyDialogCancel;
    this.msdkpopupPolicyDialogConfirm = msdkpopupPolicyDialogConfirm;
    this.msdkpopupPolicyDialogContent = msdkpopupPolicyDialogContent;
    this.msdkpopupPolicyDialogHtmlView = msdkpopupPolicyDialogHtmlView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkpopupDialogPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkpopupDialogPolicyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching, when asked for, is done by addView
    // below, and the parent must then be non-null.
    View root = inflater.inflate(R.layout.msdkpopup_dialog_policy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkpopupDialogPolicyLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    // Breaking out of this block leaves id at the failed lookup. The lines after the block turn
    // that id into a resource name.
    missingId: {
      id = R.id.msdkpopup_policy_dialog_cancel;
      Button msdkpopupPolicyDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupPolicyDialogCancel == null) {
        break missingId;
      }

      id = R.id.msdkpopup_policy_dialog_confirm;
      Button msdkpopupPolicyDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupPolicyDialogConfirm == null) {
        break missingId;
      }

      id = R.id.msdkpopup_policy_dialog_content;
      // Looked up by id like the others, so this content RelativeLayout is a descendant and not
      // the root.
      RelativeLayout msdkpopupPolicyDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupPolicyDialogContent == null) {
        break missingId;
      }

      id = R.id.msdkpopup_policy_dialog_html_view;
      MSDKHtmlView msdkpopupPolicyDialogHtmlView = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupPolicyDialogHtmlView == null) {
        break missingId;
      }

      return new MsdkpopupDialogPolicyLayoutBinding((RelativeLayout) rootView,
          msdkpopupPolicyDialogCancel, msdkpopupPolicyDialogConfirm, msdkpopupPolicyDialogContent,
          msdkpopupPolicyDialogHtmlView);
    }
    // Example: if confirm and html view are both absent, confirm is reported. Its check comes
    // second and breaks out before the fourth check runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
