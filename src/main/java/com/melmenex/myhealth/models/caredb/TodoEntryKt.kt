@file:JvmName("TodoEntryKt")

package com.melmenex.myhealth.models.caredb

const val DONE_PATH = "/done"
