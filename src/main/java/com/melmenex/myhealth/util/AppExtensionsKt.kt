/*
 * Collects top-level Kotlin extension helpers for text and colour, visibility and touch areas,
 * theme attributes, fragment navigation, browser and map intents, image loading and
 * push-notification payloads. Most helpers stand alone and need one call. The hex-colour helpers
 * all go through Color.parseColor, directly or through parseColorOrDefault. The dp helpers feed
 * expandTouchTarget and the Glide corner radius. Notification data moves one way: putRemoteMessage
 * stores a RemoteMessage under the "RemoteMessage" extra, and toNotificationData later reads that
 * parcel or flat "fcm-channel" extras, flattens them to a JSON string and hands it to
 * parseNotificationData.
 */
package com.melmenex.myhealth.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.TouchDelegate
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.melmenex.myhealth.models.courier.NotificationData
import com.melmenex.myhealth.models.courier.parseNotificationData
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.centivo.participant.R
import com.google.firebase.messaging.RemoteMessage

import com.google.android.material.transition.MaterialSharedAxis

import io.noties.markwon.Markwon

import java.io.File

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.vision.CameraSource
import timber.log.Timber

/**
 * Sets the text through setTextOrRender, then shows the view, or applies goneVisibility (GONE by
 * default) when text is null or empty. Visibility follows the raw string, so a string of spaces
 * counts as text and keeps the view visible.
 */
fun TextView?.setTextOrHide(text: String?, goneVisibility: Int = View.GONE, isMarkdown: Boolean = false) {
    setTextOrRender(text, isMarkdown)
    this?.visibility = if (text.isNullOrEmpty()) goneVisibility else View.VISIBLE
}

/**
 * Plain mode assigns the string directly, so null clears the text. Markdown mode builds a new
 * Markwon instance on each call and renders null as an empty string. A null receiver makes both
 * branches do nothing.
 */
fun TextView?.setTextOrRender(text: String?, isMarkdown: Boolean = false) {
    when {
        isMarkdown -> {
            val context = this?.context
            if (this != null && context != null) Markwon.create(context).setMarkdown(this, text ?: "")
        }
        else -> this?.text = text
    }
}

/**
 * The scroll waits 500 ms so pending layout can finish and view.top holds its laid-out value.
 * view.top is measured from the view's own parent, so it matches the scroll position when that
 * parent is the ScrollView's content child.
 */
fun ScrollView.scrollToView(view: View) {
    postDelayed({
        smoothScrollTo(0, view.top)
    }, 500)
}

/**
 * themeResId is a styleable array and index is a position within it, not an attribute id. An
 * attribute the theme does not set gives 0. The TypedArray is recycled before returning because it
 * comes from a shared pool, and the other theme getters keep the same obtain, read, recycle order.
 */
fun Context.getThemeColor(themeResId: IntArray, index: Int): Int {
    val typedArray = this.theme.obtainStyledAttributes(themeResId)
    val color = typedArray.getColor(index, 0)
    typedArray.recycle()
    return color
}

/**
 * Returns 0 when the attribute holds no resource reference.
 */
fun Context.getThemeResourceId(themeResId: IntArray, index: Int): Int {
    val typedArray = this.theme.obtainStyledAttributes(themeResId)
    val value = typedArray.getResourceId(index, 0)
    typedArray.recycle()
    return value
}

fun Context.getThemeFloat(themeResId: IntArray, index: Int): Float {
    val typedArray = this.theme.obtainStyledAttributes(themeResId)
    val value = typedArray.getFloat(index, 0f)
    typedArray.recycle()
    return value
}

/**
 * getDimension converts the attribute to pixels with the current display metrics. A missing
 * attribute gives 0f.
 */
fun Context.getThemeDimension(themeResId: IntArray, index: Int): Float {
    val typedArray = this.theme.obtainStyledAttributes(themeResId)
    val value = typedArray.getDimension(index, 0f)
    typedArray.recycle()
    return value
}

/**
 * Unlike the other theme getters, the caller supplies the value used when the attribute is unset.
 */
fun Context.getThemeBoolean(themeResId: IntArray, index: Int, default: Boolean): Boolean {
    val typedArray = this.theme.obtainStyledAttributes(themeResId)
    val value = typedArray.getBoolean(index, default)
    typedArray.recycle()
    return value
}

