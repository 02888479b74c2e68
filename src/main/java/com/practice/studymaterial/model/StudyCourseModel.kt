package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

/**
 * The course listing: the trending courses and the categories, each holding its courses.
 */
class StudyCourseModel(
    @SerializedName("trending_courses")
    var trendingCourses: ArrayList<CategoryLcourse>?,
    @SerializedName("learning_courses")
    var learningCourses: ArrayList<LearningCourse>?
) : BaseResponse()

/**
 * A category of the listing, or a course found by search; the counts are null in a category.
 */
data class LearningCourse(
    @SerializedName("name")
    var name: String?,
    @SerializedName("category_lcourse")
    var categoryLcourse: ArrayList<CategoryLcourse>?,
    @SerializedName("lcourse_content")
    var lcourseContent: LcourseContent?,
    @SerializedName("lexamples_count")
    var lExamplesCount: Int?,
    @SerializedName("linterview_questions_count")
    var linterview_questions_count: Int?
)

/**
 * The search reply uses the same LearningCourse shape. Here each item is a course, with its
 * content and its counts filled in.
 */
class SearchCourseModel(
    @SerializedName("_data")
    var data: ArrayList<LearningCourse>?
) : BaseResponse()
