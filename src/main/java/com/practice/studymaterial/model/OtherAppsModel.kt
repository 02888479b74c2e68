/*
 * Envelope pairing a status flag and message with the non-null nested application data.
 */
package com.practice.studymaterial.model

data class OtherAppsModel(
    val _data: OtherAppsData,
    val _message: String,
    val _status: Boolean
)
