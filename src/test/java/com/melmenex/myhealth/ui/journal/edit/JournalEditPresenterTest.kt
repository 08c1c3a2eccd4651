/*
 * Checks that JournalEditPresenter creates, deletes and edits journal entries for an account
 * seeded with careSeed(JournalPresenterImplTest.ENTRIES), and reads the results back from the
 * server store's caredb records. The view is a recorder that keeps every call, so tests can read
 * the last argument of a method, every argument list of a method, or the order of method names.
 * attach with null opens a new entry and attach with an id loads that entry; every attach, save
 * and delete is followed by awaitIdle because that work completes through the dispatcher. setUp
 * logs in before it builds the presenter, and tearDown detaches the presenter before it stops the
 * account.
 */
package com.melmenex.myhealth.ui.journal.edit

import android.app.Application
import app.careplan.careSeed
import app.careplan.recorder
import app.common.data.SelectOption
import app.landing.AccountStandIn
import app.landing.awaitIdle
import app.time.Clock
import com.centivo.participant.R
import com.melmenex.myhealth.util.ContextFileManager
import journal.JournalPresenterImplTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JournalEditPresenterTest {

    private val standIn = AccountStandIn(careSeed(JournalPresenterImplTest.ENTRIES))
    private val view = recorder<JournalEntryView>()
    private lateinit var presenter: JournalEditPresenter

    @Before
    fun setUp() {
        standIn.start()
        standIn.logIn()
        presenter = JournalEditPresenter(ContextFileManager(standIn.context), Clock, standIn.dataManager, standIn.localizer, standIn.dispatcher)
    }

    @After
    fun tearDown() {
        presenter.detach()
        standIn.stop()
    }

    /**
     * Reading the records straight from the server store shows what was actually saved, not just
     * what the view was told.
     */
    private fun entries() = standIn.server.store.records("caredb/journal-entries")

    @Test
    fun aNewEntryWithAPhotoIsSaved() {
        presenter.attach(view.view, null)
        presenter.awaitIdle()
        // The groups come from the seed in this order, and the first group's id, 1, is preselected
        // for a new entry.
        assertEquals(listOf(SelectOption("Meal", "Private to you", R.drawable.ic_ico_meal, "1"),
            SelectOption("Exercise", null, R.drawable.ic_ico_exercise, "2")), view.last("setGroups"))
        assertEquals("1", view.last("setGroupId"))

        presenter.setNotes("A long walk")
        presenter.setGroupId("2")
        val photo = File(standIn.context.cacheDir, "walk.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Once the photo is added, count is 2 and save is enabled.
        presenter.addLocalAttachment(photo)
        assertEquals(2, presenter.count)
        assertEquals(true, view.last("setSaveEnabled"))
        presenter.saveClicked()
        presenter.awaitIdle()

        // A successful save ends with close; the new entry is found by its text because the test
        // has no id for it.
        assertEquals("close", view.names().last())
        val saved = entries().single { it.getAsJsonObject("attributes").get("text").asString == "A long walk" }
        assertEquals("2", saved.getAsJsonObject("attributes").get("group-id").asString)
        val attachment = standIn.server.store.records("caredb/journal-attachments").single().getAsJsonObject("attributes")
        // The single stored attachment points back to the saved entry through entry-id.
        assertEquals(saved.get("id").asString, attachment.get("entry-id").asString)
    }

    @Test
    fun anEntryIsDeletedAfterConfirming() {
        presenter.attach(view.view, "e1")
        presenter.awaitIdle()
        assertEquals("Salad for lunch", view.last("setNotes"))

        presenter.deleteClicked()
        // deleteClicked records exactly one showConfirmDialog, whose third argument is the action
        // to run on confirmation.
        val (title, message, confirm) = view.args("showConfirmDialog").single()
        assertEquals(listOf("Please confirm", "Delete this journal entry?"), listOf(title, message))
        @Suppress("UNCHECKED_CAST")
        (confirm as () -> Unit)()
        presenter.awaitIdle()

        // setLoading2 is called with true and then with false around the delete; afterwards e1 is
        // gone and e2 and e3 remain, in that order.
        assertEquals(listOf(true, false), view.args("setLoading2").map { it[0] })
        assertTrue(view.names().containsAll(listOf("dismissConfirmDialog", "close")))
        assertEquals(listOf("e2", "e3"), entries().map { it.get("id").asString })
    }

    @Test
    fun anEditedEntryCanOnlyBeSavedOnceSomethingChanged() {
        presenter.attach(view.view, "e2")
        presenter.awaitIdle()
        presenter.setNotes("Slept well")
        // Going by the test name, this text matches e2's stored notes, so save stays disabled
        // until the text differs.
        assertEquals(false, view.last("setSaveEnabled"))

        presenter.setNotes("Slept very well")
        assertEquals(true, view.last("setSaveEnabled"))
        presenter.saveClicked()
        presenter.awaitIdle()
        assertEquals("Slept very well", entries().single { it.get("id").asString == "e2" }.getAsJsonObject("attributes").get("text").asString)
    }
}
