package app.add;

/**
 * Sets the members of AddFragment that the app component provides.
 */
public final class AddFragment_MembersInjector {
  public static void injectInjectedPresenter(AddFragment instance, app.add.AddPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
