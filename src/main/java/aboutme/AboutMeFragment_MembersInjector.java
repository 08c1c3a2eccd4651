package aboutme;

/**
 * Sets the members of AboutMeFragment that the app component provides.
 */
public final class AboutMeFragment_MembersInjector {
  public static void injectInjectedPresenter(AboutMeFragment instance, aboutme.AboutMePresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
