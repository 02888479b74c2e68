/*
 * Puts QuizStudyFragment in the container for the subtopic read from the intent and routes back
 * presses to it.
 */
package com.practice.studymaterial.ui.quiz

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.practice.studymaterial.R
import com.practice.studymaterial.model.Lsubtopic

/**
 * Hosts QuizStudyFragment for the quiz subtopic passed as QuizStudyFragment.QUESTION_MODEL; back
 * goes through the fragment, which pauses an unfinished quiz before leaving.
 */
class QuizStudyActivity : AppCompatActivity() {

    val TAG = "QuizStudyActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_study)
        val lsubtopic = intent.getSerializableExtra(QuizStudyFragment.QUESTION_MODEL) as Lsubtopic?
        lsubtopic?.lsubtopicContent?.name?.let { title = it }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one. With no subtopic the container stays empty.
        if (savedInstanceState == null && lsubtopic != null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.quizContainer, QuizStudyFragment.newInstance(lsubtopic), QuizStudyFragment.QUIZ_STUDY_FRAGMENT)
                .commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.quizContainer)
        // The fragment decides when to finish, which for an unfinished quiz is after the pause
        // call.
        if (fragment is QuizStudyFragment) {
            fragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }
}
