/*
 * Binds the courses of one category into cards showing a name and an image, and reports a tapped
 * card through OnClick with its id, name, free flag, example and interview question counts and
 * completed topics. Each image address is a base prefix read from shared preferences joined to the
 * course's image name. SVG addresses load through GlideToVectorYou and all others through Glide.
 * setFilterData swaps in a new list and redraws every card.
 */
package com.practice.studymaterial.ui.adapter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou
import com.practice.studymaterial.R
import com.practice.studymaterial.model.CategoryLcourse
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy
import kotlinx.android.synthetic.main.layout_item_courses_new.view.*

class CourseItemAdapter(
    var context: Context,
    var arrayListCategoryLcourse: ArrayList<CategoryLcourse>,
    var onClick: OnClick,
    var positionMain: Int
) : RecyclerView.Adapter<CourseItemAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_item_courses_new, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrayListCategoryLcourse.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val categoryLcourse = arrayListCategoryLcourse[position]
        holder.itemView.txtCourseName.text = categoryLcourse.lcourseContent.name

        // The listener is set again on every bind, so a recycled card always reports the course it
        // now shows.
        holder.itemView.setOnClickListener {
            Log.e(
                "CoursesItemAdapter",
                "onSelect: exampleCount=> ${categoryLcourse.lexamples_count}",
            )
            Log.e(
                "CoursesItemAdapter",
                "onSelect: interviewCount=> ${categoryLcourse.linterview_questions_count}",
            )
            onClick.oncourseClick(
                categoryLcourse.lcourseId,
                categoryLcourse.lcourseContent.name,
                categoryLcourse.lcourseContent.isFree,
                categoryLcourse.lexamples_count,
                categoryLcourse.linterview_questions_count,
                categoryLcourse.completed_topic
            )
        }

        // Plain string joining with no separator added: a prefix "base/" and an image "java.svg"
        // give "base/java.svg", so any slash must already be in one of the parts.
        var imageUrl =
            SharePrefStudy.getSharePreferenceStringValue(Constants.COURSE_IMAGE) + categoryLcourse.lcourseContent.image

        // Matches ".svg" anywhere in the address, not only at its end.
        if (imageUrl.contains(".svg")) {
            // The context is cast to Activity here, so this adapter must be built with an Activity
            // context; any other context throws ClassCastException on the first SVG card.
            GlideToVectorYou
                .justLoadImage(
                    context as Activity,
                    Uri.parse(imageUrl),
                    holder.itemView.courseImg
                )
        } else {
            Glide.with(context).load(imageUrl).into(holder.itemView.courseImg)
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

    // Replaces the list reference, without copying it, and refreshes every card, because
    // notifyDataSetChanged carries no information about which items changed.
    fun setFilterData(arrayListCategoryLcourse: ArrayList<CategoryLcourse>) {
        this.arrayListCategoryLcourse = arrayListCategoryLcourse
        notifyDataSetChanged()
    }
}
