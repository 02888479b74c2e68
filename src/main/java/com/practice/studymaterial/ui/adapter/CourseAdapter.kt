/*
 * Lists course categories, each row holding a header and a two-column grid of that category's
 * courses built by a nested CourseItemAdapter. A course click inside any grid reaches the single
 * OnClick given to this adapter with the same six values, so the screen handles selections in one
 * place. Categories whose course list is null stay in the count but are hidden.
 */
package com.practice.studymaterial.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.model.LearningCourse
import kotlinx.android.synthetic.main.item_course_adapter.view.*

class CourseAdapter(
    var context: Context,
    var arrayLearningCourse: ArrayList<LearningCourse>,
    var onClick: OnClick
) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    // Holds no view references; rows are reached through the synthetic view properties of
    // itemView.
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_course_adapter, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrayLearningCourse.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val learningCourse = arrayLearningCourse[position]
        holder.itemView.txtHeader.text = learningCourse.name
        // A fresh two-column vertical grid manager is set on every bind, so a recycled row never
        // keeps the layout state of the category it showed before.
        holder.itemView.courseRecylerView.layoutManager =
            GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        if (learningCourse.categoryLcourse != null) {
            holder.itemView.visibility = View.VISIBLE
            // One spacing decoration per inner list: a recycled holder keeps the one it has.
            if (holder.itemView.courseRecylerView.itemDecorationCount == 0)
                holder.itemView.courseRecylerView.addItemDecoration(SpacesItemDecoration(context.resources.getDimension(R.dimen.dim_10).toInt()))
            // A new inner adapter is made on each bind for this category's list, and the outer
            // position goes along as positionMain.
            holder.itemView.courseRecylerView.adapter =
                CourseItemAdapter(context, learningCourse.categoryLcourse!!, object :
                    CourseItemAdapter.OnClick {
                    override fun oncourseClick(
                        id: Int,
                        name: String,
                        free: Boolean,
                        exampleCount: Int,
                        linterviewQuestionsCount: Int,
                        completedTopic: Int
                    ) {
                        // Passes all six values on unchanged, so outer and inner OnClick carry the
                        // same data.
                        onClick.oncourseClick(
                            id,
                            name,
                            free,
                            exampleCount,
                            linterviewQuestionsCount,
                            completedTopic
                        )
                    }
                }, position)
        } else {
            // The row is hidden, but getItemCount still counts it and positions are not shifted.
            holder.itemView.visibility = View.GONE
        }
    }

    interface OnClick {
        fun oncourseClick(
            id: Int,
            name: String,
            free: Boolean,
            exampleCount: Int,
            linterviewQuestionsCount: Int,
            completedTopic: Int
        )
    }
}
