/*
 * Wraps a single notification message under a field named fcm.
 */
package com.melmenex.myhealth.models.messaging

class FcmData(val fcm: FcmMessage)
