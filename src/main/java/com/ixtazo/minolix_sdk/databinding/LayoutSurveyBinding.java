/*
 * Binds the layout_survey layout, whose root is a LinearLayout holding a WebView, to a typed
 * object. The inflate overloads inflate the layout and hand the root to bind, which requires the
 * webViewSurvey child and throws, naming its id, when it is absent.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class LayoutSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webViewSurvey;

  private LayoutSurveyBinding(@NonNull LinearLayout rootView, @NonNull WebView webViewSurvey) {
    this.rootView = rootView;
    this.webViewSurvey = webViewSurvey;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachToParent true adds the root to it
    // afterwards and so needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSurveyBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.webViewSurvey;
      WebView webViewSurvey = ViewBindings.findChildViewById(rootView, id);
      if (webViewSurvey == null) {
        break missingId;
      }

      // There is only one lookup, so reaching this line means the WebView was found; the cast
      // fails if the root is not a LinearLayout.
      return new LayoutSurveyBinding((LinearLayout) rootView, webViewSurvey);
    }
    // Reached only through the break, so the message always names webViewSurvey.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
