/*
 * Shows a course's chapters and topics in a list that is fetched through StudyCourseViewModel each
 * time the fragment resumes. onViewCreated creates the loading dialog, registers the observers and
 * wires the certificate preview button, and onResume starts the chapter request in GlobalScope.
 * The chapter observer writes shared values onto ChapterActivity's static fields, expands the
 * chapter and topic matching ChapterActivity.LAST_TOPIC_POSITION, and binds a ChapterAdapter whose
 * topic click opens TopicContentActivity. Clicks share the isClickableCourse flag, which is
 * cleared on an accepted click and set again one second later.
 */
package com.practice.studymaterial.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.practice.studymaterial.R
import com.practice.studymaterial.ui.ChapterActivity
import com.practice.studymaterial.ui.TopicContentActivity
import com.practice.studymaterial.ui.adapter.ChapterAdapter
import com.practice.studymaterial.ui.dialog.CertificateDialogFragment
import com.practice.studymaterial.ui.dialog.TopicDialogFragment
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy
import com.practice.studymaterial.viewmodel.StudyCourseViewModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import unnamed.MyDialog

class ChapterFragment : Fragment(), TopicDialogFragment.setClickListener {

    val TAG = "ChapterFragment"
    private lateinit var viewModel: StudyCourseViewModel
    /**
     * Set from the course content's isComplete flag in the chapter observer and passed to the
     * certificate dialog.
     */
    var isCourseCompleted = false
    var rootView: View? = null
    var dialog: Dialog? = null
    /**
     * Throttle shared by the preview button and topic clicks, so a second tap within one second is
     * ignored.
     */
    var isClickableCourse = true
    /**
     * Stays empty until the first chapter response arrives, so a preview opened earlier gets no id
     * from the model.
     */
    var courseId = ""

