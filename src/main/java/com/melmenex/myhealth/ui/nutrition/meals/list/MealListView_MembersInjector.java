package com.melmenex.myhealth.ui.nutrition.meals.list;

/**
 * Sets the members of MealListView that the app component provides.
 */
public final class MealListView_MembersInjector {
  public static void injectInjectedPresenter(MealListView instance, app.meal.MealListPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
