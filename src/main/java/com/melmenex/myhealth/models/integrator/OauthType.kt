/*
 * Describes one OAuth connection's status, display details, images and named scopes, with a
 * derived PNG image lookup.
 */
package com.melmenex.myhealth.models.integrator

data class OauthType(
    val connected: Boolean,
    val connectionTime: String? = null,
    val description: String = "",
    val displayName: String? = null,
    val errorState: OauthTypeErrorState? = null,
    val hasOauth: Boolean = true,
    val imageUrls: List<OauthTypeImageUrl>,
    val lastCollection: String? = null,
    val lastDataTime: String? = null,
    val logosAuthorized: Boolean = true,
    val name: String,
    val scopes: Map<String, OauthTypeScope>,
) {
    /**
     * Recomputed on every read; returns the first image whose fileType is exactly "png", or null
     * if none match.
     */
    val pngInfo: OauthTypeImageUrl?
        get() =
            if (imageUrls.isEmpty()) {
                null
            } else {
                imageUrls.find { it.fileType == "png" }
            }
}
