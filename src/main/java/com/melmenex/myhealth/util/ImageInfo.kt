/*
 * Pairs an image file with its MIME type string, as loadRotatedImage returns them.
 */
package com.melmenex.myhealth.util

import java.io.File

data class ImageInfo(
    val file: File,
    val mimeType: String
)
