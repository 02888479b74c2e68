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
        val v = models("76979871", 1)!!
        assertEquals(listOf("sd", "hd", "hd"), v.map { it.qQuality })
        assertEquals("https://player.vimeo.example/76979871/1080.mp4", v[2].qUrl)
        val y = "https://www.youtube.com/watch?v=abc123"
        val yt = models(y, 2)!!
        assertEquals(listOf("144p", "360p", "720p", "1080p"), yt.map { it.qQuality })
        assertEquals("https://video.youtube.example/abc123/720a.mp4", yt[2].qUrl)
        assertEquals(yt, models("$y&t=30", 2))
        assertNull(models("999", 1))
        assertNull(models("https://www.youtube.com/watch?v=zzz", 2))
    }

    private fun open(video: SubtopicVideo? = null): VideoPlayerActvity {
        val sub = runBlocking {
            Retrofit.getNetworkingGson()!!.getChapterTopicDetail(params = mapOf("ltopic_id" to "301")).await()
        }.lsubtopics.first { it.type == 2 }.let { s -> video?.let { s.copy(subtopicVideo = it) } ?: s }
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideoPlayerActvity.newInstance(launcher, sub)
        val intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(VideoPlayerActvity::class.java, intent).setup().get()
    }

    @Test // The first quality plays and the buttons show the labels; an unknown id says so.
    fun playsFirstQualityOrSaysNotAvailable() {
        val a = open()
        val row = a.findViewById<LinearLayout>(R.id.qualityLayout)
        waitFor { row.childCount == 3 }
        assertEquals("https://player.vimeo.example/76979871/360.mp4",
            shadowOf(a.findViewById<VideoView>(R.id.videoView)).videoURIString)
        assertEquals(listOf("360", "720", "1080"), (0..2).map { (row.getChildAt(it) as Button).text.toString() })
        val b = open(SubtopicVideo(null, "999", 1))
        waitFor { b.findViewById<View>(R.id.videoNotAvailableTxt).visibility == View.VISIBLE }
        assertEquals(b.getString(R.string.video_not_availale), ShadowToast.getTextOfLatestToast())
    }
}
