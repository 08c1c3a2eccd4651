/*
 * Dagger MembersInjector that sets a VideoActivity's injectedPresenter field. The instance method
 * takes a VideoPresenter from the stored Provider, while the static setter takes a presenter the
 * caller already holds.
 */
package com.melmenex.myhealth.ui.video;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class VideoActivity_MembersInjector implements MembersInjector<VideoActivity> {
  private final Provider<VideoPresenter> injectedPresenterProvider;

  public VideoActivity_MembersInjector(Provider<VideoPresenter> injectedPresenterProvider) {
    this.injectedPresenterProvider = injectedPresenterProvider;
  }

  public static MembersInjector<VideoActivity> create(
      Provider<VideoPresenter> injectedPresenterProvider) {
    return new VideoActivity_MembersInjector(injectedPresenterProvider);
  }

  public static void injectInjectedPresenter(VideoActivity instance,
      VideoPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }

  @Override
  public void injectMembers(VideoActivity instance) {
    // Each call fetches a presenter anew; create and the constructor only store the Provider.
    injectInjectedPresenter(instance, injectedPresenterProvider.get());
  }
}
