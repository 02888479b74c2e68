package com.practice.studymaterial.utils

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.URLSpan
import org.xml.sax.Attributes
import org.xml.sax.XMLReader

/**
 * Turns the anchors that the topic screens rename to acustomlink back into links. Html hands a
 * custom tag to this handler without its attributes, so the href is read from the parser's
 * current element.
 */
class MyHtmlTagHandler : Html.TagHandler {

    /**
     * A stack of (start offset, href), so nested links close innermost first.
     */
    private val openLinks = ArrayList<Pair<Int, String?>>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        // Other tags are left to Html; case is ignored.
        if (!tag.equals("acustomlink", ignoreCase = true)) return
        if (opening) {
            openLinks.add(output.length to attribute(xmlReader, "href"))
        } else if (openLinks.isNotEmpty()) {
            val (start, href) = openLinks.removeAt(openLinks.size - 1)
            // A link with no href or no text gets no span.
            if (href != null && start < output.length) {
                output.setSpan(URLSpan(href), start, output.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private fun attribute(xmlReader: XMLReader, name: String): String? {
        return try {
            // These are private fields of the parser; any failure gives null, so the text stays
            // but is not a link.
            val element = xmlReader.javaClass.getDeclaredField("theNewElement")
                .apply { isAccessible = true }.get(xmlReader)
            val attributes = element.javaClass.getDeclaredField("theAtts")
                .apply { isAccessible = true }.get(element) as Attributes
            attributes.getValue(name)
        } catch (e: Exception) {
            null
        }
    }
}
