/*
 * Serves as a click callback that takes a position in the search dialog's filtered course list,
 * hides the soft keyboard, and opens the chapter screen for that course half a second later on the
 * main thread. The course is read from a static list on the dialog fragment and copied into both
 * static fields on the chapter activity and intent extras.
 */
package com.practice.studymaterial.ui.dialog

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import com.practice.studymaterial.ui.ChapterActivity

internal class SearchDialogKeepObservingLambda(private val fragment: SearchDialogFragment) : (Int) -> Unit {

    /**
     * The value i is used as an index into the filtered course list without a bounds check.
     */
    override fun invoke(i: Int) {
        val currentFocus = fragment.requireActivity().currentFocus
        if (currentFocus != null) {
            val inputMethodManager =
                fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        // Give the keyboard time to close before opening the chapter screen.
        Handler(Looper.getMainLooper()).postDelayed({
            // The list is read only when this delayed task runs, so it must still hold the same
            // entry at i 500 ms later.
            openChapter(i, fragment)
        }, 500L)
    }

    private fun openChapter(i: Int, searchDialogFragment: SearchDialogFragment) {
        // This line needs a non-null list entry with both counts set, otherwise the !! throws.
        ChapterActivity.exampleCount = SearchDialogFragment.arrayLearningCourseFilter?.get(i)?.lExamplesCount!!
        ChapterActivity.interviewQuestionCount = SearchDialogFragment.arrayLearningCourseFilter?.get(i)?.linterview_questions_count!!
        ChapterActivity.LAST_TOPIC_POSITION = 0
        val intent = Intent(searchDialogFragment.context, ChapterActivity::class.java)
        intent.putExtra(ChapterActivity.COURSE_ID, SearchDialogFragment.arrayLearningCourseFilter?.get(i)?.lcourseContent?.lcourseId)
        intent.putExtra(ChapterActivity.COURSE_NAME, SearchDialogFragment.arrayLearningCourseFilter?.get(i)?.lcourseContent?.name)
        intent.putExtra(ChapterActivity.EXAMPLE_COUNT, SearchDialogFragment.arrayLearningCourseFilter?.get(i)?.lExamplesCount)
        intent.putExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, SearchDialogFragment.arrayLearningCourseFilter?.get(i)?.linterview_questions_count)
        searchDialogFragment.startActivity(intent)
    }
}
