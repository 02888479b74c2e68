/*
 * Loads the full course list once, filters it by name as the user types, and lists the matching
 * names. The load runs in a main-thread scope that onDestroy cancels. When the load returns, the
 * current text is applied, so anything typed during the load is kept. Each filter run replaces
 * arrayLearningCourseFilter and the adapter's names together, so a row position indexes both. A
 * tapped row's position goes to SearchDialogKeepObservingLambda.
 */
package com.practice.studymaterial.ui.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.practice.studymaterial.R
import com.practice.studymaterial.api.Retrofit
import com.practice.studymaterial.model.LearningCourse
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Searches the courses by name; a tapped result opens its course through
 * SearchDialogKeepObservingLambda, which reads arrayLearningCourseFilter.
 */
class SearchDialogFragment : DialogFragment() {

    companion object {
        const val SEARCH_DIALOG_FRAGMENT = "SearchDialogFragment"
        /**
         * This list lives in the companion, so the click handler can look up the course at a
         * tapped position. It outlives the dialog and holds the last filter result.
         */
        var arrayLearningCourseFilter: ArrayList<LearningCourse>? = null
    }

    val TAG = "SearchDialogFragment"
    private val scope = MainScope()
    private var arrayLearningCourse = ArrayList<LearningCourse>()
    private val adapter = SearchAdapter(SearchDialogKeepObservingLambda(this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchEditText = view.findViewById<EditText>(R.id.searchEditText)
        view.findViewById<RecyclerView>(R.id.searchRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@SearchDialogFragment.adapter
        }
        searchEditText.doAfterTextChanged { filter(it.toString()) }
        scope.launch {
            try {
                arrayLearningCourse = Retrofit.getNetworkingGson()
                    ?.searchCourseAPI(params = mapOf("search" to ""))?.await()?.data ?: ArrayList()
                filter(searchEditText.text.toString())
            } catch (e: Exception) {
                Log.e(TAG, "searchCourseAPI: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Matches the trimmed text as a case-insensitive substring, for example "kot" matches "Kotlin
     * Basics". Blank text matches every course that has a name, and a course without a name never
     * matches.
     */
    private fun filter(text: String) {
        arrayLearningCourseFilter = ArrayList(arrayLearningCourse.filter {
            it.lcourseContent?.name?.contains(text.trim(), ignoreCase = true) == true
        })
        adapter.names = arrayLearningCourseFilter!!.map { it.lcourseContent?.name ?: "" }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    class SearchAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

        var names: List<String> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return names.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = names[position]
            // adapterPosition is read at tap time rather than captured at bind, so the index
            // follows the current list. It is NO_POSITION (-1) while the row is being removed.
            holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
        }
    }
}
