package app.medications;

/**
 * Sets the members of MedicationsFragment that the app component provides.
 */
public final class MedicationsFragment_MembersInjector {
  public static void injectInjectedPresenter(MedicationsFragment instance, app.medications.MedicationsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
