package helpcenter;

/**
 * Sets the members of HelpCenterFragment that the app component provides.
 */
public final class HelpCenterFragment_MembersInjector {
  public static void injectPresenter(HelpCenterFragment instance, helpcenter.HelpCenterPresenter presenter) {
    instance.presenter = presenter;
  }
}
