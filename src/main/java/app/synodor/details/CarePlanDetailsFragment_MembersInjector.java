package app.synodor.details;

/**
 * Sets the members of CarePlanDetailsFragment that the app component provides.
 */
public final class CarePlanDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(CarePlanDetailsFragment instance, app.synodor.details.CarePlanDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
