@file:JvmName("FormSchemaKt")

package com.melmenex.myhealth.models.common.form

import yc.a_2

// Registers the FieldSchema subtypes by the value of the JSON "type" property.
@Suppress("ktlint:standard:filename")
fun buildFieldSchemaAdapterFactory(): a_2<FieldSchema> =
  a_2.e<FieldSchema>(FieldSchema::class.java, "type")
    .f(FieldSchemaNumber::class.java, "number")
    .f(FieldSchemaString::class.java, "string")
    .f(FieldSchemaBoolean::class.java, "boolean")
    .f(FieldSchemaUnknown::class.java, "")
