package home;

/**
 * Sets the members of HomeFragment that the app component provides.
 */
public final class HomeFragment_MembersInjector {
  public static void injectInjectedPresenter(HomeFragment instance, home.HomePresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
