/*
 * Dagger MembersInjector that fills a VideoActivity2's injectedPresenter field. It holds one
 * Provider, and injectMembers asks that Provider for a VideoPresenter2 and passes it to the static
 * injectInjectedPresenter, which callers may also use directly.
 */
package com.melmenex.myhealth.ui.video;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class VideoActivity2_MembersInjector implements MembersInjector<VideoActivity2> {
  private final Provider<VideoPresenter2> injectedPresenterProvider;

  public VideoActivity2_MembersInjector(Provider<VideoPresenter2> injectedPresenterProvider) {
    this.injectedPresenterProvider = injectedPresenterProvider;
  }

  public static MembersInjector<VideoActivity2> create(
      Provider<VideoPresenter2> injectedPresenterProvider) {
    return new VideoActivity2_MembersInjector(injectedPresenterProvider);
  }

  public static void injectInjectedPresenter(VideoActivity2 instance,
      VideoPresenter2 injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  @Override
  public void injectMembers(VideoActivity2 instance) {
    // The Provider is queried on every call, so whether instances repeat depends on that Provider.
    injectInjectedPresenter(instance, injectedPresenterProvider.get());
  }
}
