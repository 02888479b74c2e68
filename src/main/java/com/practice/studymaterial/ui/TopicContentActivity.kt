/*
 * Plays through one topic. onCreate reads the topic id, the topic object and its chapter and topic
 * indexes from the Intent, finds the following topic in ChapterActivity.lchapters, then requests
 * the subtopics. Each Next tap replaces the fragment with the next subtopic; after the last one,
 * or at once when there are none, the topic is reported complete and CompleteLessonsActivity takes
 * the container. The companion fields are process-wide and read by CompleteLessonsActivity, so
 * findNextTopic runs before that screen can appear.
 */
package com.practice.studymaterial.ui

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.practice.studymaterial.R
import com.practice.studymaterial.model.Loption
import com.practice.studymaterial.model.Lsubtopic
import com.practice.studymaterial.model.Ltopic
import com.practice.studymaterial.ui.fragment.TopicContentFragment
import com.practice.studymaterial.view.hide
import com.practice.studymaterial.viewmodel.StudyCourseViewModel

import unnamed.MyDialog

/**
 * The lesson screen of one topic: its subtopics one after another (TopicContentFragment), then
 * the topic is marked complete and CompleteLessonsActivity offers the next topic, found here.
 */
class TopicContentActivity : AppCompatActivity(), TopicContentFragment.setOptionClickListener {

    val TAG = "TopicContentActivity"

    companion object {
        const val COURSE_TOPIC_ID = "COURSE_TOPIC_ID"
        const val COURSE_PRE_TOPIC = "COURSE_PRE_TOPIC"

        // Actions of TopicDialogFragment.
        const val DIALOG_PRIME = 1
        const val DIALOG_BACK = 2

        // The topic after this one (null after the course's last) with its chapter index and its
        // index in that chapter; CompleteLessonsActivity opens it with these.
        var nextTopicChapter: Ltopic? = null
        var chapterPosition = 0
        var topicPosition = 0
    }

    private lateinit var viewModel: StudyCourseViewModel
    var dialog: Dialog? = null
    var topicId = 0
    var ltopic: Ltopic? = null
    var lsubtopics = ArrayList<Lsubtopic>()
    /**
     * Index into lsubtopics of the subtopic on screen.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_content)
        topicId = intent.getIntExtra(COURSE_TOPIC_ID, 0)
        // Null when the extra is missing; the title then stays the default.
        ltopic = intent.getSerializableExtra(COURSE_PRE_TOPIC) as Ltopic?
        chapterPosition = intent.getIntExtra("POSITION", 0)
        // Until findNextTopic runs, these are the current topic's chapter index and index in it;
        // findNextTopic replaces them with the next topic's when it finds one.
        topicPosition = intent.getIntExtra("POSITION_TOPIC", 0)
        Log.e(TAG, "onCreate: topicId=> $topicId , chapterPosition=> $chapterPosition , topicPosition=> $topicPosition")
        ltopic?.ltopicContent?.name?.let { title = it }

        // Runs before the content request, so the positions are set whatever the reply is.
        findNextTopic()

        findViewById<TextView>(R.id.txtTopicNext).setOnClickListener {
            // Example: with 3 subtopics, taps at index 0 and 1 move on and the tap at index 2
            // completes the topic.
            if (currentIndex + 1 < lsubtopics.size) {
                showSubtopic(currentIndex + 1)
            } else {
                completeTopic()
            }
        }

        viewModel = ViewModelProvider(this)[StudyCourseViewModel::class.java]
        keepObserving()
        dialog = MyDialog.getMyDialog(this)
        viewModel.apiCallTopicContent(this, topicId)
    }

    /**
     * The topic after the current one in ChapterActivity.lchapters: the next in its chapter, else
     * the first of a later chapter. Its positions become the selected ones for
     * CompleteLessonsActivity's last-topic check.
     */
    private fun findNextTopic() {
        // lchapters is null when ChapterActivity has no loaded chapters; then no next topic is
        // found and the course counts as complete.
        val chapters = ChapterActivity.lchapters
        nextTopicChapter = null
        if (chapters != null) {
            var chapter = chapterPosition
            // Example: chapters of 3 and 2 topics, current chapter 0 topic 2; topic 3 is past
            // chapter 0, so the loop moves on to chapter 1 topic 0.
            var topic = topicPosition + 1
            while (chapter < chapters.size) {
                val topics = chapters[chapter].ltopics
                // A chapter with null or too few topics is skipped rather than ending the search.
                if (topics != null && topic < topics.size) {
                    nextTopicChapter = topics[topic]
                    chapterPosition = chapter
                    topicPosition = topic
                    ChapterActivity.selectedChapterPosition = chapter
                    ChapterActivity.selectedTopicPosition = topic
                    ChapterActivity.topicArraySize = topics.size
                    break
                }
                chapter++
                topic = 0
            }
        }
        // True only when no later topic exists in any chapter.
        ChapterActivity.isChapterTopicComplete = nextTopicChapter == null
        Log.e(TAG, "findNextTopic: nextTopicChapter=> ${nextTopicChapter?.id} , isChapterTopicComplete=> ${ChapterActivity.isChapterTopicComplete}")
    }

    private fun keepObserving() {
        viewModel.topicModel.observe(this) { model ->
            dialog?.dismiss()
            // A null model gives an empty list, which completes the topic at once.
            lsubtopics = model?.lsubtopics ?: ArrayList()
            if (lsubtopics.isEmpty()) {
                completeTopic()
            } else {
                showSubtopic(0)
            }
        }

        viewModel.getErrorMessage().observe(this) { message ->
            dialog?.dismiss()
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showSubtopic(index: Int) {
        currentIndex = index
        // replace drops the previous subtopic fragment and nothing goes on the back stack, so Back
        // leaves the screen instead of stepping back a subtopic.
        supportFragmentManager.beginTransaction()
            .replace(R.id.topicContainer, TopicContentFragment.newInstance(lsubtopics[index]))
            .commit()
        // The string gets index + 1 and the count, e.g. 2 and 5 for index 1 of five subtopics.
        findViewById<TextView>(R.id.txtTopicProgress).text =
            getString(R.string.topic_progress, index + 1, lsubtopics.size)
    }

    // Marks the topic complete and shows the lesson-complete screen in place of the subtopics.
    private fun completeTopic() {
        // The completion request is sent without a progress dialog.
        viewModel.apiCallTopicComplete(this, topicId)
        supportFragmentManager.beginTransaction()
            .replace(R.id.topicContainer, CompleteLessonsActivity())
            .commit()
        // With Next hidden, the user cannot trigger a second completion request.
        findViewById<TextView>(R.id.txtTopicNext).hide()
        findViewById<TextView>(R.id.txtTopicProgress).hide()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.topicContainer)
        // On the completion screen, Back goes to that fragment's own handler; otherwise the
        // activity handles it as usual.
        if (fragment is CompleteLessonsActivity) {
            fragment.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Option taps from the subtopic fragment are only logged here.
     */
    override fun onClickListener(selectedOption: Loption) {
        Log.e(TAG, "onClickListener: selectedOption=> ${selectedOption.id}")
    }
}
