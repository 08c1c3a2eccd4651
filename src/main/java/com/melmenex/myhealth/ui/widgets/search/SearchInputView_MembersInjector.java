package com.melmenex.myhealth.ui.widgets.search;

/**
 * Sets the members of SearchInputView that the app component provides.
 */
public final class SearchInputView_MembersInjector {
  public static void injectInjectedPresenter(SearchInputView instance, app.search.SearchPresenter injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
