package app.feedback;

/**
 * Sets the members of FeedbackDialog that the app component provides.
 */
public final class FeedbackDialog_MembersInjector {
  public static void injectInjectedPresenter(FeedbackDialog instance, app.feedback.FeedbackPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
