/*
 * Defines how the incoming-call presenter is attached with a channel id and participant id, and
 * the view it drives by setting or clearing the caller's name, organization and photo, closing,
 * and scheduling timed callbacks.
 */
package com.melmenex.myhealth.ui.video.incoming

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface Contract {

  interface Presenter : com.melmenex.myhealth.ui.base.Presenter<View> {

    fun attach(view: View, channelId: String, participantId: String)
  }

  interface View : InternalNameProvider {

    fun clearName()

    fun clearOrgName()

    fun clearPhoto()

    fun close()

    fun setName(name: String)

    fun setOrgName(name: String)

    fun setPhoto(base64Image: String)

    fun startTimer(delayInMillis: Int, callback: () -> Unit)
  }
}
