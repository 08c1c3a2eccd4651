/*
 * Declares the file operations used elsewhere: key a file, create a cache or named file (either
 * may throw IOException) and wrap a file as a request body.
 */
package com.melmenex.myhealth.util

import okhttp3.RequestBody
import java.io.File
import java.io.IOException

interface FileManager {
    fun getFileKey(file: File): String

    @Throws(IOException::class)
    fun createCacheFile(): File

    @Throws(IOException::class)
    fun createNamedFile(name: String): File

    fun openFileSink(file: File): RequestBody
}
