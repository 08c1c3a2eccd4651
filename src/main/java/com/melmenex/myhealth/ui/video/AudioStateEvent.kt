/*
 * An event carrying an AudioState payload; its type defaults to an empty string.
 */
package com.melmenex.myhealth.ui.video

class AudioStateEvent(val data: AudioState, override val type: String = "") : Event()
