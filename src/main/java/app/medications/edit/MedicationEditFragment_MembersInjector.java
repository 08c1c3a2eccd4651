/*
 * Assigns the injected presenter and file routines into the two matching fields of a
 * MedicationEditFragment. Each static method writes one field and does nothing else.
 */
package app.medications.edit;

/**
 * Sets the members of MedicationEditFragment that the app component provides.
 */
public final class MedicationEditFragment_MembersInjector {
  public static void injectInjectedPresenter(MedicationEditFragment instance, app.medications.edit.MedicationEditPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  public static void injectInjectedFileRoutines(MedicationEditFragment instance, com.melmenex.myhealth.util.FileManager injectedFileRoutines) {
    instance.injectedFileRoutines = injectedFileRoutines;
  }
}
