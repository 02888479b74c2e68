/*
 * Runs a quiz over the subtopic's questions and keeps the chosen option of each question in
 * answers. On start it restores paused answers, picks the question to show and, for a timed quiz,
 * starts a countdown. Next moves forward until the last question, where it submits. Submit,
 * timeout and back all send the same JSON body through StudyCourseViewModel, whose LiveData decide
 * the outcome: quizSaved shows the score, quizPaused closes the screen, and an error closes it
 * only while leaving.
 */
package com.practice.studymaterial.ui.quiz

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.practice.studymaterial.R
import com.practice.studymaterial.model.Lquestion
import com.practice.studymaterial.model.Lsubtopic
import com.practice.studymaterial.model.SaveQuiz
import com.practice.studymaterial.ui.adapter.TopicOptionAdapter
import com.practice.studymaterial.utils.ImageGetter
import com.practice.studymaterial.utils.MyHtmlTagHandler
import com.practice.studymaterial.view.hide
import com.practice.studymaterial.view.show
import com.practice.studymaterial.viewmodel.StudyCourseViewModel

import unnamed.MyDialog

/**
 * The questions of a quiz subtopic one at a time. Finish saves the answers and shows the score;
 * leaving before that pauses the quiz with the answers so far, which a later start restores. A
 * timed quiz (quizType 1) saves itself when its duration runs out.
 */
class QuizStudyFragment : Fragment() {

