/*
 * Gson shapes of a course's chapter reply: a ChapterModel wraps one ChapterCourse, which holds its
 * chapters, each chapter its topics, and each topic its content with a completion flag. The topic
 * and its content are Serializable so a topic can be handed between screens.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChapterModel(
    @SerializedName("course")
    var course: ChapterCourse?
) : BaseResponse()

data class ChapterCourse(
    @SerializedName("id")
    var id: Int,
    @SerializedName("lchapters")
    var lchapters: ArrayList<Lchapter>?,
    @SerializedName("lcourse_content")
    var lcourseContent: LcourseContent?,
    @SerializedName("certificate_downloadable")
    var certificate_downloadable: Int = 0
)

data class Lchapter(
    @SerializedName("id")
    var id: Int,
    @SerializedName("name")
    var name: String?,
    @SerializedName("ltopics")
    var ltopics: ArrayList<Ltopic>?,
    var isShow: Boolean = false
)

/**
 * Serializable so it can travel in an Intent as TopicContentActivity.COURSE_PRE_TOPIC.
 */
data class Ltopic(
    @SerializedName("id")
    var id: Int,
    @SerializedName("is_pro")
    var isPro: Boolean = false,
    @SerializedName("ltopic_content")
    var ltopicContent: LtopicContent?,
    var isTopicShow: Boolean = false
) : Serializable

/**
 * isComplete is an Int flag from is_complete, 0 when the reply leaves it out.
 */
data class LtopicContent(
    @SerializedName("ltopic_id")
    var ltopicId: Int,
    @SerializedName("name")
    var name: String?,
    @SerializedName("is_complete")
    var isComplete: Int = 0
) : Serializable
