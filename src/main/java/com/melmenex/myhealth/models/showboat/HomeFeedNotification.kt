/*
 * Wraps an FcmWrapper payload with its creation time and an acknowledged flag, which is false
 * unless set.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.courier.FcmWrapper

data class HomeFeedNotification(
    val acknowledged: Boolean = false,
    val createdAt: String,
    val data: FcmWrapper
)
