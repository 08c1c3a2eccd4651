package com.melmenex.myhealth;

/**
 * Sets the members of MainActivity that the app component provides.
 */
public final class MainActivity_MembersInjector {
  public static void injectInjectedPresenter(MainActivity instance, app.main.MainPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
