package app.password;

/**
 * Sets the members of ChangePasswordFragment that the app component provides.
 */
public final class ChangePasswordFragment_MembersInjector {
  public static void injectInjectedPresenter(ChangePasswordFragment instance, app.password.ChangePasswordPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
