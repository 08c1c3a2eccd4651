package com.melmenex.myhealth.util.barcode;

/**
 * Sets the members of BarcodeScanActivity that the app component provides.
 */
public final class BarcodeScanActivity_MembersInjector {
  public static void injectInjectedPresenter(BarcodeScanActivity instance, app.barcode.BarcodeManualInputPresenterImpl injectedPresenter) {
    instance.injectedPresenter = injectedPresenter;
  }
}
