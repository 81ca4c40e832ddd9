/*
 * Shows an article URL in a WebView inside a fragment, with an HTML5 video wrapper for mp4 links
 * and a full-screen container for custom views. newInstance stores the arguments in the fragment
 * Bundle, and onCreateView reads them back, configures the WebView and its two clients, then loads
 * the page. The WebViewClient drives the progress bar and routes mailto and kiosque links, while
 * the WebChromeClient filters console output and hosts full-screen video. onDestroyView tears the
 * WebView down and drops the binding, which both clients read.
 */
package com.ixtazo.minolix_sdk.internal.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixtazo.minolix_sdk.databinding.SettingsWebviewLayoutBinding;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.ui.orientation.OrientedFragment;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

/**
 * Vue web d'un article
 */
public class ArticleWebViewFragment extends OrientedFragment {

    /* Clé du fragment */
    private static final String KEY_ARGUMENTS = ".ArticleWebViewFragment.KEY_ARGUMENTS";

    /**
     * The arguments travel in the Bundle, so a fragment re-created by the FragmentManager gets
     * them back under the same key in onCreateView.
     */
    public static ArticleWebViewFragment newInstance(ArticleWebViewArguments articleWebViewArguments) {
        ArticleWebViewFragment fragment = new ArticleWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ARGUMENTS, articleWebViewArguments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Création d'un intent pour rediriger vers un mailto
     *
     * @param context Le contexte
     * @param email Destinataire
     * @param subject Le sujet
     * @param body Le contenu du mail
     * @param cc CC
     *
     * @return Intent
     */
    public static Intent newEmailIntent(Context context, String email, String subject, String body, String cc) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        // The message/rfc822 type narrows the chooser to apps that handle email, and the recipient
        // goes in as a one-element array.
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Created with the fragment but attached to the WebView only in setupWebView, and detached
     * again in onDestroyView.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Only messages containing "TypeError" are written to the log file. Returning true for
            // every message marks it as handled, so the WebView does not log it itself.
            if (message.message() != null && message.message().contains("TypeError"))
                TWUtils.writeLogToFile(message.message(), getActivity());
            return true;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The binding is null once the view is destroyed, so a late request for a custom view
            // is ignored.
            if (viewBinding == null) {
                return;
            }
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().hide();
            }
            // Closing the custom view empties and hides the container and reports
            // onCustomViewHidden to the WebView. It then always finishes the activity, even if one
            // of those steps throws.
            viewBinding.buttonClose.setOnClickListener(v -> {
                try {
                    viewBinding.videoContainer.setVisibility(View.GONE);
                    viewBinding.videoContainer.removeAllViews();
                    viewBinding.buttonClose.setVisibility(View.GONE);
                    videoView = null;
                    callback.onCustomViewHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getActivity().finish();
            });
            // Clearing first keeps at most one custom view in the container. A null view leaves
            // the container empty and does not change the close button's visibility.
            viewBinding.videoContainer.removeAllViews();
            if (view != null) {
                videoView = view;
                viewBinding.buttonClose.setVisibility(View.VISIBLE);
                viewBinding.videoContainer.addView(videoView);
                viewBinding.videoContainer.setVisibility(View.VISIBLE);
                // The close button is raised above the video that was just added, so it stays
                // tappable.
                viewBinding.buttonClose.bringToFront();
            }
            super.onShowCustomView(view, callback);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both page callbacks read viewBinding without a null check, which relies on
            // onDestroyView detaching this client before it clears the binding.
            viewBinding.webProgressBar.setVisibility(View.VISIBLE);
            viewBinding.webview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            viewBinding.webProgressBar.setVisibility(View.GONE);
            viewBinding.webview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The handler is neither proceeded nor cancelled
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                final MailTo mailTo = MailTo.parse(url);
                Intent i = newEmailIntent(getActivity(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                startActivity(i);
                view.reload();
                return true;
            } else if (url.startsWith("kiosque://successContactDialog") || url.startsWith("kiosque://errorContactDialog") || url.startsWith("kiosque://close")) {
                getActivity().finish();
            } else {
                // Other URLs return false, so the WebView loads them itself.
                return false;
            }
            return false;
        }
    };
    @SuppressLint("StaticFieldLeak")
    private SettingsWebviewLayoutBinding viewBinding;
    /**
     * Read from the fragment arguments in onCreateView. It stays null when no Bundle was set, and
     * then loadUrl loads nothing.
     */
    private ArticleWebViewArguments arguments;
    /**
     * The full-screen view handed over by onShowCustomView, held while the container shows it and
     * cleared when it is closed.
     */
    private View videoView;

    @SuppressLint("StaticFieldLeak")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = SettingsWebviewLayoutBinding.inflate(inflater, container, false);
        final Bundle args = getArguments();
        if (args != null) {
            arguments = args.getParcelable(KEY_ARGUMENTS);
        }

        // Orientation needs the activity, so it runs here once the fragment is attached. The
        // clients are installed in setupViews before loadUrl so the first page's callbacks reach
        // them, and styling comes last.
        setOrientation();
        setupViews();
        loadUrl();
        setupStyle();
        return viewBinding.getRoot();
    }

    private void setupViews() {
        viewBinding.webProgressBar.setAlpha(1);
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        final WebView webView = viewBinding.webview;
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Cached copies are used even when expired, and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setAllowContentAccess(true);

        webSettings.setBlockNetworkLoads(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(true);

        webView.setInitialScale(10);

        //To report JavaScript console messages to the host application, the application should set a WebChromeClient to receive those callbacks.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    private void setupStyle() {
        // The SDK-wide main colour tints both the progress spinner and the close button.
        final int mainColor = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getMainColor();
        DrawableCompat.setTint(viewBinding.webProgressBar.getIndeterminateDrawable(), mainColor);
        DrawableCompat.setTint(viewBinding.buttonClose.getDrawable(), mainColor);
    }

    private void loadUrl() {
        if (arguments == null) {
            return;
        }
        String url = arguments.getUrl();
        WebView webView = viewBinding.webview;
        // Any URL whose text ends in "mp4", such as ".../clip.mp4", is wrapped in a generated page
        // with a vertically centred HTML5 video, and everything else loads directly. The test is
        // case-sensitive, so ".MP4" takes the direct route.
        if (url.endsWith("mp4")) {
            // htmlEncode escapes quotes and ampersands so the URL stays inside the src attribute.
            String videoHtml = "<!DOCTYPE html><html><body><div style=\"position:absolute;height:100%;width:100%;\"><video style=\"position:relative;top:50%;-webkit-transform:translateY(-50%);\" id=\"video\" width='100%' height='auto' controls><source src=\"" + TextUtils.htmlEncode(url) + "\" type=\"video/mp4\"></video></div></body></html>";
            // The video page is inline data, so the article URL appears only as the video source
            // and not as the page address.
            webView.loadDataWithBaseURL(null, videoHtml, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        final WebView webView = viewBinding.webview;
        // Replacing the content with an empty page stops what the article was showing or playing
        // before the WebView is destroyed.
        webView.loadData("", "text/html", "utf-8");
        webView.reload();
        // Detaching both clients before the binding is nulled keeps any later callback from
        // reaching code that reads viewBinding.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.clearHistory();
        // After destroy() this WebView is not used again, and a new one comes with the next
        // onCreateView.
        webView.destroy();
        viewBinding = null;
        super.onDestroyView();
    }
}
