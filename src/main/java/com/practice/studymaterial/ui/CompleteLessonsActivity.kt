/*
 * Shows the end-of-lesson screen and decides where the learner goes next, using static state kept
 * on ChapterActivity and TopicContentActivity rather than arguments. The
 * TopicContentActivity.nextTopicChapter and ChapterActivity fields must be set before this view is
 * created. On first creation it moves ChapterActivity.LAST_TOPIC_POSITION forward once and labels
 * the buttons from those fields. The start button has three outcomes: it shows the prime dialog
 * for a pro topic when the user is not premium, returns to ChapterActivity once every topic is
 * done, or opens the next topic in TopicContentActivity. Each navigation finishes the host
 * activity, so this screen is not on the back stack afterwards.
 */
package com.practice.studymaterial.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.practice.studymaterial.R
import com.practice.studymaterial.ui.dialog.TopicDialogFragment
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy
import kotlinx.android.synthetic.main.activity_complete_lessons.view.*

class CompleteLessonsActivity : Fragment(), TopicDialogFragment.setClickListener {
    val TAG = "CompleteLessonsActivity"
    var rootView: View? = null
    // Comes from the next topic in onViewCreated, and falls back to false when that topic or its
    // flag is null.
    var isPro = false
    // Read from shared preferences in onViewCreated, and paired with isPro to decide whether the
    // start button opens the prime dialog.
    var isUserPremium: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,  // The LayoutInflater object that can be used to inflate
        // any views in the fragment,
        container: ViewGroup?,  // If non-null, this is the parent view that the fragment's
        // UI should be attached to. The fragment should not add the view itself,
        // but this can be used to generate the LayoutParams of the view.
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_complete_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        // With every topic complete the start button turns into a finish button, and only then is
        // nextLessonName made visible here; otherwise the layout's own visibility stands.
        if (ChapterActivity.isChapterTopicComplete) {
            rootView!!.txtStartNewLesson.setText(getString(R.string.finish))
            rootView!!.nextLessonName.isVisible = true
        }
        Log.e(TAG, "onViewCreated: isChapterTopicComplete=> " + ChapterActivity.isChapterTopicComplete)
        Log.e(TAG, "onViewCreated: nextTopicChapter=> " + TopicContentActivity.nextTopicChapter)
        isUserPremium = SharePrefStudy.getSharedPreferennceBooleanValue(Constants.IS_PRIME_USER)
        rootView!!.nextLessonName.setText(TopicContentActivity.nextTopicChapter?.ltopicContent?.name)

        Log.e(
            "ChapterFragment",
            "chapterPos: change before pos=> ${ChapterActivity.LAST_TOPIC_POSITION}",
        )
        // Move on to the next topic position unless this topic was already completed; a view
        // restored from saved state (after rotation) has already moved it.
        if (!ChapterActivity.isalreadyCompleted && savedInstanceState == null) {
            ChapterActivity.LAST_TOPIC_POSITION++
        }
        Log.e(
            "ChapterFragment",
            "chapterPos: change after pos=> ${ChapterActivity.LAST_TOPIC_POSITION}",
        )
        isPro = TopicContentActivity.nextTopicChapter?.isPro ?: false

        rootView!!.txtStartNewLesson.setOnClickListener {
            // A pro topic for a non-premium user only opens the prime dialog: no navigation
            // happens and no completion flag changes.
            if (isPro && !isUserPremium) {
                TopicDialogFragment.newInstance(TopicContentActivity.DIALOG_PRIME, this).show(
                    childFragmentManager, TopicDialogFragment.TOPIC_DIALOG_FRAGMENT
                )
            } else {
                if (ChapterActivity.isChapterTopicComplete) {
                    goBack()
                } else {
                    // Positions are zero-based, so the last topic of the last chapter matches:
                    // with chapterArraySize 5 and selectedChapterPosition 4, and topicArraySize 3
                    // and selectedTopicPosition 2, both sides are equal. The flag is set before
                    // the next topic opens, so its completion screen shows the finish button.
                    if (ChapterActivity.chapterArraySize == ChapterActivity.selectedChapterPosition + 1 &&
                        ChapterActivity.topicArraySize == ChapterActivity.selectedTopicPosition + 1
                    ) {
                        ChapterActivity.isChapterTopicComplete = true
                    }
                    val intent = Intent(activity, TopicContentActivity::class.java)
                    intent.putExtra(TopicContentActivity.COURSE_TOPIC_ID, TopicContentActivity.nextTopicChapter?.id)
                    // Intent.putExtra takes an object only as Parcelable or Serializable, so the
                    // whole next topic goes along with its id.
                    intent.putExtra(TopicContentActivity.COURSE_PRE_TOPIC, TopicContentActivity.nextTopicChapter)
                    intent.putExtra("POSITION", TopicContentActivity.chapterPosition)
                    intent.putExtra("POSITION_TOPIC", TopicContentActivity.topicPosition)
                    startActivity(intent)
                    // Finishing the host means Back from the next topic does not return to this
                    // completion screen.
                    activity?.finish()
                }
            }
        }

        rootView!!.txtGoTOBackIndex.setOnClickListener {
            goBack()

        }
    }

    // Rebuilds ChapterActivity from the course fields held statically on ChapterActivity, then
    // finishes the host so the chapter screen takes its place.
    private fun goBack() {
        val intent = Intent(activity, ChapterActivity::class.java)
        intent.putExtra(ChapterActivity.COURSE_ID, ChapterActivity.courseID)
        intent.putExtra(ChapterActivity.COURSE_NAME, ChapterActivity.courseName)
        intent.putExtra(ChapterActivity.EXAMPLE_COUNT, ChapterActivity.exampleCount)
        // The count decides whether the chapter screen offers the interview questions.
        intent.putExtra(ChapterActivity.INTERVIEW_QUESTION_COUNT, ChapterActivity.interviewQuestionCount)
        startActivity(intent)
        activity?.finish()
    }

    override fun onClickListener(action: Int) {

    }

    // Fragment has no back callback of this name, so this runs only when the host calls it; it
    // shows the back dialog instead of leaving at once.
    fun onBackPressed() {
        TopicDialogFragment.newInstance(
            TopicContentActivity.DIALOG_BACK, this
        ).show(
            childFragmentManager,
            TopicDialogFragment.TOPIC_DIALOG_FRAGMENT
        )
    }
}
