/*
 * Builds a map of header names to values that describes the SDK version and the Android device;
 * the caller supplies the version.
 */
package eu.aldedor.mobileapi.shared.network

import android.os.Build

class DeviceInformation {
    fun getInformation(version: String): Map<String, String> {
        val infos = mutableMapOf<String, String>()
        infos["X-AppInfo-Implementation"] = "API SDK"
        infos["X-AppInfo-Version"] = version
        infos["X-DeviceInfo-Brand"] = Build.BRAND
        infos["X-DeviceInfo-Manufacturer"] = Build.MANUFACTURER
        infos["X-DeviceInfo-Model"] = Build.MODEL
        infos["X-DeviceInfo-OS"] = "Android"
        // SDK_INT is the numeric API level, not the release name.
        infos["X-DeviceInfo-OS-Version"] = Build.VERSION.SDK_INT.toString()

        return infos
    }
}
