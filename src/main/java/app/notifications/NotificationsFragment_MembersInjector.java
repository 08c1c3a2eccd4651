package app.notifications;

/**
 * Sets the members of NotificationsFragment that the app component provides.
 */
public final class NotificationsFragment_MembersInjector {
  public static void injectInjectedPresenter(NotificationsFragment instance, app.notifications.NotificationsPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
