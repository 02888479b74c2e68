package com.practice.studymaterial.model

import com.google.gson.annotations.SerializedName

/**
 * The reply wrapper that every call answers with; replies whose payload no screen reads use it as
 * it is.
 */
open class BaseResponse(
    @SerializedName("_status")
    var status: Boolean = false,
    @SerializedName("_message")
    var message: String? = null
)

/**
 * These aliases are the same type as BaseResponse, so these replies are read only for _status and
 * _message.
 */
typealias TransactionModel = BaseResponse
typealias TransactionsModel = BaseResponse
typealias ExampleModel = BaseResponse
typealias ExampleContent = BaseResponse
