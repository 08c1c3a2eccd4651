package com.melmenex.myhealth.ui.base

import androidx.appcompat.app.AppCompatActivity
import com.melmenex.myhealth.MelmenexApp
import app.di.AppComponent

/**
 * The application must be a MelmenexApp, otherwise reading melmenexApp or di throws
 * ClassCastException.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    internal val melmenexApp: MelmenexApp
        get() = application as MelmenexApp

    val di: AppComponent
        get() = melmenexApp.daggerComponent
}
