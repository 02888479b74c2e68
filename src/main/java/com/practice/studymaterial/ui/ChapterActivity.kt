/*
 * Opens one course: onCreate copies the four Intent extras into companion fields, puts
 * ChapterFragment in its container, and wires a button that toggles between the chapter list and
 * the interview questions. The companion object is process-wide state that HomeActivity and
 * TopicContentActivity set and read directly, so its values outlive this screen. The interview
 * list is fetched through StudyCourseViewModel each time the user switches to it; its observer
 * swaps the views, and the error observer only closes the progress dialog and shows a toast.
 */
package com.practice.studymaterial.ui

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.practice.studymaterial.R
import com.practice.studymaterial.model.Lchapter
import com.practice.studymaterial.ui.adapter.InterviewQuizAdapter
import com.practice.studymaterial.ui.fragment.ChapterFragment
import com.practice.studymaterial.view.hide
import com.practice.studymaterial.view.show
import com.practice.studymaterial.viewmodel.StudyCourseViewModel

import unnamed.MyDialog

/**
 * The course screen: its name, the chapters (ChapterFragment) and, when the course has any, its
 * interview questions in place of the chapters.
 */
class ChapterActivity : AppCompatActivity() {

    val TAG = "ChapterActivity"
    private lateinit var viewModel: StudyCourseViewModel
    var dialog: Dialog? = null

    companion object {
        /**
         * Extra keys that HomeActivity fills; onCreate falls back to 0 or an empty name when one
         * is missing.
         */
        const val COURSE_ID = "COURSE_ID"
        const val COURSE_NAME = "COURSE_NAME"
        const val EXAMPLE_COUNT = "EXAMPLE_COUNT"
        const val INTERVIEW_QUESTION_COUNT = "INTERVIEW_QUESTION_COUNT"

        // The open course, read from the extras in onCreate.
        var courseID = 0
        var courseName = ""
        var exampleCount = 0
        var interviewQuestionCount = 0

        // The chapters of the last load, and where the user is in them.
        var lchapters: ArrayList<Lchapter>? = null
        var chapterArraySize = 0
        // The number of topics in the selected chapter.
        var topicArraySize = 0
        /**
         * TopicContentActivity.findNextTopic sets these to the chapter index and in-chapter index
         * of the next topic.
         */
        var selectedChapterPosition = 0
        var selectedTopicPosition = 0
        // The topic's index counted over all chapters, and the chapter's index.
        var LAST_TOPIC_POSITION = 0
        var LAST_CHAPTER_POSITION = 0

        var isalreadyCompleted = false
        // A plain field: as a property it would share the JVM setter setChapterTopicComplete with
        // isChapterTopicComplete.
        @JvmField
        var chapterTopicComplete = false
        /**
         * True when findNextTopic found no later topic, which means the course's last topic was
         * opened.
         */
        var isChapterTopicComplete = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter)
        // The extras overwrite the counts HomeActivity already put in the companion fields, with
        // the same values, so both paths agree.
        courseID = intent.getIntExtra(COURSE_ID, 0)
        courseName = intent.getStringExtra(COURSE_NAME) ?: ""
        exampleCount = intent.getIntExtra(EXAMPLE_COUNT, 0)
        interviewQuestionCount = intent.getIntExtra(INTERVIEW_QUESTION_COUNT, 0)
        Log.e(TAG, "onCreate: courseID=> $courseID , interviewQuestionCount=> $interviewQuestionCount")

        title = courseName
        findViewById<AppCompatTextView>(R.id.txtChapterCourseName).text = courseName

        viewModel = ViewModelProvider(this)[StudyCourseViewModel::class.java]
        keepObserving()

        // Only on a fresh start: after recreation the FragmentManager restores ChapterFragment
        // itself, and replacing it again would discard that fragment's state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.chapterContainer, ChapterFragment(), ChapterFragment.CHAPTER_FRAGMENT)
                .commit()
        }

        val interviewButton = findViewById<Button>(R.id.btnInterviewQuestions)
        // Courses without interview questions never show the toggle.
        interviewButton.visibility = if (interviewQuestionCount > 0) View.VISIBLE else View.GONE
        interviewButton.setOnClickListener {
            val interviewRecyclerView = findViewById<RecyclerView>(R.id.interviewRecyclerView)
            // The list's visibility is the toggle state: visible means interview mode.
            if (interviewRecyclerView.visibility == View.VISIBLE) {
                // Back to the chapters.
                interviewRecyclerView.hide()
                findViewById<View>(R.id.chapterContainer).show()
                interviewButton.setText(R.string.chapter_interview_questions)
            } else {
                // Each switch to interview mode fetches again; either observer in keepObserving
                // dismisses this dialog.
                dialog = MyDialog.getMyDialog(this)
                viewModel.apiCallInterviewQuiz(this, courseID)
            }
        }
    }

    private fun keepObserving() {
        // Runs for each delivered quiz, including a value LiveData hands to the observer when it
        // is first attached, and switches to interview mode; a null model or null data shows an
        // empty list.
        viewModel.interviewQuiz.observe(this) { model ->
            dialog?.dismiss()
            val interviewRecyclerView = findViewById<RecyclerView>(R.id.interviewRecyclerView)
            interviewRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            interviewRecyclerView.adapter = InterviewQuizAdapter(this, model?.data ?: ArrayList()) { }
            interviewRecyclerView.show()
            findViewById<View>(R.id.chapterContainer).hide()
            findViewById<Button>(R.id.btnInterviewQuestions).setText(R.string.chapter_show_chapters)
        }

        // An error leaves the current view as it is; only the dialog closes and the message is
        // toasted.
        viewModel.getErrorMessage().observe(this) { message ->
            dialog?.dismiss()
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}
