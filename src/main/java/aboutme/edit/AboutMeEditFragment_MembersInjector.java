/*
 * Two static setters each store one dependency in a field of an AboutMeEditFragment: its presenter
 * and a FileManager. Neither reads the other, so they can run in either order.
 */
package aboutme.edit;

/**
 * Sets the members of AboutMeEditFragment that the app component provides.
 */
public final class AboutMeEditFragment_MembersInjector {
  public static void injectInjectedPresenter(AboutMeEditFragment instance, aboutme.edit.AboutMeEditPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  public static void injectInjectedFileRoutines(AboutMeEditFragment instance, com.melmenex.myhealth.util.FileManager injectedFileRoutines) {
    instance.injectedFileRoutines = injectedFileRoutines;
  }
}
