package join;

/**
 * Sets the members of JoinFragment that the app component provides.
 */
public final class JoinFragment_MembersInjector {
  public static void injectInjectedPresenter(JoinFragment instance, join.JoinPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
