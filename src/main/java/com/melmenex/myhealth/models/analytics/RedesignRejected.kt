/*
 * Declares RedesignRejected as an EventData type that adds no members.
 */
package com.melmenex.myhealth.models.analytics

class RedesignRejected : EventData
