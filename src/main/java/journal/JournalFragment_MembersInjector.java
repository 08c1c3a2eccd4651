package journal;

/**
 * Sets the members of JournalFragment that the app component provides.
 */
public final class JournalFragment_MembersInjector {
  public static void injectInjectedPresenter(JournalFragment instance, journal.JournalPresenter2 injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
