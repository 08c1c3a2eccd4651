package app.onboarding.tracking;

/**
 * Sets the members of ConfigureTrackingFragment that the app component provides.
 */
public final class ConfigureTrackingFragment_MembersInjector {
  public static void injectInjectedPresenter(ConfigureTrackingFragment instance, app.onboarding.tracking.ConfigureTrackingPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
