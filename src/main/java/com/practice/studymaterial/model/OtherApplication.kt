/*
 * Holds one app entry: descriptions, images, Android and iOS versions and per-platform mandatory
 * flags. Only playstore_link is nullable, while the images, icon and iOS version accept any type.
 */
package com.practice.studymaterial.model

data class OtherApplication(
    val about_app: String,
    val about_image: Any,
    val android_app_version: String,
    val app_benefits: String,
    val benefit_image: Any,
    val icon: Any,
    val id: Int,
    val ios_app_version: Any,
    val mandatory_android_app: Boolean,
    val mandatory_ios_app: Boolean,
    val name: String,
    val playstore_link: String?,
    val short_description: String,
    val slug: String
)