/**
 * Adds expandSizeDp directly to every side of the hit rectangle, in parent coordinates, so
 * (10,10,50,50) with 8 becomes (2,2,58,58). The rect is read at call time, so the view must
 * already be laid out. Passing the same TouchDelegateGroup for several children of one parent lets
 * that parent route touches to all of them.
 */
fun View.setExpandedTouchArea(expandSizeDp: Int, delegate: TouchDelegateGroup) {
    val expandedRect = Rect()
    getHitRect(expandedRect)
    expandedRect.top -= expandSizeDp
    expandedRect.bottom += expandSizeDp
    expandedRect.left -= expandSizeDp
    expandedRect.right += expandSizeDp

    val touchDelegate = TouchDelegate(expandedRect, this)
    delegate.addDelegate(touchDelegate)
    (parent as? View)?.touchDelegate = delegate
}

/**
 * A null string leaves the background untouched. An unparseable one gives a transparent
 * background, because TRANSPARENT is the fallback passed in.
 */
fun View?.setBackgroundColorHex(colorHex: String?) {
    if (colorHex == null) return
    this?.setBackgroundColor(parseColorOrDefault(colorHex, Color.TRANSPARENT))
}

fun ImageView?.setColorFilterHex(colorHex: String?) {
    if (colorHex == null) return
    val parsedColor = Color.parseColor(colorHex)
    // SRC_ATOP paints the colour only over the drawable's opaque pixels, which keeps the image's
    // shape.
    this?.colorFilter = PorterDuffColorFilter(parsedColor, PorterDuff.Mode.SRC_ATOP)
}

/**
 * Acts only when a drawable is set; a drawable set later is not tinted by this call.
 */
fun ImageView?.tintImageDrawable(color: Int) {
    this?.drawable?.let {
        DrawableCompat.setTint(it, color)
    }
}

/**
 * Unlike setColorFilterHex, an unparseable colour is logged and the current text colour stays.
 */
fun TextView?.setTextColorHex(colorHex: String?) {
    if (colorHex == null || this == null) return
    try {
        this.setTextColor(Color.parseColor(colorHex))
    } catch (e: IllegalArgumentException) {
        Timber.e(e, "Problem parsing color: %s", colorHex)
    }
}

/**
 * Each argument is a drawable resource id, where 0 means no drawable on that side. The drawables
 * are sized to their intrinsic bounds.
 */
fun Button?.setCompoundDrawablesIntrinsic(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    this?.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
}

fun TextView?.setTextWithColor(text: String?, textColorHex: String? = null, isMarkdown: Boolean = false) {
    if (isMarkdown) {
        val context = this?.context
        if (this != null && context != null) Markwon.create(context).setMarkdown(this, text ?: "")
    } else {
        this?.text = text
    }

    // An empty string is skipped here and null returns early inside setTextColorHex, so either
    // keeps the current text colour.
    if (textColorHex != "") {
        setTextColorHex(textColorHex)
    }
}

/**
 * On API 30 and above the size comes from currentWindowMetrics. With excludeSystemBars, the
 * navigation-bar and display-cutout insets are subtracted, even while those bars are hidden; for
 * example, bounds of 1080x2400 with a top cutout inset of 80 and a bottom navigation inset of 63
 * give 1080x2257. Below API 30 the display metrics are returned and the flag plays no part. A
 * missing WindowManager gives Size(0, 0).
 */
fun Context.getWindowSize(excludeSystemBars: Boolean = true): Size {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager? ?: return Size(0, 0)

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics

        if (excludeSystemBars) {
            // Get insets using WindowInsets.Type API
            val insets = windowMetrics.windowInsets
            val systemBarsInsets = insets.getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or
                        WindowInsets.Type.displayCutout()
            )
            val leftRight = systemBarsInsets.left + systemBarsInsets.right
            val topBottom = systemBarsInsets.top + systemBarsInsets.bottom

            // Calculate adjusted bounds
            val bounds = windowMetrics.bounds
            Size(
                bounds.width() - leftRight,
                bounds.height() - topBottom
            )
        } else {
            // Return full bounds
            val bounds = windowMetrics.bounds
            Size(bounds.width(), bounds.height())
        }
    } else {
        @Suppress("DEPRECATION")
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
}

