/*
 * Tests the video URL extractor and the video player screen against a local StudyBackend. setUp
 * points Retrofit and the "youtube.base.url" system property at the same server URL. models takes
 * the first value emitted by the extractor's flow for a URL and a type, which is 1 for the Vimeo
 * cases and 2 for the YouTube ones. open fetches topic 301, takes its type-2 subtopic and can swap
 * in another video. It then launches the player from the intent that newInstance starts.
 */
package com.practice.studymaterial.ui

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.VideoView
import com.practice.studymaterial.R
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.exo_player.VideoUrlExtractorStuty
import com.practice.studymaterial.model.SubtopicVideo
import com.practice.studymaterial.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActvityTest {
    private val backend = StudyBackend()

    @Before
    fun setUp() {
        val base = backend.start()
        Retrofit.baseUrl = base
        System.setProperty("youtube.base.url", base)
        StudyMaterialModel.accessToken = "token-1"
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun models(url: String, type: Int) =
        runBlocking { VideoUrlExtractorStuty().getExtractedVideoModels(url, type, "").first() }

    @Test // Vimeo files keep the data's order; YouTube gives one mp4 per height sorted by number.
    fun extractsQualities() {
        val vimeo = models("76979871", 1)!!
        // Duplicate labels are kept, so two "hd" entries survive in the data's order.
        assertEquals(listOf("sd", "hd", "hd"), vimeo.map { it.qQuality })
        assertEquals("https://player.vimeo.example/76979871/1080.mp4", vimeo[2].qUrl)
        val youtubeUrl = "https://www.youtube.com/watch?v=abc123"
        val youtube = models(youtubeUrl, 2)!!
        assertEquals(listOf("144p", "360p", "720p", "1080p"), youtube.map { it.qQuality })
        assertEquals("https://video.youtube.example/abc123/720a.mp4", youtube[2].qUrl)
        // An extra time parameter on the watch URL must give the same list as the plain URL.
        assertEquals(youtube, models("$youtubeUrl&t=30", 2))
        // Ids that are not known give null rather than an empty list.
        assertNull(models("999", 1))
        assertNull(models("https://www.youtube.com/watch?v=zzz", 2))
    }

    private fun open(video: SubtopicVideo? = null): VideoPlayerActvity {
        val videoSubtopic = runBlocking {
            Retrofit.getNetworkingGson()!!.getChapterTopicDetail(params = mapOf("ltopic_id" to "301")).await()
        }.lsubtopics.first { it.type == 2 }
        val subtopic = if (video == null) videoSubtopic else videoSubtopic.copy(subtopicVideo = video)
        // A plain launcher activity only captures the intent newInstance starts; its shadow hands
        // that intent back.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoPlayerActvity.newInstance(launcher, subtopic)
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(VideoPlayerActvity::class.java, intent).setup().get()
    }

    @Test // The first quality plays and the buttons show the labels; an unknown id says so.
    fun playsFirstQualityOrSaysNotAvailable() {
        val player = open()
        val row = player.findViewById<LinearLayout>(R.id.qualityLayout)
        waitFor { row.childCount == 3 }
        assertEquals("https://player.vimeo.example/76979871/360.mp4",
            shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoURIString)
        assertEquals(listOf("360", "720", "1080"), (0..2).map { (row.getChildAt(it) as Button).text.toString() })
        // A video id that is not known must show the not-available text and toast.
        val unknownVideo = open(SubtopicVideo(null, "999", 1))
        waitFor { unknownVideo.findViewById<View>(R.id.videoNotAvailableTxt).visibility == View.VISIBLE }
        assertEquals(unknownVideo.getString(R.string.video_not_availale), ShadowToast.getTextOfLatestToast())
    }
}
