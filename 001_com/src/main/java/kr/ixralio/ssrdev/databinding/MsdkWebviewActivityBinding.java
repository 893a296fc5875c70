/*
 * Wraps the msdk_webview_activity layout so callers reach its seventeen child views through typed
 * final fields instead of repeated findViewById calls. Both inflate overloads build the view tree
 * and pass it to bind. bind looks up sixteen ids in a fixed order and builds the binding only when
 * all are found. The first id that cannot be found ends the lookup and is reported by its resource
 * name in a NullPointerException, so a binding object never holds a null field.
 */
package kr.ixralio.ssrdev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tencent.smtt.sdk.WebView;

import kr.ixralio.ssrdev.R;

/**
 * Instances come only from bind, because the constructor is private; every field is final and set
 * once.
 */
public final class MsdkWebviewActivityBinding implements ViewBinding {
  /**
   * This is the inflated root. The same object is also exposed as playout, so getRoot() and
   * playout return one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton back;

  @NonNull
  public final ImageButton backUnclickable;

  @NonNull
  public final ImageButton forward;

  @NonNull
  public final ImageButton forwardUnclickable;

  @NonNull
  public final LinearLayout landLayoutMore;

  @NonNull
  public final ImageButton landMore;

  @NonNull
  public final ImageButton more;

  @NonNull
  public final ImageButton openByBrowser;

  @NonNull
  public final RelativeLayout playout;

  @NonNull
  public final ImageButton refresh;

  @NonNull
  public final ImageButton returnApp;

  @NonNull
  public final ImageButton stop;

  @NonNull
  public final RelativeLayout titlebar;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final TextView webTitle;

  /**
   * Typed as the com.tencent.smtt.sdk WebView, not android.webkit.WebView. The layout element with
   * this id must be that class or a subclass, otherwise the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final WebView webview;

  @NonNull
  public final FrameLayout webviewFramelayout;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here.
   */
  private MsdkWebviewActivityBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton back,
      @NonNull ImageButton backUnclickable, @NonNull ImageButton forward,
      @NonNull ImageButton forwardUnclickable, @NonNull LinearLayout landLayoutMore,
      @NonNull ImageButton landMore, @NonNull ImageButton more, @NonNull ImageButton openByBrowser,
      @NonNull RelativeLayout playout, @NonNull ImageButton refresh,
      @NonNull ImageButton returnApp, @NonNull ImageButton stop, @NonNull RelativeLayout titlebar,
      @NonNull LinearLayout toolbar, @NonNull TextView webTitle, @NonNull WebView webview,
      @NonNull FrameLayout webviewFramelayout) {
    this.rootView = rootView;
    this.back = back;
    this.backUnclickable = backUnclickable;
    this.forward = forward;
    this.forwardUnclickable = forwardUnclickable;
    this.landLayoutMore = landLayoutMore;
    this.landMore = landMore;
    this.more = more;
    this.openByBrowser = openByBrowser;
    this.playout = playout;
    this.refresh = refresh;
    this.returnApp = returnApp;
    this.stop = stop;
    this.titlebar = titlebar;
    this.toolbar = toolbar;
    this.webTitle = webTitle;
    this.webview = webview;
    this.webviewFramelayout = webviewFramelayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MsdkWebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsdkWebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params resolve against it. Attaching is never
    // done by the inflater; it is done by hand below.
    View root = inflater.inflate(R.layout.msdk_webview_activity, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if an id is missing the root is already in the parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static MsdkWebviewActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported below.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the failed id,
    // which skips the constructor call. The block ends in a return, so control reaches the lines
    // after it only through a break.
    missingId: {
      id = R.id.back;
      // findChildViewById searches beneath rootView. If a view has this id but a different class,
      // this assignment throws ClassCastException instead of breaking out.
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backUnclickable;
      ImageButton backUnclickable = ViewBindings.findChildViewById(rootView, id);
      if (backUnclickable == null) {
        break missingId;
      }

      id = R.id.forward;
      ImageButton forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.forwardUnclickable;
      ImageButton forwardUnclickable = ViewBindings.findChildViewById(rootView, id);
      if (forwardUnclickable == null) {
        break missingId;
      }

      id = R.id.land_layout_more;
      LinearLayout landLayoutMore = ViewBindings.findChildViewById(rootView, id);
      if (landLayoutMore == null) {
        break missingId;
      }

      id = R.id.landMore;
      ImageButton landMore = ViewBindings.findChildViewById(rootView, id);
      if (landMore == null) {
        break missingId;
      }

      id = R.id.more;
      ImageButton more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.openByBrowser;
      ImageButton openByBrowser = ViewBindings.findChildViewById(rootView, id);
      if (openByBrowser == null) {
        break missingId;
      }

      // playout is not an id lookup; it is the root itself. A root that is not a RelativeLayout
      // throws ClassCastException here, after the first eight lookups have passed.
      RelativeLayout playout = (RelativeLayout) rootView;

      id = R.id.refresh;
      ImageButton refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.return_app;
      ImageButton returnApp = ViewBindings.findChildViewById(rootView, id);
      if (returnApp == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageButton stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.titlebar;
      RelativeLayout titlebar = ViewBindings.findChildViewById(rootView, id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webTitle;
      TextView webTitle = ViewBindings.findChildViewById(rootView, id);
      if (webTitle == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webview_framelayout;
      FrameLayout webviewFramelayout = ViewBindings.findChildViewById(rootView, id);
      if (webviewFramelayout == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded. The root is cast again for the rootView
      // field.
      return new MsdkWebviewActivityBinding((RelativeLayout) rootView, back, backUnclickable,
          forward, forwardUnclickable, landLayoutMore, landMore, more, openByBrowser, playout,
          refresh, returnApp, stop, titlebar, toolbar, webTitle, webview, webviewFramelayout);
    }
    // Ordering example: if both R.id.more and R.id.stop are absent, only more is reported. It is
    // checked first and breaks out before stop is tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
