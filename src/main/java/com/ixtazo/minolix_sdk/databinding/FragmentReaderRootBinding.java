/*
 * Wraps the fragment_reader_root tree, a FrameLayout root containing a fragment container and a
 * download ProgressBar. inflate builds the tree and sends its root through bind. bind checks
 * fragment_container, aliases the root as layoutRoot, then checks progress_download, failing on
 * the first id it cannot find. A returned holder has all four references set.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class FragmentReaderRootBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * The same FrameLayout as rootView, so getRoot and layoutRoot return one object.
   */
  @NonNull
  public final FrameLayout layoutRoot;

  @NonNull
  public final ProgressBar progressDownload;

  private FragmentReaderRootBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout layoutRoot,
      @NonNull ProgressBar progressDownload) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.layoutRoot = layoutRoot;
    this.progressDownload = progressDownload;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReaderRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReaderRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reader_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReaderRootBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // No lookup happens here, so id still reads fragment_container. The cast throws
      // ClassCastException if the root is not a FrameLayout, before progress_download is checked.
      FrameLayout layoutRoot = (FrameLayout) rootView;

      // Checked last, so when both children are missing only fragment_container is reported.
      id = R.id.progress_download;
      ProgressBar progressDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressDownload == null) {
        break missingId;
      }

      return new FragmentReaderRootBinding((FrameLayout) rootView, fragmentContainer, layoutRoot,
          progressDownload);
    }
    // The message names the id whose lookup returned null. For example, an absent progress bar
    // produces a message ending in progress_download's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
