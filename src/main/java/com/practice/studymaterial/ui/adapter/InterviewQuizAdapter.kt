/*
 * Shows a list of interview questions as accordion rows, with at most one answer open at a time.
 * Each bind sets the question text and renders the HTML answer, including inline images, through
 * ImageGetter. It then shows or hides the answer and divider, and rotates the arrow, according to
 * the item's isExpanded flag. A row tap rewrites the flags on the shared list, reports the
 * position to onClick and rebinds every row. Each row also gets a numbered badge drawn over a
 * tinted circle.
 */
package com.practice.studymaterial.ui.adapter

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.practice.studymaterial.R
import com.practice.studymaterial.model.InterviewQuestion
import com.practice.studymaterial.utils.ImageGetter

/**
 * The InterviewQuestion objects in interviewDataList are changed in place on taps, so whoever
 * holds the same list sees the new isExpanded values.
 */
class InterviewQuizAdapter(
    var context: Context, var interviewDataList: ArrayList<InterviewQuestion>,
    var onClick: (p: Int) -> Unit
) :
    RecyclerView.Adapter<InterviewQuizAdapter.ViewHolder>() {

    var showView: Boolean = false
    var isColorChange: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_interview_quiz, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return interviewDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // modelObject is the list's own element, so toggling its flag changes the list entry
        // directly.
        var modelObject = interviewDataList[position]

        holder.itemView.findViewById<AppCompatTextView>(R.id.txtQuiz).text = modelObject.question
        // HtmlCompat.fromHtml calls this getter for each img tag in the answer; it is built with
        // the solution TextView.
        val imageGetter = ImageGetter(context.resources, holder.itemView.findViewById(R.id.txtSolution), context)

        val spannedWithImages = HtmlCompat.fromHtml(modelObject.answer, HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS, imageGetter, null)
        // LinkMovementMethod makes the URL spans in the rendered answer respond to taps.
        holder.itemView.findViewById<TextView>(R.id.txtSolution).movementMethod = LinkMovementMethod.getInstance()
        holder.itemView.findViewById<TextView>(R.id.txtSolution).text = spannedWithImages

        // The arrow's rotation is animated on every bind, so a recycled row turns to match the
        // current flag: 270 degrees when open, 90 when closed.
        if (modelObject.isExpanded){
            holder.itemView.findViewById<TextView>(R.id.txtSolution).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.viewDivider).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.arrowImage).animate().rotation(270f).start()
        }else{
            holder.itemView.findViewById<TextView>(R.id.txtSolution).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.viewDivider).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.arrowImage).animate().rotation(90f).start()
        }

        // Example: rows 0 to 2 with row 1 open. Tapping row 2 sets its flag true and row 1's
        // false. Tapping the open row 1 instead clears it, leaving every row closed.
        holder.itemView.setOnClickListener {
            isColorChange = false
            modelObject.isExpanded = !modelObject.isExpanded
            interviewDataList[position] = modelObject
            // Collapse every other item so only one answer is open at a time
            interviewDataList.forEachIndexed { index, interviewQuestion ->
                if (index != position){
                    interviewQuestion.isExpanded = false
                    interviewDataList[index] = interviewQuestion
                }
            }
            onClick.invoke(position)
            // A full refresh is needed because rows other than the tapped one may have changed
            // their expanded state.
            notifyDataSetChanged()

        }
        var colorChangeSet = ContextCompat.getColor(this.context, R.color.appThemeColor)
        // The empty label draws only a plain circle in the theme colour, which sits behind the
        // index at 30% alpha.
        val textDrawable = TextDrawable.builder().buildRound("", colorChangeSet)
        // The badge is 1-based, so position 0 shows "1".
        holder.itemView.findViewById<AppCompatTextView>(R.id.txtChapterIndex).text = "" + (position+1)
        holder.itemView.findViewById<AppCompatTextView>(R.id.txtChapterIndex).setTextColor(colorChangeSet)
        holder.itemView.findViewById<ImageView>(R.id.drawbleImage).setImageDrawable(textDrawable)
        holder.itemView.findViewById<ImageView>(R.id.drawbleImage).alpha = 0.3f
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Wraps the text in a single LeadingMarginSpan covering its whole length. The first line is
     * indented by marginFirstLine pixels and the following lines by marginNextLines. An empty text
     * gets a span from 0 to 0.
     */
    fun createIndentedText(text: String, marginFirstLine: Int, marginNextLines: Int): SpannableString {
        val result = SpannableString(text)
        result.setSpan(
            LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
            0, text.length,
            0)
        return result
    }


}
