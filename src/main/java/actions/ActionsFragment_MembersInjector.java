package actions;

/**
 * Sets the members of ActionsFragment that the app component provides.
 */
public final class ActionsFragment_MembersInjector {
  public static void injectInjectedPresenter(ActionsFragment instance, actions.ActionsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
