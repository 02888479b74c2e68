/*
 * Downloads a course certificate PDF into the public Downloads folder through the system
 * DownloadManager, then opens it or shares it. downloadCertificate stores the context, user,
 * course and mode in fields and calls startDownloading on an IO coroutine. startDownloading reuses
 * a file that already exists; otherwise it registers onDownloadComplete and enqueues the request.
 * Both paths post true to isDownloaded and pass the file to openExcelApp or shareFile, which wrap
 * it in a FileProvider URI from getPathUri. Because context and file are lateinit, these methods
 * only work after downloadCertificate has reached startDownloading.
 */
package com.practice.studymaterial.viewmodel

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.practice.studymaterial.StudyMaterialModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.runOnUiThread

class DownloadFileViewModel : ViewModel() {

    val TAG = "DownloadFileViewModel"
    /**
     * Posted from background threads. It gets true when the file already exists or when a
     * completion broadcast finds it, and false only when the coroutine in downloadCertificate
     * catches an exception.
     */
    private val isDownloaded by lazy {
        MutableLiveData<Boolean>()
    }
    var userId = ""
    lateinit var context: Context
    private var downloadType = ""
    private var urlToDownload = ""
    var courseName = ""
    /**
     * Set by startDownloading and read by the receiver and getPathUri; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var file: File
    // 0 opens the downloaded file, any other value shares it
    var downloadFor = 0

    fun getDownloadingStatus(): LiveData<Boolean> {
        return isDownloaded
    }

    fun downloadCertificate(context: Context, userId: String, courseId: String,
                            courseName:String, downloadFor:Int) {
        this.userId = userId
        Log.e(TAG, "downloadCertificate: userId=> $userId , courseId=> $courseId")
        this.context = context
        this.courseName = courseName
        this.downloadFor = downloadFor
        // Runs off the main thread, which is why the toasts below go through runOnUiThread. A
        // failure in registerReceiver or enqueue lands in the catch and posts false.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url =
                    "https://admin.learnhub.example/api/learning-course/download-certificate?lcourse_id=$courseId&user_id=$userId"
                urlToDownload = url
                Log.e(TAG, "downloadCertificate: downloding url=> $urlToDownload")
                downloadType = "PDF"
                startDownloading()
            } catch (e: Exception) {
                Log.e(TAG, "downloadCertificate exception: " + e.localizedMessage)
                isDownloaded.postValue(false)
            }
        }
    }

    private fun startDownloading() {
        var extention = ""
        if (downloadType == "PDF") {
            extention = "pdf"
        }
        // The path is relative to Downloads, e.g. userId "42" and courseName "Kotlin" give
        // "LearnHub/42_Kotlin.pdf". The same string is the DownloadManager destination, so file
        // points where the download is written.
        val fileName = "LearnHub/${userId}_${courseName}.$extention"
        Log.e(TAG, "downloadFile: $fileName")
        val downloadFolder =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        file = File(downloadFolder, fileName)
        // An existing file skips the network, so no receiver is registered on this path.
        if (file.exists()) {
            isDownloaded.postValue(true)
            if (downloadFor == 0) {
                openExcelApp()
            } else {
                shareFile()
            }
            return
        }
        // ACTION_DOWNLOAD_COMPLETE fires for every finished download, not just this one; the
        // receiver tells them apart only by checking whether file exists.
        context.registerReceiver(
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri =
            Uri.parse(urlToDownload)
        val request = DownloadManager.Request(downloadUri).apply {
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setTitle("$courseName Certificate")
            setDescription("Downloading..")
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            Log.e(TAG, "downloadFile: " + file.absolutePath)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        // The returned download id is not kept, so completion is known only through the broadcast.
        downloadManager.enqueue(request)
        context.runOnUiThread {
            // The toast is shown only in open mode; sharing starts silently.
            if (downloadFor == 0)
                Toast.makeText(context, "Downloading started", Toast.LENGTH_SHORT)
                    .show()
        }

    }

    /**
     * If the download failed and file is absent, nothing is posted, so observers keep their last
     * value.
     */
    private val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Log.e(TAG, "onReceive: " + file.absolutePath)
            if (!file.exists()) {
                return
            }
            isDownloaded.postValue(true)
            if (downloadFor == 0) {
                openExcelApp()
            } else {
                shareFile()
            }
        }
    }

    /**
     * Returns the same instance that startDownloading registers.
     */
    fun getOnDownloadComplete(): BroadcastReceiver {
        return onDownloadComplete
    }

    private fun shareFile() {
        val uri = getPathUri()
        val shareText =
            "I have achieved my $courseName Certificate. Grab yours now from Learn Hub within minutes.\nDownload app: ${StudyMaterialModel.packageName}"
        var shareFile = Intent(Intent.ACTION_SEND)
        shareFile.putExtra(Intent.EXTRA_TEXT, shareText)
        shareFile.type = "application/pdf"


        shareFile.putExtra(Intent.EXTRA_STREAM, uri)
        // Assigning flags replaces any earlier ones. NEW_TASK lets startActivity run from a
        // context that is not an Activity.
        shareFile.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        shareFile.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        context.startActivity(
            Intent.createChooser(
                shareFile,
                "Share Image"
            )
        )
    }

    fun openExcelApp() {
        try {
            val uri = getPathUri()
            val openAttachmentIntent = Intent(Intent.ACTION_VIEW)
            if (downloadType == "PDF") {
                openAttachmentIntent.setDataAndType(
                    uri,
                    "application/pdf"
                )
            } else {
                openAttachmentIntent.setDataAndType(
                    uri,
                    "application/vnd.ms-excel"
                )
            }
            // Lets the viewer read the content URI; assignment clears other flags.
            openAttachmentIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            // The inner catch handles only the no-viewer case. The outer catch logs the rest, such
            // as getUriForFile throwing IllegalArgumentException for a path outside the provider's
            // configured roots.
            try {
                context.startActivity(openAttachmentIntent)
            } catch (e: ActivityNotFoundException) {
                context.runOnUiThread {
                    Toast.makeText(
                        context,
                        "No Application available to viewExcel",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "openExcelApp: failure => " + e.localizedMessage)
        }
    }

    fun getPathUri(): Uri {
        // Must equal the authority of the FileProvider declared in the manifest, or getUriForFile
        // throws.
        val authority: String = context.packageName + ".provider"
        val uri = FileProvider.getUriForFile(
            context,
            authority,
            file
        )
       return uri
    }
}
