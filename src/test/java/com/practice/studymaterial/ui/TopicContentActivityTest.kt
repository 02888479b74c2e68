package com.practice.studymaterial.ui

import android.content.Intent
import android.text.*
import android.text.style.*
import android.view.*
import android.widget.TextView
import com.practice.studymaterial.*
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.ui.quiz.QuizStudyActivity
import com.practice.studymaterial.utils.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicContentActivityTest {
    val backend = StudyBackend()

    @Before fun setUp() {
        Retrofit.baseUrl = backend.start()
        StudyMaterialModel.accessToken = "t"
        SharePrefStudy.initializeSharePref(RuntimeEnvironment.getApplication())
        ChapterActivity.lchapters = runBlocking { Retrofit.getNetworkingGson()!!.getChapterListing(params = mapOf("lcourse_id" to "101")).await() }.course!!.lchapters
    }

    @After fun tearDown() = backend.shutdown()

    fun open(c: Int, t: Int, p: Boolean = false) = ChapterActivity.lchapters!![c].ltopics!![t].let {
        SharePrefStudy.setSharedPreferenceBooleanValue(Constants.IS_PRIME_USER, p)
        Robolectric.buildActivity(TopicContentActivity::class.java, Intent().putExtra(TopicContentActivity.COURSE_TOPIC_ID, it.ltopicContent!!.ltopicId)
            .putExtra(TopicContentActivity.COURSE_PRE_TOPIC, it).putExtra("POSITION", c).putExtra("POSITION_TOPIC", t)).setup()
    }
    fun TopicContentActivity.f() = supportFragmentManager.findFragmentById(R.id.topicContainer)
    fun <T : View> TopicContentActivity.v(id: Int): T { waitFor { f()?.view != null }; return f()!!.requireView().findViewById(id) }
    fun TopicContentActivity.next() { waitFor { f() != null }; findViewById<View>(R.id.txtTopicNext).performClick(); waitFor { true } }
    fun TopicContentActivity.done() = next().let {
        waitFor { f() is CompleteLessonsActivity && backend.requests.any { "mark-complete" in it.path!! } }
        v<TextView>(R.id.txtStartNewLesson)
    }
    fun TopicContentActivity.started() = shadowOf(this).nextStartedActivity

    // 302: heading+link kept, video next, complete names 303 and opens it
    @Test fun subtopicsCompleteOpensNext() {
        val a = open(0, 1, true).get()
        val h = a.v<TextView>(R.id.contentView).text as Spanned
        assertTrue(h.startsWith("Functions"))
        assertEquals("https://kotlinlang.org/docs/functions.html", h.getSpans(0, 99, URLSpan::class.java)[0].url)
        a.next()
        assertEquals("Functions on video", a.v<TextView>(R.id.nameCourse).text)
        val b = a.done()
        assertEquals("Coroutines", a.v<TextView>(R.id.nextLessonName).text)
        b.performClick()
        assertEquals(303, a.started().getIntExtra(TopicContentActivity.COURSE_TOPIC_ID, 0))
        assertTrue(a.isFinishing)
    }

    // free user: pro 303 gives the dialog; last topic 303 finishes
    @Test fun proNextNeedsPremiumLastFinishes() {
        var a = open(0, 1).get()
        a.next(); a.done().performClick(); waitFor { true }
        assertEquals(1, a.f()!!.childFragmentManager.fragments.size)
        assertNull(a.started())
        a = open(1, 0).get()
        assertEquals("10 min", a.v<TextView>(R.id.timeQueTxt).text)
        ChapterActivity.interviewQuestionCount = 2
        a.next(); val b = a.done()
        assertEquals("Finish", b.text); b.performClick()
        assertEquals(2, a.started().getIntExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, 0))
    }

    // quiz 403: tap explains, paused shows Resume, finished scores 2/2
    @Test fun quizExplainsResumesAndScores() {
        val c = open(0, 0); val a = c.get()
        a.next(); a.next()
        tap(a.v(R.id.rvOptions), 1)
        assertTrue(a.v<TextView>(R.id.solutionLayoutQuiz).text.startsWith("val cannot"))
        var q = quiz(a, 1); q.onBackPressed(); waitFor { q.isFinishing }
        c.pause().resume()
        waitFor { a.v<TextView>(R.id.txtStart).text == "Resume" }
        q = quiz(a, 2); q.findViewById<View>(R.id.btnQuizNext).performClick()
        waitFor { q.findViewById<TextView>(R.id.txtQuizScore).text == "Score: 2 / 2" }
    }

    fun tap(r: ViewGroup, i: Int) { waitFor { r.childCount > i }; r.getChildAt(i).findViewById<View>(R.id.optionTxt).performClick() }
    fun quiz(a: TopicContentActivity, o: Int) = a.v<View>(R.id.txtStart).also { assertTrue(it.isShown) }.performClick().let {
        Robolectric.buildActivity(QuizStudyActivity::class.java, a.started()).setup().get().also { tap(it.findViewById(R.id.rvQuizOptions), o) }
    }
}
