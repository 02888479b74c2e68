/*
 * Declares the app's backend API for Retrofit, where each method binds one endpoint path from Urls
 * to an HTTP call and returns a Deferred that a coroutine awaits. Most methods take a default
 * Authorization header built from StudyMaterialModel.accessToken, so callers usually pass only a
 * body. A few endpoints send no header at all. Results are either typed models, which need a JSON
 * converter on the Retrofit instance, or a raw ResponseBody that the caller parses itself.
 */
package com.practice.studymaterial.api

import com.google.gson.JsonObject
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.model.BaseResponse
import com.practice.studymaterial.model.ChapterModel
import com.practice.studymaterial.model.ConfigModel
import com.practice.studymaterial.model.ExampleContent
import com.practice.studymaterial.model.ExampleModel
import com.practice.studymaterial.model.InterviewQuiz
import com.practice.studymaterial.model.SaveQuiz
import com.practice.studymaterial.model.SearchCourseModel
import com.practice.studymaterial.model.StudyCourseModel
import com.practice.studymaterial.model.TopicContentModel
import com.practice.studymaterial.model.TransactionModel
import com.practice.studymaterial.model.TransactionsModel
import com.practice.studymaterial.ui.quiz.QuizAnalysisStudyModel
import com.practice.studymaterial.ui.quiz.SolutionStudyModel
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Retrofit generates the implementation at runtime. Because every method returns Deferred, the
 * Retrofit builder must have a coroutine call adapter registered, or creating the client fails.
 */
interface RetrofitClient {

    /**
     * The default token argument is evaluated on each call, so a token stored on
     * StudyMaterialModel after login is used without rebuilding the client. Passing token
     * explicitly replaces the default for that one call.
     */
    @POST(Urls.VIMEO_VIDEO)
    fun vimeoVideoDetails(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body hashMap: Map<String, String?>
    ): Deferred<JsonObject>

    /**
     * The params map has Any values, so the converter serializes mixed strings, numbers and
     * booleans into one JSON object.
     */
    @POST(Urls.CONFIG_API)
    fun configAPI(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: HashMap<String, Any>
    ): Deferred<ConfigModel>

    /**
     * This call and getTermsCondtions send neither an Authorization header nor a body, and they
     * return the raw page content for the caller to read.
     */
    @POST(Urls.PRIVACY_POLICY)
    fun getPrivacyPolicyContent(): Deferred<ResponseBody>

    @POST(Urls.TERM_N_CONDITIONS)
    fun getTermsCondtions(): Deferred<ResponseBody>

    /**
     * A raw ResponseBody must be fully read or closed by the caller, or the underlying connection
     * is not released.
     */
    @POST(Urls.GET_USER_PROFILE)
    fun apiUserProfileData(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}"
    ): Deferred<ResponseBody>

    @POST(Urls.GET_SUBSCRIPTION_PLANS)
    fun apiGetSubscriptionPlans(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}"
    ): Deferred<ResponseBody>

    @POST(Urls.GET_IF_USER_PREMIUM)
    fun apiGetIfUserPremium(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}"
    ): Deferred<ResponseBody>

    /**
     * The multipart form sends one file part and three text parts. The image part has no name in
     * its annotation because a MultipartBody.Part carries its own name and filename. The named
     * text fields must already be wrapped as RequestBody values.
     */
    @Multipart
    @POST(Urls.UPDATE_USER_PROFILE)
    fun apiUpdateUserDetails(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Part image: MultipartBody.Part,
        @Part("name") name: RequestBody,
        @Part("mobile_number") mobile_number: RequestBody,
        @Part("email") email: RequestBody
    ): Deferred<ResponseBody>

    /**
     * Each entry of headers is added as an extra request header alongside Authorization.
     */
    @POST(Urls.GET_OTHER_APPS)
    fun getOtherAppsData(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @HeaderMap headers: Map<String, String>
    ): Deferred<ResponseBody>

    @POST(Urls.TRANSACTION)
    fun apiTransaction(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: HashMap<String, String>
    ): Deferred<TransactionModel>

    @POST(Urls.CHECK_TRANSACTION)
    fun apiCheckTransactionStatus(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: HashMap<String, String>
    ): Deferred<ResponseBody>

    @GET(Urls.GET_TRANSACTION_HISTORY)
    fun apiGetTransactionHistory(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}"
    ): Deferred<TransactionsModel>

    @POST(Urls.GET_DUE_TOPICS)
    fun getDueTopics(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<ResponseBody>

    /**
     * getExamples, getInterviewQuiz and getExampleDetail post only their body map and carry no
     * Authorization header.
     */
    @POST(Urls.GET_EXAMPLES)
    fun getExamples(
        @Body params: Map<String, String>
    ): Deferred<ExampleModel>

    @POST(Urls.GET_INTERVIEW_QUIZ)
    fun getInterviewQuiz(
        @Body params: Map<String, String>
    ): Deferred<InterviewQuiz>

    @POST(Urls.GET_EXAMPLE_DETAILS)
    fun getExampleDetail(
        @Body params: Map<String, String>
    ): Deferred<ExampleContent>

    @POST(Urls.GET_FEEDBACK)
    fun getFeedbackData(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}"
    ): Deferred<ResponseBody>

    @POST(Urls.SUBMIT_FEEDBACK)
    fun submitFeedback(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<BaseResponse>

    @POST(Urls.SUBSCRIBE_API)
    fun subscribeAPI(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: HashMap<String, Any>
    ): Deferred<BaseResponse>


    /**
     * The Async suffix appears only on this method, but every method here returns Deferred, so
     * each one is started the same way and awaited.
     */
    @POST(Urls.COURSE_LISTING)
    fun getCourseListingAsync(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<StudyCourseModel>

    @POST(Urls.SEARCH_COURSH_API)
    fun searchCourseAPI(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<SearchCourseModel>

    @POST(Urls.CHAPTER_LISTING)
    fun getChapterListing(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<ChapterModel>

    @POST(Urls.CHAPTER_TOPIC_DETAIL)
    fun getChapterTopicDetail(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<TopicContentModel>


    @POST(Urls.TOPIC_COMPLETE_API)
    fun topicCompleteMark(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<BaseResponse>

    @POST(Urls.STUDY_QUIZ_SOLUTION)
    fun quizSolution(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<SolutionStudyModel>

    @POST(Urls.STUDY_QUIZ_ANALYSIS)
    fun quizAnalysis(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<QuizAnalysisStudyModel>

    /**
     * pauseQuiz and saveQuiz take a prebuilt JsonObject instead of a flat string map. That lets
     * the caller send nested arrays and objects as they are.
     */
    @POST(Urls.STUDY_QUIZ_PAUSE)
    fun pauseQuiz(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: JsonObject
    ): Deferred<BaseResponse>

    @POST(Urls.STUDY_QUIZ_SAVE)
    fun saveQuiz(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: JsonObject
    ): Deferred<SaveQuiz>

    @POST(Urls.STUDY_QUIZ_REPORT)
    fun quizReport(
        @Header("Authorization") token: String = "Bearer ${StudyMaterialModel.accessToken}",
        @Body params: Map<String, String>
    ): Deferred<BaseResponse>
}
