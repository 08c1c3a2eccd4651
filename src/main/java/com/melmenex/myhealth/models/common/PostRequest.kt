/*
 * Sends one id-less PostRecord of T as the body under data.
 */
package com.melmenex.myhealth.models.common

data class PostRequest<T>(
    val data: PostRecord<T>
)
