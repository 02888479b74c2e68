/*
 * Interview questions reply: _data lists question and answer pairs, and isExpanded is local view
 * state with no annotated key.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

class InterviewQuiz(
    @SerializedName("_data")
    var data: ArrayList<InterviewQuestion>?
) : BaseResponse()

data class InterviewQuestion(
    @SerializedName("question")
    var question: String,
    @SerializedName("answer")
    var answer: String,
    var isExpanded: Boolean = false
)
