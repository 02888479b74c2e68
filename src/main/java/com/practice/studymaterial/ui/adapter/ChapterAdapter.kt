package com.practice.studymaterial.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.practice.studymaterial.R
import com.practice.studymaterial.model.Lchapter
import com.practice.studymaterial.model.Ltopic
import com.practice.studymaterial.ui.ChapterActivity

/**
 * The chapters of a course; a tap on a chapter shows or hides its topics (isShow), and the topic
 * with isTopicShow is the one the user was last at.
 *
 * onTopic(ltopic, lastChapterPosition, chapterPosition, topicPosition) is called for a topic tap:
 * the index of the last chapter, the tapped topic's chapter index and its index in that chapter.
 * A pro topic is locked when the user is not premium: its tap shows a message and calls
 * onLockedTopic instead. onChapterToggle is called after a chapter is opened or closed.
 */
class ChapterAdapter(
    var context: Context,
    var chapters: ArrayList<Lchapter>,
    var onTopic: (ltopic: Ltopic, lastChapterPosition: Int, chapterPosition: Int, topicPosition: Int) -> Unit,
    var onLockedTopic: () -> Unit,
    var onChapterToggle: () -> Unit,
    var isPrime: Boolean
) : RecyclerView.Adapter<ChapterAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_chapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return chapters.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapter = chapters[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.txtChapterName).text = chapter.name
        // The arrow is turned 270 degrees for an open chapter and 90 for a closed one.
        holder.itemView.findViewById<ImageView>(R.id.chapterArrow).rotation =
            if (chapter.isShow) 270f else 90f

        // Topic rows are rebuilt on every bind, so a recycled row keeps nothing of another chapter.
        val topicsContainer = holder.itemView.findViewById<LinearLayout>(R.id.topicsContainer)
        topicsContainer.removeAllViews()
        topicsContainer.visibility = if (chapter.isShow) View.VISIBLE else View.GONE
        if (chapter.isShow) {
            chapter.ltopics?.forEachIndexed { topicPosition, ltopic ->
                topicsContainer.addView(topicRow(topicsContainer, ltopic, position, topicPosition))
            }
        }

        holder.itemView.findViewById<View>(R.id.chapterHeader).setOnClickListener {
            // The open state lives on the model, so it survives recycling and later binds.
            chapter.isShow = !chapter.isShow
            // This rebinds only this row, which rebuilds or drops its topic rows; position is the
            // one captured at bind.
            notifyItemChanged(position)
            onChapterToggle()
        }
    }

    private fun topicRow(parent: ViewGroup, ltopic: Ltopic, chapterPosition: Int, topicPosition: Int): View {
        val row = LayoutInflater.from(context).inflate(R.layout.item_topic, parent, false)
        val txtTopicName = row.findViewById<AppCompatTextView>(R.id.txtTopicName)
        txtTopicName.text = ltopic.ltopicContent?.name
        txtTopicName.setTextColor(
            ContextCompat.getColor(context, if (ltopic.isTopicShow) R.color.appThemeColor else R.color.subHeader)
        )
        // The lock depends on the isPrime given to the adapter; changing it shows only after the
        // rows are bound again.
        val isLocked = ltopic.isPro && !isPrime
        row.findViewById<View>(R.id.txtTopicDone).visibility =
            if (ltopic.ltopicContent?.isComplete == 1) View.VISIBLE else View.GONE
        row.findViewById<View>(R.id.txtTopicLock).visibility = if (isLocked) View.VISIBLE else View.GONE

        row.setOnClickListener {
            if (isLocked) {
                Toast.makeText(context, context.getString(R.string.chapter_premium_topic), Toast.LENGTH_SHORT).show()
                onLockedTopic()
            } else {
                // Where the user is, for reopening this list; TopicContentActivity sets the selected
                // positions of the topic that follows.
                ChapterActivity.LAST_CHAPTER_POSITION = chapterPosition
                // The topic's index counted across all chapters: the topics of the earlier
                // chapters plus its own index. With chapters of 3 and 4 topics, the third topic of
                // the second chapter gives 3 + 2 = 5. A chapter with null topics counts 0.
                ChapterActivity.LAST_TOPIC_POSITION =
                    (0 until chapterPosition).sumOf { chapters[it].ltopics?.size ?: 0 } + topicPosition
                // The second argument is the index of the last chapter, not the count: 3 chapters
                // pass 2.
                onTopic(ltopic, chapters.size - 1, chapterPosition, topicPosition)
            }
        }
        return row
    }
}
