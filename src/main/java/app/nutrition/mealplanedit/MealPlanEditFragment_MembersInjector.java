package app.nutrition.mealplanedit;

/**
 * Sets the members of MealPlanEditFragment that the app component provides.
 */
public final class MealPlanEditFragment_MembersInjector {
  public static void injectInjectedPresenter(MealPlanEditFragment instance, app.nutrition.mealplanedit.MealPlanEditPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