/**
 * Multiplies dp by the display density, so at density 2.625, 16 dp becomes 42 px. The Context
 * overload below gives the same value.
 */
fun View.dpToPx(dp: Float): Float {
    val density = resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, density)
}


/**
 * Scales by the user's font-size setting as well as density, so the result changes when that
 * setting changes.
 */
fun View.spToPx(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

/**
 * Sets or clears only the underline bit, leaving other paint flags such as strike-through as they
 * are.
 */
fun TextView.setUnderline(enable: Boolean = true) {
    paintFlags = if (enable) {
        paintFlags or Paint.UNDERLINE_TEXT_FLAG
    } else {
        paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }
}

/**
 * Same bitwise pattern as setUnderline, touching only the strike-through bit.
 */
fun TextView.setStrikeThrough(enable: Boolean = true) {
    paintFlags = if (enable) {
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}

fun Context.showToast(message: String) {
    val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

/**
 * Uses the decor view's window token, so the keyboard closes whichever view in the window has
 * focus. A null activity does nothing.
 */
fun Activity?.hideKeyboard() {
    if (this == null) return
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

// Replaces every "{key}" placeholder in the string resource with its value
fun Resources.getStringWithParams(id: Int, params: Map<String, String>? = null): String {
    // Each key is wrapped in braces before replacing, so mapOf("name" to "Ann") turns "Hi {name}"
    // into "Hi Ann". Replacements run in map order on the growing result, so a value that contains
    // a later key's placeholder is replaced too. Placeholders with no matching key stay as
    // written.
    var string = getString(id)
    if (params != null) {
        for ((key, value) in params) {
            string = string.replace("{$key}", value)
        }
    }
    return string
}

fun FragmentActivity.showFragment(
    fragment: Fragment,
    tag: String? = null,
    isSubFragment: Boolean = false,
    container: Int? = null,
    canGoBack: Boolean = true,
) {
    // The fragment's simple class name is the fallback, and the name serves as both the fragment
    // tag and the back-stack entry name.
    val fragmentName = tag ?: fragment::class.java.simpleName
    val transaction = supportFragmentManager.beginTransaction()
    val containerLayout = container ?: R.id.container

    // Only the last ImagePickerFragment in the manager gets exit and reenter transitions; if there
    // is none, only the new fragment animates.
    val currentFragment = supportFragmentManager.fragments.lastOrNull { it is ImagePickerFragment }

    if (isSubFragment) {
        // Axis 0 is the X shared axis; true marks the forward direction and false the backward
        // one.
        currentFragment?.exitTransition = MaterialSharedAxis(0, true)
        currentFragment?.reenterTransition = MaterialSharedAxis(0, false)

        fragment.enterTransition = MaterialSharedAxis(0, true)
        fragment.returnTransition = MaterialSharedAxis(0, false)
    }
    when {
        // Replace swaps out the container's contents, while add puts the fragment over them.
        // Either way the transaction goes on the back stack below.
        canGoBack -> transaction.replace(containerLayout, fragment, fragmentName)
        else -> transaction.add(containerLayout, fragment, fragmentName)
    }
    transaction.addToBackStack(fragmentName).commit()
}

/**
 * Uses the same tag and container defaults as showFragment, but always replaces and always adds to
 * the back stack.
 */
fun FragmentActivity.replaceFragment(
    fragment: Fragment,
    tag: String? = null,
    transitionType: TransitionType = TransitionType.VERTICAL,
    container: Int? = null,
) {
    val fragmentName = tag ?: fragment::class.java.simpleName
    val transaction = supportFragmentManager.beginTransaction()
    val currentFragment = supportFragmentManager.fragments.lastOrNull { it is ImagePickerFragment }
    val containerLayout = container ?: R.id.container

    // HORIZONTAL uses X-axis (0) and VERTICAL Y-axis (1) shared-axis transitions. FADE uses
    // animation resources in the order enter, exit, popEnter, popExit, so the new fragment fades
    // in over a held one and fades out when popped.
    when (transitionType) {
        TransitionType.HORIZONTAL -> {
            currentFragment?.exitTransition = MaterialSharedAxis(0, true)
            currentFragment?.reenterTransition = MaterialSharedAxis(0, false)
            fragment.enterTransition = MaterialSharedAxis(0, true)
            fragment.returnTransition = MaterialSharedAxis(0, false)
        }

        TransitionType.VERTICAL -> {
            currentFragment?.exitTransition = MaterialSharedAxis(1, true)
            currentFragment?.reenterTransition = MaterialSharedAxis(1, false)
            fragment.enterTransition = MaterialSharedAxis(1, true)
            fragment.returnTransition = MaterialSharedAxis(1, false)
        }

        TransitionType.FADE -> transaction.setCustomAnimations(R.anim.fade_in, R.anim.hold, R.anim.hold, R.anim.fade_out)
    }
    transaction.replace(containerLayout, fragment, fragmentName).addToBackStack(fragmentName).commit()
}

/**
 * popBackStack is queued and runs later with animations, while popBackStackImmediate finishes
 * before returning. The result only reports that an entry existed at call time.
 */
fun FragmentActivity.popBackStackIfPossible(animate: Boolean = true): Boolean {
    return if (supportFragmentManager.backStackEntryCount > 0) {
        if (animate) {
            supportFragmentManager.popBackStack()
        } else {
            supportFragmentManager.popBackStackImmediate()
        }
        true
    } else {
        false
    }
}

/**
 * Each round pops only while more than one entry remains, so the first entry is never popped here.
 * With animate false each pop finishes before the next check. A times of 0 or less does nothing.
 */
fun FragmentActivity.popBackStackTimes(times: Int, animate: Boolean = true) {
    repeat(times) {
        if (supportFragmentManager.backStackEntryCount > 1) {
            if (animate) {
                supportFragmentManager.popBackStack()
            } else {
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }
}

/**
 * Replaces without addToBackStack, so back cannot undo this change, and existing back-stack
 * entries are left as they are. The tag defaults to "ROOT_FRAGMENT", and the same fade_in and hold
 * pair serves both forward and pop directions.
 */
fun FragmentActivity.replaceRootFragment(
    fragment: Fragment,
    tag: String? = null,
    container: Int? = null,
    animate: Boolean = true,
) {
    val fragmentName = tag ?: "ROOT_FRAGMENT"
    val containerLayout = container ?: R.id.container

    val fm = supportFragmentManager
    val fragmentTransaction = fm.beginTransaction()
    if (animate) {
        fragmentTransaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.hold,
            R.anim.fade_in,
            R.anim.hold
        )
    }
    fragmentTransaction.replace(containerLayout, fragment, fragmentName)
    fragmentTransaction.commit()
}

/**
 * Stores the message under the "RemoteMessage" extra that toNotificationData reads back.
 * RemoteMessage is Parcelable, so it travels as a parcel.
 */
fun Intent.putRemoteMessage(msg: RemoteMessage) {
    putExtra("RemoteMessage", msg)
}

// parse color string, default black(#000000)
// example of string colors: #FF00FF, #ABADFB99
fun parseColorOrDefault(colorHex: String?, defaultValue: Int = Color.BLACK): Int {
    // A null input returns the default without logging. A malformed one such as "#12345" is logged
    // and replaced by defaultValue.
    if (colorHex == null) return defaultValue
    return try {
        Color.parseColor(colorHex)
    } catch (e: IllegalArgumentException) {
        Timber.e(e, "Problem parsing color: $colorHex")
        defaultValue
    }
}

/**
 * Chrome is tried only when asked. If that launch fails, the default handler gets the same URL,
 * and the caller sees no error either way.
 */
fun Activity.openUrl(url: String, tryOpenInChrome: Boolean = false) {
    if (tryOpenInChrome && openInChrome(url)) return
    openInDefaultBrowser(url)
}

/**
 * Any failure to start an activity, such as no app handling the URL, is logged and reported as
 * false.
 */
fun Activity.openInDefaultBrowser(url: String): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
        true
    } catch (e: Exception) {
        Timber.e(e)
        false
    }
}

fun Activity.openInChrome(url: String): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Restricting the intent to the Chrome package makes startActivity throw when Chrome is
        // not installed, which returns false so that openUrl can fall back.
        intent.setPackage("com.android.chrome")
        startActivity(intent)
        true
    } catch (ex: Exception) {
        Timber.e(ex)
        false
    }
}

fun Activity.openLocationInMap(location: String) {
    // The 0,0 coordinates with a q parameter ask the map app to search for the encoded text, so
    // "city park" becomes geo:0,0?q=city%20park. A missing map app is only logged.
    val uriString = "geo:0,0?q=${Uri.encode(location)}"
    val gmmIntentUri = Uri.parse(uriString)

    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)

    try {
        startActivity(mapIntent)
    } catch (ex: Exception) {
        Timber.e(ex)
    }
}

