package app.nutrition.details;

/**
 * Sets the members of NutritionDetailsFragment that the app component provides.
 */
public final class NutritionDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(NutritionDetailsFragment instance, app.nutrition.details.NutritionDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
