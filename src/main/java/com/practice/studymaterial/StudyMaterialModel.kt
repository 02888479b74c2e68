package com.practice.studymaterial

import android.app.Activity
import android.text.method.LinkMovementMethod
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.practice.studymaterial.utils.MyHtmlTagHandler
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * What the host app hands over (the user's access token, its package name) and the HTML rendering
 * that the topic screens share.
 */
object StudyMaterialModel {

    /**
     * Set by HomeActivity from its ACCESS_TOKEN extra; it stays empty when the host app sends
     * none.
     */
    var accessToken = ""

    var packageName = ""

    /**
     * colour is a colour resource id, resolved against the activity. Tags the HTML parser does not
     * know go to MyHtmlTagHandler, and LinkMovementMethod makes links tappable.
     */
    fun setHtmlContent(activity: Activity, html: String, htmlTextView: HtmlTextView, colour: Int) {
        htmlTextView.setTextColor(ContextCompat.getColor(activity, colour))
        htmlTextView.movementMethod = LinkMovementMethod.getInstance()
        htmlTextView.text =
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT, null, MyHtmlTagHandler())
    }
}