/**
 * Bolds the first occurrence of each substring and leaves later repeats plain. For "Total: 5
 * items" with "5", the span covers indices 7 to 8.
 */
fun String.applyBoldSpans(vararg subs: String): SpannableStringBuilder {
    val spannableString = SpannableStringBuilder(this)

    for (subString in subs) {
        val startIndex = indexOf(subString)
        val endIndex = startIndex + subString.length
        spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return spannableString
}

fun View.applyRippleIf(condition: Boolean, customTouchColorId: Int? = null) {
    if (condition) {
        setRippleForeground(customTouchColorId)
    }
}

/**
 * Disabled views drop to 40% opacity, and enableView restores full opacity, so the two work as a
 * pair.
 */
fun View.disableView() {
    isEnabled = false
    alpha = 0.4f
}

/**
 * A view that is already visible returns at once with its alpha unchanged. With a duration the
 * view starts fully transparent and fades to opaque; with 0, only visibility changes.
 */
fun View.showView(duration: Long = 0L) {
    if (visibility == View.VISIBLE) return
    if (duration > 0) {
        alpha = 0f
        visibility = View.VISIBLE
        animate()?.apply {
            alpha(1f)
            setDuration(duration)
            // Clears any listener left by hideView, so a pending fade-out end does not hide the
            // view again.
            setListener(null)
        }
    } else {
        visibility = View.VISIBLE
    }
}

/**
 * Only GONE views return early, so an INVISIBLE view is still faded and then set to GONE. During
 * the fade the view stays laid out and receives touches until onAnimationEnd hides it.
 */
fun View.hideView(duration: Long = 0L) {
    if (visibility == View.GONE) return
    if (duration > 0) {
        animate()?.apply {
            alpha(0f)
            setDuration(duration)
            setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                }
            })
        }
    } else {
        visibility = View.GONE
    }
}

