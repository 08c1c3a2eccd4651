package app.homefeed2;

/**
 * Sets the members of HomeFeedEditFragment that the app component provides.
 */
public final class HomeFeedEditFragment_MembersInjector {
  public static void injectInjectedPresenter(HomeFeedEditFragment instance, app.homefeed2.HomeFeedEditPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
