/*
 * Builds one challenge list row by inflating either the full or the skeleton layout into itself,
 * chosen by the variant passed in, and fills its text views from a ChallengeItem. Each text view
 * is looked up again on every access, so a layout that lacks one of the ids yields null and
 * setItem skips that field.
 */
package app.challenge

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextOrHide
import com.centivo.participant.R

class ChallengeItemView(parent: ViewGroup, private val variant: Int):ConstraintLayout(parent.context), ItemBinder<ChallengeItem> {
  private val bottomTextView
    get() = try { findViewById<View>(R.id.challengeItemViewBottom) as? BetterTextView
    }catch (_: ClassCastException){ null}

  private val titleTextView
    get() = try { findViewById<View>(R.id.challengeItemViewHeader) as? BetterTextView
    }catch (_: ClassCastException){ null}

  private val unitTextView
    get() = try { findViewById<View>(R.id.challengeItemViewUnit) as? BetterTextView
    }catch (_: ClassCastException){ null}

  private val valueTextView
    get() = try { findViewById<View>(R.id.challengeItemViewValue) as? BetterTextView
    }catch (_: ClassCastException){ null}

  // Variant 1 shows the real item, any other variant the skeleton placeholder.
  private val layout
    get() = if (variant==1) R.layout.challenge_item_view else R.layout.challenge_item_view_skeleton

  /**
   * The title always gets the name, even an empty one; the other three fields go through
   * setTextOrHide with values that may be null.
   */
  override fun setItem(item: ChallengeItem) {
    titleTextView?.text = item.name
    unitTextView?.setTextOrHide(item.unit)
    valueTextView?.setTextOrHide(item.value)
    bottomTextView?.setTextOrHide(item.bottomLabel)
  }

  init {
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    inflate(context, layout, this)
  }
}
