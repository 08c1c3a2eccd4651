package notifications;

/**
 * Sets the members of EmailNotificationPreferencesLayout that the app component provides.
 */
public final class EmailNotificationPreferencesLayout_MembersInjector {
  public static void injectInjectedPresenter(EmailNotificationPreferencesLayout instance, notifications.NotificationPreferencesPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
