package app.dorreza.details;

/**
 * Sets the members of ChartDetailsFragment that the app component provides.
 */
public final class ChartDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(ChartDetailsFragment instance, app.dorreza.details.ChartDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
