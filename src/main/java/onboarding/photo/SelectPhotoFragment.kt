/*
 * Hosts the photo-selection screen: it inflates the layout, wires the photo, skip and submit
 * controls to the presenter, and carries out the presenter's display commands through the
 * SelectPhotoView methods. Injection happens in onCreate, so presenter and file routines stay null
 * if it never ran, and every presenter call is then skipped. The presenter is attached once the
 * listeners are wired and detached when the view is destroyed. A file chosen through the inherited
 * picker comes back via onImageSelected and goes to the presenter, which decides what the view
 * shows next.
 */
package onboarding.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.FileManager
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.melmenex.myhealth.util.loadBase64Image
import com.melmenex.myhealth.util.loadImageFile
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import java.io.File
import javax.inject.Inject

class SelectPhotoFragment : ImagePickerFragment(), SelectPhotoView {
    interface FlowListener {
        fun onFlowClosed()
    }

    /**
     * Null when the hosting activity does not implement FlowListener, in which case close does
     * nothing.
     */
    private val flowListener: FlowListener?
        get() = activity as? FlowListener

    /**
     * Each widget getter looks the view up on every access and yields null before onCreateView or
     * after the view is gone, so calls on a missing widget are skipped.
     */
    private val photoView: ImageView?
        get() = view?.findViewById<View>(R.id.selectPhotoFragmentPhoto) as? ImageView

    private val editLabel: TextView?
        get() = view?.findViewById<View>(R.id.selectPhotoFragmentEditLabel) as? TextView

    private val skipButton: ButtonView?
        get() = view?.findViewById<View>(R.id.selectPhotoFragmentSkip) as? ButtonView

    private val submitButton: ButtonView?
        get() = view?.findViewById<View>(R.id.selectPhotoFragmentSubmit) as? ButtonView

    private val selectLabel: TextView?
        get() = view?.findViewById<View>(R.id.selectPhotoFragmentSelectPhotoLabel) as? TextView

    private val photoBorder: ImageView?
        get() = view?.findViewById<View>(R.id.selectPhotoFragmentPhotoBorder) as? ImageView

    @Inject
    lateinit var injectedPresenter: SelectPhotoPresenter

    @Inject
    lateinit var injectedFileRoutines: FileManager

    // Null until the fragment has been injected
    private val presenter: PhotoPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Same guard as presenter, so the file manager is handed on only after injection has set it.
     */
    private val fileRoutines: FileManager?
        get() = if (::injectedFileRoutines.isInitialized) injectedFileRoutines else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the guarded getters can return non-null; if hostActivity or di
        // is null, nothing is injected.
        hostActivity?.di?.injectSelectPhotoFragment(this)
        // Passes the injected file manager to the inherited picker support only when injection
        // succeeded.
        fileRoutines?.let { setFileRoutines(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.select_photo_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        photoView?.setOnClickListener {
            presenter?.requestPickPhoto()
        }
        skipButton?.setButtonViewTextAndClick(localize(R.string.skipThis)) {
            presenter?.skipClicked()
        }
        submitButton?.setButtonViewTextAndClick(localize(R.string.letsGo)) {
            presenter?.submitClicked()
        }
        // Attached after the listeners are set; attach at once disables submit and starts the
        // profile photo fetch, so the widgets must already exist.
        presenter?.attach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the attach in onViewCreated, since the widgets the view methods use are gone
        // after this.
        presenter?.detach()
    }

    /** SelectPhotoView Implementation -----------------------------------------------------------*/

    override fun close(): Unit = flowListener?.onFlowClosed() ?: Unit

    override fun disableSubmit() {
        submitButton?.setButtonEnabled(false)
    }

    override fun enableSubmit() {
        submitButton?.setButtonEnabled(true)
    }

    override fun setLoading(loading: Boolean) {
        submitButton?.setLoading(loading)
    }

    override fun openPhotoPicker() {
        // The inherited showImagePicker is what opens the picker here.
        showImagePicker()
    }

    override fun showPhotoFile(photoFile: File) {
        photoView?.loadImageFile(photoFile, true)
    }

    override fun setPhoto(base64Image: String) {
        photoView?.loadBase64Image(base64Image, true)
    }

    override fun showPhotoBorder() {
        photoBorder?.showView()
    }

    override fun showEditLabel() {
        editLabel?.showView()
    }

    override fun hideSelectLabel() {
        selectLabel?.hideView()
    }

    override fun showError(message: String) {
        showSnackbar(message)
    }

    /** ImagePickerFragment Implementation --------------------------------------------------------*/

    override fun onImageSelected(file: File) {
        // Picker results go to the presenter unchanged; it stores the file and updates the screen.
        presenter?.onPhotoSelected(file)
    }
}
