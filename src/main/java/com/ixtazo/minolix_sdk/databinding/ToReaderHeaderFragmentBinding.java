/*
 * Wraps the reader header fragment layout's root as a ViewBinding with no child fields, so the
 * root may be any View type. Both inflate overloads inflate the layout and pass its root to bind,
 * which only rejects null.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtazo.minolix_sdk.R;

public final class ToReaderHeaderFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ToReaderHeaderFragmentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToReaderHeaderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToReaderHeaderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so bind receives the layout root. When attaching is
    // requested it happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.to_reader_header_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToReaderHeaderFragmentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ToReaderHeaderFragmentBinding(rootView);
  }
}
