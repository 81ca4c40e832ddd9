/*
 * Three full-screen activities that the SDK starts through their newIntent factories, each reading
 * its input from intent extras. PLYActivity hosts a presentation view built by
 * Fenteno.presentationView and finishes when that paywall closes. PLYWebViewActivity loads a page
 * in a WebView. PLYTVLinkActivity only lists a title, a label and the address as text.
 */
package io.fenteno.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.R
import io.fenteno.common.plyString
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationProperties
import kotlinx.parcelize.Parcelize

/** Shows a presentation (by id or placement) full screen; it closes with the paywall. */
class PLYActivity : AppCompatActivity() {

    /**
     * Parcelize generates the Parcelable code so these properties travel in the intent; each
     * property, presentation included, must itself be parcelable for that.
     */
    @Parcelize
    data class Properties(
        val presentationId: String? = null,
        val placementId: String? = null,
        val displayMode: PLYPresentationDisplayMode = PLYPresentationDisplayMode.DEFAULT,
        val backgroundColor: String? = null,
        val closeButtonColor: String? = null,
        val presentation: PLYPresentation? = null,
    ) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without properties there is nothing to show, so the activity finishes at once and the
        // return stops onCreate.
        val properties = intent.getParcelableExtra<Properties>(EXTRA_PROPERTIES) ?: return finish()
        val container = FrameLayout(this)
        setContentView(container)
        // placementId goes both to the call and into the properties, and onClose finishes this
        // activity, so the activity lives exactly as long as the paywall.
        val view = Fenteno.presentationView(
            context = this,
            placementId = properties.placementId,
            properties = PLYPresentationProperties(
                placementId = properties.placementId,
                presentationId = properties.presentationId,
                backgroundColor = properties.backgroundColor,
                previousPresentation = properties.presentation,
                onClose = { finish() },
            ),
            displayMode = properties.displayMode,
            invalidateCache = false,
        )
        // The presentation fills the whole screen.
        container.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    companion object {
        private const val EXTRA_PROPERTIES = "properties"
        /**
         * Properties go in as one parcelable extra under EXTRA_PROPERTIES, which onCreate reads
         * back.
         */
        fun newIntent(context: Context, properties: Properties): Intent =
            Intent(context, PLYActivity::class.java).putExtra(EXTRA_PROPERTIES, properties)
    }
}

/** Shows a web page in a WebView. */
class PLYWebViewActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title extra becomes the activity's window title; null leaves none.
        title = intent.getStringExtra(EXTRA_TITLE)
        val webView = WebView(this)
        // Pages run their scripts; the lint warning for this is suppressed on onCreate.
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // A missing url leaves the WebView blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        internal const val EXTRA_URL = "url"
        internal const val EXTRA_TITLE = "title"
        fun newIntent(context: Context, url: String, title: String): Intent =
            Intent(context, PLYWebViewActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
    }
}

/** On TV: shows the link's address to open on another device. */
class PLYTVLinkActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Title, label and address are stacked top to bottom as plain text.
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(this).apply { text = intent.getStringExtra(EXTRA_TITLE) })
        // A localised label read through plyString, shown between the title and the address.
        layout.addView(TextView(this).apply { text = plyString(R.string.ply_webview_url) })
        layout.addView(TextView(this).apply { text = intent.getStringExtra(EXTRA_URL) })
        setContentView(layout)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        fun newIntent(context: Context, url: String, title: String): Intent =
            Intent(context, PLYTVLinkActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
    }
}
