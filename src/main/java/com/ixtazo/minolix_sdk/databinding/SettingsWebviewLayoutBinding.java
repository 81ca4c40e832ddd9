/*
 * Binds the settings_webview_layout layout, a RelativeLayout root holding a close button, a video
 * container, a progress bar and a WebView, to typed fields. The inflate overloads inflate the
 * layout and hand its root to bind. bind looks up four children in order and throws, naming the
 * first id not found. The root itself is exposed twice, through getRoot and as main.
 */
package com.ixtazo.minolix_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtazo.minolix_sdk.R;

public final class SettingsWebviewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  /**
   * Same object as rootView, assigned from the root by a cast in bind.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final RelativeLayout videoContainer;

  @NonNull
  public final ProgressBar webProgressBar;

  @NonNull
  public final WebView webview;

  private SettingsWebviewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonClose, @NonNull RelativeLayout main,
      @NonNull RelativeLayout videoContainer, @NonNull ProgressBar webProgressBar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.main = main;
    this.videoContainer = videoContainer;
    this.webProgressBar = webProgressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout parameters; attaching by hand
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsWebviewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Labeled block: a failed lookup breaks out with id naming that view, so the constructor is
    // never reached with a null argument.
    missingId: {
      id = R.id.button_close;
      ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so id is not changed here; a later failure
      // still reports its own id.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.video_container;
      RelativeLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.webProgressBar;
      ProgressBar webProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (webProgressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // rootView and main are the same RelativeLayout; the cast throws if the root is another kind
      // of view.
      return new SettingsWebviewLayoutBinding((RelativeLayout) rootView, buttonClose, main,
          videoContainer, webProgressBar, webview);
    }
    // Reached only by a break; for example, with no webview child, id holds R.id.webview and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
