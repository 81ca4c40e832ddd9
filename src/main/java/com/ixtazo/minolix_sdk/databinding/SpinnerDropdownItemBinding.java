/*
 * Binds the spinner_dropdown_item layout, a RelativeLayout root with two text views, pageNumber1
 * and text1, to typed fields. The inflate overloads inflate the layout and pass its root to bind,
 * which finds both children in that order and throws, naming the first one absent.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class SpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView pageNumber1;

  @NonNull
  public final TextView text1;

  private SpinnerDropdownItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView pageNumber1, @NonNull TextView text1) {
    this.rootView = rootView;
    this.pageNumber1 = pageNumber1;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attachToParent true adds the row by hand and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Labeled block that the lookups leave by break when a child is missing, carrying its id to
    // the throw below.
    missingId: {
      id = R.id.pageNumber1;
      TextView pageNumber1 = ViewBindings.findChildViewById(rootView, id);
      if (pageNumber1 == null) {
        break missingId;
      }

      // If pageNumber1 was found but text1 is missing, id is overwritten here so the message names
      // text1.
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a RelativeLayout.
      return new SpinnerDropdownItemBinding((RelativeLayout) rootView, pageNumber1, text1);
    }
    // Only a break reaches here, so id always names the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
