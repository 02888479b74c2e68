/*
 * Holds the relative endpoint paths that the RetrofitClient annotations reference. They are const
 * val because annotation arguments must be compile-time constants. None of them starts with a
 * slash, so Retrofit resolves each one against the path of the configured base URL instead of
 * replacing that path, which requires the base URL to end with a slash.
 */
package com.practice.studymaterial.api

object Urls {

    const val CONFIG_API = "app-configuration"

    const val VIMEO_VIDEO = "vimeo-details"

    const val GET_IF_USER_PREMIUM = "user/check-subscribe-user"

    const val GET_OTHER_APPS = "applications"

    const val TRANSACTION = "transaction"

    const val GET_TRANSACTION_HISTORY = "transaction/get-user-transactions"

    const val GET_SUBSCRIPTION_PLANS = "subscriptions"

    const val CHECK_TRANSACTION = "transaction/check-razorpay-response"

    const val UPDATE_USER_PROFILE = "user/update"

    const val GET_DUE_TOPICS = "courses/get-due-topics"

    const val GET_DASHBOARD = "courses/dashboard"

    const val STUDY_QUIZ_SOLUTION = "quizzes/solution"

    const val STUDY_QUIZ_ANALYSIS = "quizzes/stats"

    const val STUDY_QUIZ_SAVE = "quizzes/save"

    const val STUDY_QUIZ_PAUSE = "quizzes/pause"

    const val STUDY_QUIZ_REPORT = "quizzes/report-question"

    const val PRIVACY_POLICY = "web/privacy-policy"

    const val GET_USER_PROFILE = "users/details"

    const val TERM_N_CONDITIONS = "web/term-condition"

    const val CHAPTER_LISTING = "courses/details"

    const val CHAPTER_TOPIC_DETAIL = "topic/details"

    const val TOPIC_COMPLETE_API = "topic/mark-complete"

    /**
     * COURSE_LISTING and SEARCH_COURSH_API both sit under courses/, but they serve different
     * methods, getCourseListingAsync and searchCourseAPI, which parse into different models.
     */
    const val COURSE_LISTING = "courses/v2"

    const val SEARCH_COURSH_API = "courses/coursesListing"

    const val GET_FEEDBACK = "version-2/feedback"

    const val SUBMIT_FEEDBACK = "version-2/feedback/submit"

    const val GET_EXAMPLES = "examples"

    const val GET_EXAMPLE_DETAILS = "examples/exampleListing"

    const val GET_INTERVIEW_QUIZ = "courses/interview-questions"

    const val SUBSCRIBE_API = "user/subscribe-user"

}
