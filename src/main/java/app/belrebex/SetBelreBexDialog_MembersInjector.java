package app.belrebex;

/**
 * Sets the members of SetBelreBexDialog that the app component provides.
 */
public final class SetBelreBexDialog_MembersInjector {
  public static void injectInjectedPresenter(SetBelreBexDialog instance, app.belrebex.SetBelreBexPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
