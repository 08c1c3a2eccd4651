/*
 * Base for detail payloads, and each payload can itself serve as a details provider.
 */
package com.melmenex.myhealth.models.analytics

abstract class Details : EventDetailsProvider
