/*
 * Assigns a SelectPhotoFragment's presenter and file-routine fields; each static method sets one
 * field and does nothing else.
 */
package onboarding.photo;

/**
 * Sets the members of SelectPhotoFragment that the app component provides.
 */
public final class SelectPhotoFragment_MembersInjector {
  public static void injectInjectedPresenter(SelectPhotoFragment instance, onboarding.photo.SelectPhotoPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  public static void injectInjectedFileRoutines(SelectPhotoFragment instance, com.melmenex.myhealth.util.FileManager injectedFileRoutines) {
    instance.injectedFileRoutines = injectedFileRoutines;
  }
}
