package com.melmenex.myhealth;

/**
 * Sets the members of MelmenexApp that the app component provides.
 */
public final class MelmenexApp_MembersInjector {
  public static void injectAppLifecycleObserver(MelmenexApp instance, com.melmenex.myhealth.util.AppLifecycleObserver appLifecycleObserver) {
    instance.appLifecycleObserver = appLifecycleObserver;
  }
}
