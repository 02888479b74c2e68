/*
 * Fetches user, app and feedback data from the server and hands each result to the UI through its
 * own LiveData. Each public fetch launches on the IO dispatcher in viewModelScope, awaits a
 * Retrofit call and posts the result. Failures post a message to the single _errorMessage shared
 * by all calls. When the Retrofit client is null, the call is skipped and null is posted.
 * updateProfile passes its work to updateProfileBody.
 */
package com.practice.studymaterial.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.practice.studymaterial.R
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.model.BaseResponse
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONObject

class UserDetailsVM : ViewModel() {
    val TAG = "UserDetailsVM"
    /**
     * These fields are public and mutable, and getters also expose most of them read-only;
     * _getOtherAppsResponse has no getter here.
     */
    val _userDetails = MutableLiveData<ResponseBody>()
    val _errorMessage = MutableLiveData<String>()
    val _updateProfileMessage = MutableLiveData<ResponseBody>()
    val _getOtherAppsResponse = MutableLiveData<ResponseBody>()
    val _feedbackResponse = MutableLiveData<ResponseBody>()
    val _submitFeedbackResponse = MutableLiveData<BaseResponse>()
    fun getUpdateProfileResposne(): LiveData<ResponseBody> {
        return _updateProfileMessage
    }

    fun getUserDetails(): LiveData<ResponseBody> {
        return _userDetails
    }

    fun getErrorMessage(): LiveData<String> {
        return _errorMessage
    }

    fun getUserProfile(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var profileData: ResponseBody? = null
                Retrofit.networkingGsonNode?.let {
                    profileData = it.apiUserProfileData().await()
                }
                // Posts null when networkingGsonNode is null, so observers must accept a null
                // body.
                _userDetails.postValue(profileData)
            } catch (e: Exception) {
                // Observers get a fixed resource string, not the exception text.
                _errorMessage.postValue(context.getString(R.string.went_wrong))
            }
        }
    }

    fun updateProfile(context: Context, name: String, mobileNumber: String,email:String, image: File? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // The context argument goes unused here. updateProfileBody runs on IO with this
            // ViewModel as its last argument.
            updateProfileBody(image, name, mobileNumber, email, this@UserDetailsVM)
        }
    }

    fun getErrorMsg(context: Context, jsonObject: JSONObject): String {
        var data: String
        try {
            // optString falls back when the key is missing: {"_message":"Invalid OTP"} gives
            // "Invalid OTP", and {} gives the error_default string.
            data = jsonObject.optString("_message", context.getString(R.string.error_default))
        } catch (e: Exception) {
            data = context.getString(R.string.error_default)
        }
        return data
    }


    fun getOtherApps() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var response: ResponseBody? = null
                val map = HashMap<String, String>()
                // Sent as a header with a fixed value, not as a query parameter.
                map.put("application_id", "8")
                Retrofit.networkingGson?.let {
                    response = it.getOtherAppsData(headers = map).await()
                }
                _getOtherAppsResponse.postValue(response)

            } catch (e: Exception) {
                // Unlike the other calls, this posts the exception's own message, which may be
                // null.
                _errorMessage.postValue(e.localizedMessage)
            }
        }
    }

    fun getFeedbackResponse(): LiveData<ResponseBody> {
        return _feedbackResponse
    }

    fun getSubmitFeedbackResponse(): LiveData<BaseResponse> {
        return _submitFeedbackResponse
    }

    // Posts the raw reply of version-2/feedback: _data holds the questions with their answers.
    fun getFeedback(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var response: ResponseBody? = null
                Retrofit.networkingGson?.let {
                    response = it.getFeedbackData().await()
                }
                _feedbackResponse.postValue(response)
            } catch (e: Exception) {
                _errorMessage.postValue(context.getString(R.string.went_wrong))
            }
        }
    }

    // answerIds is the chosen answer ids joined by ",", e.g. "3,5".
    fun submitFeedback(context: Context, answerIds: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var response: BaseResponse? = null
                Retrofit.networkingGson?.let {
                    // Sends one parameter, answer_ids, holding the caller's joined string
                    // unchanged.
                    response = it.submitFeedback(params = mapOf("answer_ids" to answerIds)).await()
                }
                // Posts null if networkingGson is null, otherwise the parsed BaseResponse.
                _submitFeedbackResponse.postValue(response)
            } catch (e: Exception) {
                _errorMessage.postValue(context.getString(R.string.went_wrong))
            }
        }
    }
}
