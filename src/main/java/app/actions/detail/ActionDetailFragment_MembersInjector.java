package app.actions.detail;

/**
 * Sets the members of ActionDetailFragment that the app component provides.
 */
public final class ActionDetailFragment_MembersInjector {
  public static void injectInjectedPresenter(ActionDetailFragment instance, app.actions.detail.ActionDetailPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
