package challenges.details;

/**
 * Sets the members of ChallengeDetailsFragment that the app component provides.
 */
public final class ChallengeDetailsFragment_MembersInjector {
  public static void injectInjectedPresenter(ChallengeDetailsFragment instance, challenges.details.ChallengeDetailsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
