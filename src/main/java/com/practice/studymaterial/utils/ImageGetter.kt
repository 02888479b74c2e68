/*
 * Supplies the drawables that Html asks for while it parses. Each call returns an empty holder at
 * once and fills it later, when Glide delivers the image. The shared callback scales the image to
 * the text view, puts it in the holder and sets the text again. GIFs take Glide's GIF path only
 * when load_gif is set, and their frames are then driven through the text view.
 */
package com.practice.studymaterial.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads the images of an HTML text with Glide into the TextView that shows it, scaled to the
 * view's width; with load_gif a GIF plays. A colour other than 0 is the text's colour.
 */
class ImageGetter(
    private val res: Resources,
    private val htmlTextView: TextView,
    private val context: Context,
    colour: Int = 0,
    private val load_gif: Boolean = false
) : Html.ImageGetter {

    init {
        // colour is a colour resource id resolved through ContextCompat, not a colour value.
        if (colour != 0) htmlTextView.setTextColor(ContextCompat.getColor(context, colour))
    }

    override fun getDrawable(url: String): Drawable {
        // The holder goes back empty and stays empty with zero bounds unless onResourceReady later
        // adds level 1.
        val holder = LevelListDrawable()
        val target = object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val width = htmlTextView.width.takeIf { it > 0 } ?: res.displayMetrics.widthPixels
                // Width falls back to the screen width while the view is not laid out yet, and the
                // divisor is at least 1 for drawables with no intrinsic width. The scale is capped
                // at 1, so images shrink but never grow: a 1080x600 image in a 540 px view gets
                // scale 0.5 and bounds 540x300, while a 300x200 image keeps 300x200.
                val scale = width.toFloat() / resource.intrinsicWidth.coerceAtLeast(1)
                val height = (resource.intrinsicHeight * scale.coerceAtMost(1f)).toInt()
                resource.setBounds(0, 0, (resource.intrinsicWidth * scale.coerceAtMost(1f)).toInt(), height)
                holder.addLevel(1, 1, resource)
                holder.setBounds(resource.bounds)
                holder.level = 1
                if (resource is GifDrawable) {
                    // The text view does not host the GIF itself, so the GIF's redraws and frame
                    // timers are routed to it; `when` is an uptime timestamp, so it is turned into
                    // a delay.
                    resource.callback = object : Drawable.Callback {
                        override fun invalidateDrawable(who: Drawable) = htmlTextView.invalidate()
                        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
                            htmlTextView.postDelayed(what, `when` - android.os.SystemClock.uptimeMillis())
                        }
                        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                            htmlTextView.removeCallbacks(what)
                        }
                    }
                    resource.start()
                }
                // Setting the text again lays it out with the image's size.
                htmlTextView.text = htmlTextView.text
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        }
        if (load_gif && url.endsWith(".gif", ignoreCase = true)) {
            Glide.with(context).asGif().load(url).into(object : CustomTarget<GifDrawable>() {
                override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                    target.onResourceReady(resource, null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            Glide.with(context).load(url).into(target)
        }
        return holder
    }
}
