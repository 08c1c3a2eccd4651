/*
 * Provider that builds a VideoPresenter2 from five dependencies. An instance keeps one Provider
 * per constructor argument, and get() hands them to provideInstance, which pulls one value from
 * each and calls the constructor. newVideoPresenter2 builds from values already in hand. create is
 * a static alias for the constructor.
 */
package com.melmenex.myhealth.ui.video;

import javax.inject.Provider;

import com.melmenex.myhealth.models.common.BuildInfo;
import com.melmenex.myhealth.util.Localizer;

import kotlinx.coroutines.CoroutineDispatcher;

import app.data.DataManager;

import app.time.Clock;

public final class VideoPresenter2_Factory implements Provider<VideoPresenter2> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<BuildInfo> buildInfoProvider;

  private final Provider<Clock> tardisProvider;

  private final Provider<Localizer> i18nProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public VideoPresenter2_Factory(Provider<DataManager> dataManagerProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<Clock> tardisProvider,
      Provider<Localizer> i18nProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.buildInfoProvider = buildInfoProvider;
    this.tardisProvider = tardisProvider;
    this.i18nProvider = i18nProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public VideoPresenter2 get() {
    // Each get() builds a separate presenter, because the factory caches no instance.
    return provideInstance(dataManagerProvider, buildInfoProvider, tardisProvider, i18nProvider, dispatcherProvider);
  }

  public static VideoPresenter2_Factory create(Provider<DataManager> dataManagerProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<Clock> tardisProvider,
      Provider<Localizer> i18nProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    return new VideoPresenter2_Factory(dataManagerProvider, buildInfoProvider, tardisProvider, i18nProvider, dispatcherProvider);
  }

  public static VideoPresenter2 newVideoPresenter2(DataManager dataManager, BuildInfo buildInfo,
      Clock tardis, Localizer i18n, CoroutineDispatcher dispatcher) {
    // No Provider is involved here; the arguments go straight to the constructor in the same
    // order.
    return new VideoPresenter2(dataManager, buildInfo, tardis, i18n, dispatcher);
  }

  public static VideoPresenter2 provideInstance(Provider<DataManager> dataManagerProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<Clock> tardisProvider,
      Provider<Localizer> i18nProvider, Provider<CoroutineDispatcher> dispatcherProvider) {
    // Java evaluates the five get() calls left to right, so the Providers are asked in
    // constructor-argument order; if any of them throws, no presenter is built.
    return new VideoPresenter2(dataManagerProvider.get(), buildInfoProvider.get(), tardisProvider.get(), i18nProvider.get(), dispatcherProvider.get());
  }
}
