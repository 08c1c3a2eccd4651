package app.dorreza.addhealthrecord;

/**
 * Sets the members of AddHealthRecordDialog that the app component provides.
 */
public final class AddHealthRecordDialog_MembersInjector {
  public static void injectInjectedPresenter(AddHealthRecordDialog instance, app.dorreza.addhealthrecord.AddHealthRecordPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
