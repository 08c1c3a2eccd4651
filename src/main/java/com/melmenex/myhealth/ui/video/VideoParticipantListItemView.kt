/*
 * Renders one row of the video participant list from a ParticipantViewState. The row inflates its
 * layout into itself on construction. Each later setItem call then fills in the name, the provider
 * and mute indicators, and the photo. Child views are looked up by id on each access. A cached
 * hash of the last photo string lets a rebind with the same photo skip reloading the image.
 */
package com.melmenex.myhealth.ui.video

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

class VideoParticipantListItemView(parent: ViewGroup, val i18N: Localizer)
    : ConstraintLayout(parent.context), ItemBinder<ParticipantViewState> {

    /**
     * Each access runs findViewById and a safe cast, so a missing or differently typed view turns
     * the setter calls into no-ops instead of throwing.
     */
    private val nameView get() = findViewById<View>(R.id.videoParticipantName) as? BetterTextView
    private val photoView get() = findViewById<View>(R.id.videoParticipantPhoto) as? ImageView
    private val providerIndicator get() = findViewById<View>(R.id.videoParticipantProviderIndicator) as? ImageView
    private val muteIndicator get() = findViewById<View>(R.id.videoParticipantMuteIndicator) as? ImageView

    /**
     * Hash of the photo string last applied; it is null both before the first bind and after
     * binding a null photo.
     */
    private var currentPhotoHash: Int? = null

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        View.inflate(context, R.layout.video_participant_list_item_view, this)
    }

    override fun setItem(item: ParticipantViewState) {
        nameView?.text = if (item.isLocalParticipant) {
            // The local participant gets the localized "you" string appended, for example "Sam
            // (You)" if R.string.you localizes to "You".
            item.name + " (" + i18N.localize(R.string.you) + ")"
        } else {
            item.name
        }
        providerIndicator?.setVisible(item.isProvider)
        muteIndicator?.setVisible(item.isMuted, true)

        // The image is touched only when the hashes differ. A null photo on the first bind matches
        // the initial null, so nothing is set then. An empty string hashes to 0, which differs
        // from null, so it sets the fallback avatar.
        val newPhotoHash = item.photo?.hashCode()
        if (currentPhotoHash != newPhotoHash) {
            currentPhotoHash = newPhotoHash
            if (item.photo.isNullOrEmpty()) {
                photoView?.setImageResource(R.drawable.ic_avatar_dusk_blue)
            } else {
                photoView?.loadImage(item.photo, true)
            }
        }
    }

}
