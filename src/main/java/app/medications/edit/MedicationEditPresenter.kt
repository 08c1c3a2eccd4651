package app.medications.edit

import app.medication.MedicationScheduleTimeItem

/**
 * Holds the coroutine bodies for the edit screen's delete and status actions.
 */
class MedicationEditPresenter {

    /**
     * Orders [MedicationScheduleTimeItem]s by their time.
     */
    class ValueComparator<T> : Comparator<MedicationScheduleTimeItem> {
        override fun compare(
            v1: MedicationScheduleTimeItem,
            v2: MedicationScheduleTimeItem,
        ): Int {
            // compareValues orders a null time before any non-null time, so untimed items sort
            // first.
            return compareValues(v1.time, v2.time)
        }
    }

    // Coroutine bodies launched by deleteImageClicked, deleteClicked, setStatus and deleteAttachment.
    private suspend fun deleteImageClickedContinuation() {
        deleteImage()
    }
    private suspend fun deleteClickedContinuation() {
        deleteMedication()
    }
    private suspend fun setStatusContinuation(status: String) {
        applyStatus(status)
    }

    private suspend fun deleteAttachmentContinuation(status: String) {
        applyStatus(status)
    }

}
