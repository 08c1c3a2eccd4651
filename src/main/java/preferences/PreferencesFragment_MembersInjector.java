package preferences;

/**
 * Sets the members of PreferencesFragment that the app component provides.
 */
public final class PreferencesFragment_MembersInjector {
  public static void injectInjectedPresenter(PreferencesFragment instance, preferences.PreferencesPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
