/*
 * A course's name, description, image and free flag, with is_complete as an Int flag; Serializable
 * like the topic models beside it in ChapterCourse.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LcourseContent(
    @SerializedName("lcourse_id")
    var lcourseId: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("image")
    var image: String,
    @SerializedName("is_free")
    var isFree: Boolean = false,
    @SerializedName("is_complete")
    var isComplete: Int = 0
) : Serializable
