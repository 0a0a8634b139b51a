/*
 * Holds an update's version code, name, APK URL and notes.
 */
package com.fenraro.player

data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val apkUrl: String,
    val notes: String
)
