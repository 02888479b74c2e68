/*
 * Holds one path string for each kind of image, video or file. Gson fills each property from the
 * snake_case JSON key named in its SerializedName annotation.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

/**
 * Some JSON keys differ from their property names, as learning_course_image_path fills
 * categoryImagePath. Renaming a property leaves parsing unchanged, while editing an annotation's
 * key changes which JSON field fills it. Every property is a var, so values can be replaced after
 * parsing.
 */
data class ImagePath(
    @SerializedName("learning_course_image_path")
    var categoryImagePath: String,
    @SerializedName("question_option_image_path")
    var questionOptionImagePath: String,
    @SerializedName("questions_direction_image_path")
    var questionsDirectionImagePath: String,
    @SerializedName("questions_image_path")
    var questionsImagePath: String,
    @SerializedName("slider_image_path")
    var sliderImagePath: String,
    @SerializedName("study_materials_path")
    var studyMaterialsPath: String,
    @SerializedName("topic_assignment_image_path")
    var topicAssignmentImagePath: String,
    @SerializedName("user_image_path")
    var userImagePath: String,
    @SerializedName("video_course_image_path")
    var videoCourseImagePath: String,
    @SerializedName("video_file_path")
    var videoFilePath: String,
    @SerializedName("vtopic_video_path")
    var vtopicVideoPath: String,
    @SerializedName("application_image_path")
    var applicationImagePath: String
)
