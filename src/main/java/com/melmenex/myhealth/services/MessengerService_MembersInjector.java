package com.melmenex.myhealth.services;

/**
 * Sets the members of MessengerService that the app component provides.
 */
public final class MessengerService_MembersInjector {
  public static void injectInjectedDataManager(MessengerService instance, app.data.DataManager injectedDataManager) {
    instance.injectedDataManager = injectedDataManager;
  }
}
