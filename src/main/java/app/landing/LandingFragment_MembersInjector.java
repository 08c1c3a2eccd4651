package app.landing;

/**
 * Sets the members of LandingFragment that the app component provides.
 */
public final class LandingFragment_MembersInjector {
  public static void injectInjectedPresenter(LandingFragment instance, app.landing.LandingFragmentPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
