/*
 * Binds rows of a course list with the course name, an HTML description and an image, and forwards
 * row taps to an OnClick listener. The image URL is a base path read from SharePrefStudy under
 * Constants.COURSE_IMAGE, followed by the course's image name. The extension of that URL decides
 * the loader. A click passes the course id, name and progress counts to the listener.
 */
package com.practice.studymaterial.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.practice.studymaterial.R
import com.practice.studymaterial.model.CategoryLcourse
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.SharePrefStudy

class TopTradingCourseAdapter(
    var context: Activity, var arrayLearningCourse: ArrayList<CategoryLcourse>,
    var onClick:OnClick
) : RecyclerView.Adapter<TopTradingCourseAdapter.ViewHolder>() {
    val TAG = "TopTradingCourseAdapter"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_trending_course_name_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayLearningCourse.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lcourse = arrayLearningCourse[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.txtCourseName).text = lcourse.lcourseContent.name
        // The description is stored as HTML, so it is parsed into styled text, with CSS colour
        // names mapped to their CSS values.
        holder.itemView.findViewById<AppCompatTextView>(R.id.txtCourseDesc).text = HtmlCompat.fromHtml(lcourse.lcourseContent.description, HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS)

        val imagepath =
            SharePrefStudy.getSharePreferenceStringValue(Constants.COURSE_IMAGE) + lcourse.lcourseContent.image
        // The check is case-sensitive. "intro.svg" goes to Constants.fetchSvg, while "intro.SVG"
        // or "intro.png" goes to Glide, which shows the placeholder while loading and on failure.
        if (imagepath.endsWith(".svg")) {
            Constants.fetchSvg(
                context,
                imagepath,
                holder.itemView.findViewById<ImageView>(R.id.courseImg)
            )
        } else {
            Glide.with(context)
                .load(imagepath)
                .placeholder(R.drawable.ic_place_holder_study)
                .error(R.drawable.ic_place_holder_study)
                .into(holder.itemView.findViewById<ImageView>(R.id.courseImg))
        }
        holder.itemView.setOnClickListener {
            // The free argument is always false from this adapter; the last three values are the
            // course's example, interview question and completed topic counts.
            onClick.oncourseClick(lcourse.lcourseContent.lcourseId, lcourse.lcourseContent.name, false,lcourse.lexamples_count,lcourse.linterview_questions_count, lcourse.completed_topic)
        }
    }



    interface OnClick {
        /**
         * examplesCount defaults to 0, but the parameters after it have no defaults, so positional
         * callers still pass it and only named-argument calls can skip it.
         */
        fun oncourseClick(id:Int,name:String,free:Boolean,examplesCount:Int = 0,linterviewQuestionsCount:Int,completedTopic: Int)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    }
}
