// Stand-in for youtube-jextractor, which no registry here serves: only the members this app calls.
package com.github.kotvertolet.youtubejextractor.exception

class YoutubeRequestException(message: String, cause: Throwable? = null) : Exception(message, cause)
