// Stand-in for youtube-jextractor, which no registry here serves: only the members this app calls.
package com.github.kotvertolet.youtubejextractor.models.newModels

import com.google.gson.annotations.SerializedName

data class VideoPlayerConfig(
    @SerializedName("streamingData") var streamingData: StreamingData?
)

data class StreamingData(
    @SerializedName("formats") var muxedStreams: List<MuxedStream>?
)

data class MuxedStream(
    @SerializedName("url") var url: String?,
    @SerializedName("mimeType") var mimeType: String?,
    @SerializedName("height") var height: Int
)
