/*
 * Field schema that holds only a title, with no value constraints.
 */
package com.melmenex.myhealth.models.common.form

class FieldSchemaUnknown(
  val title: String
) : FieldSchema()
