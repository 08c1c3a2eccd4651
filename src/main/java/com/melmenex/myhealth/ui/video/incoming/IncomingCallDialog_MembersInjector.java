package com.melmenex.myhealth.ui.video.incoming;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class IncomingCallDialog_MembersInjector implements MembersInjector<IncomingCallDialog> {
  private final Provider<IncomingCallPresenter> injectedPresenterProvider;

  public IncomingCallDialog_MembersInjector(Provider<IncomingCallPresenter> injectedPresenterProvider) {
    this.injectedPresenterProvider = injectedPresenterProvider;
  }

  public static MembersInjector<IncomingCallDialog> create(
      Provider<IncomingCallPresenter> injectedPresenterProvider) {
    return new IncomingCallDialog_MembersInjector(injectedPresenterProvider);
  }

  public static void injectInjectedPresenter(IncomingCallDialog instance,
      IncomingCallPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  @Override
  public void injectMembers(IncomingCallDialog instance) {
    injectInjectedPresenter(instance, injectedPresenterProvider.get());
  }
}
