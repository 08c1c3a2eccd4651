package dorreza.manage;

/**
 * Sets the members of ManageDorreZaFragment that the app component provides.
 */
public final class ManageDorreZaFragment_MembersInjector {
  public static void injectInjectedPresenter(ManageDorreZaFragment instance, dorreza.manage.ManageDorreZaPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
