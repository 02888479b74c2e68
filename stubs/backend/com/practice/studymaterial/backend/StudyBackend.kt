// Stand-in for the study backend, which can't be had here: answers the app's calls from a data file, for the tests and the start run.
package com.practice.studymaterial.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The app's backend on localhost, answering from [dataFile]; progress and edits live in memory. */
class StudyBackend(dataFile: File = File(System.getProperty("backend.data", "stubs/backend/data.json"))) {

    @Volatile var premium = false
    val submittedFeedback: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()

    private val data = JsonParser().parse(dataFile.readText()).asJsonObject
    private val gson = Gson()
    private val profile = data.getAsJsonObject("user")
    private val completed = mutableSetOf<Int>()
    private val paused = mutableMapOf<Int, JsonElement>()
    private val courses = data.list("categories").flatMap { it.list("courses") }
    private val topics = courses.flatMap { topicsOf(it) }.associateBy { it.int("id") }
    private val subtopics = topics.values.flatMap { it.list("lsubtopics") }.associateBy { it.int("id") }
    private val placeholder = File("stubs/backend/placeholder.png").readBytes()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
    }

    private val routes: Map<String, (RecordedRequest, JsonObject) -> MockResponse> = mapOf(
        "app-configuration" to { _, _ ->
            val paths = listOf("learning_course_image_path", "application_image_path").associateWith { server.url("/").toString() }
            ok("App configuration", "_data" to obj("image_path" to paths, *data.pick("app_config", "application")))
        },
        "user/check-subscribe-user" to { _, _ -> ok("Subscription status", "_data" to obj("is_premium" to premium)) },
        "courses/v2" to { _, _ ->
            val rows = data.list("categories").map { obj("name" to it["name"], "category_lcourse" to it.list("courses").map(::row)) }
            ok("Courses", "trending_courses" to courses.filter { it.bool("trending") }.map(::row), "learning_courses" to rows)
        },
        "courses/coursesListing" to { _, body ->
            val text = body.str("search").orEmpty().trim()
            val found = courses.filter { it.str("name").orEmpty().contains(text, ignoreCase = true) }
            ok("Courses found", "_data" to found.map { summary(it, "name" to it["name"]) })
        },
        "courses/details" to { _, body ->
            val course = course(body)
            val chapters = course.list("lchapters").map { chapter ->
                obj(*chapter.pick("id", "name"), "ltopics" to chapter.list("ltopics").map {
                    val done = if (it.int("id") in completed) 1 else 0
                    obj("id" to it["id"], "is_pro" to it.bool("is_pro"),
                        "ltopic_content" to obj("ltopic_id" to it["id"], "name" to it["name"], "is_complete" to done))
                })
            }
            ok("Course details", "course" to obj("id" to course["lcourse_id"], "lchapters" to chapters,
                "lcourse_content" to content(course), "certificate_downloadable" to course.int("certificate_downloadable")))
        },
        "topic/details" to { _, body ->
            val topic = topics[body.int("ltopic_id")] ?: refuse(404, "Topic not found")
            val wanted = body.str("lsubtopic_id")?.trim().orEmpty()
            val found = topic.list("lsubtopics").filter { wanted == "" || it.str("id") == wanted }
            if (found.isEmpty() && wanted != "") refuse(404, "Subtopic not found")
            ok("Topic details", "lsubtopics" to found.map { subtopic(topic, it) })
        },
        "topic/mark-complete" to { _, body ->
            completed.add(body.int("ltopic_id").takeIf { it in topics } ?: refuse(404, "Topic not found"))
            ok("Topic marked complete")
        },
        "quizzes/pause" to { _, body ->
            paused[quizId(body)] = gson.toJsonTree(answers(body))
            ok("Quiz paused")
        },
        "quizzes/save" to { _, body ->
            val id = quizId(body)
            val questions = subtopics.getValue(id).list("lquestions")
            val given = answers(body)
            paused.remove(id)
            ok("Quiz saved", "score" to questions.count { given[it.int("id")] == it.int("answer_id") }, "total" to questions.size)
        },
        "users/details" to { _, _ -> ok("User details", "_data" to profile) },
        "user/update" to { request, _ ->
            val form = request.body.clone().readUtf8()
            fun part(name: String) = // [match, file name, value]
                Regex("\\bname=\"$name\"(?:; filename=\"(.*)\")?\r\n(?:.+\r\n)*\r\n(.*)\r\n").find(form)?.groupValues
            val texts = listOf("name", "mobile_number", "email").associateWith { part(it)?.get(2)?.trim().orEmpty() }
            if (texts["name"] == "") refuse(200, "The name field is required.")
            val email = texts.getValue("email")
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) refuse(200, "The email must be a valid email address.")
            texts.forEach(profile::addProperty)
            val image = part("image")
            if (image != null && image[1].isNotBlank() && image[2].isNotEmpty()) profile.addProperty("image", image[1])
            ok("Profile updated", "_data" to profile)
        },
        "applications" to { request, _ ->
            val apps = data.getAsJsonObject("other_apps")[request.getHeader("application_id")]
            ok("Applications", "_data" to obj("application" to (apps ?: JsonArray())))
        },
        "version-2/feedback" to { _, _ -> ok("Feedback questions", "_data" to data["feedback"]) },
        "version-2/feedback/submit" to { _, body ->
            submittedFeedback.add(body.keySet().associateWith { body.str(it) ?: body[it].toString() })
            ok("Thank you for your feedback")
        },
        "courses/interview-questions" to { _, body -> ok("Interview questions", "_data" to course(body)["interview_questions"]) },
        "vimeo-details" to { _, body ->
            val files = data.getAsJsonObject("vimeo")[body.str("vimeo_key")] ?: refuse(200, "Video not found")
            ok("Video details", "_data" to files)
        },
        "youtubei/v1/player" to { request, _ ->
            val player = data.getAsJsonObject("youtube").getAsJsonObject(request.requestUrl?.queryParameter("videoId"))
            reply(player ?: refuse(404, "Video not found"))
        },
    )

    fun start(): String = server.also { it.start() }.url("/").toString()

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse = synchronized(this) {
        requests.add(request)
        try {
            val path = request.path.orEmpty().substringBefore('?').trim('/')
            if (Regex(".+\\.(png|jpe?g)").matches(path)) {
                return@synchronized MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(placeholder))
            }
            val route = routes[path] ?: refuse(404, "Not found")
            val tokenFree = path == "courses/interview-questions" || path == "youtubei/v1/player"
            if (!tokenFree && !Regex("Bearer .*\\S.*").matches(request.getHeader("Authorization").orEmpty())) {
                refuse(401, "Unauthenticated")
            }
            route(request, parse(request.body.clone().readUtf8()) as? JsonObject ?: JsonObject())
        } catch (e: Exception) {
            (e as? Refusal)?.reply ?: fail(500, "Server error: $e")
        }
    }

    private class Refusal(val reply: MockResponse) : Exception()

    private fun refuse(code: Int, message: String): Nothing = throw Refusal(fail(code, message))

    private fun course(body: JsonObject) =
        courses.find { it.int("lcourse_id") == body.int("lcourse_id") } ?: refuse(404, "Course not found")

    private fun topicsOf(course: JsonObject) = course.list("lchapters").flatMap { it.list("ltopics") }

    private fun content(course: JsonObject): JsonObject {
        val topics = topicsOf(course)
        val complete = if (topics.isNotEmpty() && topics.all { it.int("id") in completed }) 1 else 0
        return obj(*course.pick("lcourse_id", "name", "description", "image"),
            "is_free" to course.bool("is_free"), "is_complete" to complete)
    }

    private fun summary(course: JsonObject, vararg fields: Pair<String, Any?>) = obj(*fields,
        "lcourse_content" to content(course), "lexamples_count" to course.int("lexamples_count"),
        "linterview_questions_count" to course.list("interview_questions").size)

    private fun row(course: JsonObject) = summary(course, *course.pick("id", "lcourse_id"),
        "completed_topic" to topicsOf(course).count { it.int("id") in completed })

    private fun subtopic(topic: JsonObject, subtopic: JsonObject): JsonObject {
        val id = subtopic.int("id")
        val questions = subtopic.list("lquestions").map { it.deepCopy().apply { remove("answer_id") } }
        val description = subtopic.str("link")?.let { "<h1>${subtopic.str("name")}</h1><a href=\"$it\">docs</a>" }
        val content = obj("lsubtopic_id" to id, *subtopic.pick("name", "duration", "instruction"),
            "description" to description, "lsubtopic_code" to subtopic["code"],
            "lsubtopic_output" to subtopic["output"], "lsubtopic_explanation" to subtopic["explanation"])
        return obj("type" to subtopic.int("type"), "is_checked" to false, "ltopic_id" to topic["id"],
            "quiz_type" to subtopic.int("quiz_type"), "lquestions_count" to questions.size, "paused_lsubtopic" to paused[id],
            "lsubtopic_content" to content, "subtopic_video" to subtopic["subtopic_video"],
            "lquestions" to questions.takeIf { subtopic.int("type") == 3 })
    }

    private fun quizId(body: JsonObject) =
        body.int("lsubtopic_id").takeIf { subtopics[it]?.int("type") == 3 } ?: refuse(404, "Quiz not found")

    /** Question id -> option id; the answers may come as a JSON string. */
    private fun answers(body: JsonObject): Map<Int, Int> {
        val answers = body["answers"].let { if (it is JsonPrimitive) parse(it.asString) else it }
        return answers.objects().associate { it.int("question_id") to it.int("option_id") }
    }

    private fun parse(text: String) = runCatching { JsonParser().parse(text) }.getOrNull()

    private fun ok(message: String, vararg extra: Pair<String, Any?>) =
        reply(obj("_status" to true, "_message" to message, *extra))

    private fun fail(code: Int, message: String) = reply(obj("_status" to false, "_message" to message), code)

    private fun reply(body: JsonObject, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    /** Null values are left out. */
    private fun obj(vararg pairs: Pair<String, Any?>) = gson.toJsonTree(mapOf(*pairs)).asJsonObject

    private fun JsonObject.pick(vararg keys: String) = keys.map { it to get(it) }.toTypedArray()

    private fun JsonElement?.objects() = (this as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()

    private fun JsonObject.list(key: String) = get(key).objects()

    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(key: String) = str(key)?.trim()?.toIntOrNull() ?: 0

    private fun JsonObject.bool(key: String) = str(key) == "true"
}
