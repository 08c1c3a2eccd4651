package app.form;

/**
 * Sets the members of FormView2 that the app component provides.
 */
public final class FormView2_MembersInjector {
  public static void injectInjectedPresenter(FormView2 instance, app.form.FormPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
