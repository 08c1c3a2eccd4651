package ui.actions.edit;

/**
 * Sets the members of ActionEditFragment that the app component provides.
 */
public final class ActionEditFragment_MembersInjector {
  public static void injectInjectedPresenter(ActionEditFragment instance, ui.actions.edit.ActionEditPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
