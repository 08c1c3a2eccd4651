/*
 * Static setters for a JournalEditFragment: injectDelegate sets its injectedFileRoutines field,
 * and injectRouter sets its injectedPresenter field.
 */
package com.melmenex.myhealth.ui.journal.edit;

import com.melmenex.myhealth.util.FileManager;


public final class JournalEdit_MembersInjector {
  public static void injectDelegate(JournalEditFragment journalEditFragment,
      FileManager injectedFileRoutines) {
    journalEditFragment.injectedFileRoutines = injectedFileRoutines;
  }

  public static void injectRouter(JournalEditFragment journalEditFragment,
      JournalEditPresenter injectedPresenter) {
    journalEditFragment.injectedPresenter = injectedPresenter;
  }
}
