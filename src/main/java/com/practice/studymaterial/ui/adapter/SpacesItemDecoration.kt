package com.practice.studymaterial.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space pixels around each item of a list or grid.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every side gets space, so two neighbouring items are 2 * space apart and the list edges
        // get space once.
        outRect.set(space, space, space, space)
    }
}
