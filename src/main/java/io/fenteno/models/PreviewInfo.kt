/*
 * Carries preview settings decoded from JSON and passes them between Android components through a
 * hand-written Parcelable. writeToParcel and createFromParcel must keep the same field order:
 * intro flag, theme name, map presence flag, map size with key and list pairs, then enabled.
 * offerType turns the intro flag into an offer type.
 */
package io.fenteno.models

import android.os.Parcel
import android.os.Parcelable
import io.fenteno.ext.PLYOfferType
import io.fenteno.views.presentation.PLYThemeMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PreviewInfo(
    @SerialName("intro_offer")
    val introOffer: Boolean = false,
    @SerialName("theme_mode")
    val themeMode: PLYThemeMode = PLYThemeMode.SYSTEM,

    @SerialName("visibility_conditions_selected")
    val visibilityConditions: Map<String, List<String>>? = null,

    @Transient
    val enabled: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (introOffer) 1 else 0)
        // The enum is stored by name, and valueOf on reading throws if no constant has that name.
        dest.writeString(themeMode.name)

        // A 0 flag makes the reader leave the map null, while an empty map writes 1 and size 0 and
        // reads back empty.
        if (visibilityConditions == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(visibilityConditions.count())
            visibilityConditions.forEach { (key, value) ->
                dest.writeString(key)
                dest.writeStringList(value)
            }
        }

        // Being Transient, enabled is always false after JSON decoding, but the parcel keeps its
        // value.
        dest.writeInt(if (enabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PreviewInfo> = object : Parcelable.Creator<PreviewInfo> {
            override fun createFromParcel(parcel: Parcel): PreviewInfo {
                val introOffer = parcel.readInt() != 0
                val themeMode = PLYThemeMode.valueOf(parcel.readString()!!)

                var visibilityMap: Map<String, List<String>>? = null
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    // Keys and lists are read as nullable and cast without checks, so a null entry
                    // is not caught here.
                    @Suppress("UNCHECKED_CAST")
                    visibilityMap = buildMap<String?, List<String>?> {
                        for (i in 0 until size) {
                            // Each key is read before its list, matching the write order.
                            put(parcel.readString(), parcel.createStringArrayList())
                        }
                    } as Map<String, List<String>>
                }

                val enabled = parcel.readInt() != 0

                return PreviewInfo(
                    introOffer,
                    themeMode,
                    visibilityMap,
                    enabled
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<PreviewInfo?>(size)
        }
    }

    fun offerType() : PLYOfferType {
        return if (introOffer)
            PLYOfferType.INTRO_OFFER
        else
            PLYOfferType.NONE
    }
}
