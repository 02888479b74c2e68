/*
 * Holds the preference keys and the subtopic type codes that the screens share, and loads an SVG
 * image from a URL into an ImageView through GlideToVectorYou.
 */
package com.practice.studymaterial.utils

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou

object Constants {

    // Preference keys
    const val IS_PRIME_USER = "is_prime_user"
    const val COURSE_IMAGE = "course_image"

    // Lsubtopic.type values
    const val CONTENT_TOPIC_TYPE = 1
    const val VIDEO_TOPIC_TYPE = 2
    const val QUIZ_TOPIC_TYPE = 3

    fun fetchSvg(activity: Activity, url: String, imageView: ImageView) {
        GlideToVectorYou.justLoadImage(activity, Uri.parse(url), imageView)
    }
}
