/*
 * Binds the msdkpopup_dialog_fragment_layout layout, which exposes no child views; the binding
 * holds only its RelativeLayout root. inflate builds the tree and bind wraps it, with no id
 * lookups that could fail.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import kr.ixralio.ssrdev.R;

public final class MsdkpopupDialogFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private MsdkpopupDialogFragmentLayoutBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkpopupDialogFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkpopupDialogFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.msdkpopup_dialog_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MsdkpopupDialogFragmentLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is the only guard. A null root fails with the
    // message rootView instead of a missing-id report.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any class other than RelativeLayout throws ClassCastException here.
    return new MsdkpopupDialogFragmentLayoutBinding((RelativeLayout) rootView);
  }
}
