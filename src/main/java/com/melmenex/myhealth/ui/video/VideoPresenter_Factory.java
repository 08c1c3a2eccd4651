/*
 * Provider that builds a VideoPresenter from four dependencies: a DataManager, a BuildInfo, a
 * Localizer and a CoroutineDispatcher. get() passes the stored Providers to provideInstance, which
 * pulls one value from each. newVideoPresenter takes values directly, and create wraps the
 * constructor.
 */
package com.melmenex.myhealth.ui.video;

import javax.inject.Provider;

import com.melmenex.myhealth.models.common.BuildInfo;
import com.melmenex.myhealth.util.Localizer;

import kotlinx.coroutines.CoroutineDispatcher;

import app.data.DataManager;

public final class VideoPresenter_Factory implements Provider<VideoPresenter> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<BuildInfo> buildInfoProvider;

  private final Provider<Localizer> i18nProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public VideoPresenter_Factory(Provider<DataManager> dataManagerProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<Localizer> i18nProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.buildInfoProvider = buildInfoProvider;
    this.i18nProvider = i18nProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public VideoPresenter get() {
    // Each get() produces a new presenter, because the factory stores only Providers.
    return provideInstance(dataManagerProvider, buildInfoProvider, i18nProvider, dispatcherProvider);
  }

  public static VideoPresenter_Factory create(Provider<DataManager> dataManagerProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<Localizer> i18nProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new VideoPresenter_Factory(dataManagerProvider, buildInfoProvider, i18nProvider, dispatcherProvider);
  }

  public static VideoPresenter newVideoPresenter(DataManager dataManager, BuildInfo buildInfo,
      Localizer i18n, CoroutineDispatcher dispatcher) {
    return new VideoPresenter(dataManager, buildInfo, i18n, dispatcher);
  }

  public static VideoPresenter provideInstance(Provider<DataManager> dataManagerProvider,
      Provider<BuildInfo> buildInfoProvider, Provider<Localizer> i18nProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    // The four get() calls run left to right in argument order; if one of them throws, the
    // constructor is never reached.
    return new VideoPresenter(dataManagerProvider.get(), buildInfoProvider.get(), i18nProvider.get(), dispatcherProvider.get());
  }
}
