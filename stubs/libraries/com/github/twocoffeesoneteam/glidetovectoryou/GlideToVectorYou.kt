// Stand-in for GlideToVectorYou, which no registry here serves: only the members this app calls.
package com.github.twocoffeesoneteam.glidetovectoryou

import android.app.Activity
import android.graphics.drawable.PictureDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.caverock.androidsvg.SVG
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.Executors

class GlideToVectorYou {
    companion object {
        private const val TAG = "GlideToVectorYou"
        private val client by lazy { OkHttpClient() }
        private val executor by lazy { Executors.newFixedThreadPool(2) }

        /** Loads the SVG at [uri] into [imageView]; on failure the view is left as it was. */
        @JvmStatic
        fun justLoadImage(activity: Activity, uri: Uri, imageView: ImageView) {
            // Unlike the library, which loads through Glide, this stub fetches with its own OkHttp
            // client on a two-thread pool, so nothing is cached and the load is not tied to the
            // activity's lifecycle.
            executor.execute {
                try {
                    val request = Request.Builder().url(uri.toString()).build()
                    val svg = client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $uri")
                        val body = response.body ?: throw IOException("Empty body for $uri")
                        body.byteStream().use { SVG.getFromInputStream(it) }
                    }
                    val drawable = PictureDrawable(svg.renderToPicture())
                    activity.runOnUiThread {
                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                        imageView.setImageDrawable(drawable)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Could not load SVG from $uri", e)
                }
            }
        }
    }
}
