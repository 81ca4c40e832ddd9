/*
 * Binds the phone dropdown header layout: its root plus a container, a close image, a title text
 * and a TWWrappedDefaultSpinner, each exposed as a non-null final field. inflate builds the layout
 * unattached and passes the root to bind. bind checks the children by id one after another and
 * constructs the binding only when all are present. Otherwise it throws, naming the first id that
 * was not found.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.old.view.TWWrappedDefaultSpinner;

public final class ToHeaderPhoneDropdownLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout catLayout;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final RelativeLayout rootHeaderPhoneDropdownLayout;

  @NonNull
  public final TWWrappedDefaultSpinner spinnerMore;

  @NonNull
  public final TextView topNavTitle;

  private ToHeaderPhoneDropdownLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout catLayout, @NonNull ImageView imageClose,
      @NonNull RelativeLayout rootHeaderPhoneDropdownLayout,
      @NonNull TWWrappedDefaultSpinner spinnerMore, @NonNull TextView topNavTitle) {
    this.rootView = rootView;
    this.catLayout = catLayout;
    this.imageClose = imageClose;
    this.rootHeaderPhoneDropdownLayout = rootHeaderPhoneDropdownLayout;
    this.spinnerMore = spinnerMore;
    this.topNavTitle = topNavTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToHeaderPhoneDropdownLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToHeaderPhoneDropdownLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the returned view is the layout root. When attaching
    // is requested, the root is added to parent afterwards, and parent then must not be null.
    View root = inflater.inflate(R.layout.to_header_phone_dropdown_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToHeaderPhoneDropdownLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.catLayout;
      LinearLayout catLayout = ViewBindings.findChildViewById(rootView, id);
      if (catLayout == null) {
        break missingId;
      }

      // If this lookup fails after catLayout succeeded, id holds R.id.image_close and the spinner
      // and title are never searched.
      id = R.id.image_close;
      ImageView imageClose = ViewBindings.findChildViewById(rootView, id);
      if (imageClose == null) {
        break missingId;
      }

      // This field is the root itself, not a child, so it needs no lookup and can never be the
      // missing id. The cast requires the root to be a RelativeLayout.
      RelativeLayout rootHeaderPhoneDropdownLayout = (RelativeLayout) rootView;

      id = R.id.spinnerMore;
      TWWrappedDefaultSpinner spinnerMore = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMore == null) {
        break missingId;
      }

      id = R.id.topNavTitle;
      TextView topNavTitle = ViewBindings.findChildViewById(rootView, id);
      if (topNavTitle == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as rootHeaderPhoneDropdownLayout, so
      // both fields refer to the same view.
      return new ToHeaderPhoneDropdownLayoutBinding((RelativeLayout) rootView, catLayout,
          imageClose, rootHeaderPhoneDropdownLayout, spinnerMore, topNavTitle);
    }
    // Only reached through a break, so id is the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
