package app.mealdetails;

/**
 * Sets the members of MealDetailsFragment that the app component provides.
 */
public final class MealDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(MealDetailsFragment instance, app.mealdetails.MealDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
