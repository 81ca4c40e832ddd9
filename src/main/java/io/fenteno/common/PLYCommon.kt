/*
 * Gathers SDK-wide helpers. Coroutine scopes share one exception handler that logs uncaught
 * errors. There are also device checks on a Context, unwrapping a Context to its Activity, opening
 * a PDF viewer, SHA-256 hex hashing, and starting a campaign action that opens a presentation or a
 * placement.
 */
package io.fenteno.common

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.annotation.StringRes
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.ActionType
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.views.presentation.models.Action
import java.security.MessageDigest
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** A scope owned by an SDK component: its own job on the default dispatcher. */
interface PLYCoroutineScope : CoroutineScope {
    val job: CompletableJob
    /**
     * Each implementer's own job means that cancelling it stops only that component's coroutines,
     * while the shared handler logs whatever escapes them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job + coroutinesExceptionHandler
}

val coroutinesExceptionHandler = CoroutineExceptionHandler { _, throwable ->
    PLYLogger.e("Uncaught error in Fenteno coroutine: ${throwable.message}", throwable)
}

/** The SDK's application-wide scope. */
val fentenoScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + coroutinesExceptionHandler)

/** Marks code left out of coverage reports. */
@Retention(AnnotationRetention.BINARY)
annotation class ExcludeGenerated

fun Context.plyString(@StringRes id: Int): String = getString(id)

/**
 * A missing UiModeManager gives null through as?, so the check returns false rather than throwing.
 */
fun Context.isTV(): Boolean =
    (getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

/**
 * This Boolean property's getter would compile to isTV(), which clashes with the function above,
 * so the getter gets a distinct JVM name.
 */
val Context.isTV: Boolean
    @JvmName("isTVProperty") get() = isTV()

fun Context.getDeviceType(): String = when {
    isTV() -> "TV"
    // TV is tested first, so a TV with a wide screen still reports "TV"; after that, a smallest
    // width of 600dp separates tablets from phones.
    resources.configuration.smallestScreenWidthDp >= 600 -> "TABLET"
    else -> "PHONE"
}

/**
 * Without the JVM name, this function and the extension above would both compile to
 * getDeviceType(Context) in the same class.
 */
@JvmName("getDeviceTypeOf")
fun getDeviceType(context: Context): String = context.getDeviceType()

fun Context.getActivity(): Activity? {
    var current: Context? = this
    // Follows baseContext through the wrappers; an application context, or a chain with no
    // Activity, gives null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

fun Context.openPDFUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/pdf")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: Exception) {
        PLYLogger.e("Unable to open PDF $url", e)
    }
}

fun String?.sha256(): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(orEmpty().toByteArray())
    // Each byte becomes two lowercase hex digits, so the result is always 64 characters long; a
    // null receiver is hashed as the empty string.
    return bytes.joinToString("") { "%02x".format(it) }
}

/** Runs a campaign action: opens the presentation or placement it names. */
suspend fun Action.start(event: String, campaignIds: List<String>) {
    PLYLogger.d("Starting action $type for event $event (campaigns $campaignIds)")
    // Action types other than the two opening ones return without showing anything.
    val properties = when (type) {
        ActionType.open_presentation -> PLYPresentationProperties(presentationId = value, campaignIds = campaignIds, eventId = event)
        ActionType.open_placement -> PLYPresentationProperties(placementId = value, campaignIds = campaignIds, eventId = event)
        else -> return
    }
    PLYPresentationManager.displayCampaignPresentation(properties)
}
