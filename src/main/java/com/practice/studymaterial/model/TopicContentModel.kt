/*
 * Gson shapes of one topic's content reply, which TopicContentActivity walks one subtopic at a
 * time. Every class below Lsubtopic is Serializable, so a whole subtopic with its text, video and
 * questions can be passed on as one object; TopicContentFragment.newInstance takes one Lsubtopic.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills this by reflection, so a reply without lsubtopics leaves it null despite the type;
 * TopicContentActivity falls back to an empty list.
 */
class TopicContentModel(
    @SerializedName("lsubtopics")
    var lsubtopics: ArrayList<Lsubtopic>
) : BaseResponse()

/**
 * One part of a topic: text with code (CONTENT_TOPIC_TYPE), a video or a quiz. pausedLsubtopic
 * holds the answers of a paused quiz, question id to chosen option id.
 */
data class Lsubtopic(
    @SerializedName("type")
    var type: Int,
    @SerializedName("is_checked")
    var isChecked: Boolean = false,
    @SerializedName("ltopic_id")
    var ltopicId: Int,
    @SerializedName("quiz_type")
    var quizType: Int = 0,
    @SerializedName("lquestions_count")
    var lquestionsCount: Int = 0,
    @SerializedName("paused_lsubtopic")
    var pausedLsubtopic: HashMap<String, Int>?,
    @SerializedName("lsubtopic_content")
    var lsubtopicContent: LsubtopicContent?,
    @SerializedName("subtopic_video")
    var subtopicVideo: SubtopicVideo?,
    @SerializedName("lquestions")
    var lquestions: ArrayList<Lquestion>?
) : Serializable

/**
 * Every field is nullable; code, output and explanation are the parts of a text-with-code
 * subtopic.
 */
data class LsubtopicContent(
    @SerializedName("lsubtopic_id")
    var lsubtopicId: Int,
    @SerializedName("name")
    var name: String?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("duration")
    var duration: String?,
    @SerializedName("instruction")
    var instruction: String?,
    @SerializedName("lsubtopic_code")
    var lsubtopic_code: String?,
    @SerializedName("lsubtopic_output")
    var lsubtopic_output: String?,
    @SerializedName("lsubtopic_explanation")
    var lsubtopic_explanation: String?
) : Serializable

/**
 * videoType chooses the extractor: VIMEO_VIDEO_TYPE (1) makes videoPath a Vimeo id, any other
 * value a YouTube watch URL; it is 0 when absent.
 */
data class SubtopicVideo(
    @SerializedName("thumbnail")
    var thumbnail: String?,
    @SerializedName("video_path")
    var videoPath: String?,
    @SerializedName("video_type")
    var videoType: Int = 0
) : Serializable

/**
 * ldirection holds the direction text and loptions the choices; isAnswered is local state with no
 * annotated key and starts false.
 */
data class Lquestion(
    @SerializedName("id")
    var id: Int,
    @SerializedName("text")
    var text: String?,
    @SerializedName("ldirection")
    var ldirection: Ldirection?,
    @SerializedName("loptions")
    var loptions: ArrayList<Loption>?,
    @SerializedName("explanation")
    var explanation: String?,
    @SerializedName("explanation_link")
    var explanationLink: String?,
    var isAnswered: Boolean = false
) : Serializable

data class Ldirection(
    @SerializedName("text")
    var text: String?
) : Serializable

/**
 * An option's id is the value that Lsubtopic.pausedLsubtopic stores for a question, and the one
 * TopicContentActivity.onClickListener logs.
 */
data class Loption(
    @SerializedName("id")
    var id: Int,
    @SerializedName("text")
    var text: String?
) : Serializable
