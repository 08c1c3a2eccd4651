/*
 * Abstract middle layer so messaging payloads can be handled as one type below Fcm.
 */
package com.melmenex.myhealth.models.courier

abstract class FcmMessagingBase : Fcm()
