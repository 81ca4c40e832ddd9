/*
 * Binds the header layout's root and ten child views (buttons, a progress bar, an image, text
 * views and containers), so callers reach them through typed final fields instead of repeated
 * lookups. Both inflate overloads inflate the layout unattached and hand the root to bind. bind
 * looks up each child by id in a fixed order and builds the object only once every child is found,
 * so every public field is non-null after construction. A missing child ends binding with a
 * NullPointerException that names the resource.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class ToHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnHomeLogo;

  @NonNull
  public final ImageButton btnLiveNews;

  @NonNull
  public final ImageButton btnSwitchNewspaper;

  @NonNull
  public final LinearLayout catLayout;

  @NonNull
  public final ProgressBar headerProgressDownload;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final LinearLayout layoutHeaderProgress;

  @NonNull
  public final FrameLayout layoutSwitch;

  @NonNull
  public final TextView txtHeaderProgress;

  @NonNull
  public final TextView txtNieuws;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ToHeaderLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button btnHomeLogo,
      @NonNull ImageButton btnLiveNews, @NonNull ImageButton btnSwitchNewspaper,
      @NonNull LinearLayout catLayout, @NonNull ProgressBar headerProgressDownload,
      @NonNull ImageView imageView1, @NonNull LinearLayout layoutHeaderProgress,
      @NonNull FrameLayout layoutSwitch, @NonNull TextView txtHeaderProgress,
      @NonNull TextView txtNieuws) {
    this.rootView = rootView;
    this.btnHomeLogo = btnHomeLogo;
    this.btnLiveNews = btnLiveNews;
    this.btnSwitchNewspaper = btnSwitchNewspaper;
    this.catLayout = catLayout;
    this.headerProgressDownload = headerProgressDownload;
    this.imageView1 = imageView1;
    this.layoutHeaderProgress = layoutHeaderProgress;
    this.layoutSwitch = layoutSwitch;
    this.txtHeaderProgress = txtHeaderProgress;
    this.txtNieuws = txtNieuws;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false even when true is requested. The parent is still given for
    // layout params, and the root is added by hand below. With true, LayoutInflater would return
    // the parent instead of the inflated root, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.to_header_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToHeaderLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that failed.
      // For example, if btnLiveNews is absent, id stays R.id.btnLiveNews and the remaining eight
      // lookups are skipped.
      id = R.id.btnHomeLogo;
      // findChildViewById searches the root's descendants and returns null when none has the id.
      // Its result type is taken from the variable, so a view of another class at this id fails
      // with ClassCastException rather than null.
      Button btnHomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeLogo == null) {
        break missingId;
      }

      id = R.id.btnLiveNews;
      ImageButton btnLiveNews = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveNews == null) {
        break missingId;
      }

      id = R.id.btnSwitchNewspaper;
      ImageButton btnSwitchNewspaper = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchNewspaper == null) {
        break missingId;
      }

      id = R.id.catLayout;
      LinearLayout catLayout = ViewBindings.findChildViewById(rootView, id);
      if (catLayout == null) {
        break missingId;
      }

      id = R.id.headerProgressDownload;
      ProgressBar headerProgressDownload = ViewBindings.findChildViewById(rootView, id);
      if (headerProgressDownload == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.layoutHeaderProgress;
      LinearLayout layoutHeaderProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderProgress == null) {
        break missingId;
      }

      id = R.id.layoutSwitch;
      FrameLayout layoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitch == null) {
        break missingId;
      }

      id = R.id.txtHeaderProgress;
      TextView txtHeaderProgress = ViewBindings.findChildViewById(rootView, id);
      if (txtHeaderProgress == null) {
        break missingId;
      }

      id = R.id.txtNieuws;
      TextView txtNieuws = ViewBindings.findChildViewById(rootView, id);
      if (txtNieuws == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The root itself must be a RelativeLayout or
      // this cast throws.
      return new ToHeaderLayoutBinding((RelativeLayout) rootView, btnHomeLogo, btnLiveNews,
          btnSwitchNewspaper, catLayout, headerProgressDownload, imageView1, layoutHeaderProgress,
          layoutSwitch, txtHeaderProgress, txtNieuws);
    }
    // getResourceName turns the failed numeric id into its full resource name, so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
