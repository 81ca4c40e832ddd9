/*
 * Binds the picturelayout layout, a RelativeLayout holding a caption, a progress bar and a
 * PhotoView image, to typed fields. The inflate overloads inflate the layout and pass its root to
 * bind, which checks four children in order and throws on the first one missing. The root view
 * also serves as mainPictureViewLayout, so that field and getRoot return the same object.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.ixtazo.minolix_sdk.R;

public final class PicturelayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView captionTextView;

  @NonNull
  public final ProgressBar imageProgress;

  @NonNull
  public final PhotoView imageView;

  @NonNull
  public final RelativeLayout layoutCaption;

  /**
   * Same object as rootView; bind assigns it from the root itself, not from a child lookup.
   */
  @NonNull
  public final RelativeLayout mainPictureViewLayout;

  private PicturelayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView captionTextView, @NonNull ProgressBar imageProgress,
      @NonNull PhotoView imageView, @NonNull RelativeLayout layoutCaption,
      @NonNull RelativeLayout mainPictureViewLayout) {
    this.rootView = rootView;
    this.captionTextView = captionTextView;
    this.imageProgress = imageProgress;
    this.imageView = imageView;
    this.layoutCaption = layoutCaption;
    this.mainPictureViewLayout = mainPictureViewLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PicturelayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PicturelayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached from parent; when attachToParent is true the root is added to the parent
    // by hand, and parent must then not be null.
    View root = inflater.inflate(R.layout.picturelayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PicturelayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that
    // failed, skipping the constructor.
    missingId: {
      id = R.id.captionTextView;
      TextView captionTextView = ViewBindings.findChildViewById(rootView, id);
      if (captionTextView == null) {
        break missingId;
      }

      id = R.id.imageProgress;
      ProgressBar imageProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageProgress == null) {
        break missingId;
      }

      id = R.id.imageView;
      PhotoView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.layoutCaption;
      RelativeLayout layoutCaption = ViewBindings.findChildViewById(rootView, id);
      if (layoutCaption == null) {
        break missingId;
      }

      // This view is the root itself, so it comes from a cast rather than a child lookup and can
      // never be reported missing.
      RelativeLayout mainPictureViewLayout = (RelativeLayout) rootView;

      // The cast throws ClassCastException if the root is not a RelativeLayout.
      return new PicturelayoutBinding((RelativeLayout) rootView, captionTextView, imageProgress,
          imageView, layoutCaption, mainPictureViewLayout);
    }
    // Runs only after a break; for example, if imageView is absent, id still holds R.id.imageView,
    // whose resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
