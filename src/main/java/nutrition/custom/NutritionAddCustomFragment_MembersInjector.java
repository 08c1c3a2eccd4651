package nutrition.custom;

/**
 * Sets the members of NutritionAddCustomFragment that the app component provides.
 */
public final class NutritionAddCustomFragment_MembersInjector {
  public static void injectInjectedPresenter(NutritionAddCustomFragment instance, nutrition.custom.NutritionAddCustomPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
