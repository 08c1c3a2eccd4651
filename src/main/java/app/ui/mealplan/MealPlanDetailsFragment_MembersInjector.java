package app.ui.mealplan;

/**
 * Sets the members of MealPlanDetailsFragment that the app component provides.
 */
public final class MealPlanDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(MealPlanDetailsFragment instance, app.ui.mealplan.MealPlanDetailsPresenter2 injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
