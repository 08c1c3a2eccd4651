/*
 * Empty abstract supertype that lets every respond-request payload class be handled as one type.
 */
package com.melmenex.myhealth.models.showboat

abstract class HomeFeedLogRespondRequest
