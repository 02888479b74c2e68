/*
 * Small view helpers: hide removes a view from layout, show restores it, and setHtmlText renders
 * compact HTML.
 */
package com.practice.studymaterial.view

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
}
