/*
 * Shows one of two messages in a dialog, chosen by the action stored in its arguments. newInstance
 * sets the listener directly on the instance, so unlike the action it is lost when the system
 * recreates the fragment. After recreation the taps still dismiss but report to no listener. Yes
 * reports the action before dismissing, and for DIALOG_BACK it also finishes the host activity.
 */
package com.practice.studymaterial.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.practice.studymaterial.R
import com.practice.studymaterial.ui.TopicContentActivity
import com.practice.studymaterial.view.hide

/**
 * DIALOG_PRIME tells that the topic needs premium and closes; DIALOG_BACK asks whether to leave
 * and on yes finishes the screen. Both hand their action to the listener.
 */
class TopicDialogFragment : DialogFragment() {

    companion object {
        const val TOPIC_DIALOG_FRAGMENT = "TopicDialogFragment"
        const val ACTION = "action"

        @JvmStatic
        fun newInstance(action: Int, listener: setClickListener): TopicDialogFragment {
            val fragment = TopicDialogFragment()
            val bundle = Bundle()
            bundle.putInt(ACTION, action)
            fragment.arguments = bundle
            fragment.listener = listener
            return fragment
        }
    }

    interface setClickListener {
        fun onClickListener(action: Int)
    }

    var listener: setClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_topic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments the dialog falls back to the premium message. getInt returns 0 for a
        // missing key, and any action other than DIALOG_BACK also shows the premium message.
        val action = arguments?.getInt(ACTION) ?: TopicContentActivity.DIALOG_PRIME
        val yesButton = view.findViewById<Button>(R.id.btnDialogYes)
        val noButton = view.findViewById<Button>(R.id.btnDialogNo)
        if (action == TopicContentActivity.DIALOG_BACK) {
            view.findViewById<TextView>(R.id.txtDialogMessage).setText(R.string.topic_dialog_back)
            yesButton.setText(R.string.topic_dialog_yes)
            yesButton.setOnClickListener {
                listener?.onClickListener(action)
                dismiss()
                requireActivity().finish()
            }
            noButton.setOnClickListener { dismiss() }
        } else {
            view.findViewById<TextView>(R.id.txtDialogMessage).setText(R.string.topic_dialog_prime)
            yesButton.setText(R.string.topic_dialog_ok)
            yesButton.setOnClickListener {
                listener?.onClickListener(action)
                dismiss()
            }
            // The premium case has a single button, so No is hidden.
            noButton.hide()
        }
    }
}
