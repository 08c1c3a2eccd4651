package app.nutrition.search;

/**
 * Sets the members of NutritionSearchFragment that the app component provides.
 */
public final class NutritionSearchFragment_MembersInjector {
  public static void injectInjectedPresenter(NutritionSearchFragment instance, app.nutrition.search.NutritionSearchPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
