/*
 * Carries an update's version code and name, APK URL and notes.
 */
package com.example.impulsetraddingv2.data

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val notes: String
)
