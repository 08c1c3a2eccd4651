package appointments;

/**
 * Sets the members of AppointmentsFragment that the app component provides.
 */
public final class AppointmentsFragment_MembersInjector {
  public static void injectInjectedPresenter(AppointmentsFragment instance, appointments.AppointmentsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
