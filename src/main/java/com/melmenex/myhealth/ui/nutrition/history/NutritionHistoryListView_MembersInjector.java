package com.melmenex.myhealth.ui.nutrition.history;

/**
 * Sets the members of NutritionHistoryListView that the app component provides.
 */
public final class NutritionHistoryListView_MembersInjector {
  public static void injectInjectedPresenter(NutritionHistoryListView instance, app.nutrition.history.NutritionHistoryListPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
