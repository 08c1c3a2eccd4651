package appointment.details;

/**
 * Sets the members of AppointmentDetailsFragment that the app component provides.
 */
public final class AppointmentDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(AppointmentDetailsFragment instance, appointment.details.AppointmentDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
