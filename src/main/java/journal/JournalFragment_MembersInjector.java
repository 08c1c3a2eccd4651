package journal;

/**
 * Sets the members of JournalFragment that the app component provides.
 */
public final class JournalFragment_MembersInjector {
  public static void injectInjectedPresenter(JournalFragment instance, journal.JournalPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
