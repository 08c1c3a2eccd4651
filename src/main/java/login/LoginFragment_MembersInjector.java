package login;

/**
 * Sets the members of LoginFragment that the app component provides.
 */
public final class LoginFragment_MembersInjector {
  public static void injectInjectedPresenter(LoginFragment instance, login.LoginPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
