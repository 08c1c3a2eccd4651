package prinedex;

/**
 * Sets the members of PrineDexFragment that the app component provides.
 */
public final class PrineDexFragment_MembersInjector {
  public static void injectInjectedPresenter(PrineDexFragment instance, prinedex.PrineDexPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