    companion object {
        const val QUESTION_MODEL = "QUESTION_MODEL"
        const val QUIZ_STUDY_FRAGMENT = "QuizStudyFragment"
        const val TIMED_QUIZ_TYPE = 1

        @JvmStatic
        fun newInstance(lsubtopic: Lsubtopic): QuizStudyFragment {
            val fragment = QuizStudyFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION_MODEL, lsubtopic)
            fragment.arguments = bundle
            return fragment
        }
    }

    val TAG = "QuizStudyFragment"
    private lateinit var viewModel: StudyCourseViewModel
    var lsubtopic: Lsubtopic? = null
    var questions = ArrayList<Lquestion>()
    // The chosen option id of each answered question id.
    val answers = LinkedHashMap<Int, Int>()
    /**
     * Index into questions of the question on screen. It stays 0 for an empty quiz.
     */
    var currentIndex = 0
    /**
     * Set once the save result arrives. After that, submit does nothing and back just closes the
     * screen.
     */
    var isFinished = false
    /**
     * Set on the first back press of an unfinished quiz, so repeated presses send only one pause
     * call, and an error then closes the screen.
     */
    var isLeaving = false
    var timer: CountDownTimer? = null
    var dialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_study, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[StudyCourseViewModel::class.java]
        lsubtopic = arguments?.getSerializable(QUESTION_MODEL) as Lsubtopic?
        questions = lsubtopic?.lquestions ?: ArrayList()
        view.findViewById<TextView>(R.id.txtQuizName).text = lsubtopic?.lsubtopicContent?.name ?: ""

        // A paused attempt: its answers come back and the quiz goes on at the first unanswered
        // question (the last one when all are answered).
        lsubtopic?.pausedLsubtopic?.forEach { (questionId, optionId) ->
            questionId.toIntOrNull()?.let { answers[it] = optionId }
        }
        // Paused keys that are not numbers were dropped above. Example: for question ids 5, 7 and
        // 9 with paused answers for 5 and 7 the index is 2. With answers for all three,
        // indexOfFirst gives -1, which becomes 2, the last question. With no questions the index
        // is 0.
        currentIndex = questions.indexOfFirst { it.id !in answers }
        if (currentIndex < 0) currentIndex = maxOf(questions.size - 1, 0)
        Log.e(TAG, "onViewCreated: restored answers=> $answers , currentIndex=> $currentIndex")

        keepObserving()

        view.findViewById<Button>(R.id.btnQuizNext).setOnClickListener {
            // Past the last question Next submits instead of advancing. Unanswered questions have
            // no entry in answers, so they are left out of the body.
            if (currentIndex + 1 < questions.size) {
                showQuestion(currentIndex + 1)
            } else {
                submitQuiz()
            }
        }
        view.findViewById<Button>(R.id.btnQuizDone).setOnClickListener {
            requireActivity().finish()
        }

        showQuestion(currentIndex)
        // The countdown starts after the first question is shown. It is skipped when quizType
        // differs or the duration parses to zero.
        if (lsubtopic?.quizType == TIMED_QUIZ_TYPE) {
            startTimer()
        }
    }

    private fun keepObserving() {
        // The save result ends the quiz: the timer stops and the score comes from the response. A
        // null response falls back to 0 out of the question count.
        viewModel.quizSaved.observe(viewLifecycleOwner) { saveQuiz: SaveQuiz? ->
            dialog?.dismiss()
            isFinished = true
            timer?.cancel()
            showResult(saveQuiz?.score ?: 0, saveQuiz?.total ?: questions.size)
        }
        viewModel.quizPaused.observe(viewLifecycleOwner) {
            dialog?.dismiss()
            requireActivity().finish()
        }
        viewModel.getErrorMessage().observe(viewLifecycleOwner) { message ->
            dialog?.dismiss()
            // Leaving does not wait for a pause that failed.
            if (isLeaving) {
                requireActivity().finish()
            } else {
                Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showQuestion(index: Int) {
        val view = requireView()
        val nextButton = view.findViewById<Button>(R.id.btnQuizNext)
        // The label is set before the empty check, so an empty quiz still shows Finish (0 + 1 is
        // not below 0), and a tap on it submits an empty answer list.
        nextButton.text = getString(if (index + 1 < questions.size) R.string.topic_next else R.string.finish)
        if (questions.isEmpty()) return
        currentIndex = index
        val question = questions[index]
        view.findViewById<TextView>(R.id.txtQuizQuestionCount).text =
            getString(R.string.topic_progress, index + 1, questions.size)

        val questionTxt = view.findViewById<TextView>(R.id.txtQuizQuestion)
        questionTxt.movementMethod = LinkMovementMethod.getInstance()
        // The justified paragraph style is swapped for one with zero margin and padding before
        // parsing. Images load through ImageGetter, other tags go through MyHtmlTagHandler, and
        // LinkMovementMethod makes links tappable.
        questionTxt.text = HtmlCompat.fromHtml(
            question.text?.trim()?.replace("<p style=\"text-align: justify;\">", "<p style=\"margin: 0; padding:0;\">")?.trim() ?: "",
            HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS,
            ImageGetter(resources, questionTxt, requireActivity(), R.color.black),
            MyHtmlTagHandler()
        )

        val directionTxt = view.findViewById<TextView>(R.id.txtQuizDirection)
        if (question.ldirection?.text != null) {
            directionTxt.movementMethod = LinkMovementMethod.getInstance()
            directionTxt.text = HtmlCompat.fromHtml(
                question.ldirection?.text?.trim() ?: "",
                HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS,
                ImageGetter(resources, directionTxt, requireActivity(), R.color.black),
                MyHtmlTagHandler()
            )
            directionTxt.show()
        } else {
            directionTxt.hide()
        }

        // Options with null or empty text are dropped. A tap stores the option id under the
        // question id and replaces any earlier choice.
        val adapter = TopicOptionAdapter(
            requireActivity(),
            ArrayList(question.loptions?.filter { it.text != null && it.text != "" } ?: emptyList()),
            action = { answers[question.id] = it.id }
        )
        // Restores the mark when returning to an answered question. A null value leaves all rows
        // unmarked.
        adapter.selectedOptionId = answers[question.id]
        val optionsRecyclerView = view.findViewById<RecyclerView>(R.id.rvQuizOptions)
        optionsRecyclerView.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        optionsRecyclerView.adapter = adapter
    }

    // {"lsubtopic_id": id, "answers": [{"question_id": id, "option_id": id}]}
    private fun quizBody(): JsonObject {
        val body = JsonObject()
        body.addProperty("lsubtopic_id", lsubtopic?.lsubtopicContent?.lsubtopicId)
        val answerArray = JsonArray()
        answers.forEach { (questionId, optionId) ->
            val answer = JsonObject()
            answer.addProperty("question_id", questionId)
            answer.addProperty("option_id", optionId)
            answerArray.add(answer)
        }
        body.add("answers", answerArray)
        return body
    }

    private fun submitQuiz() {
        // Once the save result has arrived, neither Finish nor the timer can save again.
        if (isFinished) return
        // The timer is stopped so that a manual submit is not followed by an automatic one.
        timer?.cancel()
        dialog = MyDialog.getMyDialog(requireActivity())
        viewModel.apiCallSaveQuiz(requireActivity(), quizBody())
    }

    private fun showResult(score: Int, total: Int) {
        val view = requireView()
        view.findViewById<View>(R.id.quizQuestionLayout).hide()
        view.findViewById<Button>(R.id.btnQuizNext).hide()
        view.findViewById<TextView>(R.id.txtQuizTimer).hide()
        view.findViewById<TextView>(R.id.txtQuizScore).text = getString(R.string.quiz_score, score, total)
        view.findViewById<View>(R.id.quizResultLayout).show()
    }

    // Counts the quiz's "HH:MM:SS" duration down and saves the quiz when it runs out.
    private fun startTimer() {
        // An empty or missing duration gives 0 seconds, and the quiz then has no countdown.
        val seconds = durationSeconds(lsubtopic?.lsubtopicContent?.duration ?: "")
        if (seconds <= 0) return
        val timerTxt = requireView().findViewById<TextView>(R.id.txtQuizTimer)
        timerTxt.text = timeText(seconds)
        timerTxt.show()
        // Ticks every second. onTick gets the remaining milliseconds, which are shown as whole
        // seconds rounded down.
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timerTxt.text = timeText(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                timerTxt.text = timeText(0)
                submitQuiz()
            }
        }.start()
    }

    /**
     * Each colon-separated part multiplies the running total by 60 before being added. Example:
     * "01:30:15" gives (1*60+30)*60+15 = 5415, "45" gives 45, and a part that is not a number
     * counts as 0.
     */
    private fun durationSeconds(duration: String): Long {
        return duration.split(":").fold(0L) { total, part -> total * 60 + (part.trim().toLongOrNull() ?: 0L) }
    }

    private fun timeText(seconds: Long): String {
        // Example: 5415 seconds gives 01:30:15. Hours above 99 print with more digits.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    /**
     * Called by QuizStudyActivity: an unfinished quiz is paused with the answers so far, and the
     * screen closes when the pause call returns or fails.
     */
    fun onBackPressed() {
        // A finished quiz has nothing to pause, and without a subtopic there is no body to send,
        // so both cases close at once.
        if (isFinished || lsubtopic == null) {
            requireActivity().finish()
            return
        }
        if (isLeaving) return
        isLeaving = true
        timer?.cancel()
        dialog = MyDialog.getMyDialog(requireActivity())
        viewModel.apiCallPauseQuiz(requireActivity(), quizBody())
    }

    override fun onDestroyView() {
        // Stops the countdown and closes the progress dialog when the view is destroyed, so
        // neither one touches the destroyed view.
        timer?.cancel()
        dialog?.dismiss()
        super.onDestroyView()
    }
}
