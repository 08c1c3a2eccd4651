package app.contacts;

/**
 * Sets the members of ContactsFragment that the app component provides.
 */
public final class ContactsFragment_MembersInjector {
  public static void injectInjectedPresenter(ContactsFragment instance, app.contacts.ContactsPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
