/*
 * Loads the profile through UserDetailsVM, fills the three fields, and sends the edited values
 * back on Save. Both replies arrive as raw bodies and are parsed with org.json: a successful
 * update refills the fields from the returned _data, and a refused one shows the message that
 * viewModel.getErrorMsg takes from the JSON. The progress dialog is replaced on each request and
 * dismissed by whichever observer answers.
 */
package com.practice.studymaterial.ui

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.practice.studymaterial.R
import com.practice.studymaterial.viewmodel.UserDetailsVM
import okhttp3.ResponseBody
import org.json.JSONObject
import unnamed.MyDialog

/**
 * Shows the user's name, mobile number and email from users/details and saves edits through
 * updateProfile (without an image).
 */
class ProfileActivity : AppCompatActivity() {

    val TAG = "ProfileActivity"
    private lateinit var viewModel: UserDetailsVM
    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        viewModel = ViewModelProvider(this)[UserDetailsVM::class.java]
        keepObserving()
        dialog = MyDialog.getMyDialog(this)
        viewModel.getUserProfile(this)
        // Sends the text as typed, with no checks in this screen; an empty field goes out as an
        // empty string.
        findViewById<Button>(R.id.saveProfileBtn).setOnClickListener {
            dialog = MyDialog.getMyDialog(this)
            viewModel.updateProfile(
                this,
                findViewById<EditText>(R.id.nameEdt).text.toString(),
                findViewById<EditText>(R.id.mobileNumberEdt).text.toString(),
                findViewById<EditText>(R.id.emailEdt).text.toString()
            )
        }
    }

    private fun keepObserving() {
        viewModel.getUserDetails().observe(this) { body: ResponseBody? ->
            dialog?.dismiss()
            if (body == null) {
                showMessage(getString(R.string.went_wrong))
            } else {
                // When _data is missing, showProfile returns without touching the fields.
                showProfile(JSONObject(body.string()).optJSONObject("_data"))
            }
        }
        viewModel.getUpdateProfileResposne().observe(this) { body: ResponseBody? ->
            dialog?.dismiss()
            if (body == null) {
                showMessage(getString(R.string.went_wrong))
                return@observe
            }
            val json = JSONObject(body.string())
            // A false or absent _status takes the error path.
            if (json.optBoolean("_status")) {
                showProfile(json.optJSONObject("_data"))
                showMessage(json.optString("_message"))
            } else {
                showMessage(viewModel.getErrorMsg(this, json))
            }
        }
        viewModel.getErrorMessage().observe(this) { message: String? ->
            dialog?.dismiss()
            Log.e(TAG, "keepObserving: error=> $message")
            showMessage(message ?: getString(R.string.went_wrong))
        }
    }

    private fun showProfile(data: JSONObject?) {
        // optString gives an empty string for a missing key, so a partial reply blanks that field.
        if (data == null) return
        findViewById<EditText>(R.id.nameEdt).setText(data.optString("name"))
        findViewById<EditText>(R.id.mobileNumberEdt).setText(data.optString("mobile_number"))
        findViewById<EditText>(R.id.emailEdt).setText(data.optString("email"))
    }

    private fun showMessage(message: String) {
        findViewById<TextView>(R.id.profileMessageTxt).text = message
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
