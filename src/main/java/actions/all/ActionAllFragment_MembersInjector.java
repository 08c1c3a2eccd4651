package actions.all;

/**
 * Sets the members of ActionAllFragment that the app component provides.
 */
public final class ActionAllFragment_MembersInjector {
  public static void injectInjectedPresenter(ActionAllFragment instance, actions.all.ActionsAllPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
