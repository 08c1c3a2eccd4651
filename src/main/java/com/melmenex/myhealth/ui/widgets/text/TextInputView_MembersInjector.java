package com.melmenex.myhealth.ui.widgets.text;

/**
 * Sets the members of TextInputView that the app component provides.
 */
public final class TextInputView_MembersInjector {
  public static void injectInjectedPresenter(TextInputView instance, app.valueinput.ValueInputPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
