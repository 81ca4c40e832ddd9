/*
 * Gives typed access to the reader activity layout's root through two inflate overloads and a bind
 * method. Both inflate overloads end in bind, so a caller gets the same kind of object whether it
 * inflates the layout fresh or wraps a view it already has.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtazo.minolix_sdk.R;

/**
 * Binding for minolix_activity_reader; holds only the root, which must be a FrameLayout.
 */
public final class MinolixActivityReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MinolixActivityReaderBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MinolixActivityReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MinolixActivityReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false so that bind receives the layout
    // root itself. Attaching, if requested, is done by hand afterwards, and that step needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.minolix_activity_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MinolixActivityReaderBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below and yield a binding whose getRoot
    // returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MinolixActivityReaderBinding((FrameLayout) rootView);
  }
}
