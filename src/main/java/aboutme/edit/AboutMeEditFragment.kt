/*
 * Shows a profile edit form and passes each user edit to a presenter, while the presenter fills
 * the form back in through the AboutMeEditView setters. The order of calls matters: onCreate
 * injects the presenter and file manager through the host activity, and onViewCreated wires every
 * listener before it attaches the presenter. onDestroyView detaches it again. Each view is looked
 * up on every access and is null when there is no view or the type does not match. presenterOrNull
 * turns calls made before injection into no-ops instead of lateinit exceptions.
 */
package aboutme.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.common.data.SelectOption
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.select.SelectInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.loadImageFile
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import java.io.File
import org.threeten.bp.Month
import org.threeten.bp.LocalDate

class AboutMeEditFragment : ImagePickerFragment(), AboutMeEditView {

    /**
     * Filled by injectAboutMeEditFragment in onCreate; read only through presenterOrNull, because
     * reading an uninitialised lateinit would throw.
     */
    lateinit var injectedPresenter: AboutMeEditPresenter
    /**
     * Injected the same way, and handed to setFileRoutines only if the injection actually set it.
     */
    lateinit var injectedFileRoutines: FileManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.about_me_edit_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When hostActivity is null nothing is injected, and every later presenter call in this
        // class silently does nothing.
        hostActivity?.run {
            di.injectAboutMeEditFragment(this@AboutMeEditFragment)
            // Must run after the injection line, otherwise fileRoutinesOrNull would still be null
            // here.
            fileRoutinesOrNull?.let { setFileRoutines(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header's action button is the save trigger; it reaches the presenter as
        // onHeaderActionClicked.
        hostActivity?.let { hostActivity ->
            headerView?.bind(
                ctx = hostActivity,
                title = localize(R.string.editMyAccount),
                actionText = localize(R.string.saveButton),
                onAction = { presenterOrNull?.onHeaderActionClicked() }
            )
        }
        photoView?.setOnClickListener(::onPhotoViewClick)
        editLabel?.text = localize(R.string.editButton)

        // Every text change is forwarded immediately with the full new text; no batching or
        // validation happens here.
        firstNameInput?.setOnTextChangeListener { presenterOrNull?.onFirstNameChanged(it) }
        lastNameInput?.setOnTextChangeListener { presenterOrNull?.onLastNameChanged(it) }
        preferredNameInput?.setOnTextChangeListener { presenterOrNull?.onPreferredNameChanged(it) }

        // The date input gets its dependencies before its listener is set; if hostActivity or its
        // di is null, the date field stays unwired.
        hostActivity?.di?.let { di ->
            dateOfBirthInput?.run {
                injectDependencies(di)
                initialDate = LocalDate.of(2000, Month.JANUARY, 1)
                setOnDateChangeListener { presenterOrNull?.onDateOfBirthSelected(it) }
            }
        }

        // A cleared selection (null option) is sent as an empty string, so the presenter never
        // receives a null gender.
        genderInput?.setSelectionListener { presenterOrNull?.onGenderSelected(it?.value ?: "") }
        mobilePhoneInput?.setOnTextChangeListener { presenterOrNull?.onMobilePhoneChanged(it) }

        removePhotoButton?.setOnClickListener(::onRemovePhotoClick)

        // Attached last, after all listeners exist, so anything the presenter pushes on attach
        // lands on fully wired views.
        presenterOrNull?.attach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops the presenter from driving view setters once the view hierarchy is gone.
        presenterOrNull?.detach()
    }

    /**
     * Callback from ImagePickerFragment once the user has chosen an image; the file is forwarded
     * unchanged.
     */
    override fun onImageSelected(imageFile: File) {
        presenterOrNull?.onPhotoFileSelected(imageFile)
    }

    override fun setPreferredName(preferredName: String) {
        preferredNameInput?.text = preferredName
    }

    override fun setFirstName(firstName: String) {
        firstNameInput?.text = firstName
    }

    override fun setLastName(lastName: String) {
        lastNameInput?.text = lastName
    }

    override fun setDateOfBirth(date: LocalDate?) {
        dateOfBirthInput?.date = date
    }

    override fun setGender(gender: String) {
        genderInput?.value = gender
    }

    override fun setMobilePhone(mobilePhone: String) {
        mobilePhoneInput?.text = mobilePhone
    }

    override fun showPhotoFile(photoFile: File) {
        photoView?.loadImageFile(photoFile, circle = true)
    }

    /**
     * A null or empty URL shows the bundled avatar placeholder; any other URL is loaded and
     * cropped to a circle.
     */
    override fun showPhotoUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            photoView?.setImageResource(R.drawable.ic_ico_avatar_primary)
        } else {
            photoView?.loadImage(url, circle = true)
        }
    }

    override fun showRemovePhotoButton() {
        removePhotoButton?.showView()
    }

    override fun hideRemovePhotoButton() {
        removePhotoButton?.hideView()
    }

    override fun setGenderOptions(options: List<SelectOption<String>>) {
        genderInput?.options = options
    }

    /**
     * Despite its name, refresh opens the image picker via showImagePicker rather than redrawing
     * the form.
     */
    override fun refresh() {
        showImagePicker()
    }

    /**
     * Leaves the screen by triggering the host activity's back navigation.
     */
    override fun close() {
        hostActivity?.onBackPressed()
    }

    private fun onPhotoViewClick(@Suppress("UNUSED_PARAMETER") view: View) {
        presenterOrNull?.onPhotoClicked()
    }

    private fun onRemovePhotoClick(@Suppress("UNUSED_PARAMETER") view: View) {
        presenterOrNull?.onRemovePhotoRequested()
    }

    /**
     * Each getter runs findViewById on every read, so it returns null before onCreateView or after
     * onDestroyView; as? also yields null for a view of another type.
     */
    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    private val photoView: ImageView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentPhoto) as? ImageView
        } catch (e: ClassCastException) {
            null
        }
    private val editLabel: TextView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentEditLabel) as? TextView
        } catch (e: ClassCastException) {
            null
        }
    private val preferredNameInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentPreferredName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val firstNameInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentFirstName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val lastNameInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentLastName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val dateOfBirthInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentDateOfBirth) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    /**
     * as? checks only the raw SelectInputView class and not its String type argument, so the cast
     * is unchecked.
     */
    private val genderInput: SelectInputView<String>?
        get() = try {
            @Suppress("UNCHECKED_CAST")
            (view?.findViewById<View>(R.id.aboutMeEditFragmentGender) as? SelectInputView<String>)
        } catch (e: ClassCastException) {
            null
        }
    private val removePhotoButton: ImageButton?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentRemovePhoto) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }
    private val mobilePhoneInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.aboutMeEditFragmentMobilePhone) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    /**
     * Exposed as the contract interface, which is everything this fragment calls on the presenter.
     */
    private val presenterOrNull: AboutMeEditPresenterContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null
    private val fileRoutinesOrNull: FileManager?
        get() = if (::injectedFileRoutines.isInitialized) injectedFileRoutines else null
}
