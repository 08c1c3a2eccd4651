package meal.edit;

/**
 * Sets the members of MealEditFragment that the app component provides.
 */
public final class MealEditFragment_MembersInjector {
  public static void injectInjectedPresenter(MealEditFragment instance, meal.edit.MealEditPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
