/*
 * Wraps the article_dialog_layout tree, whose root is a RelativeLayout holding buttons, text
 * views, two LinearLayouts under clickableRight and cliclableLeft, and a
 * TouchDisableableViewPager. inflate builds the tree without letting the inflater attach it, adds
 * it to parent on request, then calls bind. bind resolves every child id in a fixed order and
 * stops at the first one that is absent, reporting that id by name. Instances exist only when all
 * fourteen child views were found, so callers can use every public field without null checks.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.internal.view.pager.TouchDisableableViewPager;

/**
 * Holds references only. It does not set listeners or change any view, so callers must wire
 * behaviour themselves after binding.
 */
public final class ArticleDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout articleLightBoxLayout;

  @NonNull
  public final Button btnEnrichment;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final ImageButton buttonFontChange;

  @NonNull
  public final ImageButton buttonForward;

  @NonNull
  public final ImageButton buttonRead;

  @NonNull
  public final ImageButton buttonShare;

  @NonNull
  public final LinearLayout clickableRight;

  @NonNull
  public final LinearLayout cliclableLeft;

  /**
   * The same RelativeLayout object as rootView. bind takes it from the root itself rather than
   * from an id lookup, so it can never be missing.
   */
  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView txtCategory;

  @NonNull
  public final TextView txtNumberEnrichments;

  /**
   * Found under R.id.view_pager. The field name is that id in camel case, so searching for
   * "viewPager" in the layout will not find it.
   */
  @NonNull
  public final TouchDisableableViewPager viewPager;

  /**
   * Private, so bind is the only way to build an instance, which is why every field is guaranteed
   * non-null.
   */
  private ArticleDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout articleLightBoxLayout, @NonNull Button btnEnrichment,
      @NonNull ImageButton buttonBack, @NonNull ImageButton buttonClose,
      @NonNull ImageButton buttonFontChange, @NonNull ImageButton buttonForward,
      @NonNull ImageButton buttonRead, @NonNull ImageButton buttonShare,
      @NonNull LinearLayout clickableRight, @NonNull LinearLayout cliclableLeft,
      @NonNull RelativeLayout layoutRoot, @NonNull LinearLayout linearLayout1,
      @NonNull TextView txtCategory, @NonNull TextView txtNumberEnrichments,
      @NonNull TouchDisableableViewPager viewPager) {
    this.rootView = rootView;
    this.articleLightBoxLayout = articleLightBoxLayout;
    this.btnEnrichment = btnEnrichment;
    this.buttonBack = buttonBack;
    this.buttonClose = buttonClose;
    this.buttonFontChange = buttonFontChange;
    this.buttonForward = buttonForward;
    this.buttonRead = buttonRead;
    this.buttonShare = buttonShare;
    this.clickableRight = clickableRight;
    this.cliclableLeft = cliclableLeft;
    this.layoutRoot = layoutRoot;
    this.linearLayout1 = linearLayout1;
    this.txtCategory = txtCategory;
    this.txtNumberEnrichments = txtNumberEnrichments;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment. The root's layout attributes then
    // have no container to generate params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding manually afterwards keeps parent's layout
    // params on the root while leaving attachment optional. attachToParent true with a null parent
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.article_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The checks run from articleLightBoxLayout through view_pager in this order. If both
    // btnEnrichment and buttonClose are missing, the break happens at btnEnrichment, so only that
    // one is reported. A layout edit shows its first missing view, not all of them.
    missingId: {
      id = R.id.articleLightBoxLayout;
      LinearLayout articleLightBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (articleLightBoxLayout == null) {
        break missingId;
      }

      id = R.id.btnEnrichment;
      Button btnEnrichment = ViewBindings.findChildViewById(rootView, id);
      if (btnEnrichment == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonFontChange;
      ImageButton buttonFontChange = ViewBindings.findChildViewById(rootView, id);
      if (buttonFontChange == null) {
        break missingId;
      }

      id = R.id.buttonForward;
      ImageButton buttonForward = ViewBindings.findChildViewById(rootView, id);
      if (buttonForward == null) {
        break missingId;
      }

      id = R.id.buttonRead;
      ImageButton buttonRead = ViewBindings.findChildViewById(rootView, id);
      if (buttonRead == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      ImageButton buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.clickableRight;
      LinearLayout clickableRight = ViewBindings.findChildViewById(rootView, id);
      if (clickableRight == null) {
        break missingId;
      }

      id = R.id.cliclableLeft;
      LinearLayout cliclableLeft = ViewBindings.findChildViewById(rootView, id);
      if (cliclableLeft == null) {
        break missingId;
      }

      // No lookup happens here and id keeps the value set for cliclableLeft. A failure cannot be
      // attributed to this step, and the cast only needs the root to be a RelativeLayout.
      RelativeLayout layoutRoot = (RelativeLayout) rootView;

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.txtCategory;
      TextView txtCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtCategory == null) {
        break missingId;
      }

      id = R.id.txtNumberEnrichments;
      TextView txtNumberEnrichments = ViewBindings.findChildViewById(rootView, id);
      if (txtNumberEnrichments == null) {
        break missingId;
      }

      id = R.id.view_pager;
      TouchDisableableViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast a second time here, giving the same object as layoutRoot. Both fields
      // therefore point at one view.
      return new ArticleDialogLayoutBinding((RelativeLayout) rootView, articleLightBoxLayout,
          btnEnrichment, buttonBack, buttonClose, buttonFontChange, buttonForward, buttonRead,
          buttonShare, clickableRight, cliclableLeft, layoutRoot, linearLayout1, txtCategory,
          txtNumberEnrichments, viewPager);
    }
    // id holds the last id assigned before the break. For example, if txtCategory alone is absent,
    // the exception text ends with txtCategory's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
