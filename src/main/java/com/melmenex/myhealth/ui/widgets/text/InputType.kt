/*
 * Lists the kinds of value a text input can be set up to accept.
 */
package com.melmenex.myhealth.ui.widgets.text

enum class InputType {
    Date,
    Datetime,
    Decimal,
    Email,
    Integer,
    PhoneNumber,
    Text,
    Time
}
