/*
 * Launches the home screen under Robolectric against a locally started backend. It waits for the
 * course list to fill, then prints the activity title and the text of every visible TextView.
 */
package com.practice.studymaterial

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.backend.StudyBackend
import com.practice.studymaterial.ui.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start (README): runs the launcher against the backend stand-in and prints what it shows.
 * Left out of the plain test run; run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val backend = StudyBackend()
        val base = backend.start()
        // The API client and the video base URL both point at the local backend before the
        // activity starts.
        Retrofit.baseUrl = base
        System.setProperty("youtube.base.url", base)
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra(HomeActivity.ACCESS_TOKEN, System.getProperty("access.token", "start-token"))
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        waitFor { (activity.findViewById<RecyclerView>(R.id.courseRecyclerView).adapter?.itemCount ?: 0) > 0 }
        // Idles the main looper once more, so that work posted after the list filled has run
        // before printing.
        waitFor { true }
        println("---- ${activity.title} ----")
        printTexts(activity.window.decorView)
        backend.shutdown()
    }

    private fun printTexts(view: View) {
        // A hidden or gone view ends the walk and skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
