// Stand-in for youtube-jextractor, which no registry here serves: only the members this app calls.
package com.github.kotvertolet.youtubejextractor

import com.github.kotvertolet.youtubejextractor.exception.ExtractionException
import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException
import com.github.kotvertolet.youtubejextractor.models.newModels.VideoPlayerConfig
import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class YoutubeJExtractor {

    private val client = OkHttpClient()
    private val gson = Gson()

    /** Fetches the player config for [videoId] and reports it to [callback]; runs on the calling thread. */
    fun extract(videoId: String?, callback: JExtractorCallback) {
        if (videoId.isNullOrBlank()) {
            callback.onError(ExtractionException("Video id is null or blank"))
            return
        }
        val base = System.getProperty("youtube.base.url", "https://www.youtube.com/")
        val url = "${base}youtubei/v1/player".toHttpUrlOrNull()
            ?.newBuilder()
            ?.addQueryParameter("videoId", videoId)
            ?.build()
        if (url == null) {
            callback.onError(ExtractionException("Bad base url: $base"))
            return
        }

        val body = try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    callback.onNetworkException(
                        YoutubeRequestException("HTTP ${response.code} for video $videoId")
                    )
                    return
                }
                response.body?.string() ?: ""
            }
        } catch (e: IOException) {
            callback.onNetworkException(YoutubeRequestException("Request failed for video $videoId", e))
            return
        }

        val config = try {
            gson.fromJson(body, VideoPlayerConfig::class.java)
        } catch (e: JsonParseException) {
            callback.onError(ExtractionException("Could not parse player response: ${e.message}"))
            return
        }
        if (config?.streamingData == null) {
            callback.onError(ExtractionException("No streamingData for video $videoId"))
            return
        }
        callback.onSuccess(config)
    }
}
