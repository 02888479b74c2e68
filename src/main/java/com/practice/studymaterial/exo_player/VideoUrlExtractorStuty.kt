/*
 * Builds lists of playable video qualities from Vimeo and YouTube links, each item a
 * VideoQualityModel holding a label, quality and direct stream URL. The Vimeo path turns the link
 * into an id, asks a Retrofit service for the clip details as JSON and maps each file entry,
 * emitting one list or null through a cold Flow. The YouTube path cuts the video id out of a watch
 * link, runs the extractor on a background coroutine and resumes a suspended caller from its
 * callback. Both paths report failure as null rather than throwing.
 */
package com.practice.studymaterial.exo_player

import android.util.Log
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.github.kotvertolet.youtubejextractor.JExtractorCallback
import com.github.kotvertolet.youtubejextractor.YoutubeJExtractor
import com.github.kotvertolet.youtubejextractor.exception.ExtractionException
import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException
import com.github.kotvertolet.youtubejextractor.models.newModels.VideoPlayerConfig
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.practice.studymaterial.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class VideoUrlExtractorStuty {
    private val okHttpClient: OkHttpClient
    private val retrofit: Retrofit
    private val networking: RetrofitClient

    init {
        // Stetho is added before the BODY-level logger, so OkHttp runs the interceptors in that
        // order on each call.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor(StethoInterceptor())
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        okHttpClient = builder.addInterceptor(logging).build()

        // The scalars converter hands bodies back as plain strings, and the coroutine adapter lets
        // service methods return Deferred values.
        retrofit = Retrofit.Builder()
            .baseUrl("https://api.vimeo.com/")
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

        networking = retrofit.create(RetrofitClient::class.java)
    }

    companion object {
        private const val TAG = "VideoUrlExtractor"
        const val VIDEO_URL = "VideoUrl"
        const val VIDEO_TYPE = "VideoType"
        const val VIMEO_TOKEN = "VideoToken"
    }

    fun getExtractedVideoModels(
        url: String,
        videoType: Int,
        vimeoToken: String
    ): Flow<List<VideoQualityModel>?> = flow {
        emit(extractedVideoModels(url, videoType, this@VideoUrlExtractorStuty))
    }

    internal fun extractVimeoVideoUrl(
        url: String
    ): Flow<List<VideoQualityModel>?> = flow {
        try {
            val identifier = getExtractedIdentifier(url)
            Log.v(TAG, "getExtractedIdentifier $identifier")
            val mapVimeo = HashMap<String, String?>()
            mapVimeo["vimeo_key"] = identifier
            // The request goes through getNetworkingGson rather than the networking field, with
            // the id under the vimeo_key map entry; a null client or null response both lead to a
            // null emission.
            val jsonObject = com.practice.studymaterial.api.Retrofit.getNetworkingGson()
                ?.vimeoVideoDetails(hashMap = mapVimeo)
                ?.await()
            if (jsonObject == null) {
                Log.v(TAG, "Empty Response Vimeo")
                emit(null)
            } else {
                try {
                    val models = ArrayList<VideoQualityModel>()
                    // Expects a _data object holding a files array; a missing key or wrong type
                    // throws, is caught below, and yields null instead of a partial list.
                    val files = jsonObject.get("_data").asJsonObject["files"].asJsonArray
                    for (item in files) {
                        val filesDetails = item.asJsonObject
                        var height = ""
                        // Height is optional and falls back to an empty string, while quality and
                        // link must be present.
                        if (filesDetails.has("height")) {
                            height = filesDetails["height"].asString
                        }
                        models.add(
                            VideoQualityModel(
                                height,
                                height,
                                filesDetails["quality"].asString,
                                filesDetails["link"].asString
                            )
                        )
                    }
                    emit(models)
                } catch (t: Throwable) {
                    Log.v(TAG, "extractVimeoVideoUrl Parsing Exc $t")
                    emit(null)
                }
            }
        } catch (t: Throwable) {
        }
    }


    /**
     * Example: "123456" is returned as is, and "123456/abcdef" splits into ["123456", "abcdef"]
     * and returns "123456".
     */
    private fun getExtractedIdentifier(url: String): String {
        try {
            if (url.isDigitsOnly()) {
                return url
            }
            val list = url.split("/").toTypedArray()
            return if (list.isNotEmpty()) {
                list[0]
            } else {
                ""
            }
        } catch (t: Throwable) {}
        return ""
    }

    /**
     * An empty sequence returns true because the loop never runs, so an empty url comes back
     * unchanged.
     */
    private fun CharSequence.isDigitsOnly(): Boolean {
        for (i in 0 until length) {
            if (!Character.isDigit(this[i])) {
                return false
            }
        }
        return true
    }

    internal suspend fun extractYoutubeVideoUrl(url: String?): List<VideoQualityModel>? =
        suspendCancellableCoroutine { continuation ->
            GlobalScope.launch(Dispatchers.IO) {
                val videoId = url
                    ?.substring(url.indexOf("watch?v="))
                    ?.replace("watch?v=", "")
                    .let {
                        // Strip a trailing timestamp parameter from the video id
                        if (it?.contains("&t=")!!) {
                            it.substring(0, it.indexOf("&t="))
                        } else {
                            it
                        }
                    }
                val extractor = YoutubeJExtractor()
                try {
                    extractor.extract(videoId, object : JExtractorCallback {
                        override fun onSuccess(videoData: VideoPlayerConfig?) {
                            val list = ArrayList<VideoQualityModel>()
                            videoData?.streamingData?.muxedStreams?.forEach {
                                // Keeps only mp4 muxed streams that have a URL, and skips a stream
                                // whose height label such as "720p" is already in the list, so
                                // each height appears once.
                                if (!it.url.isNullOrEmpty() && it.mimeType?.contains("video/mp4")!!) {
                                    if (list.singleOrNull { model -> model.qQuality == "${it.height}p" } == null) {
                                        list.add(
                                            VideoQualityModel(
                                                "${it.height}p",
                                                "${it.height}p",
                                                "${it.height}p",
                                                it.url!!
                                            )
                                        )
                                    }
                                }
                            }
                            // Sorts by the numeric height, so "1080p" becomes 1080 and comes after
                            // "360p"; the lambda after resume only logs if the coroutine was
                            // cancelled.
                            continuation.resume(list.sortedBy {
                                it.qQuality.replace("p", "").toInt()
                            }) {
                                Log.e(TAG, "Exception $it")
                            }
                        }

                        // A network failure resumes the caller with null, the same result as a
                        // general extraction error.
                        override fun onNetworkException(exception: YoutubeRequestException?) {
                            exception?.printStackTrace()
                            continuation.resume(null) {
                                Log.e(TAG, "Exception $it")
                            }
                        }

                        override fun onError(exception: Exception?) {
                            exception?.printStackTrace()
                            continuation.resume(null) {
                                Log.e(TAG, "Exception $it")
                            }
                        }
                    })
                } catch (e: ExtractionException) {

                } catch (e: YoutubeRequestException) {

                }
            }
        }
}
