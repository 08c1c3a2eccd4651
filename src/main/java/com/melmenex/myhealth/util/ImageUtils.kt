/*
 * Decodes an image scaled to a target width, applies its EXIF orientation to the pixels and saves
 * rotated results as JPEG in a cache file. loadRotatedImage drives this: it reads the orientation,
 * gets a bitmap from decodeScaledBitmap or a full decode, and passes it to rotateBitmap. Only when
 * a rotated bitmap comes back does it replace the file and MIME type in the returned ImageInfo.
 */
package com.melmenex.myhealth.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Scales to exactly targetWidth, up or down, keeping the aspect ratio: a 4000x3000 image with
 * targetWidth 2048 gives a factor of 0.512 and a 2048x1536 result. Any exception, or a failed
 * second decode, yields null.
 */
fun decodeScaledBitmap(file: File, targetWidth: Int): Bitmap? {
    var `is`: FileInputStream = file.inputStream()
    return try {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = false
        BitmapFactory.decodeStream(`is`, null, options)
        //Now we know the original dimensions of the image- scale it.
        val scaleFactor = targetWidth.toDouble() / options.outWidth
        val targetHeight = (options.outHeight * scaleFactor).toInt()
        `is`.close()
        `is` = file.inputStream()
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeStream(`is`, null, options)
        `is`.close()
        bitmap?.let {
            return Bitmap.createScaledBitmap(it, targetWidth, targetHeight, false)
        }
    } catch (e: Exception) {
        null
    } finally {
        // Closing the second stream again here is harmless, and it also closes the first stream
        // when the first decode throws.
        `is`.close()
    }
}

fun loadRotatedImage(fileManager: FileManager, file: File, maxSize: Int = 2048): ImageInfo {
    var actualFile = file
    var mimeType = fileManager.getFileKey(actualFile)
    try {
        val exif = ExifInterface(actualFile.absolutePath)
        // A missing tag gives 0, which rotateBitmap maps to null, so an unrotated image keeps its
        // original file, size and MIME type.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        var bitmap: Bitmap? = decodeScaledBitmap(actualFile, maxSize)
        if (bitmap == null) {
            val bis: InputStream = actualFile.inputStream()
            bitmap = BitmapFactory.decodeStream(bis)
            bis.close()
        }
        bitmap = bitmap?.let {
            rotateBitmap(it, orientation)
        }
        if (bitmap != null) {
            // Only a rotated bitmap reaches this point; it is saved as JPEG at quality 50 in a new
            // cache file.
            actualFile = fileManager.createCacheFile()
            val fos = actualFile.outputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
            fos.flush()
            fos.close()
            mimeType = fileManager.getFileKey(actualFile)
        }
    } catch (e: Exception) {
        // On failure, the returned ImageInfo holds whatever file and type were set before the
        // exception.
        Timber.e(e, "Problem obtaining Rotation information")
    }
    return ImageInfo(actualFile, mimeType)
}

/**
 * Returns null for normal, undefined or unknown orientations, which loadRotatedImage reads as
 * nothing to rotate.
 */
fun rotateBitmap(source: Bitmap, orientation: Int): Bitmap? {
    val matrix = Matrix()
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            matrix.setRotate(90f)
        }

        ExifInterface.ORIENTATION_ROTATE_180 -> {
            matrix.setRotate(180f)
        }

        ExifInterface.ORIENTATION_ROTATE_270 -> {
            matrix.setRotate(-90f)
        }

        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
            matrix.setScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_TRANSVERSE -> {
            matrix.setRotate(-90f)
            matrix.postScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
            matrix.setRotate(180f)
            matrix.postScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_TRANSPOSE -> {
            matrix.setRotate(90f)
            matrix.postScale(-1f, 1f)
        }

        else -> return null
    }
    return try {
        val bmRotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        // The source is recycled only after the copy succeeds; on OutOfMemoryError it stays usable
        // and null is returned.
        source.recycle()
        return bmRotated
    } catch (e: OutOfMemoryError) {
        Timber.e(e, "Problems obtaining Rotation information")
        null
    }
}
