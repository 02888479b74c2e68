/*
 * Renders one study subtopic, picked by its type: text content with optional code, output and
 * explanation; a video with thumbnail and player launch; or a quiz, either as its first question
 * with options or as a timed-quiz instruction screen. The subtopic reaches onViewCreated through
 * the argument Bundle that newInstance fills, and onViewCreated shows or hides whole layout
 * sections for that type. Choosing an option reveals the solution, marks the questions answered
 * and forwards the option to a host resolved from the target fragment or activity. Tapping Start
 * opens QuizStudyActivity and sets isQuizRefresh, so every later onResume re-fetches the subtopic
 * through StudyCourseViewModel and resets the Start/Resume label and pausedLsubtopic.
 */
package com.practice.studymaterial.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.practice.studymaterial.R
import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.model.Loption
import com.practice.studymaterial.model.Lsubtopic
import com.practice.studymaterial.ui.VideoPlayerActvity
import com.practice.studymaterial.ui.adapter.TopicOptionAdapter
import com.practice.studymaterial.ui.dialog.TopicDialogFragment
import com.practice.studymaterial.ui.quiz.QuizStudyActivity
import com.practice.studymaterial.ui.quiz.QuizStudyFragment
import com.practice.studymaterial.utils.CommonObj
import com.practice.studymaterial.utils.Constants
import com.practice.studymaterial.utils.ImageGetter
import com.practice.studymaterial.utils.MyHtmlTagHandler
import com.practice.studymaterial.view.hide
import com.practice.studymaterial.view.setHtmlText
import com.practice.studymaterial.view.show
import com.practice.studymaterial.viewmodel.StudyCourseViewModel

import io.github.kbiakov.codeview.CodeView

import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * Also implements TopicDialogFragment.setClickListener, whose Int callback is left empty.
 */
class TopicContentFragment: Fragment(), TopicDialogFragment.setClickListener {

    companion object {
        /**
         * Bundle key that newInstance writes and onViewCreated reads; both must see the same value
         * or the lookup returns null.
         */
        var TOPIC_CONTENT = "topic_content"
        @JvmStatic
        fun newInstance(topicContent: Lsubtopic): TopicContentFragment {
            val fragment = TopicContentFragment()
            val bundle = Bundle()
            bundle.putSerializable(TOPIC_CONTENT, topicContent)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Filled in onViewCreated and read later by the click handlers and onResume; keepObserving
     * updates its pausedLsubtopic in place.
     */
    var topicContent : Lsubtopic? = null
    /**
     * Last option the user chose in the options list; set before the host listener is called.
     */
    var selectedOption : Loption? = null
    var clickListener: setOptionClickListener? = null
    /**
     * Kept so the LiveData observer in keepObserving can reach txtStart after the quiz screen
     * returns.
     */
    var rootView:View?=null
    /**
     * Set true on the first Start tap and never reset, so every onResume after that re-fetches the
     * subtopic.
     */
    var isQuizRefresh : Boolean = false
    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
     * does.
     */
    private lateinit var viewModel: StudyCourseViewModel

    var isAlreadyComplete = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflates; all data binding waits for onViewCreated, where the arguments are read.
        return inflater.inflate(R.layout.fragment_topic_content, container, false)
    }

    var count = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        viewModel = ViewModelProvider(this).get(StudyCourseViewModel::class.java)
        // The non-null cast throws if the arguments lack the subtopic, so the fragment must be
        // created through newInstance.
        topicContent = arguments?.getSerializable(TOPIC_CONTENT) as Lsubtopic
        Log.e("TopicContentFrag", "onViewCreated: topicContent=> "+ topicContent?.isChecked )
        // Text-content type: only the scrollable content area stays visible, and the video,
        // question and quiz-instruction sections are hidden.
        if (topicContent?.type == Constants.CONTENT_TOPIC_TYPE){
            //Study Topic
            view.findViewById<WebView>(R.id.webView).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.videoLayout).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.questionLayout).visibility = View.GONE
            view.findViewById<ScrollView>(R.id.scrollViewContent).visibility = View.VISIBLE
            view.findViewById<View>(R.id.quizInstructionLayout).hide()

