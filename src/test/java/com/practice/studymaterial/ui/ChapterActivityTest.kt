/*
 * Drives the chapter screen of course 101 under Robolectric against a local backend. It covers
 * topic taps, the locked pro topic, the certificate dialog with its download and PDF hand-off, and
 * the interview answers. Each test sets the last-visited topic position and the interview count
 * before launch, and start waits until both chapter rows are laid out. Progress lives on the
 * backend, so topics marked complete through the API change what the next launch shows.
 */
package com.practice.studymaterial.ui

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.os.Environment.getExternalStoragePublicDirectory
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R.id
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.ui.dialog.CertificateDialogFragment
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ChapterActivityTest {
    private val backend = StudyBackend()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: ChapterActivity

    @Before
    fun setUp() {
        // The preference store must be initialized before the certificate flag and the user id are
        // written.
        Retrofit.baseUrl = backend.start()
        StudyMaterialModel.accessToken = "t"
        SharePrefStudy.initializeSharePref(app)
        SharePrefStudy.setSharedPreferenceBooleanValue("show_ceritificate", true)
        // User id 21 reappears in the expected certificate file name, 21_Kotlin Basics.pdf.
        SharePrefStudy.setSharePreferenceStringValue(CertificateDialogFragment.USER_ID, "21")
    }

    @After
    fun end() = backend.shutdown()

    private fun start(lastTopicPosition: Int, interviewQuestionCount: Int = 0) {
        // LAST_TOPIC_POSITION is static, so it is set before launch, and it decides which chapter
        // opens.
        ChapterActivity.LAST_TOPIC_POSITION = lastTopicPosition
        val intent = Intent(app, ChapterActivity::class.java)
            .putExtra(ChapterActivity.COURSE_ID, 101)
            .putExtra(ChapterActivity.COURSE_NAME, "Kotlin Basics")
            .putExtra(ChapterActivity.EXAMPLE_COUNT, 0)
            .putExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, interviewQuestionCount)
        activity = Robolectric.buildActivity(ChapterActivity::class.java, intent).setup().get()
        waitFor { recyclerView(id.chapterRecyclerView).childCount == 2 }
    }

    private fun view(viewId: Int): View = activity.findViewById(viewId)
    private fun recyclerView(viewId: Int): RecyclerView = activity.findViewById(viewId)
    /**
     * getChildAt returns null past the last child, so a collapsed chapter yields null topics.
     */
    private fun topic(chapterPosition: Int, topicPosition: Int) = recyclerView(id.chapterRecyclerView)
        .getChildAt(chapterPosition).findViewById<ViewGroup>(id.topicsContainer).getChildAt(topicPosition)

    @Test // a topic tap starts it with its id and positions
    fun topicTapOpens() {
        start(0)
        topic(0, 1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        val extras = listOf(TopicContentActivity.COURSE_TOPIC_ID, "POSITION", "POSITION_TOPIC")
        // The second topic of the first chapter carries topic id 302, chapter position 0 and topic
        // position 1; -1 marks a missing extra.
        assertEquals(listOf(TopicContentActivity::class.java.name, 302, 0, 1),
            listOf(started.component!!.className) + extras.map { started.getIntExtra(it, -1) })
    }

    @Test // the last-visited topic's chapter opens; its pro topic is locked
    fun lastOpensProLocked() {
        start(2)
        // The first chapter stays collapsed and has no topic rows.
        assertNull(topic(0, 0))
        topic(1, 0).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun certificate(): View {
        view(id.txtSeePreview).performClick()
        // Idling lets the dialog's fragment transactions run before its view is read.
        waitFor { true }
        // The certificate view sits in the first child fragment of the first fragment on the
        // screen.
        return activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0].requireView()
    }

    @Test // unfinished: no download; finished: its download ends in a PDF view
    fun certificateOpens() {
        start(0)
        assertEquals(View.GONE, certificate().findViewById<View>(id.layoutCertificateActions).visibility)
        runBlocking {
            // Marking topics 301 to 303 complete on the backend finishes the course, and the
            // second start reloads it with that progress.
            for (topicId in 301..303) {
                Retrofit.getNetworkingGson()!!.topicCompleteMark(params = mapOf("ltopic_id" to "$topicId")).await()
            }
        }
        start(0)
        certificate().findViewById<View>(id.btnDownloadCertificate).performClick()
        // Exactly one DownloadManager request must be queued.
        waitFor { shadowOf(app.getSystemService(DownloadManager::class.java)).requestCount == 1 }
        val downloads = getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS)
        // External storage is pointed at the parent of the downloads folder so that the screen
        // resolves the same path. The shadow DownloadManager fetches nothing, so the PDF is
        // written by hand at LearnHub/<user id>_<course name>.pdf.
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        File(downloads, "LearnHub/21_Kotlin Basics.pdf").apply { parentFile!!.mkdirs() }.writeText("%PDF")
        // The completion broadcast is what makes the screen open the saved file.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        waitFor { true }
        val started = shadowOf(activity).nextStartedActivity
        // The PDF is handed on as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf", "content://com.practice.studymaterial.provider"),
            listOf(started.action, started.type, "${started.data!!.scheme}://${started.data!!.authority}"))
    }

    @Test // interview questions open one answer at a time
    fun interviewOneAtATime() {
        // A count of 2 matches the two question rows waited for below.
        start(0, 2)
        view(id.btnInterviewQuestions).performClick()
        val questions = recyclerView(id.interviewRecyclerView)
        waitFor { questions.childCount == 2 }
        // isShown is true only when the view and all its ancestors are visible.
        fun shown(position: Int) = questions.getChildAt(position).findViewById<View>(id.txtSolution).isShown
        questions.getChildAt(0).performClick()
        waitFor { shown(0) && !shown(1) }
        questions.getChildAt(1).performClick()
        waitFor { shown(1) && !shown(0) }
    }
}
