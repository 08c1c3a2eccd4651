package actioncreate.fragment;

/**
 * Sets the members of ActionCreateFragment that the app component provides.
 */
public final class ActionCreateFragment_MembersInjector {
  public static void injectInjectedPresenter(ActionCreateFragment instance, com.melmenex.myhealth.ui.actions.create.ActionCreatePresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
