package com.melmenex.myhealth.ui.onboarding;

/**
 * Sets the members of OnboardingActivity that the app component provides.
 */
public final class OnboardingActivity_MembersInjector {
  public static void injectInjectedPresenter(OnboardingActivity instance, com.melmenex.myhealth.ui.onboarding.OnboardingPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
