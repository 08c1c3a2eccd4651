/*
 * Builds a screen header from an inflated layout holding a top bar with a back button, a title, a
 * text action and two icon actions, plus a bottom view beneath it. XML attributes seed the
 * properties in init, and bind or bindWithActions later wires in the activity's back handling, its
 * status bar styler and the click callbacks. Two pieces of state drive the look: headerType
 * chooses colors, icons and which of the top and bottom views show, and the primary flag picks
 * status bar and background resources, but only for types 1 and 2. Child views are looked up on
 * every access, so each one can be null.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import app.main.AppThemeAttrs
import app.tour.StatusBarStyler
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeResourceId
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.button.MaterialButton
import androidx.constraintlayout.widget.ConstraintLayout
import oscontrols.OsControlsFactory

class HeaderView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * Reading returns the stored flag. Writing goes through applyPrimary, which restyles only when
     * headerType is 1 or 2 and otherwise just records the value.
     */
    var isPrimary: Boolean
        get() = primary
        set(value) {
            applyPrimary(value)
        }

    /**
     * Returns an empty string when the title view is missing or has no text.
     */
    var text: String
        get() = titleTextView?.text?.toString() ?: ""
        set(value) {
            titleTextView?.text = value
        }

    var actionText: String?
        get() = actionButtonView?.text
        set(value) {
            // A null or empty value hides the text action button instead of showing blank text,
            // and a non-empty value shows it again.
            actionButtonView?.apply {
                if (value.isNullOrEmpty()) {
                    hideView()
                } else {
                    text = value
                    showView()
                }
            }
        }

    /**
     * The getter always returns 0, so this property is write-only in practice. A value of 0 hides
     * the first icon button, and any other resource id shows it.
     */
    var actionIcon: Int
        get() = 0
        set(value) {
            actionImageButton?.apply {
                setImageResource(value)
                visibility = if (value == 0) GONE else VISIBLE
            }
        }

    /** Secondary action icon. */
    var actionIcon2: Int
        get() = 0
        set(value) {
            action2ImageButton?.apply {
                setImageResource(value)
                visibility = if (value == 0) GONE else VISIBLE
            }
        }

    /** Header style: 2 is the default header, 3 and 4 use a colored top layout, any other value hides it. */
    var headerType = 1
        set(value) {
            field = value
            applyHeaderStyle()
        }

    /** When true, the bottom view is hidden. */
    var skipBottom = false

    /**
     * Turning this on switches to the main-tab look at once. Turning it off does not bring back
     * the back button or title. bindWithActions reapplies the layout while this is true.
     */
    var isMainTab = false
        set(value) {
            field = value
            if (value) applyMainTabLayout()
        }

    /**
     * Null until bindWithActions stores the activity's styler, so every status bar call before
     * that does nothing.
     */
    private var statusBar: StatusBarStyler? = null

    private var primary = false

    /**
     * Each of these getters runs findViewById on every access and yields null when the view is
     * absent or has another type, which is why callers use safe calls throughout.
     */
    val actionButtonView: ButtonView?
        get() = try {
            findViewById<View>(R.id.headerViewAction) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val actionImageButton: ImageButton?
        get() = try {
            findViewById<View>(R.id.headerViewActionIcon) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private val action2ImageButton: ImageButton?
        get() = try {
            findViewById<View>(R.id.headerViewActionIcon2) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private val backMaterialButton: MaterialButton?
        get() = try {
            findViewById<View>(R.id.headerViewBack) as? MaterialButton
        } catch (e: ClassCastException) {
            null
        }

    private val bottomView: View?
        get() = try {
            findViewById<View>(R.id.headerViewBottom)
        } catch (e: ClassCastException) {
            null
        }

    private val titleTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.headerViewTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val topLayout: ConstraintLayout?
        get() = try {
            findViewById<View>(R.id.headerViewTop) as? ConstraintLayout
        } catch (e: ClassCastException) {
            null
        }

    init {
        inflate(context, R.layout.header_view, this)
        orientation = VERTICAL
        val a =
            context.obtainStyledAttributes(attrs, AppThemeAttrs.HeaderView)
        // Read before headerType because the headerType setter runs applyHeaderStyle, and that
        // uses skipBottom to decide whether the bottom view shows.
        skipBottom = a.getBoolean(6, false)
        text = a.getString(1) ?: ""
        // Defaults to 2 when the attribute is absent. This replaces the initial value 1 and styles
        // the views right away.
        headerType = a.getInt(5, 2)
        actionIcon = a.getResourceId(0, 0)
        actionIcon2 = a.getResourceId(2, 0)
        actionText = a.getString(3)
        // Defaults to true and is applied after headerType, so applyPrimary sees the final type.
        // statusBar is still null here, so only the backgrounds change.
        isPrimary = a.getBoolean(4, true)
        a.recycle()
    }

    /**
     * Forces headerType 2, which restyles, and reapplies the current primary flag. It then hides
     * the back button and title, leaving only the actions on the primary background.
     */
    private fun applyMainTabLayout() {
        headerType = 2
        refreshPrimary(isPrimary)
        backMaterialButton?.hideView()
        titleTextView?.hideView()
    }

    /**
     * Both helpers resolve an attribute index against the app theme's attribute set, one as a
     * color and one as a resource id. The indices below are passed through as they are.
     */
    private fun color(attr: Int) =
        context.getThemeColor(AppThemeAttrs.BaseAppTheme, attr)

    private fun res(attr: Int) =
        context.getThemeResourceId(AppThemeAttrs.BaseAppTheme, attr)

    /**
     * Only types 3 and 4 show topLayout and push the default status bar style. Type 2 leaves
     * topLayout's visibility alone and leaves its background to applyPrimary.
     */
    private fun applyHeaderStyle() {
        when (headerType) {
            2 -> {
                val onPrimaryColor = color(25)
                val buttonTintList = ColorStateList.valueOf(onPrimaryColor)
                backMaterialButton?.apply {
                    setIconResource(res(61))
                    iconTint = buttonTintList
                }
                actionButtonView?.textColor = onPrimaryColor
                actionImageButton?.imageTintList = buttonTintList
                titleTextView?.setTextColor(onPrimaryColor)
                // Type 2 and the fallback branch honor skipBottom, while types 3 and 4 always hide
                // the bottom view.
                bottomView?.setVisible(!skipBottom)
            }

            3 -> {
                statusBar?.applyStyle(OsControlsFactory.defaultStyle())

                val backgroundColor = color(0)
                val tintColor = color(30)
                val tintList = ColorStateList.valueOf(tintColor)
                val titleColor = color(1)

                topLayout?.apply {
                    setBackgroundColor(backgroundColor)
                    showView()
                }

                backMaterialButton?.apply {
                    setIconResource(res(62))
                    iconTint = tintList
                }

                bottomView?.hideView()
                titleTextView?.setTextColor(titleColor)
                actionButtonView?.textColor = tintColor
                actionImageButton?.imageTintList = tintList
            }

            // Same as type 3 except for the back icon resource, and the action icon button keeps
            // its current tint.
            4 -> {
                statusBar?.applyStyle(OsControlsFactory.defaultStyle())

                val bgColor = color(0)
                val tintColor = color(30)
                val tintList = ColorStateList.valueOf(tintColor)
                val titleColor = color(1)

                topLayout?.apply {
                    setBackgroundColor(bgColor)
                    showView()
                }

                backMaterialButton?.apply {
                    setIconResource(res(61))
                    iconTint = tintList
                }

                bottomView?.hideView()
                titleTextView?.setTextColor(titleColor)
                actionButtonView?.textColor = tintColor
            }

            else -> {
                // Hides the colored top layout without touching any text or icon colors, so those
                // keep whatever an earlier style set.
                topLayout?.hideView()
                bottomView?.setVisible(!skipBottom)
            }
        }
    }

    private fun applyPrimary(p: Boolean) {
        // Stored first so the getter is current even when no style is applied. For types 1 and 2
        // this picks the primary or non-primary status bar style and bottom background, and only
        // type 2 also changes the top layout background.
        this.primary = p
        if (listOf(
                2,
                1
            ).contains(headerType)
        ) {
            statusBar?.applyStyle(
                if (p)
                    OsControlsFactory.primaryStyle()
                else
                    OsControlsFactory.nonPrimaryStyle()
            )
            setupBottomView(p)
            if (headerType == 2) {
                topLayout?.setBackgroundResource(res(if (p) 50 else 53))
            }
        }
    }

    private fun setupBottomView(p: Boolean) {
        bottomView?.setBackgroundResource(
            res(
                if (p)
                    48
                else
                    49
            )
        )
    }

    /**
     * Shorter form of bindWithActions with no secondary action. Every argument except ctx may be
     * omitted.
     */
    fun bind(
        ctx: BaseActivity,
        title: String? = null,
        actionText: String? = null,
        onAction: (() -> Unit)? = null
    ) {
        bindWithActions(ctx, title, actionText, onAction, null)
    }

    fun bindWithActions(
        ctx: BaseActivity,
        title: String?,
        actionText: String?,
        onAction: (() -> Unit)?,
        onAction2: (() -> Unit)?
    ) {
        // The primary look depends on whether the session repository reports the same individual.
        val usePrimary =
            ctx.di.getSessionRepository().isSameIndividual()
        // isPrimary and applyHeaderStyle run before statusBar is assigned, so on a first bind
        // their status bar styling is skipped. A later refreshPrimary call or isPrimary write
        // applies it.
        isPrimary = usePrimary
        applyHeaderStyle()
        statusBar = ctx.osControls
        backMaterialButton?.setOnClickListener {
            ctx.onBackPressed()
        }

        titleTextView?.text = title
        // Goes through the actionText setter, so a null or empty label hides the text button.
        this.actionText = actionText
        // The text button and the first icon button share onAction. A null callback makes their
        // clicks do nothing.
        actionButtonView?.setOnClickListener {
            onAction?.invoke()
        }
        actionImageButton?.setOnClickListener {
            onAction?.invoke()
        }
        action2ImageButton?.setOnClickListener {
            onAction2?.invoke()
        }
        // Shows the header itself. The main-tab layout is reapplied last so the back button and
        // title stay hidden after the restyling above.
        showView()
        if (isMainTab) applyMainTabLayout()
    }

    /**
     * Restyles by type first, then writes isPrimary, so the primary-dependent backgrounds and
     * status bar style are applied on top.
     */
    fun refreshPrimary(primary: Boolean) {
        applyHeaderStyle()
        isPrimary = primary
    }

    /**
     * Affects the text button and the first icon button only. The second icon keeps its state.
     */
    fun setActionEnabled(enabled: Boolean) {
        actionButtonView?.setButtonEnabled(enabled)
        actionImageButton?.apply {
            if (enabled) enableView() else disableView()
        }
    }

    fun setActionLoading(loading: Boolean) {
        // Only the text action button shows a loading state; the icon buttons are left unchanged.
        actionButtonView?.setLoading(loading)
    }

    fun setActionVisible(visible: Boolean) {
        actionButtonView?.apply {
            // Uses makeInvisible here, while the actionText setter uses hideView.
            if (visible) showView() else makeInvisible()
        }
    }
}
