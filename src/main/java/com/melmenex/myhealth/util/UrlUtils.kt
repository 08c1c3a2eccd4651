/*
 * Percent-encodes a string as a URI component, using URLEncoder and then undoing its form-encoding
 * differences.
 */
package com.melmenex.myhealth.util

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * URI encodes a URI component.
 */
fun encodeUriComponent(component: String): String {
    return try {
        // Turns + back into %20 and unescapes ! ' ( ) ~, so "a b(c)" becomes a%20b(c).
        URLEncoder.encode(component, "utf-8")
            .replace("+", "%20")
            .replace("%21", "!")
            .replace("%27", "'")
            .replace("%28", "(")
            .replace("%29", ")")
            .replace("%7E", "~")
    } catch (exc: UnsupportedEncodingException) {
        // If the charset is rejected, the input is returned unencoded.
        component
    }
}
