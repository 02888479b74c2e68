/*
 * Holds the app's descriptive texts, which Gson fills from the JSON keys named in each annotation.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

data class ApplicationData(
    @SerializedName("id")
    var id: String,
    @SerializedName("short_description")
    var short_description: String,
    @SerializedName("about_app")
    var about_app: String,
    @SerializedName("app_benefits")
    var app_benefits: String
)
