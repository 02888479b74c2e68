// Stand-in for the study backend, which can't be had here: answers the app's calls from a data file, for the tests and the start run.
package com.practice.studymaterial.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.Collections

/**
 * A real HTTP server on localhost (MockWebServer with its own Dispatcher) that answers the study
 * app's calls from [dataFile]. The system property "backend.data" names another data file. State
 * (completed topics, paused quizzes, profile edits) lives in memory and starts from the file each
 * time; the correct option of each question ("answer_id" in the file) is never sent.
 */
class StudyBackend(dataFile: File = File(System.getProperty("backend.data", "stubs/backend/data.json"))) {

    /** Answer of user/check-subscribe-user; only a test's own call sets it. */
    @Volatile
    var premium = false

    /** Bodies of the feedback submit calls, in order. */
    val submittedFeedback: MutableList<Map<String, String>> = Collections.synchronizedList(mutableListOf())

    /** Every request the server received, in order. */
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())

    private val data: JsonObject = JsonParser().parse(dataFile.readText()).asJsonObject
    private val server = MockWebServer()
    private val lock = Any()
    private val profile: JsonObject = data.getAsJsonObject("user")?.deepCopy() ?: JsonObject()
    private val completed = mutableSetOf<Int>()                 // topic ids
    private val paused = mutableMapOf<Int, JsonObject>()        // subtopic id -> {"<question id>": option id}

    private val courses = data.list("courses")
    private val courseById = courses.associateBy { it.int("lcourse_id") }
    private val topicsOfCourse = courses.associate { c ->
        c.int("lcourse_id") to c.list("lchapters").flatMap { it.list("ltopics") }
    }
    private val topicById = topicsOfCourse.values.flatten().associateBy { it.int("id") }
    private val subtopicById: Map<Int, Pair<Int, JsonObject>> = topicById.values.flatMap { t ->
        t.list("lsubtopics").map { it.int("id") to (t.int("id") to it) }
    }.toMap()

    /** Calls the app sends without an Authorization header. */
    private val open = setOf("courses/interview-questions", "youtubei/v1/player")

    private val routes: Map<String, (RecordedRequest, JsonObject) -> MockResponse> = mapOf(
        "app-configuration" to { _, _ -> config() },
        "user/check-subscribe-user" to { _, _ -> ok("Subscription status", "_data" to obj("is_premium" to premium)) },
        "courses/v2" to { _, _ -> courseListing() },
        "courses/coursesListing" to { _, b -> search(b.str("search").orEmpty()) },
        "courses/details" to { _, b -> courseDetails(b.str("lcourse_id")) },
        "topic/details" to { _, b -> topicDetails(b.str("ltopic_id"), b.str("lsubtopic_id")) },
        "topic/mark-complete" to { _, b -> markComplete(b.str("ltopic_id")) },
        "quizzes/pause" to { _, b -> pauseQuiz(b) },
        "quizzes/save" to { _, b -> saveQuiz(b) },
        "users/details" to { _, _ -> ok("User details", "_data" to profile.deepCopy()) },
        "user/update" to { r, _ -> updateProfile(r) },
        "applications" to { r, _ ->
            val apps = data.getAsJsonObject("other_apps")?.get(r.getHeader("application_id").orEmpty())
            ok("Applications", "_data" to obj("application" to (apps?.deepCopy() ?: JsonArray())))
        },
        "version-2/feedback" to { _, _ -> ok("Feedback questions", "_data" to (data.get("feedback")?.deepCopy() ?: JsonArray())) },
        "version-2/feedback/submit" to { _, b -> submitFeedback(b) },
        "courses/interview-questions" to { _, b -> interviewQuestions(b.str("lcourse_id")) },
        "vimeo-details" to { _, b -> vimeo(b.str("vimeo_key")) },
        "youtubei/v1/player" to { r, _ -> youtube(r.requestUrl?.queryParameter("videoId")) },
    )

    /** Starts the server on localhost and returns its base URL, ending in "/". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start()
        return server.url("/").toString()
    }

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        requests.add(request)
        val path = (request.path ?: "/").substringBefore('?').trim('/')
        val route = routes[path] ?: return fail(404, "Not found")
        if (path !in open && !authorized(request)) return fail(401, "Unauthenticated")
        return synchronized(lock) {
            try {
                route(request, jsonBody(request))
            } catch (e: Exception) {
                fail(500, "Server error: $e")
            }
        }
    }

    private fun authorized(r: RecordedRequest): Boolean {
        val header = r.getHeader("Authorization") ?: return false
        return header.startsWith("Bearer ") && header.substring(7).isNotBlank()
    }

    private fun jsonBody(r: RecordedRequest): JsonObject = try {
        JsonParser().parse(r.body.clone().readUtf8()).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    } catch (e: Exception) {
        JsonObject()
    }

    // ---- routes ----

    private fun config(): MockResponse {
        val dirs = mapOf(
            "learning_course_image_path" to "images/courses/", "question_option_image_path" to "images/options/",
            "questions_direction_image_path" to "images/directions/", "questions_image_path" to "images/questions/",
            "slider_image_path" to "images/sliders/", "study_materials_path" to "images/materials/",
            "topic_assignment_image_path" to "images/assignments/", "user_image_path" to "images/users/",
            "video_course_image_path" to "images/video-courses/", "video_file_path" to "videos/",
            "vtopic_video_path" to "videos/topics/", "application_image_path" to "images/applications/",
        )
        val imagePath = JsonObject().apply { dirs.forEach { (k, d) -> addProperty(k, server.url("/$d").toString()) } }
        return ok(
            "App configuration", "_data" to obj(
                "image_path" to imagePath,
                "languages" to (data.get("languages")?.deepCopy() ?: JsonArray()),
                "payment_gateways" to (data.str("payment_gateways") ?: ""),
                "app_config" to (data.get("app_config")?.deepCopy() ?: obj("show_ceritificate" to true)),
                "application" to data.get("application")?.deepCopy(),
            )
        )
    }

    private fun courseListing(): MockResponse {
        val trending = courses.filter { it.bool("trending") }.map { row(it) }
        val categories = data.list("categories").map { cat ->
            obj("name" to cat.str("name"),
                "category_lcourse" to courses.filter { it.int("main_category_id") == cat.int("id") }.map { row(it) })
        }
        return ok("Courses", "trending_courses" to trending, "learning_courses" to categories)
    }

    private fun search(text: String): MockResponse {
        val found = courses.filter { it.str("name").orEmpty().contains(text.trim(), ignoreCase = true) }.map {
            obj("name" to it.str("name"), "lcourse_id" to it.int("lcourse_id"), "lcourse_content" to content(it),
                "lexamples_count" to it.int("lexamples_count"),
                "linterview_questions_count" to it.list("interview_questions").size)
        }
        return ok("Courses found", "_data" to found)
    }

    private fun courseDetails(id: String?): MockResponse {
        val c = course(id) ?: return fail(404, "Course not found")
        val chapters = c.list("lchapters").map { ch ->
            obj("id" to ch.int("id"), "name" to ch.str("name"), "ltopics" to ch.list("ltopics").map { t ->
                obj("id" to t.int("id"), "is_pro" to t.bool("is_pro"), "ltopic_content" to obj(
                    "ltopic_id" to t.int("id"), "name" to t.str("name"),
                    "is_complete" to if (t.int("id") in completed) 1 else 0))
            })
        }
        return ok("Course details", "course" to obj(
            "id" to c.int("lcourse_id"), "certificate_downloadable" to c.int("certificate_downloadable"),
            "lcourse_content" to content(c), "lchapters" to chapters))
    }

    private fun topicDetails(topicId: String?, subtopicId: String?): MockResponse {
        val topic = topicId?.toIntOrNull()?.let { topicById[it] } ?: return fail(404, "Topic not found")
        val subs = topic.list("lsubtopics").filter { subtopicId.isNullOrBlank() || it.str("id") == subtopicId.trim() }
        if (subs.isEmpty() && !subtopicId.isNullOrBlank()) return fail(404, "Subtopic not found")
        return ok("Topic details", "lsubtopics" to subs.map { subtopic(topic.int("id"), it) })
    }

    private fun markComplete(topicId: String?): MockResponse {
        val id = topicId?.toIntOrNull()?.takeIf { it in topicById } ?: return fail(404, "Topic not found")
        completed.add(id)
        return ok("Topic marked complete")
    }

    private fun pauseQuiz(body: JsonObject): MockResponse {
        val id = quizId(body) ?: return fail(404, "Quiz not found")
        paused[id] = JsonObject().apply { answers(body).forEach { (q, o) -> addProperty(q.toString(), o) } }
        return ok("Quiz paused")
    }

    private fun saveQuiz(body: JsonObject): MockResponse {
        val id = quizId(body) ?: return fail(404, "Quiz not found")
        paused.remove(id)
        val given = answers(body)
        val questions = subtopicById.getValue(id).second.list("lquestions")
        val score = questions.count { q -> q.has("answer_id") && given[q.int("id")] == q.int("answer_id") }
        return ok("Quiz saved", "score" to score, "total" to questions.size)
    }

    private fun updateProfile(r: RecordedRequest): MockResponse {
        val parts = multipart(r)
        fun text(name: String) = parts[name]?.second?.toString(Charsets.UTF_8)?.trim().orEmpty()
        val name = text("name")
        val email = text("email")
        if (name.isBlank()) return fail(200, "The name field is required.")
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) return fail(200, "The email must be a valid email address.")
        profile.addProperty("name", name)
        profile.addProperty("mobile_number", text("mobile_number"))
        profile.addProperty("email", email)
        parts["image"]?.let { (file, bytes) -> if (!file.isNullOrBlank() && bytes.isNotEmpty()) profile.addProperty("image", file) }
        return ok("Profile updated", "_data" to profile.deepCopy())
    }

    private fun submitFeedback(body: JsonObject): MockResponse {
        submittedFeedback.add(body.entrySet().associate { (k, v) ->
            k to if (v.isJsonPrimitive) v.asString else v.toString()
        })
        return ok("Thank you for your feedback")
    }

    private fun interviewQuestions(id: String?): MockResponse {
        val c = course(id) ?: return fail(404, "Course not found")
        val qs = c.list("interview_questions").map { obj("question" to it.str("question"), "answer" to it.str("answer")) }
        return ok("Interview questions", "_data" to qs)
    }

    private fun vimeo(key: String?): MockResponse {
        val files = data.getAsJsonObject("vimeo")?.get(key.orEmpty()) ?: return fail(200, "Video not found")
        return ok("Video details", "_data" to obj("files" to files.deepCopy()))
    }

    private fun youtube(videoId: String?): MockResponse {
        val formats = data.getAsJsonObject("youtube")?.get(videoId.orEmpty()) ?: return fail(404, "Video not found")
        return reply(obj("streamingData" to obj("formats" to formats.deepCopy())))
    }

    // ---- building replies ----

    private fun course(id: String?) = id?.trim()?.toIntOrNull()?.let { courseById[it] }

    private fun completedCount(c: JsonObject) = topicsOfCourse[c.int("lcourse_id")].orEmpty().count { it.int("id") in completed }

    private fun isComplete(c: JsonObject): Boolean {
        val topics = topicsOfCourse[c.int("lcourse_id")].orEmpty()
        return topics.isNotEmpty() && topics.all { it.int("id") in completed }
    }

    private fun content(c: JsonObject) = obj(
        "lcourse_id" to c.int("lcourse_id"), "name" to c.str("name"), "description" to c.str("description"),
        "image" to c.str("image"), "is_free" to c.bool("is_free"), "is_complete" to if (isComplete(c)) 1 else 0,
    )

    /** A CategoryLcourse: its own row "id", distinct from the course's "lcourse_id". */
    private fun row(c: JsonObject) = obj(
        "id" to c.int("id"), "lcourse_id" to c.int("lcourse_id"), "main_category_id" to c.int("main_category_id"),
        "slug" to c.str("slug"), "completed_topic" to completedCount(c), "lexamples_count" to c.int("lexamples_count"),
        "linterview_questions_count" to c.list("interview_questions").size, "lcourse_content" to content(c),
    )

    private fun subtopic(topicId: Int, s: JsonObject): JsonObject {
        val id = s.int("id")
        val questions = s.list("lquestions").map { q -> q.deepCopy().apply { remove("answer_id") } }
        val content = obj("lsubtopic_id" to id)
        listOf("name", "description", "duration", "instruction", "lsubtopic_code", "lsubtopic_output", "lsubtopic_explanation")
            .forEach { k -> s.get(k)?.let { content.add(k, it.deepCopy()) } }
        return obj(
            "id" to id, "type" to s.int("type"), "is_checked" to false, "ltopic_id" to topicId,
            "quiz_type" to s.int("quiz_type"), "lquestions_count" to questions.size,
            "paused_lsubtopic" to paused[id]?.deepCopy(), "lsubtopic_content" to content,
            "subtopic_video" to s.get("subtopic_video")?.deepCopy(), "lquestions" to questions.takeIf { s.int("type") == 3 },
        )
    }

    /** The quiz named by "lsubtopic_id" (number or string), if it is a quiz subtopic. */
    private fun quizId(body: JsonObject): Int? =
        body.str("lsubtopic_id")?.trim()?.toIntOrNull()?.takeIf { subtopicById[it]?.second?.int("type") == 3 }

    /** "answers": [{"question_id", "option_id"}] (ids as numbers or strings; the array may come as a JSON string). */
    private fun answers(body: JsonObject): Map<Int, Int> {
        var list: JsonElement = body.get("answers") ?: return emptyMap()
        if (list.isJsonPrimitive) list = try { JsonParser().parse(list.asString) } catch (e: Exception) { JsonNull.INSTANCE }
        if (!list.isJsonArray) return emptyMap()
        return list.asJsonArray.mapNotNull { e ->
            val a = e.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val q = a.str("question_id")?.toIntOrNull()
            val o = a.str("option_id")?.toIntOrNull()
            if (q != null && o != null) q to o else null
        }.toMap()
    }

    /** Parts of a multipart/form-data body: name -> (filename or null, bytes). */
    private fun multipart(r: RecordedRequest): Map<String, Pair<String?, ByteArray>> {
        val type = r.getHeader("Content-Type") ?: return emptyMap()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return emptyMap()
        val text = String(r.body.clone().readByteArray(), Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).mapNotNull { part ->
            val sep = part.indexOf("\r\n\r\n")
            if (part.startsWith("--") || sep < 0) return@mapNotNull null
            val head = part.substring(0, sep)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val file = Regex("\\bfilename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            name to (file to part.substring(sep + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    private fun ok(message: String, vararg extra: Pair<String, Any?>) =
        reply(obj("_status" to true, "_message" to message, *extra))

    private fun fail(code: Int, message: String) = reply(obj("_status" to false, "_message" to message), code)

    private fun reply(body: JsonObject, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())

    /** A JSON object from pairs; null values are left out. */
    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> if (v != null) add(k, json(v)) }
    }

    private fun json(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Iterable<*> -> JsonArray().apply { v.forEach { add(json(it)) } }
        else -> JsonPrimitive(v.toString())
    }

    private fun JsonObject.list(key: String): List<JsonObject> =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(key: String): Int = str(key)?.trim()?.toIntOrNull() ?: 0

    private fun JsonObject.bool(key: String): Boolean = str(key)?.trim()?.lowercase() in setOf("true", "1")
}
