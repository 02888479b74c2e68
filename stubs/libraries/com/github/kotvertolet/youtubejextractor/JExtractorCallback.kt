// Stand-in for youtube-jextractor, which no registry here serves: only the members this app calls.
package com.github.kotvertolet.youtubejextractor

import com.github.kotvertolet.youtubejextractor.exception.YoutubeRequestException
import com.github.kotvertolet.youtubejextractor.models.newModels.VideoPlayerConfig

interface JExtractorCallback {
    fun onSuccess(videoData: VideoPlayerConfig?)
    fun onNetworkException(exception: YoutubeRequestException?)
    fun onError(exception: Exception?)
}
