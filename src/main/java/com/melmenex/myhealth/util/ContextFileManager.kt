/*
 * Implements FileManager by handing each call to FileUtils, passing the held Context where a file
 * is created; a file's key is its MIME type, and its sink is a request body built by toMediaBody.
 */
package com.melmenex.myhealth.util

import android.content.Context
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

class ContextFileManager(
    private val context: Context
) : FileManager {
    override fun getFileKey(file: File): String = FileUtils.getMimeType(file)

    @Throws(IOException::class)
    override fun createCacheFile(): File = FileUtils.createImageFile(context)

    @Throws(IOException::class)
    override fun createNamedFile(name: String): File = FileUtils.createDocumentFile(context, name)

    override fun openFileSink(file: File): RequestBody = with(FileUtils) { file.toMediaBody() }
}
