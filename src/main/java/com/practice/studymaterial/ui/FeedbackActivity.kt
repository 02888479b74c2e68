/*
 * Loads the feedback questionnaire through UserDetailsVM, builds one inflated row per question
 * with its own RecyclerView of answers, and posts the selection back. The reply body is parsed by
 * hand: the _data array is walked with org.json, and Gson turns each question's answers array into
 * FeedbackAnswer objects. answerLists keeps those same list objects, so the taps that flip
 * isSelected through an adapter are what Submit later reads. Both requests create a progress
 * dialog, and every observer dismisses it first.
 */
package com.practice.studymaterial.ui

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.practice.studymaterial.R
import com.practice.studymaterial.model.BaseResponse
import com.practice.studymaterial.model.FeedbackAnswer
import com.practice.studymaterial.ui.adapter.FeedbackAdapter
import com.practice.studymaterial.viewmodel.UserDetailsVM
import okhttp3.ResponseBody
import org.json.JSONObject
import unnamed.MyDialog

/**
 * Shows each feedback question with its answers; a tap toggles an answer and Submit sends the
 * ids of all selected answers joined by ",".
 */
class FeedbackActivity : AppCompatActivity() {

    val TAG = "FeedbackActivity"
    private lateinit var viewModel: UserDetailsVM
    var dialog: Dialog? = null
    /**
     * One list per question in display order; the adapters hold the same lists, so this is where
     * the selected answers are read from.
     */
    val answerLists = ArrayList<List<FeedbackAnswer>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        viewModel = ViewModelProvider(this)[UserDetailsVM::class.java]
        keepObserving()
        dialog = MyDialog.getMyDialog(this)
        viewModel.getFeedback(this)
        findViewById<Button>(R.id.submitFeedbackBtn).setOnClickListener {
            // Example: answers 3 and 7 picked in the first question and 12 in the second give
            // "3,7,12"; with nothing picked the string is empty and is still sent.
            val answerIds = answerLists.flatten().filter { it.isSelected }.joinToString(",") { "${it.id}" }
            dialog = MyDialog.getMyDialog(this)
            viewModel.submitFeedback(this, answerIds)
        }
    }

    private fun keepObserving() {
        viewModel.getFeedbackResponse().observe(this) { body: ResponseBody? ->
            dialog?.dismiss()
            // A null body means the call gave no usable reply; the questions already on screen
            // stay.
            if (body == null) {
                showMessage(getString(R.string.went_wrong))
                return@observe
            }
            // body.string() consumes the stream, so the body is read once; a reply without _data
            // leaves the screen unchanged.
            val questions = JSONObject(body.string()).optJSONArray("_data") ?: return@observe
            val questionsLayout = findViewById<LinearLayout>(R.id.feedbackQuestionsLayout)
            // Clearing the rows and answerLists together keeps the row order matching answerLists
            // when a reply arrives again.
            questionsLayout.removeAllViews()
            answerLists.clear()
            for (i in 0 until questions.length()) {
                val question = questions.getJSONObject(i)
                val answers = Gson().fromJson(
                    question.optJSONArray("answers")?.toString() ?: "[]", Array<FeedbackAnswer>::class.java
                ).toList()
                answerLists.add(answers)
                val item = LayoutInflater.from(this).inflate(R.layout.item_feedback_question, questionsLayout, false)
                item.findViewById<TextView>(R.id.feedbackQuestionTxt).text = question.optString("question")
                val recyclerView = item.findViewById<RecyclerView>(R.id.feedbackAnswersRecyclerView)
                recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                // The callback captures this question's answers and recyclerView, so a tap toggles
                // and redraws only its own row.
                recyclerView.adapter = FeedbackAdapter(this, answers) { position ->
                    answers[position].isSelected = !answers[position].isSelected
                    recyclerView.adapter?.notifyItemChanged(position)
                }
                questionsLayout.addView(item)
            }
        }
        viewModel.getSubmitFeedbackResponse().observe(this) { response: BaseResponse? ->
            dialog?.dismiss()
            // The server's _message is shown on success and failure alike; the selections stay as
            // they were.
            showMessage(response?.message ?: getString(R.string.went_wrong))
        }
        viewModel.getErrorMessage().observe(this) { message: String? ->
            dialog?.dismiss()
            Log.e(TAG, "keepObserving: error=> $message")
            showMessage(message ?: getString(R.string.went_wrong))
        }
    }

    private fun showMessage(message: String) {
        findViewById<TextView>(R.id.feedbackMessageTxt).text = message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
