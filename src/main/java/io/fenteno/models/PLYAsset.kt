package io.fenteno.models

import io.fenteno.managers.PLYPresentationManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PLYAsset(
    val type: PLYAssetType = PLYAssetType.IMAGE,
    val url: String? = null,
    @SerialName("dark_url")
    val darkUrl: String? = null,
)

/**
 * Returns a list of image URLs extracted from the assets, filtering only URLs for images.
 * It returns the light version of the image unless dark mode is enabled,
 * in which case it returns the dark version (if available).
 * Blank URLs are dropped and only distinct URLs are returned.
 */
fun List<PLYAsset>.getImageUrls(): List<String> {
    /**
     * Read once, so every asset in one call uses the same theme.
     */
    val isDark = PLYPresentationManager.isDarkModeEnabled()
    return this.filter {
        it.type == PLYAssetType.IMAGE
    }.map {
        val lightUrl = it.url
        val darkUrl = it.darkUrl

        val url = if (isDark) {
            // A blank dark URL is kept here and later dropped, so the light URL is not used.
            darkUrl ?: lightUrl
        } else {
            lightUrl
        }

        url
    }.mapNotNull { it }.filter { it.isNotBlank() }.distinct()
}
