/*
 * Declares an empty class with no properties, so every instance carries no data.
 */
package com.melmenex.myhealth.models.identity

class LogoutRequest {

}
