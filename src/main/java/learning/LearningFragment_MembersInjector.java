package learning;

/**
 * Sets the members of LearningFragment that the app component provides.
 */
public final class LearningFragment_MembersInjector {
  public static void injectPresenter(LearningFragment instance, learning.LearningPresenter presenter) {
    instance.presenter = presenter;
  }
}
