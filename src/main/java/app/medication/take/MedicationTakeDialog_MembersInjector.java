package app.medication.take;

/**
 * Sets the members of MedicationTakeDialog that the app component provides.
 */
public final class MedicationTakeDialog_MembersInjector {
  public static void injectInjectedPresenter(MedicationTakeDialog instance, app.medication.take.MedicationTakePresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
