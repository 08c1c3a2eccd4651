package app.surveys;

/**
 * Sets the members of SurveysFragment that the app component provides.
 */
public final class SurveysFragment_MembersInjector {
  public static void injectInjectedPresenter(SurveysFragment instance, app.surveys.SurveysPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
