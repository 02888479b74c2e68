/*
 * A feedback answer choice; isSelected is tap state that FeedbackActivity toggles.
 */
package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

data class FeedbackAnswer(
    @SerializedName("id")
    var id: Int,
    @SerializedName("answer")
    var answer: String,
    var isSelected: Boolean = false
)
