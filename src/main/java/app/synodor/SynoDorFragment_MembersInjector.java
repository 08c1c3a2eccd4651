package app.synodor;

/**
 * Sets the members of SynoDorFragment that the app component provides.
 */
public final class SynoDorFragment_MembersInjector {
  public static void injectInjectedPresenter(SynoDorFragment instance, app.synodor.SynoDorPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
