/*
 * Wraps the bottom_slider_thumbnail_view tree, a LinearLayout root holding a thumbnail image and
 * two text views for page category and page number. inflate builds the tree, attaches it to parent
 * only if asked, and always hands the root to bind. bind looks up the three children in order and
 * fails on the first one it cannot find. Successful binds return a holder whose fields are all
 * non-null and never reassigned.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class BottomSliderThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView thumbnailImageView;

  @NonNull
  public final TextView thumbnailPageCategoryTextView;

  @NonNull
  public final TextView thumbnailPageNumberTextView;

  /**
   * Only bind calls this, after all three lookups have succeeded.
   */
  private BottomSliderThumbnailViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView thumbnailImageView, @NonNull TextView thumbnailPageCategoryTextView,
      @NonNull TextView thumbnailPageNumberTextView) {
    this.rootView = rootView;
    this.thumbnailImageView = thumbnailImageView;
    this.thumbnailPageCategoryTextView = thumbnailPageCategoryTextView;
    this.thumbnailPageNumberTextView = thumbnailPageNumberTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSliderThumbnailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSliderThumbnailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating under parent without attaching lets the root take parent-sized layout params,
    // which matters when the caller adds it later itself. With attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.bottom_slider_thumbnail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSliderThumbnailViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is image, then category text, then number text. If the image and the
      // number text are both missing, only the image id is reported.
      id = R.id.thumbnailImageView;
      ImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.thumbnailPageCategoryTextView;
      TextView thumbnailPageCategoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPageCategoryTextView == null) {
        break missingId;
      }

      id = R.id.thumbnailPageNumberTextView;
      TextView thumbnailPageNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailPageNumberTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. It runs only after every child
      // has been found.
      return new BottomSliderThumbnailViewBinding((LinearLayout) rootView, thumbnailImageView,
          thumbnailPageCategoryTextView, thumbnailPageNumberTextView);
    }
    // id was last set to the lookup that returned null. For example, a missing number text view
    // yields a message ending in thumbnailPageNumberTextView's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
