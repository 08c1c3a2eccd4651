package com.melmenex.myhealth.ui.video.incoming;

/**
 * Sets the members of IncomingCallDialog that the app component provides.
 */
public final class IncomingCallDialog_MembersInjector {
  public static void injectInjectedPresenter(IncomingCallDialog instance,
      IncomingCallPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
