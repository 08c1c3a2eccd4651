/*
 * Home feed entry typed "device-prompt" that carries no entry data; its priority defaults to 150,
 * where the other entry types here default to 0.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogDevicePrompt(
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = "device-prompt",
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 150,
    override val visible: Boolean = true
) : HomeFeedLog()
