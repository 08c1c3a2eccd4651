package app.conversations;

/**
 * Sets the members of ConversationsFragment that the app component provides.
 */
public final class ConversationsFragment_MembersInjector {
  public static void injectInjectedPresenter(ConversationsFragment instance, app.conversations.ConversationsPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
