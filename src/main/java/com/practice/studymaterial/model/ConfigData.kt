/*
 * Holds the configuration Gson decodes, nesting image paths, languages, app settings and app
 * texts.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave these non-null properties null when their keys are absent.
 */
data class ConfigData(
    @SerializedName("image_path")
    var imagePath: ImagePath,
    @SerializedName("languages")
    var languages: ArrayList<Language>,
    @SerializedName("payment_gateways")
    var paymentGateways: String,
    @SerializedName("app_config")
    var appConfig: AppConfig,
    @SerializedName("application")
    var application: ApplicationData
)
