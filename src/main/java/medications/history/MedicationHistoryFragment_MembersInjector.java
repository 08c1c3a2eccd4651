package medications.history;

/**
 * Sets the members of MedicationHistoryFragment that the app component provides.
 */
public final class MedicationHistoryFragment_MembersInjector {
  public static void injectInjectedPresenter(MedicationHistoryFragment instance, medications.history.MedicationHistoryPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
