package nutrition.goal;

/**
 * Sets the members of NutritionGoalDialog that the app component provides.
 */
public final class NutritionGoalDialog_MembersInjector {
  public static void injectInjectedPresenter(NutritionGoalDialog instance, nutrition.goal.NutritionGoalPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
