/*
 * Wraps the progress_slim layout, whose root is itself a ProgressBar, so the binding holds no
 * children and bind does no id lookups. Both progressBarSlim and getRoot return that same root
 * view.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtazo.minolix_sdk.R;

public final class ProgressSlimBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  /**
   * Refers to the root view, not to a child found inside it.
   */
  @NonNull
  public final ProgressBar progressBarSlim;

  private ProgressSlimBinding(@NonNull ProgressBar rootView,
      @NonNull ProgressBar progressBarSlim) {
    this.rootView = rootView;
    this.progressBarSlim = progressBarSlim;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressSlimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressSlimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the bar to parent by hand and needs parent to be non-null.
    View root = inflater.inflate(R.layout.progress_slim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressSlimBinding bind(@NonNull View rootView) {
    // With no lookup that can fail, the only check is for a null root, which is reported under the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed in is not a ProgressBar.
    ProgressBar progressBarSlim = (ProgressBar) rootView;

    return new ProgressSlimBinding((ProgressBar) rootView, progressBarSlim);
  }
}
