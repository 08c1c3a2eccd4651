package com.melmenex.myhealth.models.common

import android.os.Build

// Defaults describe the build's flavor; the flavor checks compare fixed build values.
data class BuildInformation(
    override val appId: String = "com.centivo.participant",
    override val appVersionCode: String = "735",
    override val flavorCompany: String = "centivo",
    override val flavorType: String = "participant",
    override val deviceManufacturer: String = Build.MANUFACTURER,
    override val deviceModel: String = Build.MODEL,
    override val isBiogenSmaFlavor: Boolean = "centivo" == "biogenSma",
    override val isMelmenexFlavor: Boolean = "centivo" == "melmenex",
    override val isDebug: Boolean = false,
    override val isProviderApp: Boolean = "participant" == "provider",
    override val osRelease: String = Build.VERSION.RELEASE,
    override val sdk: Int = Build.VERSION.SDK_INT,
    override val versionName: String = ""
) : BuildInfo
