// Stand-in for youtube-jextractor, which no registry here serves: only the members this app calls.
package com.github.kotvertolet.youtubejextractor.exception

class ExtractionException(message: String) : Exception(message)
