/*
 * Binds the msdkpopup_dialog_richtext_layout layout, exposing two Buttons, an ImageView, a
 * RelativeLayout content area and an MSDKHtmlView found under its RelativeLayout root. Both
 * inflate overloads inflate the layout and hand the root to bind, and bind can also be called
 * alone on an already inflated view. Lookups run in the order cancel, close, confirm, content,
 * html view. The binding is built only when all five succeed; otherwise a NullPointerException
 * names the first absent id.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrotro.gcloud.msdk.popup.richtext.MSDKHtmlView;

import kr.ixralio.ssrdev.R;

public final class MsdkpopupDialogRichtextLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button msdkpopupRichtextDialogCancel;

  /**
   * Typed as an ImageView rather than a Button, unlike the cancel and confirm fields. The layout's
   * close element must match this type or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView msdkpopupRichtextDialogClose;

  @NonNull
  public final Button msdkpopupRichtextDialogConfirm;

  @NonNull
  public final RelativeLayout msdkpopupRichtextDialogContent;

  @NonNull
  public final MSDKHtmlView msdkpopupRichtextDialogHtmlView;

  private MsdkpopupDialogRichtextLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button msdkpopupRichtextDialogCancel,
      @NonNull ImageView msdkpopupRichtextDialogClose,
      @NonNull Button msdkpopupRichtextDialogConfirm,
      @NonNull RelativeLayout msdkpopupRichtextDialogContent,
      @NonNull MSDKHtmlView msdkpopupRichtextDialogHtmlView) {
    this.rootView = rootView;
    this.msdkpopupRichtextDialogCancel = msdkpopupRichtextDialogCancel;
    this.msdkpopupRichtextDialogClose = msdkpopupRichtextDialogClose;
    this.msdkpopupRichtextDialogConfirm = msdkpopupRichtextDialogConfirm;
    this.msdkpopupRichtextDialogContent = msdkpopupRichtextDialogContent;
    this.msdkpopupRichtextDialogHtmlView = msdkpopupRichtextDialogHtmlView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkpopupDialogRichtextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkpopupDialogRichtextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msdkpopup_dialog_richtext_layout, parent, false);
    // The root joins the parent before bind runs, so a failing bind still leaves the view
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkpopupDialogRichtextLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    // Each failed check exits this labeled block and skips the return. Control then falls to the
    // error path with id still set to the failed lookup.
    missingId: {
      id = R.id.msdkpopup_richtext_dialog_cancel;
      Button msdkpopupRichtextDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupRichtextDialogCancel == null) {
        break missingId;
      }

      id = R.id.msdkpopup_richtext_dialog_close;
      ImageView msdkpopupRichtextDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupRichtextDialogClose == null) {
        break missingId;
      }

      id = R.id.msdkpopup_richtext_dialog_confirm;
      Button msdkpopupRichtextDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupRichtextDialogConfirm == null) {
        break missingId;
      }

      id = R.id.msdkpopup_richtext_dialog_content;
      RelativeLayout msdkpopupRichtextDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupRichtextDialogContent == null) {
        break missingId;
      }

      id = R.id.msdkpopup_richtext_dialog_html_view;
      // This is the last of five lookups. Reaching the return below means none of the five broke
      // out.
      MSDKHtmlView msdkpopupRichtextDialogHtmlView = ViewBindings.findChildViewById(rootView, id);
      if (msdkpopupRichtextDialogHtmlView == null) {
        break missingId;
      }

      return new MsdkpopupDialogRichtextLayoutBinding((RelativeLayout) rootView,
          msdkpopupRichtextDialogCancel, msdkpopupRichtextDialogClose,
          msdkpopupRichtextDialogConfirm, msdkpopupRichtextDialogContent,
          msdkpopupRichtextDialogHtmlView);
    }
    // Example: a layout lacking only R.id.msdkpopup_richtext_dialog_content passes three checks
    // and breaks at the fourth. The message then ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
