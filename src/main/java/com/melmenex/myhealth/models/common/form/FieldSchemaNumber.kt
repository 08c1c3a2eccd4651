/*
 * Numeric field schema with optional bounds, choice values, labels and a default, chosen when JSON
 * "type" is "number".
 */
package com.melmenex.myhealth.models.common.form

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName annotations target the backing fields, where Gson reads the names, and each
 * one repeats its Kotlin property name.
 */
class FieldSchemaNumber(
  val title: String,
  @field:SerializedName("choiceType")
  val choiceType: String? = null,
  val enum: List<Double>? = null,
  @field:SerializedName("enumLabels")
  val enumLabels: List<String>? = null,
  @field:SerializedName("exclusiveMaximum")
  val exclusiveMaximum: Double? = null,
  @field:SerializedName("exclusiveMinimum")
  val exclusiveMinimum: Double? = null,
  val default: Double? = null,
  val maximum: Double? = null,
  val minimum: Double? = null
) : FieldSchema()
