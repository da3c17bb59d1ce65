/*
 * Small shared helpers: null-to-empty conversion, the current time in milliseconds as text, and
 * the two ways to start a message popup builder.
 */
package online.drasavel.cmnsdk.utilities.common

import android.app.Activity

fun checkNull(value: String?): String = value ?: ""

/**
 * The JVM name keeps this extension from clashing with the top-level checkNull(String?), since
 * both would otherwise compile to the same static method taking one String.
 */
@JvmName("checkNullValue")
fun String?.checkNull(): String = this ?: ""

fun getTimeStamp(): String = System.currentTimeMillis().toString()

/**
 * A message with one confirm button.
 */
fun showMessage(activity: Activity): AppMessage.ShowMessageConfirm.Builder =
    AppMessage.ShowMessageConfirm.Builder(activity).setTextCancel(null)

fun showMessageConfirm(activity: Activity): AppMessage.ShowMessageConfirm.Builder =
    AppMessage.ShowMessageConfirm.Builder(activity)
