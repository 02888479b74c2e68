/*
 * Fetches the list of other apps through UserDetailsVM and shows it in one vertical list. The
 * observer parses the raw reply body with Gson into OtherAppsModel and passes its application list
 * to the adapter. The icon base path is read from preferences under APPLICATION_IMAGE_PATH, which
 * HomeActivity writes from the configuration reply.
 */
package com.practice.studymaterial.ui

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.practice.studymaterial.R
import com.practice.studymaterial.model.OtherAppsModel
import com.practice.studymaterial.ui.adapter.OtherAppsAdapter
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.viewmodel.UserDetailsVM
import okhttp3.ResponseBody
import unnamed.MyDialog

/**
 * Lists the other apps from the applications call; the icons load from the application image
 * path that the launcher stored from the configuration.
 */
class OtherAppsActivity : AppCompatActivity() {

    val TAG = "OtherAppsActivity"
    private lateinit var viewModel: UserDetailsVM
    var dialog: Dialog? = null

    companion object {
        /**
         * Preference key shared with HomeActivity, which writes the path; this screen only reads
         * it.
         */
        const val APPLICATION_IMAGE_PATH = "application_image_path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_apps)
        // Initialised here as well, because the observer reads a preference value.
        SharePrefStudy.initializeSharePref(this)
        viewModel = ViewModelProvider(this)[UserDetailsVM::class.java]
        val recyclerView = findViewById<RecyclerView>(R.id.otherAppsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        viewModel._getOtherAppsResponse.observe(this) { body: ResponseBody? ->
            dialog?.dismiss()
            if (body == null) {
                Toast.makeText(this, getString(R.string.went_wrong), Toast.LENGTH_SHORT).show()
                return@observe
            }
            // body.string() consumes the stream, so the body is read once here.
            val model = Gson().fromJson(body.string(), OtherAppsModel::class.java)
            recyclerView.adapter = OtherAppsAdapter(
                this,
                model._data.application,
                SharePrefStudy.getSharePreferenceStringValue(APPLICATION_IMAGE_PATH)
            )
        }
        viewModel.getErrorMessage().observe(this) { message: String? ->
            dialog?.dismiss()
            Log.e(TAG, "onCreate: error=> $message")
            Toast.makeText(this, message ?: getString(R.string.went_wrong), Toast.LENGTH_SHORT).show()
        }
        // The dialog is created just before the request, after both observers are attached, and
        // each observer dismisses it.
        dialog = MyDialog.getMyDialog(this)
        viewModel.getOtherApps()
    }
}
