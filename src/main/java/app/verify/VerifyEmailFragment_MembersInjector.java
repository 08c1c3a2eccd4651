package app.verify;

/**
 * Sets the members of VerifyEmailFragment that the app component provides.
 */
public final class VerifyEmailFragment_MembersInjector {
  public static void injectInjectedPresenter(VerifyEmailFragment instance, app.verify.VerifyEmailPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
