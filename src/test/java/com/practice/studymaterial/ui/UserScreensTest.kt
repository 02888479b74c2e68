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

    private fun <T : Activity> open(c: Class<T>) =
        Robolectric.buildActivity(c, Intent(RuntimeEnvironment.getApplication(), c)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val fields = listOf(R.id.nameEdt, R.id.mobileNumberEdt, R.id.emailEdt)

    private fun ProfileActivity.save(vararg v: String) {
        fields.forEachIndexed { i, id -> findViewById<EditText>(id).setText(v[i]) }
        findViewById<TextView>(R.id.profileMessageTxt).text = ""
        findViewById<TextView>(R.id.saveProfileBtn).performClick()
        waitFor { text(R.id.profileMessageTxt).isNotEmpty() }
    }

    // Shows users/details, refuses an empty name with the server's message, saves an edit.
    @Test
    fun profileShowsRefusesAndSaves() {
        val a = open(ProfileActivity::class.java)
        waitFor { a.text(R.id.nameEdt).isNotEmpty() }
        assertEquals(listOf("Asha Rao", "9876543210", "asha@example.com"), fields.map { a.text(it) })
        a.save("", "9876543210", "asha@example.com")
        assertEquals("The name field is required.", a.text(R.id.profileMessageTxt))
        a.save("Asha R", "9000000001", "ar@example.com")
        assertEquals("Profile updated", a.text(R.id.profileMessageTxt))
        val b = open(ProfileActivity::class.java)
        waitFor { b.text(R.id.nameEdt).isNotEmpty() }
        assertEquals(listOf("Asha R", "9000000001", "ar@example.com"), fields.map { b.text(it) })
    }

    // Lists the apps of application id 8; a tap opens the app's store link.
    @Test
    fun otherAppsListsAndOpens() {
        SharePrefStudy.setSharePreferenceStringValue(OtherAppsActivity.APPLICATION_IMAGE_PATH, "http://img/")
        val a = open(OtherAppsActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.otherAppsRecyclerView)
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Learn Python", "Learn SQL"),
            (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.appTitleTxt).text.toString() })
        list.getChildAt(0).performClick()
        with(shadowOf(a).nextStartedActivity) {
            assertEquals(Intent.ACTION_VIEW, action)
            assertEquals("https://play.google.com/store/apps/details?id=com.example.python", dataString)
        }
    }

    // Taps toggle answers; Submit sends the ids still selected.
    @Test
    fun feedbackSubmitsSelected() {
        val a = open(FeedbackActivity::class.java)
        val qs = a.findViewById<LinearLayout>(R.id.feedbackQuestionsLayout)
        fun q(i: Int) = qs.getChildAt(i).findViewById<RecyclerView>(R.id.feedbackAnswersRecyclerView)
        fun tap(i: Int, j: Int) = q(i).getChildAt(j).findViewById<TextView>(R.id.feedbackBtn).performClick()
        waitFor { qs.childCount == 2 && q(1).childCount == 3 }
        assertEquals("What should we improve?", qs.getChildAt(1).findViewById<TextView>(R.id.feedbackQuestionTxt).text)
        tap(0, 0); tap(0, 1); tap(1, 1); tap(0, 0)
        a.findViewById<TextView>(R.id.submitFeedbackBtn).performClick()
        waitFor { a.text(R.id.feedbackMessageTxt) == "Thank you for your feedback" }
        assertEquals(listOf(mapOf("answer_ids" to "2,5")), backend.submittedFeedback)
    }
}
