package testresults;

/**
 * Sets the members of TestResultsFragment that the app component provides.
 */
public final class TestResultsFragment_MembersInjector {
  public static void injectInjectedPresenter(TestResultsFragment instance, testresults.TestResultsPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
