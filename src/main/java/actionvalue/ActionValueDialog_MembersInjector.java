package actionvalue;

/**
 * Sets the members of ActionValueDialog that the app component provides.
 */
public final class ActionValueDialog_MembersInjector {
  public static void injectInjectedPresenter(ActionValueDialog instance, actionvalue.ActionValuePresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
