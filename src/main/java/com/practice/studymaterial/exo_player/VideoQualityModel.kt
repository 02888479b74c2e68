package com.practice.studymaterial.exo_player

/**
 * One playable quality of a video: its label, its height, the quality that sorts and tells the
 * qualities apart, and the stream URL.
 */
data class VideoQualityModel(
    val qLabel: String,
    val qHeight: String,
    val qQuality: String,
    val qUrl: String
)

// SubtopicVideo.videoType of a Vimeo id; any other type is a YouTube watch URL.
const val VIMEO_VIDEO_TYPE = 1

/**
 * A Vimeo id is collected from a flow, and the last list the flow emits is returned. The result is
 * null if the flow emits nothing. Every other type goes to the YouTube extractor.
 */
suspend fun extractedVideoModels(
    url: String,
    videoType: Int,
    extractor: VideoUrlExtractorStuty
): List<VideoQualityModel>? {
    if (videoType != VIMEO_VIDEO_TYPE) {
        return extractor.extractYoutubeVideoUrl(url)
    }
    var models: List<VideoQualityModel>? = null
    extractor.extractVimeoVideoUrl(url).collect { models = it }
    return models
}
