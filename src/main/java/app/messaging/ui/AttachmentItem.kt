/*
 * Holds one attachment's id, name, MIME content type and optional base64 thumbnail.
 */
package app.messaging.ui

data class AttachmentItem(val id: String, val name: String, val contentType: String, val thumbnail: String?)
