/*
 * Wraps the article_image_layout tree, a FrameLayout root holding one ImageView. inflate creates
 * the tree, optionally adds it to parent, and passes the root to bind. bind requires imageArticle
 * to be present and exposes the root under both getRoot and frame.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class ArticleImageLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same FrameLayout as rootView, taken from the root directly rather than found by
   * id.
   */
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView imageArticle;

  private ArticleImageLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frame,
      @NonNull ImageView imageArticle) {
    this.rootView = rootView;
    this.frame = frame;
    this.imageArticle = imageArticle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.article_image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleImageLayoutBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup. A root that is not a FrameLayout throws ClassCastException
    // even if imageArticle exists.
    FrameLayout frame = (FrameLayout) rootView;

    int id;
    missingId: {
      id = R.id.imageArticle;
      // Only imageArticle is searched for, so it is the only id that can appear in the
      // missing-view message.
      ImageView imageArticle = ViewBindings.findChildViewById(rootView, id);
      if (imageArticle == null) {
        break missingId;
      }

      return new ArticleImageLayoutBinding((FrameLayout) rootView, frame, imageArticle);
    }
    // Reached only when imageArticle is absent, because no other step can break out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
