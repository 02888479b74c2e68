/*
 * Runs the course network calls of the chapter and topic screens on the IO dispatcher through one
 * shared helper, which turns any thrown exception into a single localized error message. Chapter
 * data and the error are exposed read-only through getters, while the topic, interview and quiz
 * LiveData are public and mutable. Each call builds string parameters, awaits the reply and posts
 * it with postValue, because the work runs off the main thread.
 */
package com.practice.studymaterial.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.practice.studymaterial.R
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.model.BaseResponse
import com.practice.studymaterial.model.ChapterModel
import com.practice.studymaterial.model.InterviewQuiz
import com.practice.studymaterial.model.SaveQuiz
import com.practice.studymaterial.model.TopicContentModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The course calls of the chapter and topic screens; each reply is posted to its LiveData and any
 * failure to the error message.
 */
class StudyCourseViewModel : ViewModel() {

    private val chapterModel = MutableLiveData<ChapterModel>()
    private val errorMessage = MutableLiveData<String>()
    val topicModel = MutableLiveData<TopicContentModel>()
    val interviewQuiz = MutableLiveData<InterviewQuiz>()
    val quizPaused = MutableLiveData<BaseResponse>()
    val quizSaved = MutableLiveData<SaveQuiz>()

    fun getChapterModel(): LiveData<ChapterModel> {
        return chapterModel
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    /**
     * When getNetworkingGson returns null, the chain yields null, and null is posted to observers
     * rather than an error.
     */
    fun apiCallChapters(activity: Activity, courseId: Int) {
        call(activity) {
            chapterModel.postValue(
                Retrofit.getNetworkingGson()?.getChapterListing(params = mapOf("lcourse_id" to "$courseId"))?.await()
            )
        }
    }

    /**
     * All subtopics of the topic, or only the one given.
     */
    fun apiCallTopicContent(activity: Activity, ltopicId: Int, lsubtopicId: Int? = null) {
        val params = HashMap<String, String>()
        params["ltopic_id"] = "$ltopicId"
        // The key is added only when an id is given: (5, null) sends {ltopic_id=5}, and (5, 9)
        // also sends lsubtopic_id=9.
        if (lsubtopicId != null) params["lsubtopic_id"] = "$lsubtopicId"
        call(activity) {
            topicModel.postValue(Retrofit.getNetworkingGson()?.getChapterTopicDetail(params = params)?.await())
        }
    }

    /**
     * Nothing is posted on success; only a failure reaches the error message.
     */
    fun apiCallTopicComplete(activity: Activity, ltopicId: Int) {
        call(activity) {
            Retrofit.getNetworkingGson()?.topicCompleteMark(params = mapOf("ltopic_id" to "$ltopicId"))?.await()
        }
    }

    fun apiCallInterviewQuiz(activity: Activity, courseId: Int) {
        call(activity) {
            interviewQuiz.postValue(
                Retrofit.getNetworkingGson()?.getInterviewQuiz(mapOf("lcourse_id" to "$courseId"))?.await()
            )
        }
    }

    /**
     * The quiz answers so far, body {"lsubtopic_id", "answers": [{"question_id", "option_id"}]}.
     */
    fun apiCallPauseQuiz(activity: Activity, body: JsonObject) {
        call(activity) {
            quizPaused.postValue(Retrofit.getNetworkingGson()?.pauseQuiz(params = body)?.await())
        }
    }

    /**
     * The finished quiz, same body as apiCallPauseQuiz; the reply holds the score.
     */
    fun apiCallSaveQuiz(activity: Activity, body: JsonObject) {
        call(activity) {
            quizSaved.postValue(Retrofit.getNetworkingGson()?.saveQuiz(params = body)?.await())
        }
    }

    private fun call(activity: Activity, block: suspend () -> Unit) {
        // The message is read on the calling thread before the coroutine starts, so the activity
        // is not touched from the IO thread.
        val wentWrong = activity.getString(R.string.went_wrong)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                errorMessage.postValue(wentWrong)
            }
        }
    }
}
