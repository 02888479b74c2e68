/*
 * Runs TopicContentActivity under Robolectric against a local StudyBackend to check topic
 * navigation, premium gating, lesson completion and the quiz flow. setUp points Retrofit at the
 * backend and sets a token. It also initialises shared preferences and fills the static
 * ChapterActivity.lchapters from the listing of course 101. open then picks a chapter and topic
 * from that list and launches the activity, so setUp must finish first. The helpers next, done and
 * fragmentView wait for the fragment in R.id.topicContainer before clicking or reading, because
 * content arrives asynchronously.
 */
package com.practice.studymaterial.ui

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.practice.studymaterial.R
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.ui.fragment.TopicContentFragment
import com.practice.studymaterial.ui.quiz.QuizStudyActivity
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TopicContentActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server with empty
     * in-memory progress.
     */
    val backend = StudyBackend()

    @Before
    fun setUp() {
        Retrofit.baseUrl = backend.start()
        StudyMaterialModel.accessToken = "t"
        SharePrefStudy.initializeSharePref(RuntimeEnvironment.getApplication())
        // The listing is awaited synchronously so the static list is set before any activity
        // starts; the !! on course makes setUp fail at once if the reply has no course.
        ChapterActivity.lchapters = runBlocking {
            Retrofit.getNetworkingGson()!!.getChapterListing(params = mapOf("lcourse_id" to "101")).await()
        }.course!!.lchapters
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * The prime flag is written before the activity is built, so it is already stored when setup()
     * drives the lifecycle. The controller is returned so tests can pause, resume or recreate the
     * activity.
     */
    fun open(chapterPosition: Int, topicPosition: Int, primeUser: Boolean = false) =
        ChapterActivity.lchapters!![chapterPosition].ltopics!![topicPosition].let { topic ->
            SharePrefStudy.setSharedPreferenceBooleanValue(Constants.IS_PRIME_USER, primeUser)
            val intent = Intent().putExtra(TopicContentActivity.COURSE_TOPIC_ID, topic.ltopicContent!!.ltopicId)
                .putExtra(TopicContentActivity.COURSE_PRE_TOPIC, topic)
                .putExtra("POSITION", chapterPosition)
                .putExtra("POSITION_TOPIC", topicPosition)
            Robolectric.buildActivity(TopicContentActivity::class.java, intent).setup()
        }

    /**
     * This gives null until the fragment transaction has been committed.
     */
    fun TopicContentActivity.topicFragment() = supportFragmentManager.findFragmentById(R.id.topicContainer)

    /**
     * The fragment can exist before its view is created, so the wait is on the view, not on the
     * fragment.
     */
    fun <T : View> TopicContentActivity.fragmentView(viewId: Int): T {
        waitFor { topicFragment()?.view != null }
        return topicFragment()!!.requireView().findViewById(viewId)
    }

    fun TopicContentActivity.next() {
        waitFor { topicFragment() != null }
        findViewById<View>(R.id.txtTopicNext).performClick()
        waitFor { true }
    }

    /**
     * Completion counts only once the container holds CompleteLessonsActivity and the backend has
     * seen a mark-complete request. The returned view is the start-new-lesson button.
     */
    fun TopicContentActivity.done() = next().let {
        waitFor { topicFragment() is CompleteLessonsActivity && backend.requests.any { "mark-complete" in it.path!! } }
        fragmentView<TextView>(R.id.txtStartNewLesson)
    }

    /**
     * This takes the next started intent off the shadow, so each call consumes one; it gives null
     * when none is queued.
     */
    fun TopicContentActivity.started() = shadowOf(this).nextStartedActivity

    // 302: heading+link kept, video next, complete names 303 and opens it
    @Test
    fun subtopicsCompleteOpensNext() {
        val controller = open(0, 1, true)
        val activity = controller.get()
        // The description arrives as HTML with a heading and a link, so the text is read as
        // Spanned and its first URLSpan carries the link.
        val content = activity.fragmentView<TextView>(R.id.contentView).text as Spanned
        assertTrue(content.startsWith("Functions"))
        assertEquals("https://kotlinlang.org/docs/functions.html", content.getSpans(0, 99, URLSpan::class.java)[0].url)
        activity.next()
        assertEquals("Functions on video", activity.fragmentView<TextView>(R.id.nameCourse).text)
        (activity.topicFragment() as TopicContentFragment).topicContent!!.subtopicVideo!!.videoPath = null
        activity.fragmentView<View>(R.id.playImage).performClick()
        assertEquals(activity.getString(R.string.video_not_availale), ShadowToast.getTextOfLatestToast())
        val startNewLesson = activity.done()
        assertEquals("Coroutines", activity.fragmentView<TextView>(R.id.nextLessonName).text)
        startNewLesson.performClick()
        assertEquals(303, activity.started().getIntExtra(TopicContentActivity.COURSE_TOPIC_ID, 0))
        // Starting the next topic also finishes this activity.
        assertTrue(activity.isFinishing)
        // LAST_TOPIC_POSITION is static state; recreating the activity must leave it unchanged.
        val position = ChapterActivity.LAST_TOPIC_POSITION
        controller.recreate()
        assertEquals(position, ChapterActivity.LAST_TOPIC_POSITION)
    }

    // free user: pro 303 gives the dialog; last topic 303 finishes
    @Test
    fun proNextNeedsPremiumLastFinishes() {
        var activity = open(0, 1).get()
        activity.next()
        activity.done().performClick()
        waitFor { true }
        // A single child fragment and no started activity show that the free user got the dialog
        // and not the next topic.
        assertEquals(1, activity.topicFragment()!!.childFragmentManager.fragments.size)
        assertNull(activity.started())
        activity = open(1, 0).get()
        assertEquals("10 min", activity.fragmentView<TextView>(R.id.timeQueTxt).text)
        // The static count is set before finishing, so the started intent must carry the value 2.
        ChapterActivity.interviewQuestionCount = 2
        activity.next()
        val finish = activity.done()
        assertEquals("Finish", finish.text)
        finish.performClick()
        assertEquals(2, activity.started().getIntExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, 0))
    }

    // quiz 403: tap explains, paused shows Resume, finished scores 2/2
    @Test
    fun quizExplainsResumesAndScores() {
        val controller = open(0, 0)
        val activity = controller.get()
        activity.next()
        activity.next()
        // Tapping option 1 in the topic's own options list reveals the explanation text.
        tap(activity.fragmentView(R.id.rvOptions), 1)
        assertTrue(activity.fragmentView<TextView>(R.id.solutionLayoutQuiz).text.startsWith("val cannot"))
        var quizActivity = quiz(activity, 1)
        // Backing out of the quiz pauses it. Pausing and resuming the topic activity afterwards
        // reloads the state, so its start button reads Resume.
        quizActivity.onBackPressed()
        waitFor { quizActivity.isFinishing }
        controller.pause().resume()
        waitFor { activity.fragmentView<TextView>(R.id.txtStart).text == "Resume" }
        quizActivity = quiz(activity, 2)
        quizActivity.findViewById<View>(R.id.btnQuizNext).performClick()
        waitFor { quizActivity.findViewById<TextView>(R.id.txtQuizScore).text == "Score: 2 / 2" }
    }

    /**
     * Rows are added after layout, so the wait holds until the wanted position exists.
     */
    fun tap(options: ViewGroup, position: Int) {
        waitFor { options.childCount > position }
        options.getChildAt(position).findViewById<View>(R.id.optionTxt).performClick()
    }

    /**
     * Robolectric records the started intent but does not launch the activity, so the quiz
     * activity is built from that intent by hand.
     */
    fun quiz(activity: TopicContentActivity, option: Int): QuizStudyActivity {
        val start = activity.fragmentView<View>(R.id.txtStart)
        assertTrue(start.isShown)
        start.performClick()
        val quizActivity = Robolectric.buildActivity(QuizStudyActivity::class.java, activity.started()).setup().get()
        tap(quizActivity.findViewById(R.id.rvQuizOptions), option)
        return quizActivity
    }
}
