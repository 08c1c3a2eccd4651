package devices.oauth;

/**
 * Sets the members of OAuthTypeFragment that the app component provides.
 */
public final class OAuthTypeFragment_MembersInjector {
  public static void injectInjectedPresenter(OAuthTypeFragment instance, devices.oauth.OauthTypePresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
