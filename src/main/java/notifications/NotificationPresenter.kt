package notifications

interface NotificationPresenter {

    /**
     * Called with the checkbox's new state once the user toggles it.
     */
    fun emailNotificationToggle(isChecked: Boolean)

    /**
     * Needs to ensure that the presenter's exposure to any view in the View system
     * is strictly using [NotificationPreferencesView]
     */
    fun attach(view: NotificationPreferencesView)
}
