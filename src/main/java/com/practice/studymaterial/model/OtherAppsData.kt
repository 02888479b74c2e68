/*
 * Wraps the application list, which may be null rather than empty.
 */
package com.practice.studymaterial.model

data class OtherAppsData(
    val application: ArrayList<OtherApplication>?
)
