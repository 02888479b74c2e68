package com.practice.studymaterial.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.practice.studymaterial.R
import com.practice.studymaterial.exo_player.VideoQualityModel
import com.practice.studymaterial.exo_player.VideoUrlExtractorStuty
import com.practice.studymaterial.model.Lsubtopic
import com.practice.studymaterial.view.hide
import com.practice.studymaterial.view.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Plays the video of a subtopic: the qualities come from VideoUrlExtractorStuty, the first one
 * plays at once and the row of buttons switches to another at the same position.
 */
class VideoPlayerActvity : AppCompatActivity() {

    companion object {
        const val LSUBTOPIC = "lsubtopic"
        private const val TAG = "VideoPlayerActvity"

        @JvmStatic
        fun newInstance(activity: Activity, lsubtopic: Lsubtopic) {
            val intent = Intent(activity, VideoPlayerActvity::class.java)
            intent.putExtra(LSUBTOPIC, lsubtopic)
            activity.startActivity(intent)
        }
    }

    // Cancelled in onDestroy, so a late extraction result never reaches a destroyed screen.
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private lateinit var videoView: VideoView
    private lateinit var qualityLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        val lsubtopic = intent.getSerializableExtra(LSUBTOPIC) as Lsubtopic?
        lsubtopic?.lsubtopicContent?.name?.let { title = it }

        // Activity.findViewById is declared nullable; these views are in the layout just set.
        videoView = findViewById<VideoView>(R.id.videoView)
        qualityLayout = findViewById<LinearLayout>(R.id.qualityLayout)
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)

        // With no subtopic or no video, the extractor is still called, with an empty url and type
        // 0.
        val url = lsubtopic?.subtopicVideo?.videoPath ?: ""
        val type = lsubtopic?.subtopicVideo?.videoType ?: 0
        Log.e(TAG, "onCreate url: $url type: $type")
        uiScope.launch {
            // The flow is cold: flowOn moves the extraction (network work) off the main thread,
            // and the list comes back here on the main thread.
            VideoUrlExtractorStuty().getExtractedVideoModels(url, type, "")
                .flowOn(Dispatchers.IO)
                .collect { models -> showQualities(models) }
        }
    }

    private fun showQualities(models: List<VideoQualityModel>?) {
        findViewById<ProgressBar>(R.id.videoProgress).hide()
        if (models.isNullOrEmpty()) {
            Log.e(TAG, "showQualities: no video qualities")
            findViewById<TextView>(R.id.videoNotAvailableTxt).show()
            Toast.makeText(this, getString(R.string.video_not_availale), Toast.LENGTH_SHORT).show()
            return
        }
        // Cleared first, so a later emission of the flow replaces the row of buttons instead of
        // adding a second one.
        qualityLayout.removeAllViews()
        for (model in models) {
            val button = Button(this)
            // A Vimeo file without a height has an empty label; its quality ("sd", "hd") names it.
            button.text = if (model.qLabel.isNotEmpty()) model.qLabel else model.qQuality
            // The tag holds the model itself, so playQuality can find the button of the quality
            // now playing.
            button.tag = model
            // The position is read when the button is tapped, not when it is made, so the new
            // quality goes on where the current stream is.
            button.setOnClickListener { playQuality(model, videoView.currentPosition) }
            qualityLayout.addView(button)
        }
        findViewById<LinearLayout>(R.id.qualityRow).show()
        // The first quality in the list starts from the beginning.
        playQuality(models[0], 0)
    }

    private fun playQuality(model: VideoQualityModel, position: Int) {
        Log.e(TAG, "playQuality: ${model.qLabel} at $position")
        videoView.setVideoURI(Uri.parse(model.qUrl))
        // Before the new stream is prepared VideoView keeps the position and seeks once prepared.
        if (position > 0) {
            videoView.seekTo(position)
        }
        videoView.start()
        // The quality playing now cannot be chosen again.
        for (i in 0 until qualityLayout.childCount) {
            // The comparison is by identity: only the button tagged with this very model object is
            // disabled.
            qualityLayout.getChildAt(i).isEnabled = qualityLayout.getChildAt(i).tag !== model
        }
    }

    override fun onDestroy() {
        uiScope.cancel()
        // Releases the media player of the current stream.
        videoView.stopPlayback()
        super.onDestroy()
    }
}