            // The code viewer and its label appear only when the subtopic carries code; otherwise
            // both are gone.
            if (topicContent?.lsubtopicContent?.lsubtopic_code != null) {
                topicContent?.lsubtopicContent?.lsubtopic_code?.let { view.findViewById<CodeView>(R.id.code_view).setCode(it) }
                view.findViewById<CodeView>(R.id.code_view).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.codeLblTxt).visibility = View.VISIBLE
            }else{
                view.findViewById<CodeView>(R.id.code_view).visibility = View.GONE
                view.findViewById<AppCompatTextView>(R.id.codeLblTxt).visibility = View.GONE
            }

            // The output label and box are shown together with the output text, or hidden together
            // when there is none.
            if (topicContent?.lsubtopicContent?.lsubtopic_output != null) {

                view.findViewById<AppCompatTextView>(R.id.outputTxt).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.outputLinLay).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.contentOutputView).setText(topicContent?.lsubtopicContent?.lsubtopic_output?:"")
            } else {
                view.findViewById<AppCompatTextView>(R.id.outputTxt).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.outputLinLay).visibility = View.GONE
            }

            if (topicContent?.lsubtopicContent?.lsubtopic_explanation != null) {

                view.findViewById<TextView>(R.id.explainationLblTxt).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.explainationTxt).visibility = View.VISIBLE
                Log.d("TopicContentFragment", "onViewCreated: explaination")

                // The explanation is parsed as HTML with CSS colors kept, and its images are
                // loaded by ImageGetter into explainationTxt with GIF loading turned on.
                var source = HtmlCompat.fromHtml(topicContent?.lsubtopicContent?.lsubtopic_explanation?.trim() ?: "", HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS, ImageGetter(resources, view.findViewById<TextView>(R.id.explainationTxt), requireActivity(), load_gif=true), null)

                // LinkMovementMethod makes the link spans from the parsed HTML clickable inside
                // the TextView.
                view.findViewById<TextView>(R.id.explainationTxt).movementMethod = LinkMovementMethod.getInstance()
                view.findViewById<TextView>(R.id.explainationTxt).text = source
            } else {
                view.findViewById<TextView>(R.id.explainationLblTxt).visibility = View.GONE
                view.findViewById<TextView>(R.id.explainationTxt).visibility = View.GONE
            }

            // A missing name or the literal text "null" leaves the title with whatever the layout
            // already holds.
            if ((topicContent?.lsubtopicContent?.name == null || topicContent?.lsubtopicContent?.name.equals("null"))) {

            } else {
                view.findViewById<AppCompatTextView>(R.id.contentTitle).text = topicContent?.lsubtopicContent?.name
            }

            view.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
            if (topicContent?.lsubtopicContent?.description != null) {
                // The description is rewritten before parsing. Example: "<h1>Intro</h1>\r\n"
                // becomes "<h1 style=\"color: red\">Intro</h1><br/>" because "</h1>" is replaced
                // before "<h1>", then the line break is removed. Anchor tags are renamed to
                // acustomlink, so HtmlCompat no longer turns them into links and passes them to
                // the tag handler, and justified paragraphs lose their margin and padding.
                val htmlContent = topicContent?.lsubtopicContent?.description
                    ?.replace("</span>", "</span><br/>")
                    ?.replace("<a", "<acustomlink")
                    ?.replace("</a>", "</acustomlink>")
                    ?.replace("</h1>", "</h1><br/>")
                    ?.replace("</h2>", "</h2><br/>")
                    ?.replace("<h1>", "<h1 style=\"color: red\">")
                    ?.replace("\r\n", "")?.trim()
                    ?.replace("<p style=\"text-align: justify;\">","<p style=\"margin: 0; padding:0;\">")
                    ?.trim()

                Log.e("TopicContentFrag", "onViewCreated htmlContent: $htmlContent")

                // HTML holding an image tag goes to the plain TextView, where ImageGetter can load
                // pictures; any other HTML goes to the HtmlTextView through
                // StudyMaterialModel.setHtmlContent. A null description leaves both views as the
                // layout sets them.
                if(htmlContent != null && htmlContent.contains("<img")) {

                    view.findViewById<TextView>(R.id.contentViewTxt).visibility = View.VISIBLE
                    view.findViewById<HtmlTextView>(R.id.contentView).visibility = View.GONE

                    // Compact mode with MyHtmlTagHandler, which receives the renamed acustomlink
                    // tags that HtmlCompat does not recognize; images are tinted or styled with
                    // R.color.subHeader inside ImageGetter.
                    var source = HtmlCompat.fromHtml(
                        htmlContent,
                        HtmlCompat.FROM_HTML_MODE_COMPACT,
                        ImageGetter(
                            resources,
                            view.findViewById<TextView>(R.id.contentViewTxt),
                            requireActivity(),
                            R.color.subHeader
                        ),
                        MyHtmlTagHandler()
                    )
                    view.findViewById<TextView>(R.id.contentViewTxt).movementMethod =
                        LinkMovementMethod.getInstance()
                    view.findViewById<TextView>(R.id.contentViewTxt).text = source
                }else{
                    view.findViewById<TextView>(R.id.contentViewTxt).visibility = View.GONE
                    view.findViewById<HtmlTextView>(R.id.contentView).visibility = View.VISIBLE

                    StudyMaterialModel.setHtmlContent(
                        requireActivity(),
                        htmlContent ?: "",
                        view.findViewById<HtmlTextView>(R.id.contentView),
                        R.color.subHeader
                    )
                }

            }

        }
        else if(topicContent?.type == Constants.VIDEO_TOPIC_TYPE) {
            //Study Video
            view.findViewById<WebView>(R.id.webView).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.videoLayout).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.questionLayout).visibility = View.GONE
            Glide.with(requireActivity()).load(topicContent?.subtopicVideo?.thumbnail).placeholder(R.drawable.one).into(view.findViewById<ImageView>(R.id.thumbImage))
            view.findViewById<View>(R.id.quizInstructionLayout).hide()
            view.findViewById<ImageView>(R.id.playImage).setOnClickListener {
                // A missing video or an empty or missing path shows the not-available message.
                if (!topicContent?.subtopicVideo?.videoPath.isNullOrEmpty()) {
                    // topicContent is non-null here because its type already matched the video
                    // branch.
                    VideoPlayerActvity.newInstance(requireActivity(), topicContent!!)
                } else {
                    Toast.makeText(activity, getString(R.string.video_not_availale), Toast.LENGTH_SHORT).show()
                }
            }

            requireView().findViewById<AppCompatTextView>(R.id.nameCourse).text =
                topicContent?.lsubtopicContent?.name
            // The description counts as missing when it is null or the literal text "null"; then
            // the About title and text are hidden together.
            if (topicContent?.lsubtopicContent?.description != null && !topicContent?.lsubtopicContent?.description.equals("null")) {
                requireView().findViewById<AppCompatTextView>(R.id.txtAbout).setHtmlText(
                    topicContent?.lsubtopicContent?.description.toString()
                )
                requireView().findViewById<AppCompatTextView>(R.id.aboutTitle).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.txtAbout).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.aboutTitle).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.txtAbout).visibility = View.GONE
            }
            if ((topicContent?.lsubtopicContent?.duration != null) && (!topicContent?.lsubtopicContent?.duration.equals(
                    "null"
                ))
            ) {
                requireView().findViewById<AppCompatTextView>(R.id.txtTime).text =
                    topicContent?.lsubtopicContent?.duration
                requireView().findViewById<AppCompatTextView>(R.id.txtTime).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.txtTime).visibility = View.GONE
            }

        }
        else if(topicContent?.type == Constants.QUIZ_TOPIC_TYPE) {
            //Study Quiz
            if (topicContent != null && topicContent!!.quizType == 0) {
                view.findViewById<WebView>(R.id.webView).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.videoLayout).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.questionLayout).visibility = View.VISIBLE
                view.findViewById<View>(R.id.quizInstructionLayout).hide()

            } else if (topicContent != null && topicContent!!.quizType == 1) {
                //Study Timed Quiz
                view.findViewById<WebView>(R.id.webView).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.videoLayout).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.questionLayout).visibility = View.VISIBLE
                view.findViewById<View>(R.id.quizInstructionLayout).show()
                view.findViewById<AppCompatTextView>(R.id.totalQueTxt).text =
                    "" + topicContent?.lquestionsCount
                // A null duration falls back to "00:00:00" before
                // CommonObj.convertTimeIntoDuration formats it.
                view.findViewById<AppCompatTextView>(R.id.timeQueTxt).text =
                    CommonObj.convertTimeIntoDuration(
                        if (topicContent?.lsubtopicContent?.duration != null) topicContent?.lsubtopicContent?.duration!! else "00:00:00"
                    )
                // Only a duration that is exactly "00:00:00" or a question count of 0 disables
                // Start and greys it; a null duration is shown through the fallback above but does
                // not match this check.
                if (topicContent?.lsubtopicContent?.duration == "00:00:00" || topicContent?.lquestionsCount == 0) {
                    view.findViewById<AppCompatTextView>(R.id.txtStart).isEnabled = false
                    view.findViewById<AppCompatTextView>(R.id.txtStart).backgroundTintList =
                        ContextCompat.getColorStateList(requireActivity(), R.color.dark_grey)
                }
                // The instruction and title labels become visible only for non-null, non-"null"
                // values, yet their texts are set below with an empty-string fallback either way.
                if (topicContent?.lsubtopicContent?.instruction != null && !topicContent?.lsubtopicContent?.instruction.equals(
                        "null"
                    )
                ) {
                    view.findViewById<AppCompatTextView>(R.id.generalInstructionsTxt).visibility =
                        View.VISIBLE
                }
                if (topicContent?.lsubtopicContent?.name != null && !topicContent?.lsubtopicContent?.name.equals(
                        "null"
                    )
                ) {
                    view.findViewById<AppCompatTextView>(R.id.quizTitleTxt).visibility = View.VISIBLE
                }
                view.findViewById<AppCompatTextView>(R.id.instructionTxt).text =
                    topicContent?.lsubtopicContent?.instruction ?: ""
                view.findViewById<AppCompatTextView>(R.id.quizTitleTxt).text =
                    topicContent?.lsubtopicContent?.name ?: ""

                Log.e(
                    "TopicContentFrag",
                    "onViewCreated name: " + topicContent?.lsubtopicContent?.name
                )

                // A paused attempt on the subtopic turns the Start button into Resume.
                if (topicContent?.pausedLsubtopic != null) {
                    view.findViewById<AppCompatTextView>(R.id.txtStart).text =
                        getString(R.string.resume)
                } else {
                    view.findViewById<AppCompatTextView>(R.id.txtStart).text =
                        getString(R.string.start_quiz)
                }
            }

            // Only the first question of the list is rendered, whatever the quiz type.
            if (topicContent?.lquestions != null && topicContent?.lquestions?.size!! > 0) {
                //open question

                var source = HtmlCompat.fromHtml(topicContent?.lquestions?.get(0)?.text?.trim()?.replace("<p style=\"text-align: justify;\">","<p style=\"margin: 0; padding:0;\">")?.trim() ?: "", HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS, ImageGetter(resources, view.findViewById<TextView>(R.id.questionAsk), requireActivity(),R.color.black), MyHtmlTagHandler())
                view.findViewById<TextView>(R.id.questionAsk).movementMethod = LinkMovementMethod.getInstance()
                view.findViewById<TextView>(R.id.questionAsk).text = source
                view.findViewById<TextView>(R.id.questionTitle).text = topicContent?.lsubtopicContent?.name ?: ""

                // A direction, when present, overwrites the question text just set in questionAsk,
                // so the direction is shown in its place.
                if (topicContent?.lquestions?.get(0)?.ldirection != null) {
                    var source = HtmlCompat.fromHtml(topicContent?.lquestions?.get(0)?.ldirection?.text?.trim() ?: "", HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS, ImageGetter(resources, view.findViewById<TextView>(R.id.questionAsk), requireActivity(),R.color.black), MyHtmlTagHandler())
                    view.findViewById<TextView>(R.id.questionAsk).movementMethod = LinkMovementMethod.getInstance()
                    view.findViewById<TextView>(R.id.questionAsk).text = source
                    view.findViewById<TextView>(R.id.questionTitle).text = topicContent?.lsubtopicContent?.name ?: ""
                }

                view.findViewById<RecyclerView>(R.id.rvOptions).layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // Options with null or empty text are dropped. A null option list gives a null
                // result that fails the ArrayList cast.
                view.findViewById<RecyclerView>(R.id.rvOptions).adapter =
                    TopicOptionAdapter(requireActivity(),
                        topicContent?.lquestions?.get(0)?.loptions?.filter { it.text != null && it.text != "" } as ArrayList<Loption>,
                        action = {

                            selectedOption = it
                            if (topicContent?.lquestions?.get(0)?.explanation!=null){
                                view.findViewById<HtmlTextView>(R.id.solutionLayoutQuiz).visibility =
                                View.VISIBLE
                                view.findViewById<TextView>(R.id.lblSolution).visibility = View.VISIBLE

                                // The explanation link label and view appear only for a non-null,
                                // non-empty link.
                                if (topicContent?.lquestions?.get(0)?.explanationLink!=null && topicContent?.lquestions?.get(0)?.explanationLink !=""){
                                    view.findViewById<HtmlTextView>(R.id.lblExpLink).setText(topicContent?.lquestions?.get(0)?.explanationLink ?:"")
                                    view.findViewById<TextView>(R.id.lblExpLinkLbl).visibility = View.VISIBLE

                                    view.findViewById<HtmlTextView>(R.id.lblExpLink).visibility = View.VISIBLE
                                }

                                var source = HtmlCompat.fromHtml(topicContent?.lquestions?.get(0)?.explanation?.trim() ?: "", HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS, ImageGetter(resources, view.findViewById<HtmlTextView>(R.id.solutionLayoutQuiz), requireActivity()), MyHtmlTagHandler())
                                view.findViewById<HtmlTextView>(R.id.solutionLayoutQuiz).movementMethod = LinkMovementMethod.getInstance()
                                view.findViewById<HtmlTextView>(R.id.solutionLayoutQuiz).text = source
                            }
                            topicContent?.lquestions?.forEach {
                                it.isAnswered = true
                            }

                            getListener()?.onClickListener(it)

                        }
                    )

            }

        }
        // Attached for every subtopic type. It sends the whole subtopic to QuizStudyActivity and
        // arms the refresh in onResume.
        view.findViewById<AppCompatTextView>(R.id.txtStart).setOnClickListener {
            isQuizRefresh = true
            val intent = Intent(activity, QuizStudyActivity::class.java)
            intent.putExtra(QuizStudyFragment.QUESTION_MODEL, topicContent)
            startActivity(intent)
        }
    }

    /**
     * Implemented by the host fragment or activity to receive the option the user picked.
     */
    interface setOptionClickListener{
        fun onClickListener(selectedOption: Loption)
    }

    private fun getListener(): setOptionClickListener? {
        // Tries the target fragment first; a null target casts to null and the elvis falls back to
        // the activity. A host that does not implement the interface makes the cast throw
        // ClassCastException.
        return targetFragment as setOptionClickListener? ?: activity as setOptionClickListener?
    }
    /**
     * Before the first Start tap nothing is fetched here; after it, each resume re-requests the
     * subtopic so a quiz paused or finished elsewhere updates the button.
     */
    override fun onResume() {
        super.onResume()
        if(isQuizRefresh){
            // keepObserving replaces the observer of the last resume, so each update is handled once.
            keepObserving()
            // Both ids are forced non-null with !!, so a subtopic lacking either one throws here.
            viewModel.apiCallTopicContent(
                requireActivity(),
                topicContent?.ltopicId!!,
                topicContent?.lsubtopicContent?.lsubtopicId!!
            )
        }
    }

   /**
    * removeObservers drops every observer tied to viewLifecycleOwner before adding one, so resumes
    * do not stack observers. The first subtopic of the returned topic is taken as this one, which
    * throws on an empty list.
    */
   private fun keepObserving(){
        viewModel.topicModel.removeObservers(viewLifecycleOwner)
        viewModel.topicModel.observe(viewLifecycleOwner, Observer { topicModel ->
            val subTopic: Lsubtopic = topicModel.lsubtopics[0]
            if (subTopic.pausedLsubtopic != null){
                rootView?.findViewById<AppCompatTextView>(R.id.txtStart)?.text =
                    getString(R.string.resume)
                // The fresh paused state is copied into topicContent, so the next Start tap passes
                // it on to QuizStudyActivity.
                topicContent?.pausedLsubtopic = subTopic.pausedLsubtopic
            }else{
                topicContent?.pausedLsubtopic = null
                rootView?.findViewById<AppCompatTextView>(R.id.txtStart)?.text =
                    getString(R.string.start_quiz)
            }
        })
    }

    /**
     * Required by TopicDialogFragment.setClickListener; dialog actions cause no change here.
     */
    override fun onClickListener(action: Int) {

    }
}
