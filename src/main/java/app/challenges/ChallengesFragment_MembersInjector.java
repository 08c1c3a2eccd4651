package app.challenges;

/**
 * Sets the members of ChallengesFragment that the app component provides.
 */
public final class ChallengesFragment_MembersInjector {
  public static void injectInjectedPresenter(ChallengesFragment instance, app.challenges.ChallengesPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
