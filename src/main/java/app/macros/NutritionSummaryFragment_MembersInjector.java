package app.macros;

/**
 * Sets the members of NutritionSummaryFragment that the app component provides.
 */
public final class NutritionSummaryFragment_MembersInjector {
  public static void injectInjectedPresenter(NutritionSummaryFragment instance, app.macros.NutritionSummaryPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
