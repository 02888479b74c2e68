package com.practice.studymaterial.ui

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment.*
import android.view.*
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.*
import com.practice.studymaterial.R.id
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.ui.dialog.CertificateDialogFragment
import com.practice.studymaterial.utils.SharePrefStudy
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ChapterActivityTest {
    private val backend = StudyBackend()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: ChapterActivity

    @Before fun setUp() {
        Retrofit.baseUrl = backend.start()
        StudyMaterialModel.accessToken = "t"
        SharePrefStudy.initializeSharePref(app)
        SharePrefStudy.setSharedPreferenceBooleanValue("show_ceritificate", true)
        SharePrefStudy.setSharePreferenceStringValue(CertificateDialogFragment.USER_ID, "21")
    }

    @After fun end() = backend.shutdown()

    private fun start(last: Int, qs: Int = 0) {
        ChapterActivity.LAST_TOPIC_POSITION = last
        val i = Intent(app, ChapterActivity::class.java).putExtra(ChapterActivity.COURSE_ID, 101).putExtra(ChapterActivity.COURSE_NAME, "Kotlin Basics")
            .putExtra(ChapterActivity.EXAMPLE_COUNT, 0).putExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, qs)
        activity = Robolectric.buildActivity(ChapterActivity::class.java, i).setup().get()
        waitFor { rv(id.chapterRecyclerView).childCount == 2 }
    }

    private fun v(i: Int): View = activity.findViewById(i)
    private fun rv(i: Int): RecyclerView = activity.findViewById(i)
    private fun topic(ch: Int, t: Int) = rv(id.chapterRecyclerView).getChildAt(ch)
        .findViewById<ViewGroup>(id.topicsContainer).getChildAt(t)

    @Test // a topic tap starts it with its id and positions
    fun topicTapOpens() {
        start(0)
        topic(0, 1).performClick()
        val s = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(TopicContentActivity::class.java.name, 302, 0, 1),
            listOf(s.component!!.className) + listOf(TopicContentActivity.COURSE_TOPIC_ID, "POSITION", "POSITION_TOPIC").map { s.getIntExtra(it, -1) })
    }

    @Test // the last-visited topic's chapter opens; its pro topic is locked
    fun lastOpensProLocked() {
        start(2)
        assertNull(topic(0, 0))
        topic(1, 0).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun cert(): View {
        v(id.txtSeePreview).performClick()
        waitFor { true }
        return activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0].requireView()
    }

    @Test // unfinished: no download; finished: its download ends in a PDF view
    fun certificateOpens() {
        start(0)
        assertEquals(View.GONE, cert().findViewById<View>(id.layoutCertificateActions).visibility)
        runBlocking { for (t in 301..303) Retrofit.getNetworkingGson()!!.topicCompleteMark(params = mapOf("ltopic_id" to "$t")).await() }
        start(0)
        cert().findViewById<View>(id.btnDownloadCertificate).performClick()
        waitFor { shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount == 1 }
        val dir = getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS)
        ShadowEnvironment.setExternalStorageDirectory(dir.parentFile!!.toPath())
        File(dir, "LearnHub/21_Kotlin Basics.pdf").apply { parentFile!!.mkdirs() }.writeText("%PDF")
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        waitFor { true }
        val s = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf", "content://com.practice.studymaterial.provider"),
            listOf(s.action, s.type, "${s.data!!.scheme}://${s.data!!.authority}"))
    }

    @Test // interview questions open one answer at a time
    fun interviewOneAtATime() {
        start(0, 2)
        v(id.btnInterviewQuestions).performClick()
        val q = rv(id.interviewRecyclerView)
        waitFor { q.childCount == 2 }
        fun shown(i: Int) = q.getChildAt(i).findViewById<View>(id.txtSolution).isShown
        q.getChildAt(0).performClick()
        waitFor { shown(0) && !shown(1) }
        q.getChildAt(1).performClick()
        waitFor { shown(1) && !shown(0) }
    }
}
