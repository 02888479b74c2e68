// Stand-in for CodeView (kbiakov), which no registry here serves: only the members this app calls.
package io.github.kbiakov.codeview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView

class CodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    private val codeText = TextView(context).apply {
        typeface = Typeface.MONOSPACE
        setHorizontallyScrolling(true)
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    init {
        addView(
            codeText,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    /** Shows [code] as-is, one source line per text line. */
    fun setCode(code: String) {
        // This stub shows plain text, unlike CodeView, which highlights syntax.
        codeText.text = code
    }
}
