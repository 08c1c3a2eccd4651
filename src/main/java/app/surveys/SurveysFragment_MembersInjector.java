package app.surveys;

/**
 * Sets the members of SurveysFragment that the app component provides.
 */
public final class SurveysFragment_MembersInjector {
  public static void injectInjectedPresenter(SurveysFragment instance, app.surveys.SurveysPresenter2 injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
