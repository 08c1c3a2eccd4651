package app.chart2;

/**
 * Sets the members of ChartView that the app component provides.
 */
public final class ChartView_MembersInjector {
  public static void injectInjectedPresenter(ChartView instance, app.chart2.ChartPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
