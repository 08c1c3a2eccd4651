package app.error;

/**
 * Sets the members of GenericErrorDialog that the app component provides.
 */
public final class GenericErrorDialog_MembersInjector {
  public static void injectInjectedPresenter(GenericErrorDialog instance, app.error.ErrorPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  public static void injectInjectedAppTvGuide(GenericErrorDialog instance, app.device.DeviceInfo injectedAppTvGuide) {
    instance.injectedAppTvGuide = injectedAppTvGuide;
  }
}
