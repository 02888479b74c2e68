/*
 * Runs the home screen under Robolectric against a local backend that serves three categories, two
 * trending courses and four searchable courses. One test checks the lists, the preferences the
 * screen stores and the intent that a course tap starts. The other types into the search dialog
 * and checks its static filter list and the tapped result.
 */
package com.practice.studymaterial.ui

import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.ui.dialog.SearchDialogFragment
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.waitFor
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val backend = StudyBackend()
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        Retrofit.baseUrl = backend.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra(HomeActivity.ACCESS_TOKEN, "token-1")
        activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // The course list fills asynchronously, so every test starts only after its first row is
        // laid out.
        waitFor { list(R.id.courseRecyclerView).childCount > 0 }
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)

    @Test
    fun launcherListsTheBackendCoursesAndOpensTheTappedOne() {
        assertEquals(2, list(R.id.trendingRecyclerView).adapter!!.itemCount)
        assertEquals(3, list(R.id.courseRecyclerView).adapter!!.itemCount)
        // Loading the home screen stores the course image URL and a false prime flag.
        assertTrue(SharePrefStudy.getSharePreferenceStringValue(Constants.COURSE_IMAGE).startsWith("http"))
        assertFalse(SharePrefStudy.getSharedPreferennceBooleanValue(Constants.IS_PRIME_USER))
        // The first category's grid: Kotlin Basics, whose row id 11 is not its course id 101.
        val grid = list(R.id.courseRecyclerView).getChildAt(0).findViewById<RecyclerView>(R.id.courseRecylerView)
        grid.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChapterActivity::class.java.name, started.component!!.className)
        assertEquals(101, started.getIntExtra(ChapterActivity.COURSE_ID, 0))
        assertEquals("Kotlin Basics", started.getStringExtra(ChapterActivity.COURSE_NAME))
        // The interview count of 2 and a last topic position reset to 0 are passed on for the
        // chapter screen.
        assertEquals(2, started.getIntExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, 0))
        assertEquals(0, ChapterActivity.LAST_TOPIC_POSITION)
        // Rebinding every row must not add a second decoration to the nested grid; the wait lets
        // the pending layout finish.
        list(R.id.courseRecyclerView).adapter!!.notifyDataSetChanged()
        waitFor { !list(R.id.courseRecyclerView).isLayoutRequested }
        assertEquals(1, grid.itemDecorationCount)
    }

    @Test
    fun searchKeepsMatchingNamesAndOpensTheTappedResult() {
        // The menu item goes straight to the handler, with no toolbar click.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        // The filter list is a static field on the dialog and holds all four courses once they
        // load.
        waitFor { SearchDialogFragment.arrayLearningCourseFilter?.size == 4 }
        val dialog = activity.supportFragmentManager
            .findFragmentByTag(SearchDialogFragment.SEARCH_DIALOG_FRAGMENT) as SearchDialogFragment
        val search = dialog.requireView().findViewById<EditText>(R.id.searchEditText)
        search.setText("zzz")
        // Filtering runs within setText, so the list is checked straight away; "java" matching
        // "Java Fundamentals" shows that the filter ignores case.
        assertTrue(SearchDialogFragment.arrayLearningCourseFilter!!.isEmpty())
        search.setText("java")
        assertEquals(listOf("Java Fundamentals"), SearchDialogFragment.arrayLearningCourseFilter!!.map { it.lcourseContent!!.name })
        val results = dialog.requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)
        waitFor { results.childCount == 1 }
        results.getChildAt(0).performClick()
        // Advancing the main looper clock by 600 ms runs any work the tap posted with a delay
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChapterActivity::class.java.name, started.component!!.className)
        assertEquals(102, started.getIntExtra(ChapterActivity.COURSE_ID, 0))
    }
}
