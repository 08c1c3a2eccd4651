package com.melmenex.myhealth.ui.landing;

/**
 * Sets the members of LandingActivity that the app component provides.
 */
public final class LandingActivity_MembersInjector {
  public static void injectInjectedPresenter(LandingActivity instance, app.landing.LandingActivityPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
