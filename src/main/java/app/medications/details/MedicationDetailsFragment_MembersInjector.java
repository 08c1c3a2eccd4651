package app.medications.details;

/**
 * Sets the members of MedicationDetailsFragment that the app component provides.
 */
public final class MedicationDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(MedicationDetailsFragment instance, app.medications.details.MedicationDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
