/*
 * Gives presenters a coroutine scope bound to the view lifecycle and one entry point for analytics
 * events. attach stores the view and creates a fresh SupervisorJob, so coroutines launched
 * afterwards run on the injected dispatcher under that job and detach cancels them together.
 * Uncaught failures go to a handler that reports them to Crashlytics. recordEvent sends each
 * EventData subtype to the matching tracker call. It fills a missing page from the presenter's own
 * page and a missing internal name from the attached view, and runs each tracker call in its own
 * launched coroutine.
 */
package com.melmenex.myhealth.ui.base

import app.analytics.AnalyticsTracker
import app.api.IdentityApi
import app.api.toErrorResponse
import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.analytics.AppError
import com.melmenex.myhealth.models.analytics.BleDeviceConnected
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.EventData
import com.melmenex.myhealth.models.analytics.ItemDelete
import com.melmenex.myhealth.models.analytics.ItemTap
import com.melmenex.myhealth.models.analytics.LinkTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.models.analytics.PageEnter
import com.melmenex.myhealth.models.analytics.PageUpdate
import com.melmenex.myhealth.models.analytics.RedesignAccepted
import com.melmenex.myhealth.models.analytics.RedesignRejected
import com.melmenex.myhealth.models.showboat.Translation
import com.melmenex.myhealth.util.Localizer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class BasePresenter<V : InternalNameProvider>(
	private val dataManager: DataManager,
	private val i18n: Localizer,
	private val dispatcher: CoroutineDispatcher,
	protected open val page: Page? = null
) : CoroutineScope, Presenter<V> {
	/**
	 * Null until the first attach. detach cancels it but keeps the reference, so coroutineContext
	 * still holds the cancelled job until the next attach replaces it.
	 */
	private var job: Job? = null
	/**
	 * Volatile so that attach and detach writes are visible to code reading the view on dispatcher
	 * threads.
	 */
	@Volatile var view: V? = null
	/**
	 * Registered under CoroutineExceptionHandler.Key, so adding it last to the context replaces
	 * any other handler with that key.
	 */
	private val presenterExceptionHandler = PresenterExceptionHandler(CoroutineExceptionHandler, this)

	private val identity: IdentityApi
		get() = dataManager.sessionStore.identity

	private val tricorder: AnalyticsTracker
		get() = dataManager.analytics

	override fun isAttached(): Boolean = view != null

	override fun attach(view: V) {
		this.view = view
		job = SupervisorJob()

		// Runs after the view and job are set, so the PageEnter launch joins the new job and can
		// read the view's internalName.
		if (page != null) recordEvent(PageEnter())
	}

	override fun detach() {
		view = null
		job?.cancel()
	}

	/**
	 * Before the first attach there is no job, so coroutines launched then have no parent that
	 * detach could cancel.
	 */
	override val coroutineContext: CoroutineContext
		get() = (job?.let { dispatcher + it } ?: dispatcher) + presenterExceptionHandler

	protected val prefs get() = dataManager.nutritionService

	/** Reports uncaught coroutine failures to Crashlytics, ignoring cancellations. */
	class PresenterExceptionHandler(
		key: CoroutineExceptionHandler.Key,
		presenter: BasePresenter<*>
	) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
		override fun handleException(context: CoroutineContext, exception: Throwable) {
			// Cancellations, such as those caused by detach, are normal and are not reported.
			if (exception !is CancellationException) FirebaseCrashlytics.getInstance().recordException(exception)
		}
	}

	open fun localize(key: Int, map: Map<String, String>? = null) = i18n.localize(key, map)

	open fun recordEvent(data: EventData) {
		// Reads the getter once, so every launched block below uses the same tracker instance.
		val tricorder = tricorder
		when (data) {
			is ApiError -> {
				debug(data.err.toString())
				// A cancelled request is logged through debug but never sent to the tracker.
				if (data.err is CancellationException) return
				// Only the first error of the parsed response is logged. A null parse result adds
				// nothing.
				data.err.toErrorResponse(true)?.errors?.getOrNull(0)?.let { debug("ApiError(${it.status}): [${it.code}] - ${it.detail}") }
				launch { tricorder.recordApiError(data.err) }
			}
			is AppError -> launch { tricorder.recordAppError(data.code, data.detail) }
			is BleDeviceConnected -> launch { tricorder.recordBleDeviceConnected(data.address, data.name, data.type) }
			is ButtonTap -> {
				val page1 = data.page ?: page
				// An explicit page name takes precedence over the page object
				when {
					// With pageName "Home" and name set, trackButtonTapWithButton is called. If
					// both name and rawName are null, or neither pageName nor a page is available,
					// nothing is recorded.
					data.pageName != null -> {
						when {
							data.name != null -> launch { tricorder.trackButtonTapWithButton(data.name!!, data.pageName!!) }
							data.rawName != null -> launch { tricorder.trackButtonTap(data.rawName!!, data.pageName!!) }
						}
					}
					page1 != null -> {
						when {
							data.name != null -> launch { tricorder.trackButtonTapOnPage(data.name!!, page1) }
							data.rawName != null -> launch { tricorder.trackPageButtonTap(data.rawName!!, page1) }
						}
					}
				}
			}
			is ItemDelete -> {
				val page = data.page ?: page
				launch { tricorder.trackItemDelete(data.type, page, data.subtype) }
			}
			is ItemTap -> {
				val page = data.page ?: page
				launch { tricorder.trackItemTap(data.type, page, data.subtype, data.button) }
			}
			is LinkTap -> launch { tricorder.trackLinkTap(data.url) }
			is PageEnter -> {
				// An empty internalName means the view's name is used. A null internalName stays
				// null.
				val internalName1 = when (data.internalName) {
					"" -> view?.internalName
					else -> data.internalName
				}
				// rawPageName takes precedence over the page object. With neither one, no page
				// enter is tracked.
				if (data.rawPageName != null) {
					launch { tricorder.trackPageEnter(data.rawPageName, internalName1, data.data) }
				} else {
					val page = data.page ?: page
					if (page != null) launch { tricorder.trackPageView(page, internalName1, data.data) }
				}
			}
			is PageUpdate -> {
				// Unlike PageEnter, here a null internalName falls back to the view's name.
				val internalName = data.internalName ?: view?.internalName
				val page = data.page ?: page
				if (page != null) launch { tricorder.trackPageUpdate(page, internalName, data.errorCode, data.updateCode?.name, data.data) }
			}
			is RedesignAccepted -> launch { tricorder.recordRedesignAccepted() }
			is RedesignRejected -> launch { tricorder.recordRedesignRejected() }
		}
	}

	/**
	 * Passes the translation's strings to the localizer as overrides for the given locale.
	 */
	protected fun saveTranslation(locale: String, translation: Translation) = i18n.setOverrides(locale, translation.strings)

	/**
	 * No-op by default, so the ApiError messages are only seen by subclasses that override it.
	 */
	open fun debug(message: String) = Unit
}
