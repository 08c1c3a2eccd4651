/*
 * Holder for one nullable Fcm payload, so a notification can carry no payload.
 */
package com.melmenex.myhealth.models.courier

data class FcmWrapper(val fcm: Fcm?)
