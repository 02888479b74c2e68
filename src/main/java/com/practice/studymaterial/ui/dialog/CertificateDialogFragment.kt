/*
 * Shows a course's certificate in a dialog and starts its download through DownloadFileViewModel.
 * The course name, completion flag and id travel in the arguments set by newInstance, and the
 * completion flag picks which of the two views is visible. Each button reads the user id from the
 * shared preferences, remembers the activity and asks the view model to download. A false
 * downloading status shows a toast, and onDestroy unregisters the view model's download receiver
 * from the remembered activity.
 */
package com.practice.studymaterial.ui.dialog

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.practice.studymaterial.R
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.viewmodel.DownloadFileViewModel

/**
 * The course's certificate: Download and Share for a completed course, otherwise a line saying the
 * course must be completed first.
 */
class CertificateDialogFragment : DialogFragment() {

    val TAG = "CertificateDialog"
    private lateinit var viewModel: DownloadFileViewModel
    // The context the download receiver is registered on, unregistered from in onDestroy.
    private var downloadContext: Context? = null

    companion object {
        const val CERTIFICATE_DIALOG_FRAGMENT = "CertificateDialogFragment"
        // Preference key of the signed-in user's id, stored by the launcher.
        const val USER_ID = "user_id"
        private const val COURSE_NAME = "course_name"
        private const val IS_COURSE_COMPLETED = "is_course_completed"
        private const val COURSE_ID = "course_id"

        /**
         * Arguments are used rather than constructor parameters because the system recreates a
         * fragment through its no-argument constructor and restores only its arguments.
         */
        fun newInstance(courseName: String, isCourseCompleted: Boolean, courseId: String): CertificateDialogFragment {
            val fragment = CertificateDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(COURSE_NAME, courseName)
                putBoolean(IS_COURSE_COMPLETED, isCourseCompleted)
                putString(COURSE_ID, courseId)
            }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_certificate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing strings fall back to an empty name and id. requireArguments throws if the
        // fragment has no arguments bundle.
        val courseName = requireArguments().getString(COURSE_NAME) ?: ""
        val isCourseCompleted = requireArguments().getBoolean(IS_COURSE_COMPLETED)
        val courseId = requireArguments().getString(COURSE_ID) ?: ""
        // The preferences are set up here, before any button tap can read USER_ID from them in
        // download.
        SharePrefStudy.initializeSharePref(requireActivity())
        viewModel = ViewModelProvider(this)[DownloadFileViewModel::class.java]

        view.findViewById<AppCompatTextView>(R.id.txtCertificateCourseName).text = courseName
        view.findViewById<View>(R.id.layoutCertificateActions).visibility =
            if (isCourseCompleted) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.txtCompleteCourseFirst).visibility =
            if (isCourseCompleted) View.GONE else View.VISIBLE

        // downloadFor 0 opens the certificate once downloaded, 1 shares it.
        view.findViewById<Button>(R.id.btnDownloadCertificate).setOnClickListener {
            download(courseId, courseName, 0)
        }
        view.findViewById<Button>(R.id.btnShareCertificate).setOnClickListener {
            download(courseId, courseName, 1)
        }

        // Only a false status is reported; a true one leaves the dialog as it is. The observer is
        // bound to the view's lifecycle, so it stops when the view is destroyed.
        viewModel.getDownloadingStatus().observe(viewLifecycleOwner) { downloaded ->
            if (!downloaded) {
                Toast.makeText(requireActivity(), getString(R.string.went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun download(courseId: String, courseName: String, downloadFor: Int) {
        val userId = SharePrefStudy.getSharePreferenceStringValue(USER_ID)
        Log.e(TAG, "download: userId=> $userId , downloadFor=> $downloadFor")
        // onDestroy unregisters the view model's receiver from this same activity.
        downloadContext = requireActivity()
        viewModel.downloadCertificate(requireActivity(), userId, courseId, courseName, downloadFor)
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered
        // on that context. The exception is caught, so closing the dialog does not crash.
        // downloadContext stays null when no button was tapped, and then the call is skipped.
        try {
            downloadContext?.unregisterReceiver(viewModel.getOnDownloadComplete())
        } catch (e: IllegalArgumentException) {
            // The receiver was never registered: no download was started, or the file existed.
        }
    }
}
