/*
 * Exposes the app's build, version, flavor flags and device and OS details; BuildInformation
 * supplies defaults and reads device fields from android.os.Build.
 */
package com.melmenex.myhealth.models.common

interface BuildInfo {
    val appId: String
    val appVersionCode: String
    val deviceManufacturer: String
    val deviceModel: String
    val flavorCompany: String
    val flavorType: String
    val isBiogenSmaFlavor: Boolean
    val isMelmenexFlavor: Boolean
    val isDebug: Boolean
    val isProviderApp: Boolean
    val osRelease: String
    val sdk: Int
    val versionName: String
}
