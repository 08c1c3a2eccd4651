package passwordreset;

/**
 * Sets the members of ResetPasswordFragment that the app component provides.
 */
public final class ResetPasswordFragment_MembersInjector {
  public static void injectInjectedPresenter(ResetPasswordFragment instance, passwordreset.ResetPasswordPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
