/*
 * Declares a class built from an Android Context, holding no property of it.
 */
package com.melmenex.myhealth.util

import android.content.Context

class ContextHolder(context: Context)