    companion object {
        var CHAPTER_FRAGMENT = "ChapterFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chapter, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here but dismissed by both observers once a chapter result or an error arrives.
        dialog = MyDialog.getMyDialog(requireActivity())

        rootView = view
        // The view model is scoped to this fragment, so its data lives only as long as the
        // fragment does.
        viewModel = ViewModelProvider(this)[StudyCourseViewModel::class.java]
        keepObserving()
        // Preferences must be initialized before the observer reads the certificate and prime-user
        // flags.
        SharePrefStudy.initializeSharePref(requireActivity())
        view.findViewById<AppCompatTextView>(R.id.txtSeePreview).setOnClickListener {
            if (isClickableCourse) {
                isClickableCourse = false
                // Re-enables clicks one second after an accepted tap.
                Handler(Looper.getMainLooper()).postDelayed({
                    isClickableCourse = true
                }, 1000)
                val certificateDialog = CertificateDialogFragment.newInstance(
                    ChapterActivity.courseName, isCourseCompleted, courseId
                )
                certificateDialog.show(
                    childFragmentManager, CertificateDialogFragment.CERTIFICATE_DIALOG_FRAGMENT
                )
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Requests chapters on every resume, so the list is rebuilt whenever the fragment returns
        // to the foreground.
        callApiChapters()
    }

    fun callApiChapters() {
        // The deferred result is never awaited; the outcome reaches the UI only through the view
        // model's observed data.
        GlobalScope.async {
            Log.e(TAG, "callApiChapters: courseId=> ${ChapterActivity.courseID}")
            viewModel.apiCallChapters(requireActivity(), ChapterActivity.courseID)
        }

    }

    var count = 0
    private fun keepObserving() {
        viewModel.getChapterModel().observe(viewLifecycleOwner) { model ->
            dialog?.dismiss()
            // Kept on ChapterActivity so other screens can read the current chapter list.
            ChapterActivity.lchapters = model.course!!.lchapters
            isCourseCompleted = model.course!!.lcourseContent!!.isComplete == 1
            courseId = model.course!!.id.toString()
            val mainChaptersRecyclerView =
                rootView?.findViewById<RecyclerView>(R.id.chapterRecyclerView)
            mainChaptersRecyclerView?.layoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            runCatching {
                // chapterArraySize is updated only for a non-empty list and otherwise keeps its
                // previous value.
                if (model.course?.lchapters?.isNullOrEmpty() == false){
                    ChapterActivity.chapterArraySize = model.course?.lchapters?.size!!
                }
                // Position 0 expands the first chapter and its first topic; an empty chapter or
                // topic list throws here and is caught below.
                if (ChapterActivity.LAST_TOPIC_POSITION == 0) {
                    model.course!!.lchapters!![0].isShow = true
                    model.course!!.lchapters!![0].ltopics!![0].isTopicShow = true
                } else {
                    // open the chapter and topic at the last visited topic position
                    var count = 0
                    var isOpen = false
                    // LAST_TOPIC_POSITION is a flat topic index across all chapters: with chapters
                    // of 2 and 3 topics, position 3 skips three topics, matches at the second
                    // chapter's second topic, and expands both.
                    for (i in model.course!!.lchapters!!.indices) {
                        for (j in 0 until model.course!!.lchapters!![i].ltopics!!.size) {
                            if (ChapterActivity.LAST_TOPIC_POSITION == count && !isOpen) {
                                model.course!!.lchapters!![i].isShow = true
                                model.course!!.lchapters!![i].ltopics!![j].isTopicShow = true
                                isOpen = true
                            } else {
                                count++
                            }
                        }
                    }
                }
            }.getOrElse {
                Log.e(TAG, "keepObserving:exce=> ${it.localizedMessage}")
            }
            val preview =
                SharePrefStudy.getSharedPreferennceBooleanValue("show_ceritificate")
            rootView?.findViewById<RelativeLayout>(R.id.certificateLayout)?.visibility =
                if (preview && model.course!!.certificate_downloadable == 1) View.VISIBLE else View.GONE
            rootView?.findViewById<RecyclerView>(R.id.chapterRecyclerView)?.adapter = ChapterAdapter(
                requireActivity(),
                model.course!!.lchapters!!,
                { ltopic, chapterPosition, topicPosition, position ->
                    if (isClickableCourse) {
                        isClickableCourse = false
                        // Records on ChapterActivity whether the chosen topic was already
                        // complete.
                        ChapterActivity.isalreadyCompleted = ltopic.ltopicContent!!.isComplete == 1
                        Handler(Looper.getMainLooper()).postDelayed({
                            isClickableCourse = true
                        }, 1000)
                        // True only when the chapter and topic positions passed by the adapter are
                        // equal.
                        ChapterActivity.chapterTopicComplete = (chapterPosition - topicPosition == 0)
                        val intent =
                            Intent(requireActivity(), TopicContentActivity::class.java).apply {
                                putExtra(
                                    TopicContentActivity.COURSE_TOPIC_ID,
                                    ltopic.ltopicContent!!.ltopicId
                                )
                                putExtra(TopicContentActivity.COURSE_PRE_TOPIC, ltopic)
                                putExtra("POSITION", topicPosition)
                                putExtra("POSITION_TOPIC", position)
                            }
                        startActivity(intent)
                        // The host activity is finished after the topic screen starts.
                        requireActivity().finish()
                    }
                },
                { },
                { },
                SharePrefStudy.getSharedPreferennceBooleanValue(Constants.IS_PRIME_USER)
            )
            // Scrolls to the chapter index stored on ChapterActivity.
            rootView?.findViewById<RecyclerView>(R.id.chapterRecyclerView)
                ?.scrollToPosition(ChapterActivity.LAST_CHAPTER_POSITION)
        }

        // Errors only close the loading dialog; the list keeps whatever was last bound.
        viewModel.getErrorMessage().observe(viewLifecycleOwner) {
            dialog?.dismiss()
        }
    }

    /**
     * Dialog actions are received here but not acted on.
     */
    override fun onClickListener(action: Int) {

    }
}
