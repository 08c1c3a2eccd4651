package app.messaging.ui

import java.io.File

/**
 * A file picked to go with the next message, shown as a thumbnail until the message is sent.
 */
data class AddAttachmentItem(val imageFile: File)
