package locationpermission;

/**
 * Sets the members of LocationPermissionFragment that the app component provides.
 */
public final class LocationPermissionFragment_MembersInjector {
  public static void injectInjectedPresenter(LocationPermissionFragment instance, locationpermission.LocationPermissionPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
