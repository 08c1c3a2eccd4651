package app.dorreza;

/**
 * Sets the members of DorreZaFragment that the app component provides.
 */
public final class DorreZaFragment_MembersInjector {
  public static void injectPresenter(DorreZaFragment instance, app.dorreza.DorreZaPresenter presenter) {
    instance.presenter = presenter;
  }
}
