/*
 * Shows each feedback answer as a button and reports a tap by calling onCLickItem with that
 * answer's position. Selection is never changed here: the caller must update isSelected in the
 * list and notify the adapter, after which the rebind swaps between the selected and grey styles.
 */
package com.practice.studymaterial.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.model.FeedbackAnswer
import kotlinx.android.synthetic.main.item_feedback.view.*

class FeedbackAdapter(
    var context: Context,
    var list: List<FeedbackAnswer>,
    var onCLickItem: (position: Int) -> Unit
) : RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val answerItem = list[position]
        holder.itemView.feedbackBtn.text = answerItem.answer
        holder.itemView.feedbackBtn.setOnClickListener {
            // Passes the position from the latest bind, so the list must be rebound after items
            // move for the index to stay correct.
            onCLickItem(position)
        }
        // Both branches set the background and the text color, so a recycled button never keeps
        // the look of an answer it showed before.
        if (answerItem.isSelected) {
            holder.itemView.feedbackBtn.setBackgroundResource(R.drawable.feedback_selected)
            holder.itemView.feedbackBtn.setTextColor(Color.WHITE)
        } else {
            holder.itemView.feedbackBtn.setBackgroundResource(R.drawable.grey_feedback_stroke)
            holder.itemView.feedbackBtn.setTextColor(ContextCompat.getColor(context, R.color.subHeader))
        }
    }

}