/**
 * visible takes priority. invisible only chooses INVISIBLE, which keeps the layout space, over
 * GONE.
 */
fun View.setVisible(visible: Boolean, invisible: Boolean = false) {
    visibility = if (visible) {
        View.VISIBLE
    } else if (invisible) {
        View.INVISIBLE
    } else {
        View.GONE
    }
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.enableView() {
    isEnabled = true
    alpha = 1f
}

fun View.setRippleForeground(customTouchColorId: Int? = null) {
    // customTouchColorId is a colour resource id resolved through ContextCompat.
    val fg = customTouchColorId?.let {
        ContextCompat.getColor(context, it)
    } ?: context.getThemeColor(androidx.appcompat.R.styleable.AppCompatTheme, androidx.appcompat.R.styleable.AppCompatTheme_colorControlHighlight)
    // The current background becomes the ripple's content and there is no mask. Without a colour
    // id, the theme's colorControlHighlight is used.
    foreground = RippleDrawable(ColorStateList.valueOf(fg), null, background)
}

/**
 * Runs in a post on the parent so the hit rect is read after layout. Each side grows by its dp
 * value in whole pixels, so at density 2.625 a left of 10 adds 26 px. The parent's touch delegate
 * is replaced by this single delegate, which drops any TouchDelegateGroup set through
 * setExpandedTouchArea. The cast requires the parent to be a View.
 */
fun Button.expandTouchTarget(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    val parentView = (parent as View)

    parentView.post {
        val rect = Rect()
        getHitRect(rect)
        rect.left -= dpToPxInt(left)
        rect.top -= dpToPxInt(top)
        rect.right += dpToPxInt(right)
        rect.bottom += dpToPxInt(bottom)

        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

fun Context.dpToPx(dp: Float): Float {
    val density = resources.displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, density)
}

/**
 * Truncates toward zero rather than rounding, so 10 dp at density 2.625 (26.25 px) gives 26.
 */
fun Context.dpToPxInt(dp: Int): Int = this.dpToPx(dp.toFloat()).toInt()

fun View.dpToPxInt(dp: Int): Int = this.dpToPx(dp.toFloat()).toInt()

fun Button.setButtonTextAndClick(text: String, onClickListener: () -> Unit) {
    this.text = text
    // The lambda is wrapped in a listener that ignores the clicked view.
    this.setOnClickListener { onClickListener() }
}

fun ButtonView.setButtonViewTextAndClick(text: String, onClickListener: () -> Unit) {
    this.text = text
    this.setOnClickListener(onClickListener)
}

/**
 * Plays four rotations about the view's centre in turn: 0 to degrees, back to 0, 0 to minus
 * degrees, back to 0. Each one starts at index times rotationDuration, so with the defaults they
 * begin at 0, 50, 100 and 150 ms and the wobble lasts 200 ms. The set is returned so the caller
 * can cancel it or attach a listener.
 */
fun ImageView.startWobbleAnimation(degrees: Float = 15f, rotationDuration: Long = 50L): AnimationSet {
    val rotateRight = RotateAnimation(0f, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    val rotateLeft = RotateAnimation(degrees, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    val rotateLeftFull = RotateAnimation(0f, -1 * degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    val rotateRightFull = RotateAnimation(-1 * degrees, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    val animationSet = AnimationSet(true).apply {
        interpolator = LinearInterpolator()
    }

    listOf(rotateRight, rotateLeft, rotateLeftFull, rotateRightFull).forEachIndexed { index, animation ->
        animation.apply {
            repeatCount = 0
            duration = rotationDuration
            startOffset = index * rotationDuration
        }
        animationSet.addAnimation(animation)
    }

    startAnimation(animationSet)
    return animationSet
}

/**
 * A null id sets the view to GONE and leaves the previous image in place.
 */
fun ImageView.setImageResourceOrHide(@DrawableRes imageResource: Int?) {
    if (imageResource != null) {
        setImageResource(imageResource)
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

/**
 * circleCrop and the corner transform are both optional. cornerRadius is in dp, converted to whole
 * pixels, and the image is centre-cropped before the corners are rounded.
 */
fun ImageView.loadImage(url: String, circle: Boolean = false, cornerRadius: Int = 0) {
    var request = Glide.with(context).load(url)
    if (circle) {
        request = request.circleCrop()
    }
    if (cornerRadius > 0) {
        request = request.transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(dpToPxInt(cornerRadius))
            )
        )
    }
    request.into(this)
}

fun ImageView.loadBase64Image(base64String: String, circle: Boolean = false, cornerRadius: Int = 0) {
    // Base64.decode throws IllegalArgumentException for malformed input before any Glide request
    // starts.
    val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
    var request = Glide.with(context).load(imageBytes)
    if (circle) {
        request = request.circleCrop()
    }
    if (cornerRadius > 0) {
        request = request.transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(dpToPxInt(cornerRadius))
            )
        )
    }
    request.into(this)
}

fun ImageView.loadImageFile(image: File, circle: Boolean = false, cornerRadius: Int = 0) {
    // Same options as loadImage, loading from a local file.
    var request = Glide.with(context).load(image)
    if (circle) {
        request = request.circleCrop()
    }
    if (cornerRadius > 0) {
        request = request.transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(dpToPxInt(cornerRadius))
            )
        )
    }
    request.into(this)
}

// Reads the camera instance held in a private field of the camera source
fun CameraSource.extractCamera(): Camera? {
    // Scans the declared fields for the first one of type Camera and returns its value. A read
    // error is printed and the scan continues. The result is null when no field matches or the
    // field holds no camera.
    val fields = CameraSource::class.java.declaredFields
    for (field in fields) {
        if (field.type == Camera::class.java) {
            field.isAccessible = true
            try {
                return field.get(this) as? Camera
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    return null
}

fun Bundle.isBooleanBundleValue(key: String): Boolean {
    // Reads the key both as a Boolean and as a String and reports whether the Boolean's text
    // equals the stored string.
    if (getBoolean(key).toString() == getString(key))
        return true
    else
        return false
}

fun Bundle.isIntBundleValue(key: String): Boolean {
    // Same comparison as isBooleanBundleValue, reading the key as an Int.
    if (getInt(key).toString() == getString(key))
        return true
    else
        return false
}

fun RemoteMessage.isBooleanMessageValue(key: String): Boolean {
    try {
        // Holds only when the value survives a round trip unchanged. "true" and "false" pass, but
        // "TRUE" parses to true, prints as "true" and fails. For a key missing from data both
        // sides are null, so the result is true.
        if (this.data[key]?.toBoolean()?.toString() == this.data[key])
            return true
        else
            return false
    } catch (ignore: Exception) {
        return false
    }
}

fun RemoteMessage.isIntMessageValue(key: String): Boolean {
    try {
        // "42" passes, "042" fails because it prints back as "42", and "abc" or an out-of-range
        // number throws NumberFormatException, which is caught as false.
        if (this.data[key]?.toInt()?.toString() == this.data[key])
            return true
        else
            return false
    } catch (ignore: Exception) {
        return false
    }
}

fun Bundle.bundleToJson(): String {
    val result = StringBuilder()
    result.append("{")

    // Only keys whose value reads as a String are collected first. keyLastIndex therefore counts
    // the entries actually written, and a comma follows every entry but the last.
    val keys = ArrayList<String>()
    for (key in keySet()) {
        if (getString(key) != null)
            keys.add(key)
    }

    val keyLastIndex = keys.size
    var keyCurrentIndex = 0
    for (key in keys) {
        keyCurrentIndex += 1

        val value = getString(key) // all values of bundle are saved in String

        result.append("\"").append(key).append("\":") // take string keys
        // Values that the checks above judge boolean or integer are written bare. Others are
        // quoted, with inner double quotes escaped.
        if (isBooleanBundleValue(key) || isIntBundleValue(key)) // if bundle value is boolean or integer remove ""
            result.append(value)
        else
            result.append("\"").append(value?.replace("\"", "\\\"")).append('"') // else append bundle value which was in String

        if (keyCurrentIndex < keyLastIndex) result.append(",")
    }

    result.append("}")
    return result.toString()
}

fun RemoteMessage.remoteMessageToJson(): String {
    val result = StringBuilder()
    result.append("{")

    val data = data

    // For data badge "3", silent "true" and title Say "hi", the output is
    // {"badge":3,"silent":true,"title":"Say \"hi\""}, in the map's iteration order.
    val keyLastIndex = data.entries.size
    var keyCurrentIndex = 0
    for (entry in data.entries) {
        keyCurrentIndex += 1

        result.append("\"").append(entry.key).append("\":") // take string keys
        if (isBooleanMessageValue(entry.key) || isIntMessageValue(entry.key)) // if message value is boolean or integer remove ""
            result.append(entry.value)
        else
            result.append("\"").append(entry.value.replace("\"", "\\\"")).append('"') // else append message value which was in String

        if (keyCurrentIndex < keyLastIndex) result.append(",")
    }

    result.append("}")
    return result.toString()
}

fun Bundle.toNotificationData(): NotificationData? {
    // A bundle holding "fcm-channel" is read as flat string extras and wins even when
    // "RemoteMessage" is also present. Otherwise the parcel stored by putRemoteMessage is
    // converted. The result is null when neither path produces JSON.
    if (containsKey("fcm-channel")) {
        val notificationJson = this.bundleToJson() // convert bundle to json
        return parseNotificationData(notificationJson)
    } else if (containsKey("RemoteMessage")) {
        val remoteMessage = this.getParcelable<RemoteMessage>("RemoteMessage") as RemoteMessage?
        if (remoteMessage != null) {
            val notificationJson = remoteMessage.remoteMessageToJson() // convert message data to json
            return parseNotificationData(notificationJson)
        }
    }
    return null
}

fun RemoteMessage.getChannelId(): String {
    // Prefers the notification payload's channel, then the "fcm-channel" data entry, and falls
    // back to "unknown", so the result is never null.
    val channelId = this.notification?.channelId ?: this.data["fcm-channel"] ?: "unknown"
    return channelId
}
