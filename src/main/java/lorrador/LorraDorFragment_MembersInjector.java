package lorrador;

/**
 * Sets the members of LorraDorFragment that the app component provides.
 */
public final class LorraDorFragment_MembersInjector {
  public static void injectInjectedPresenter(LorraDorFragment instance, lorrador.LorraDorPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
