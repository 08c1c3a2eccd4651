package app.devices.view;

/**
 * Sets the members of NutritionLogFragment that the app component provides.
 */
public final class NutritionLogFragment_MembersInjector {
  public static void injectInjectedPresenter(NutritionLogFragment instance, app.devices.view.NutritionLogPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
