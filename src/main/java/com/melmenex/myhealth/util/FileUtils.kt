/*
 * Creates files in the app's external documents and pictures directories, maps a file's extension
 * to a MIME type for OkHttp upload bodies, and resolves a content URI to a file path. extensionOf
 * feeds getMimeType, which feeds toMediaBody.
 */
package com.melmenex.myhealth.util

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

internal object FileUtils {

    private val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")

    // Request body for the file, typed with the file's mime type
    fun File.toMediaBody(): RequestBody = asRequestBody(getMimeType(this).toMediaTypeOrNull())

    /**
     * With a null name, a uniquely named temp file prefixed "document" with the default ".tmp"
     * suffix is created on disk. With a name, only a File object is returned, and an existing file
     * of that name is reused.
     */
    fun createDocumentFile(context: Context, name: String?): File {
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        return if (name == null) {
            File.createTempFile("document", null, storageDir)
        } else {
            File(storageDir, name)
        }
    }

    fun createImageFile(context: Context): File {
        // Create an image file name
        val timeStamp: String = dateFormat.format(Date())
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // createTempFile puts a random number between prefix and suffix, so two calls within one
        // second still get distinct files.
        return File.createTempFile(
            "Temp_${timeStamp}_",  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

    fun getMimeType(file: File): String {
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.absolutePath.extensionOf())
            ?: "image/*"
    }

    fun getFileFromUri(contentResolver: ContentResolver, uri: Uri?): File? {
        uri ?: return null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = contentResolver.query(uri, projection, null, null, null)
        val path = if (cursor != null) {
            if (cursor.moveToFirst()) {
                val columnIndex: Int = cursor.getColumnIndex(projection[0])
                // The finally closes the cursor even when getString throws, and the exception
                // still reaches the caller.
                val picturePath: String? = try {
                    cursor.getString(columnIndex)
                } finally {
                    cursor.close()
                }
                picturePath
            } else {
                cursor.close()
                null
            }
        } else {
            null
        }

        return if (path.isNullOrEmpty()) null else File(path)
    }

    /**
     * Returns the text after the last dot, so "/a/b/photo.jpg" gives "jpg" and "/dir.x/file" gives
     * "x/file". A path with no dot comes back whole.
     */
    private fun String.extensionOf(): String =
        if (this.contains(".")) {
            this.substring(this.lastIndexOf('.') + 1)
        } else this

}
