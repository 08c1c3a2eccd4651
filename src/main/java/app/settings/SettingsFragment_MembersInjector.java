package app.settings;

/**
 * Sets the members of SettingsFragment that the app component provides.
 */
public final class SettingsFragment_MembersInjector {
  public static void injectInjectedPresenter(SettingsFragment instance, app.settings.SettingsPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
