package app.ui.mealplan;

/**
 * Sets the members of MealPlanDetailsFragment that the app component provides.
 */
public final class MealPlanDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(MealPlanDetailsFragment instance, app.ui.mealplan.MealPlanDetailsPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
