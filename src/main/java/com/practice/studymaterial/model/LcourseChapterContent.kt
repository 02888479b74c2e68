/*
 * Carries one chapter's content entry, parsed from JSON by Gson and tied to its course through
 * lcourseId.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization can write these objects whole, and is_complete stays an Int, as in the JSON.
 */
data class LcourseChapterContent(
    @SerializedName("description")
    var description: String,
    @SerializedName("id")
    var id: Int,
    @SerializedName("image")
    var image: String,
    @SerializedName("lcourse_id")
    var lcourseId: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("is_complete")
    var is_complete: Int
) :  Serializable
