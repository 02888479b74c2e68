package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

/**
 * The reply to a saved quiz: how many answers were right out of how many questions.
 */
class SaveQuiz(
    @SerializedName("score")
    var score: Int,
    @SerializedName("total")
    var total: Int
) : BaseResponse()
