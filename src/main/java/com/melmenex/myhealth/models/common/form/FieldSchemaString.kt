/*
 * String field schema with optional choices, labels, a default and a format, chosen when JSON
 * "type" is "string".
 */
package com.melmenex.myhealth.models.common.form

import com.google.gson.annotations.SerializedName

class FieldSchemaString(
  val title: String,
  @field:SerializedName("choiceType")
  val choiceType: String? = null,
  val enum: List<String>? = null,
  @field:SerializedName("enumLabels")
  val enumLabels: List<String>? = null,
  val default: String? = null,
  val format: String? = null
) : FieldSchema()
