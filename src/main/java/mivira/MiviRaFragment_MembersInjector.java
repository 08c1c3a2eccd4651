package mivira;

/**
 * Sets the members of MiviRaFragment that the app component provides.
 */
public final class MiviRaFragment_MembersInjector {
  public static void injectInjectedPresenter(MiviRaFragment instance, mivira.MiviRaPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
