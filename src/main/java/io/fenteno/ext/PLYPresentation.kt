/*
 * Describes a fetched paywall and lets it be stored in a Parcel, and offers helpers that build a
 * paywall view or fetch a presentation. writeToParcel and CREATOR must keep the same field order,
 * because the parcel carries no field names. getPresentationView stores the properties on the
 * presentation manager and may invalidate its cache before creating the view.
 */
package io.fenteno.ext

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import io.fenteno.models.Flow
import io.fenteno.models.PLYPlan
import io.fenteno.network.PLYJsonProvider
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.presentation.models.Action
import io.fenteno.views.presentation.models.PLYTransition
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.builtins.ListSerializer

/** A paywall as the app sees it (from fetchPresentation or a flow). */
class PLYPresentation(
    val id: String?,
    val vendorId: String?,
    val type: PLYPresentationType,
    val flow: Flow? = null,
    val displayMode: PLYTransition? = null,
    val preview: Boolean? = false,
    val actions: List<Action> = emptyList(),
    val internalId: String? = null,
    val placementId: String? = null,
    val internalPlacementId: String? = null,
    val internalAbTestId: String? = null,
    val internalAbTestVariantId: String? = null,
    val campaignId: String? = null,
    val internalCampaignId: String? = null,
    val audienceId: String? = null,
    val internalAudienceId: String? = null,
    val contentId: String? = null,
    internal val requestId: String? = null,
    val plans: List<String> = emptyList(),
) : Parcelable {

    /** Properties that show this very presentation (it is taken from the SDK's cache). */
    val properties: PLYPresentationProperties
        get() = PLYPresentationProperties(placementId = placementId, presentationId = vendorId, contentId = contentId, requestId = requestId, flow = flow)

    /** Builds a view showing this presentation. */
    suspend fun buildView(context: Context, properties: PLYPresentationProperties = this.properties): PLYPresentationView? =
        Fenteno.presentationView(context, properties.placementId, properties)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in a fixed order that createFromParcel reads back one for one, so
        // adding a field means changing both.
        dest.writeString(id); dest.writeString(vendorId); dest.writeString(type.name)
        dest.writeParcelable(flow, flags); dest.writeParcelable(displayMode, flags)
        // A null preview is written as 0 and comes back as false.
        dest.writeInt(if (preview == true) 1 else 0)
        // Actions travel as one JSON string, decoded with the same serializer on the way back.
        dest.writeString(PLYJsonProvider.json.encodeToString(ListSerializer(Action.serializer()), actions))
        // These eleven strings, in this order, become s[0] to s[10] in createFromParcel.
        listOf(internalId, placementId, internalPlacementId, internalAbTestId, internalAbTestVariantId, campaignId,
            internalCampaignId, audienceId, internalAudienceId, contentId, requestId).forEach { dest.writeString(it) }
        dest.writeStringList(plans)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PLYPresentation> = object : Parcelable.Creator<PLYPresentation> {
            override fun createFromParcel(p: Parcel): PLYPresentation {
                // type travels by name, so valueOf throws for a name the reader's enum lacks.
                val id = p.readString(); val vendorId = p.readString(); val type = PLYPresentationType.valueOf(p.readString()!!)
                val flow = p.readParcelable<Flow>(Flow::class.java.classLoader)
                val displayMode = p.readParcelable<PLYTransition>(PLYTransition::class.java.classLoader)
                val preview = p.readInt() == 1
                val actions = PLYJsonProvider.json.decodeFromString(ListSerializer(Action.serializer()), p.readString()!!)
                val s = List(11) { p.readString() }
                // A missing plans list reads back as empty.
                return PLYPresentation(id, vendorId, type, flow, displayMode, preview, actions, s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], p.createStringArrayList().orEmpty())
            }
            override fun newArray(size: Int): Array<PLYPresentation?> = arrayOfNulls(size)
        }
    }
}

/** Builds the paywall view for [properties]; the view fetches and renders its presentation when attached. */
internal fun getPresentationView(
    fenteno: Fenteno,
    context: Context,
    properties: PLYPresentationProperties,
    callback: ((PLYProductViewResult, PLYPlan?) -> Unit)?,
    displayMode: PLYPresentationDisplayMode = PLYPresentationDisplayMode.DEFAULT,
    invalidateCache: Boolean = true,
): PLYPresentationView {
    // Sets the handler on the caller's own properties object, which is the object later placed in
    // the view's arguments.
    properties.resultHandler = callback
    // cachedPresentationId changes only when presentationId is present; otherwise the previous
    // value stays.
    if (properties.presentationId != null) properties.cachedPresentationId = properties.presentationId
    io.fenteno.managers.PLYPresentationManager.propertiesLoaded = properties
    // Properties carrying a requestId, as those built from a fetched PLYPresentation do, keep
    // their cache entry even when invalidateCache is true.
    if (invalidateCache && properties.requestId == null) io.fenteno.managers.PLYPresentationManager.invalidate(properties)
    // The view receives the properties and the display mode name under these two bundle keys.
    val arguments = android.os.Bundle().apply {
        putParcelable("properties", properties)
        putString("displayMode", displayMode.name)
    }
    return PLYPresentationView(context, arguments)
}

/** Fetches the presentation for [properties] from the backend (it is kept in the SDK's cache). */
internal suspend fun fetchAsyncPresentation(properties: PLYPresentationProperties): PLYPresentation? =
    io.fenteno.managers.PLYPresentationManager.getPresentation(properties, PLYPresentationDisplayMode.DEFAULT).toPublic()

