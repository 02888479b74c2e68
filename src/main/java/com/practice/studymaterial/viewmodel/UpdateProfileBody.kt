package com.practice.studymaterial.viewmodel

import com.practice.studymaterial.api.Retrofit
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends the profile as the multipart parts of apiUpdateUserDetails; without an image the image
 * part is empty. The reply goes to viewModel's _updateProfileMessage, a failure to its _errorMessage.
 */
suspend fun updateProfileBody(image: File?, name: String, mobileNumber: String, email: String, viewModel: UserDetailsVM) {
    try {
        // The image part is always sent, so the server gets the same four parts with or without a
        // photo.
        val imagePart = if (image != null) {
            MultipartBody.Part.createFormData("image", image.name, image.asRequestBody("image/*".toMediaTypeOrNull()))
        } else {
            MultipartBody.Part.createFormData("image", "")
        }
        // The text fields are sent as text/plain multipart parts.
        val text = "text/plain".toMediaTypeOrNull()
        val reply = Retrofit.networkingGsonNode?.apiUpdateUserDetails(
            image = imagePart,
            name = name.toRequestBody(text),
            mobile_number = mobileNumber.toRequestBody(text),
            email = email.toRequestBody(text)
        )?.await()
        // With no client, null is posted.
        viewModel._updateProfileMessage.postValue(reply)
    } catch (e: Exception) {
        // Here the exception's own message is posted, not a fixed text.
        viewModel._errorMessage.postValue(e.localizedMessage)
    }
}
