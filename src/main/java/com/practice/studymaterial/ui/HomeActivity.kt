/*
 * Entry point handed over by the host app. onCreate stores the access token and package name in
 * StudyMaterialModel before the first request, initialises SharePrefStudy, then runs four requests
 * in order inside one MainScope coroutine. The config reply fills image paths and the certificate
 * flag, the premium and profile replies are parsed by hand from _data, and the course listing
 * fills the two lists. Any exception in that chain skips the remaining steps and shows one toast.
 * Course taps open ChapterActivity; the menu opens search, profile, other apps and feedback.
 */
package com.practice.studymaterial.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.model.StudyCourseModel
import com.practice.studymaterial.ui.adapter.CourseAdapter
import com.practice.studymaterial.ui.adapter.TopTradingCourseAdapter
import com.practice.studymaterial.ui.dialog.CertificateDialogFragment
import com.practice.studymaterial.ui.dialog.SearchDialogFragment
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The start: takes the signed-in user's token from the host app, keeps the configuration and the
 * premium state, and lists the trending courses and the course categories.
 */
class HomeActivity : AppCompatActivity(), CourseAdapter.OnClick, TopTradingCourseAdapter.OnClick {

    companion object {
        // The extra in which the host app hands the user's access token.
        const val ACCESS_TOKEN = "access_token"
    }

    val TAG = "HomeActivity"
    /**
     * MainScope runs on the main thread, so each await suspends without blocking and views can be
     * touched after it; onDestroy cancels it.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // A missing extra leaves an empty token rather than null.
        StudyMaterialModel.accessToken = intent.getStringExtra(ACCESS_TOKEN) ?: ""
        StudyMaterialModel.packageName = packageName
        // Must run before the preference writes in the coroutine below.
        SharePrefStudy.initializeSharePref(this)
        scope.launch {
            try {
                // getNetworkingGson creates the client on first use and returns the same one
                // afterwards.
                val api = Retrofit.getNetworkingGson()!!
                // A reply with null data skips the three preference writes, and the chain goes on.
                api.configAPI(params = HashMap()).await().data?.let {
                    SharePrefStudy.setSharePreferenceStringValue(Constants.COURSE_IMAGE, it.imagePath.categoryImagePath)
                    SharePrefStudy.setSharePreferenceStringValue(
                        OtherAppsActivity.APPLICATION_IMAGE_PATH, it.imagePath.applicationImagePath
                    )
                    SharePrefStudy.setSharedPreferenceBooleanValue("show_ceritificate", it.appConfig.showCeritificate)
                }
                // A missing _data object or is_premium key stores false.
                val premium = JSONObject(api.apiGetIfUserPremium().await().string()).optJSONObject("_data")
                SharePrefStudy.setSharedPreferenceBooleanValue(
                    Constants.IS_PRIME_USER, premium?.optBoolean("is_premium") ?: false
                )
                // Stores the profile id as a string under CertificateDialogFragment.USER_ID, empty
                // when _data is missing.
                val profile = JSONObject(api.apiUserProfileData().await().string()).optJSONObject("_data")
                SharePrefStudy.setSharePreferenceStringValue(
                    CertificateDialogFragment.USER_ID, profile?.optString("id") ?: ""
                )
                // Runs last, so the lists appear only after the config, premium and profile steps
                // finished without an exception.
                showCourses(api.getCourseListingAsync(params = HashMap()).await())
            } catch (e: Exception) {
                Log.e(TAG, "onCreate: ${e.localizedMessage}")
                Toast.makeText(this@HomeActivity, getString(R.string.went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showCourses(model: StudyCourseModel) {
        findViewById<RecyclerView>(R.id.trendingRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.HORIZONTAL, false)
            // Null lists from the reply become empty lists, so each adapter always gets a list.
            adapter = TopTradingCourseAdapter(this@HomeActivity, model.trendingCourses ?: ArrayList(), this@HomeActivity)
        }
        findViewById<RecyclerView>(R.id.courseRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@HomeActivity)
            adapter = CourseAdapter(this@HomeActivity, model.learningCourses ?: ArrayList(), this@HomeActivity)
        }
    }

    // Opens the course as the search does: its counts, its first topic, and the four extras.
    override fun oncourseClick(
        id: Int,
        name: String,
        free: Boolean,
        exampleCount: Int,
        linterviewQuestionsCount: Int,
        completedTopic: Int
    ) {
        // Setting the companion fields before startActivity gives ChapterActivity the counts even
        // before its onCreate reads the extras; LAST_TOPIC_POSITION goes back to 0 for the new
        // course.
        ChapterActivity.exampleCount = exampleCount
        ChapterActivity.interviewQuestionCount = linterviewQuestionsCount
        ChapterActivity.LAST_TOPIC_POSITION = 0
        val intent = Intent(this, ChapterActivity::class.java)
        intent.putExtra(ChapterActivity.COURSE_ID, id)
        intent.putExtra(ChapterActivity.COURSE_NAME, name)
        intent.putExtra(ChapterActivity.EXAMPLE_COUNT, exampleCount)
        intent.putExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, linterviewQuestionsCount)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> SearchDialogFragment().show(supportFragmentManager, SearchDialogFragment.SEARCH_DIALOG_FRAGMENT)
            R.id.action_profile -> startActivity(Intent(this, ProfileActivity::class.java))
            R.id.action_other_apps -> startActivity(Intent(this, OtherAppsActivity::class.java))
            R.id.action_feedback -> startActivity(Intent(this, FeedbackActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true so the event stops here; others go to the superclass.
        return true
    }

    override fun onDestroy() {
        // Cancelling first keeps a pending request from reaching views of a destroyed activity.
        scope.cancel()
        super.onDestroy()
    }
}
