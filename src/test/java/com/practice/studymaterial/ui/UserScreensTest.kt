/*
 * Runs the profile, other-apps and feedback screens under Robolectric against a local
 * StudyBackend. setUp points Retrofit at the backend, sets a token and initialises shared
 * preferences. Each test launches a screen with open, then uses waitFor to poll until the network
 * replies reach the views. The backend keeps profile edits and submitted feedback in memory for
 * one test instance, so a reopened screen sees earlier saves and the test can read what was sent.
 */
package com.practice.studymaterial.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.waitFor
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

@RunWith(RobolectricTestRunner::class)
class UserScreensTest {

    private val backend = StudyBackend()

    @Before
    fun setUp() {
        Retrofit.baseUrl = backend.start()
        StudyMaterialModel.accessToken = "token-1"
        SharePrefStudy.initializeSharePref(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.shutdown()

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> open(activityClass: Class<T>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), activityClass)
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * save fills these fields by index, so it needs at least three values, given in this order.
     */
    private val fields = listOf(R.id.nameEdt, R.id.mobileNumberEdt, R.id.emailEdt)

    private fun ProfileActivity.save(vararg values: String) {
        fields.forEachIndexed { index, id -> findViewById<EditText>(id).setText(values[index]) }
        // The message is cleared first so that the wait below sees the reply to this save and not
        // the previous message.
        findViewById<TextView>(R.id.profileMessageTxt).text = ""
        findViewById<TextView>(R.id.saveProfileBtn).performClick()
        waitFor { text(R.id.profileMessageTxt).isNotEmpty() }
    }

    // Shows users/details, refuses an empty name with the server's message, saves an edit.
    @Test
    fun profileShowsRefusesAndSaves() {
        val profile = open(ProfileActivity::class.java)
        waitFor { profile.text(R.id.nameEdt).isNotEmpty() }
        assertEquals(listOf("Asha Rao", "9876543210", "asha@example.com"), fields.map { profile.text(it) })
        // The refusal comes back with the server's message, and the screen shows that text
        // unchanged.
        profile.save("", "9876543210", "asha@example.com")
        assertEquals("The name field is required.", profile.text(R.id.profileMessageTxt))
        profile.save("Asha R", "9000000001", "ar@example.com")
        assertEquals("Profile updated", profile.text(R.id.profileMessageTxt))
        // A new activity loads users/details again, so matching values prove the edit was stored
        // on the server.
        val reopened = open(ProfileActivity::class.java)
        waitFor { reopened.text(R.id.nameEdt).isNotEmpty() }
        assertEquals(listOf("Asha R", "9000000001", "ar@example.com"), fields.map { reopened.text(it) })
    }

    // Lists the apps of application id 8; a tap opens the app's store link, if it has one.
    @Test
    fun otherAppsListsAndOpens() {
        // The image base path is stored before opening, because the list rows are built from it.
        SharePrefStudy.setSharePreferenceStringValue(OtherAppsActivity.APPLICATION_IMAGE_PATH, "http://img/")
        val otherApps = open(OtherAppsActivity::class.java)
        val list = otherApps.findViewById<RecyclerView>(R.id.otherAppsRecyclerView)
        waitFor { list.childCount == 4 }
        assertEquals(listOf("Learn Python", "Learn SQL"),
            (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.appTitleTxt).text.toString() })
        list.getChildAt(0).performClick()
        with(shadowOf(otherApps).nextStartedActivity) {
            assertEquals(Intent.ACTION_VIEW, action)
            assertEquals("https://play.google.com/store/apps/details?id=com.example.python", dataString)
        }
        // Tapping row 2 starts nothing and row 3 starts one activity. The final null shows that
        // only one intent was queued after row 0's.
        list.getChildAt(2).performClick()
        list.getChildAt(3).performClick()
        assertEquals("http://play.google.com/x", shadowOf(otherApps).nextStartedActivity.dataString)
        assertNull(shadowOf(otherApps).nextStartedActivity)
    }

    // Taps toggle answers; Submit sends the ids still selected.
    @Test
    fun feedbackSubmitsSelected() {
        val feedback = open(FeedbackActivity::class.java)
        val questions = feedback.findViewById<LinearLayout>(R.id.feedbackQuestionsLayout)
        fun answers(question: Int) =
            questions.getChildAt(question).findViewById<RecyclerView>(R.id.feedbackAnswersRecyclerView)
        fun tap(question: Int, answer: Int) =
            answers(question).getChildAt(answer).findViewById<TextView>(R.id.feedbackBtn).performClick()
        waitFor { questions.childCount == 2 && answers(1).childCount == 3 }
        assertEquals("What should we improve?",
            questions.getChildAt(1).findViewById<TextView>(R.id.feedbackQuestionTxt).text)
        // Answer 0 of question 0 is tapped twice, so it ends unselected. Answer 1 of each question
        // stays selected, and those two ids are sent comma-joined as "2,5".
        tap(0, 0)
        tap(0, 1)
        tap(1, 1)
        tap(0, 0)
        feedback.findViewById<TextView>(R.id.submitFeedbackBtn).performClick()
        waitFor { feedback.text(R.id.feedbackMessageTxt) == "Thank you for your feedback" }
        // The backend records each submit body as a map, so this also checks that answer_ids was
        // the only field sent.
        assertEquals(listOf(mapOf("answer_ids" to "2,5")), backend.submittedFeedback)
    }
}
