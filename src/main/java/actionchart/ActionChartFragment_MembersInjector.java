package actionchart;

/**
 * Sets the members of ActionChartFragment that the app component provides.
 */
public final class ActionChartFragment_MembersInjector {
  public static void injectInjectedPresenter(ActionChartFragment instance, actionchart.ActionChartPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
