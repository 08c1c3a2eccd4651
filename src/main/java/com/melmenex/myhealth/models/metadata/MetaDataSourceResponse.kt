/*
 * Wraps a list of MetaDataSource records as the response's data field.
 */
package com.melmenex.myhealth.models.metadata

data class MetaDataSourceResponse(val data: List<MetaDataSource>)
