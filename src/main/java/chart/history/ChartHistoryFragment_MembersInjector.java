package chart.history;

/**
 * Sets the members of ChartHistoryFragment that the app component provides.
 */
public final class ChartHistoryFragment_MembersInjector {
  public static void injectInjectedPresenter(ChartHistoryFragment instance, chart.history.ChartHistoryPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
