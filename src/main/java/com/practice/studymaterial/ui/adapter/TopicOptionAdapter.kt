/*
 * Shows a question's options as HTML text in a list and keeps at most one of them marked by its
 * id. A tap stores the tapped option's id in selectedOptionId, rebinds the rows so the old mark
 * clears, and then passes the option to action. A caller may set selectedOptionId before attaching
 * the adapter to restore an earlier choice.
 */
package com.practice.studymaterial.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.model.Loption
import com.practice.studymaterial.view.setHtmlText

/**
 * The options of a question; a tap marks the chosen option and hands it to action.
 */
class TopicOptionAdapter(
    var context: Context,
    var options: ArrayList<Loption>,
    var action: (Loption) -> Unit
) : RecyclerView.Adapter<TopicOptionAdapter.ViewHolder>() {

    // The id of the marked option, null while none is chosen.
    var selectedOptionId: Int? = null

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_topic_option, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        val optionTxt = holder.itemView.findViewById<TextView>(R.id.optionTxt)
        optionTxt.setHtmlText(option.text ?: "")
        // Rows are matched by option id rather than by position, so an id set from an earlier
        // answer marks the right row.
        if (option.id == selectedOptionId) {
            optionTxt.setBackgroundResource(R.drawable.feedback_selected)
            optionTxt.setTextColor(Color.WHITE)
        } else {
            optionTxt.setBackgroundResource(R.drawable.grey_feedback_stroke)
            optionTxt.setTextColor(ContextCompat.getColor(context, R.color.subHeader))
        }
        optionTxt.setOnClickListener {
            selectedOptionId = option.id
            // The position of the previously marked row is not kept, so every row is rebound to
            // clear its mark.
            notifyDataSetChanged()
            action(option)
        }
    }
}
