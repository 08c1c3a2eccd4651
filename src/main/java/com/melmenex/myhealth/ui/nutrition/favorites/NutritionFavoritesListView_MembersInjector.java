package com.melmenex.myhealth.ui.nutrition.favorites;

/**
 * Sets the members of NutritionFavoritesListView that the app component provides.
 */
public final class NutritionFavoritesListView_MembersInjector {
  public static void injectInjectedPresenter(NutritionFavoritesListView instance, nutrition.favorites.NutritionFavoritesListPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
