package app.navigation.edit;

/**
 * Sets the members of NavigationEditFragment that the app component provides.
 */
public final class NavigationEditFragment_MembersInjector {
  public static void injectInjectedPresenter(NavigationEditFragment instance, app.navigation.edit.MainNavigationEditPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
