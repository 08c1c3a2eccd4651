/*
 * Wraps a plain list of strings as the response's single data field.
 */
package com.melmenex.myhealth.models.metadata

data class MetaDataResponse(val data: List<String>)
