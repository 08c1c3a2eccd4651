package com.melmenex.myhealth.ui.widgets.password;

/**
 * Sets the members of PasswordInputView that the app component provides.
 */
public final class PasswordInputView_MembersInjector {
  public static void injectInjectedPresenter(PasswordInputView instance, passwordinput.PasswordInputPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
