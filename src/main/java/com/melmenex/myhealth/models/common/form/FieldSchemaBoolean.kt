/*
 * Boolean field schema with a title and an optional default, chosen when "type" is "boolean".
 */
package com.melmenex.myhealth.models.common.form

class FieldSchemaBoolean(
  val title: String,
  val default: Boolean? = null,
) : FieldSchema()
