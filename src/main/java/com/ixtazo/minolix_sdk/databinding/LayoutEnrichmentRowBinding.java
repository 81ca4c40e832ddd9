/*
 * Binds the views of the layout_enrichment_row layout to typed fields, either by inflating the
 * layout or by wrapping a view tree that already exists. Both inflate overloads lead into bind.
 * bind looks up four child views by id in a fixed order and builds the binding only when every one
 * is found; otherwise it throws, naming the first id that was missing.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class LayoutEnrichmentRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgEnrichment;

  @NonNull
  public final ImageView imgEnrichmentIcon;

  @NonNull
  public final RelativeLayout layoutEnrichmentIcon;

  @NonNull
  public final TextView txtEnrichment;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found and is non-null.
   */
  private LayoutEnrichmentRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgEnrichment, @NonNull ImageView imgEnrichmentIcon,
      @NonNull RelativeLayout layoutEnrichmentIcon, @NonNull TextView txtEnrichment) {
    this.rootView = rootView;
    this.imgEnrichment = imgEnrichment;
    this.imgEnrichmentIcon = imgEnrichmentIcon;
    this.layoutEnrichmentIcon = layoutEnrichmentIcon;
    this.txtEnrichment = txtEnrichment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEnrichmentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEnrichmentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from the parent without
    // attaching; when attaching is asked for, it is done by hand next, and that path needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_enrichment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEnrichmentRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Labeled block: any failed lookup breaks out while id still holds the id that failed,
    // skipping the constructor and reaching the throw below.
    missingId: {
      id = R.id.imgEnrichment;
      ImageView imgEnrichment = ViewBindings.findChildViewById(rootView, id);
      if (imgEnrichment == null) {
        break missingId;
      }

      id = R.id.imgEnrichmentIcon;
      ImageView imgEnrichmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgEnrichmentIcon == null) {
        break missingId;
      }

      id = R.id.layoutEnrichmentIcon;
      RelativeLayout layoutEnrichmentIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnrichmentIcon == null) {
        break missingId;
      }

      id = R.id.txtEnrichment;
      TextView txtEnrichment = ViewBindings.findChildViewById(rootView, id);
      if (txtEnrichment == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the view passed in is not a RelativeLayout.
      return new LayoutEnrichmentRowBinding((RelativeLayout) rootView, imgEnrichment,
          imgEnrichmentIcon, layoutEnrichmentIcon, txtEnrichment);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a row without
    // txtEnrichment reports that entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
