package app.wizard.model;

/**
 * Sets the members of ConnectDeviceFragment that the app component provides.
 */
public final class ConnectDeviceFragment_MembersInjector {
  public static void injectInjectedPresenter(ConnectDeviceFragment instance, app.wizard.model.ConnectDevicePresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
