/*
 * Wraps the fragment_hybrid_reader tree, a RelativeLayout root with a FrameLayout content area and
 * an included header. bind finds the content frame, then finds the header view and binds it with
 * ToReaderHeaderFragmentBinding, so callers reach header children through layoutHeader. inflate
 * builds the tree, optionally adds it to parent, and always finishes in bind.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class FragmentHybridReaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout layoutContent;

  /**
   * A nested binding rather than a view. Its own getRoot gives the header view that was found
   * under R.id.layout_header.
   */
  @NonNull
  public final ToReaderHeaderFragmentBinding layoutHeader;

  private FragmentHybridReaderBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout layoutContent, @NonNull ToReaderHeaderFragmentBinding layoutHeader) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
    this.layoutHeader = layoutHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHybridReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHybridReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_hybrid_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHybridReaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_content;
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_header;
      // Fetched as a plain View because its children are resolved by the nested binding, not here.
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      // Checks on the header's inner views belong to that bind call. Any exception it throws
      // passes straight out of this method rather than through the missingId path.
      ToReaderHeaderFragmentBinding binding_layoutHeader = ToReaderHeaderFragmentBinding.bind(layoutHeader);

      return new FragmentHybridReaderBinding((RelativeLayout) rootView, layoutContent,
          binding_layoutHeader);
    }
    // Reports only layout_content or layout_header, the two ids checked directly in this block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
