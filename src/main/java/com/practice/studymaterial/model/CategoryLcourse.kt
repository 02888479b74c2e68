/*
 * Maps one course entry under a main category from JSON via Gson.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The three counts default to 0 and stay 0 when Gson finds no key. Java serialization of this
 * object also needs LcourseContent to be Serializable.
 */
data class CategoryLcourse(
    @SerializedName("id")
    var id: Int,
    @SerializedName("lcourse_content")
    var lcourseContent: LcourseContent,
    @SerializedName("lcourse_id")
    var lcourseId: Int,
    @SerializedName("main_category_id")
    var mainCategoryId: Int,
    @SerializedName("slug")
    var slug: String,
    @SerializedName("completed_topic")
    var completed_topic: Int = 0,
    @SerializedName("lexamples_count")
    var lexamples_count: Int = 0,
    @SerializedName("linterview_questions_count")
    var linterview_questions_count: Int = 0,
) : Serializable {}
