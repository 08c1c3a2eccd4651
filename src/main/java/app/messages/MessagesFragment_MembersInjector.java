package app.messages;

/**
 * Sets the members of MessagesFragment that the app component provides.
 */
public final class MessagesFragment_MembersInjector {
  public static void injectInjectedPresenter(MessagesFragment instance, app.messages.MessagesPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  public static void injectFileManager(MessagesFragment instance, com.melmenex.myhealth.util.FileManager fileManager) {
    instance.fileManager = fileManager;
  }
}
