package app.more;

/**
 * Sets the members of MoreFragment that the app component provides.
 */
public final class MoreFragment_MembersInjector {
  public static void injectInjectedPresenter(MoreFragment instance, app.more.MorePresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
