package accounts.switcher;

/**
 * Sets the members of SwitchAccountFragment that the app component provides.
 */
public final class SwitchAccountFragment_MembersInjector {
  public static void injectInjectedPresenter(SwitchAccountFragment instance, accounts.switcher.SwitchAccountPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
