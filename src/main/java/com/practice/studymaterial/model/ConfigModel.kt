/*
 * Gson shapes of the configuration reply; HomeActivity stores AppConfig.showCeritificate under the
 * show_ceritificate preference key.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

class ConfigModel(
    @SerializedName("_data")
    var data: ConfigData?
) : BaseResponse()

data class Language(
    @SerializedName("id")
    var id: Int,
    @SerializedName("name")
    var name: String
)

data class AppConfig(
    @SerializedName("show_ceritificate")
    var showCeritificate: Boolean = false
)
