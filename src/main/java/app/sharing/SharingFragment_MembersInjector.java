package app.sharing;

/**
 * Sets the members of SharingFragment that the app component provides.
 */
public final class SharingFragment_MembersInjector {
  public static void injectPresenter(SharingFragment instance, app.sharing.SharingPresenter presenter) {
    instance.presenter = presenter;
  }
}
