/*
 * Binds the to_bottom_slider_layout layout to typed fields: a RelativeLayout root holding a page
 * SeekBar, start and end page-number labels, a horizontal thumbnail scroller and several divider
 * views. The inflate overloads inflate the layout and pass its root to bind. bind looks up eleven
 * children in a fixed order and throws, naming the first id not found. The root itself is exposed
 * both through getRoot and as bottomSliderRootLayout.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class ToBottomSliderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast; the same holds
   * for the shadow and divider fields.
   */
  @NonNull
  public final View borderView;

  /**
   * Same object as rootView; bind assigns it from the root by a cast, not by a lookup.
   */
  @NonNull
  public final RelativeLayout bottomSliderRootLayout;

  @NonNull
  public final View bottomSliderShadowView;

  /**
   * Taken as found by bind, which sets no range, progress or listener on it.
   */
  @NonNull
  public final SeekBar pagerSeekBar;

  @NonNull
  public final TextView textViewSliderPageEndNumber;

  @NonNull
  public final TextView textViewSliderPageStartNumber;

  @NonNull
  public final HorizontalScrollView thumbHorizontalScrollView;

  @NonNull
  public final LinearLayout thumbHorizontalScrollViewContentView;

  @NonNull
  public final LinearLayout thumbHorizontalScrollViewParentView;

  @NonNull
  public final View viewSliderBottomDivider;

  @NonNull
  public final View viewSliderBottomTopDivider;

  @NonNull
  public final RelativeLayout viewSliderParent;

  private ToBottomSliderLayoutBinding(@NonNull RelativeLayout rootView, @NonNull View borderView,
      @NonNull RelativeLayout bottomSliderRootLayout, @NonNull View bottomSliderShadowView,
      @NonNull SeekBar pagerSeekBar, @NonNull TextView textViewSliderPageEndNumber,
      @NonNull TextView textViewSliderPageStartNumber,
      @NonNull HorizontalScrollView thumbHorizontalScrollView,
      @NonNull LinearLayout thumbHorizontalScrollViewContentView,
      @NonNull LinearLayout thumbHorizontalScrollViewParentView,
      @NonNull View viewSliderBottomDivider, @NonNull View viewSliderBottomTopDivider,
      @NonNull RelativeLayout viewSliderParent) {
    this.rootView = rootView;
    this.borderView = borderView;
    this.bottomSliderRootLayout = bottomSliderRootLayout;
    this.bottomSliderShadowView = bottomSliderShadowView;
    this.pagerSeekBar = pagerSeekBar;
    this.textViewSliderPageEndNumber = textViewSliderPageEndNumber;
    this.textViewSliderPageStartNumber = textViewSliderPageStartNumber;
    this.thumbHorizontalScrollView = thumbHorizontalScrollView;
    this.thumbHorizontalScrollViewContentView = thumbHorizontalScrollViewContentView;
    this.thumbHorizontalScrollViewParentView = thumbHorizontalScrollViewParentView;
    this.viewSliderBottomDivider = viewSliderBottomDivider;
    this.viewSliderBottomTopDivider = viewSliderBottomTopDivider;
    this.viewSliderParent = viewSliderParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToBottomSliderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToBottomSliderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only supplies layout parameters; attachToParent true adds
    // the root by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.to_bottom_slider_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToBottomSliderLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Lookups run in the order the fields are passed to the constructor; the first failure breaks
    // out with id naming it, so later views are not searched.
    missingId: {
      id = R.id.borderView;
      View borderView = ViewBindings.findChildViewById(rootView, id);
      if (borderView == null) {
        break missingId;
      }

      // The root is this view, so it is taken by a cast and never reported missing; id is left
      // unchanged here.
      RelativeLayout bottomSliderRootLayout = (RelativeLayout) rootView;

      id = R.id.bottomSliderShadowView;
      View bottomSliderShadowView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSliderShadowView == null) {
        break missingId;
      }

      id = R.id.pagerSeekBar;
      SeekBar pagerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (pagerSeekBar == null) {
        break missingId;
      }

      // The end number is looked up before the start number; if both are missing, the message
      // names textViewSliderPageEndNumber.
      id = R.id.textViewSliderPageEndNumber;
      TextView textViewSliderPageEndNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewSliderPageEndNumber == null) {
        break missingId;
      }

      id = R.id.textViewSliderPageStartNumber;
      TextView textViewSliderPageStartNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewSliderPageStartNumber == null) {
        break missingId;
      }

      id = R.id.thumbHorizontalScrollView;
      HorizontalScrollView thumbHorizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (thumbHorizontalScrollView == null) {
        break missingId;
      }

      // The content and parent views of the thumbnail scroller are found as separate descendants
      // of the root, not through the scroll view, so bind does not check how they nest.
      id = R.id.thumbHorizontalScrollViewContentView;
      LinearLayout thumbHorizontalScrollViewContentView = ViewBindings.findChildViewById(rootView, id);
      if (thumbHorizontalScrollViewContentView == null) {
        break missingId;
      }

      id = R.id.thumbHorizontalScrollViewParentView;
      LinearLayout thumbHorizontalScrollViewParentView = ViewBindings.findChildViewById(rootView, id);
      if (thumbHorizontalScrollViewParentView == null) {
        break missingId;
      }

      id = R.id.viewSliderBottomDivider;
      View viewSliderBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewSliderBottomDivider == null) {
        break missingId;
      }

      id = R.id.viewSliderBottomTopDivider;
      View viewSliderBottomTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewSliderBottomTopDivider == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor means all eleven children exist.
      id = R.id.viewSliderParent;
      RelativeLayout viewSliderParent = ViewBindings.findChildViewById(rootView, id);
      if (viewSliderParent == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout; rootView and
      // bottomSliderRootLayout end up as the same object.
      return new ToBottomSliderLayoutBinding((RelativeLayout) rootView, borderView,
          bottomSliderRootLayout, bottomSliderShadowView, pagerSeekBar, textViewSliderPageEndNumber,
          textViewSliderPageStartNumber, thumbHorizontalScrollView,
          thumbHorizontalScrollViewContentView, thumbHorizontalScrollViewParentView,
          viewSliderBottomDivider, viewSliderBottomTopDivider, viewSliderParent);
    }
    // Reached only through a break; for example, if pagerSeekBar is absent, id still holds
    // R.id.pagerSeekBar, and getResourceName gives its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
