package app.devices;

/**
 * Sets the members of DevicesFragment that the app component provides.
 */
public final class DevicesFragment_MembersInjector {
  public static void injectInjectedPresenter(DevicesFragment instance, app.devices.DevicesPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
