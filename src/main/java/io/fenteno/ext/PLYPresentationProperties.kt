/*
 * Lets presentation options travel through an Android Parcel and come back as an equal set of
 * parcelable fields. The data class holds the ids, colors and flow context. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because a Parcel is read
 * back by position. Callbacks and the body properties are never parceled, so a round trip returns
 * them as null.
 */
package io.fenteno.ext

import android.os.Parcel
import android.os.Parcelable

import io.fenteno.models.Flow
import io.fenteno.models.PLYPlan
import kotlinx.parcelize.parcelableCreator

data class PLYPresentationProperties(
    val placementId: String? = null,
    val presentationId: String? = null,
    val productId: String? = null,
    val planId: String? = null,
    val contentId: String? = null,
    val displayCloseButton: Boolean = true,
    val onLoaded: ((Boolean) -> Unit)? = null,
    val onClose: (() -> Unit)? = null,
    val backgroundColor: String? = null,
    val progressColor: String? = null,
    val flowId: String? = null,
    internal val requestId: String? = null,
    internal val campaignIds: List<String> = emptyList(),
    internal val eventId: String? = null,
    internal val flow: Flow? = null,
    internal val flowActionId: String? = null,
    internal val isConditionalFlowAction: Boolean = false,
    internal val displayMethod: PresentationDisplayMethod? = null,
    internal val queryOptions: Map<String, String> = emptyMap(),
    internal val previousPresentation: PLYPresentation? = null
) : Parcelable {

    // Runtime-only state, not written to the parcel.

    internal var cachedPresentationId: String? = null
    /**
     * Because these are declared in the body, they are left out of the generated equals, hashCode
     * and copy, so a copy() starts with both set to null.
     */
    internal var resultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null

    // Convenience constructors.

    constructor(onClose: () -> Unit) : this(
        null, null, null, null, null, true, null, onClose, null, null, null
    )

    /**
     * The eleven positional arguments fill placementId through flowId, and the internal fields
     * keep their defaults. For Java this adds an overload without displayCloseButton, which then
     * defaults to true.
     */
    @JvmOverloads
    constructor(displayCloseButton: Boolean = true, onLoaded: (Boolean) -> Unit, onClose: () -> Unit) : this(
        null, null, null, null, null, displayCloseButton, onLoaded, onClose, null, null, null
    )

    @JvmOverloads
    constructor(placementId: String? = null, presentationId: String, contentId: String? = null) : this(
        placementId, presentationId, null, null, contentId, true, null, null, null, null, null
    )

    // Parcelable implementation

    companion object CREATOR : Parcelable.Creator<PLYPresentationProperties> {
        // readString returns String?, so the queryOptions pairs are typed as nullable. The cast
        // relies on writeToParcel having written only non-null keys and values.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): PLYPresentationProperties {
            // Each read mirrors one write in writeToParcel, and fields with a presence flag read
            // that int first. onLoaded and onClose are not parceled, so they are rebuilt as null.
            return PLYPresentationProperties(
                placementId = parcel.readString(),
                presentationId = parcel.readString(),
                productId = parcel.readString(),
                planId = parcel.readString(),
                contentId = parcel.readString(),
                displayCloseButton = parcel.readInt() != 0,
                onLoaded = null,
                onClose = null,
                backgroundColor = parcel.readString(),
                progressColor = parcel.readString(),
                flowId = parcel.readString(),
                requestId = parcel.readString(),
                campaignIds = parcel.createStringArrayList()!!,
                eventId = parcel.readString(),
                flow = if (parcel.readInt() != 0) parcelableCreator<Flow>().createFromParcel(parcel) else null,
                flowActionId = parcel.readString(),
                isConditionalFlowAction = parcel.readInt() != 0,
                displayMethod = if (parcel.readInt() != 0) PresentationDisplayMethod.valueOf(parcel.readString()!!) else null,
                queryOptions = (0 until parcel.readInt()).associate { parcel.readString() to parcel.readString() } as Map<String, String>,
                previousPresentation = if (parcel.readInt() != 0) PLYPresentation.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<PLYPresentationProperties?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(placementId)
        dest.writeString(presentationId)
        dest.writeString(productId)
        dest.writeString(planId)
        dest.writeString(contentId)
        dest.writeInt(if (displayCloseButton) 1 else 0)
        dest.writeString(backgroundColor)
        dest.writeString(progressColor)
        dest.writeString(flowId)
        dest.writeString(requestId)
        dest.writeStringList(campaignIds)
        dest.writeString(eventId)
        // The 0/1 flag tells createFromParcel whether a Flow body follows. Without it, a null flow
        // would shift every later read.
        if (flow == null) dest.writeInt(0) else {
            dest.writeInt(1)
            flow.writeToParcel(dest, flags)
        }
        dest.writeString(flowActionId)
        dest.writeInt(if (isConditionalFlowAction) 1 else 0)
        if (displayMethod == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // The enum is stored by its name and restored with valueOf, which throws if the name
            // is not a constant of the enum.
            dest.writeString(displayMethod.name)
        }
        // The size is written as a count prefix, followed by the key and value of each entry. For
        // example, {"a" to "1"} is written as 1, "a", "1".
        dest.writeInt(queryOptions.size)
        queryOptions.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
        // This uses the same presence-flag scheme as flow. It is the last write, matching the
        // final read in createFromParcel.
        if (previousPresentation == null) dest.writeInt(0) else {
            dest.writeInt(1)
            previousPresentation.writeToParcel(dest, flags)
        }
    }
}
