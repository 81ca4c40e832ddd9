/*
 * Wraps the imageviewer_layout tree, a RelativeLayout root holding an
 * IgnoreInterceptTouchExceptionsViewPager and a CirclePageIndicator. inflate builds the tree,
 * attaches it only when attachToParent is set, and hands the root to bind. bind finds the pager,
 * aliases the root as imageViewerLayout, then finds the indicator, stopping with a named error at
 * the first absent id. Callers receive references only; pairing the pager with the indicator is
 * left to code that uses these fields.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.internal.view.pager.IgnoreInterceptTouchExceptionsViewPager;
import com.ixtazo.minolix_sdk.modules.viewpagerindicator.CirclePageIndicator;

public final class ImageviewerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IgnoreInterceptTouchExceptionsViewPager imageViewPager;

  /**
   * The same RelativeLayout object as rootView, taken from the root rather than looked up by id.
   */
  @NonNull
  public final RelativeLayout imageViewerLayout;

  @NonNull
  public final CirclePageIndicator indicator;

  private ImageviewerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull IgnoreInterceptTouchExceptionsViewPager imageViewPager,
      @NonNull RelativeLayout imageViewerLayout, @NonNull CirclePageIndicator indicator) {
    this.rootView = rootView;
    this.imageViewPager = imageViewPager;
    this.imageViewerLayout = imageViewerLayout;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageviewerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageviewerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching manually keeps layout params consistent whether or not the
    // caller attaches now. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.imageviewer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageviewerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageViewPager;
      // Checked first, so if both the pager and the indicator are missing, the error names
      // imageViewPager.
      IgnoreInterceptTouchExceptionsViewPager imageViewPager = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPager == null) {
        break missingId;
      }

      // The cast runs between the two lookups. A root of another type throws ClassCastException
      // here, after the pager check and before the indicator check.
      RelativeLayout imageViewerLayout = (RelativeLayout) rootView;

      // Reassigning id before the search keeps the error message in step with this lookup.
      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      // rootView is cast again here, so rootView and imageViewerLayout end up as the same object.
      return new ImageviewerLayoutBinding((RelativeLayout) rootView, imageViewPager,
          imageViewerLayout, indicator);
    }
    // For example, if only the indicator is missing, id equals R.id.indicator here and the message
    // ends in its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
