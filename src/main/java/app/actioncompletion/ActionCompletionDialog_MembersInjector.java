package app.actioncompletion;

/**
 * Sets the members of ActionCompletionDialog that the app component provides.
 */
public final class ActionCompletionDialog_MembersInjector {
  public static void injectInjectedPresenter(ActionCompletionDialog instance, app.actioncompletion.DefaultActionCompletionPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
