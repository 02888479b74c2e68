/*
 * Checks the wire format of the API client against a MockWebServer: the method, the path, the
 * Authorization and application_id headers, JSON or multipart bodies, and how replies are parsed.
 * Direct calls are awaited inside runBlocking. View-model calls run on their own threads, so those
 * tests wait on the server and then on the LiveData.
 */
package com.practice.studymaterial.api

import com.practice.studymaterial.StudyMaterialModel
import com.practice.studymaterial.viewmodel.UserDetailsVM
import com.practice.studymaterial.waitFor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetrofitClientTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server and request
     * queue.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // Paths resolve under /api/, so getChapterListing lands on /api/courses/details.
        Retrofit.baseUrl = server.url("/api/").toString()
        // This token is expected back as the Bearer header.
        StudyMaterialModel.accessToken = "token-1"
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun bodyCallSendsTokenAndJsonBodyAndParsesTheReply() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"_status":true,"_message":"","course":{"id":7,"certificate_downloadable":1,"lchapters":[]}}"""
        ))
        val model = Retrofit.getNetworkingGson()!!.getChapterListing(params = mapOf("lcourse_id" to "7")).await()
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/api/courses/details", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        // The parameter map is sent as a JSON object of strings, so course 7 goes out as "7".
        assertEquals("""{"lcourse_id":"7"}""", request.body.readUtf8())
        assertEquals(7, model.course!!.id)
        assertEquals(1, model.course!!.certificate_downloadable)
    }

    @Test
    fun otherAppsSendApplicationIdAsHeader() {
        server.enqueue(MockResponse().setBody("""{"_status":true,"_message":"","_data":{"application":[]}}"""))
        val vm = UserDetailsVM()
        vm.getOtherApps()
        // takeRequest returns null after 10 seconds, and the !! then fails the test instead of
        // blocking forever.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/api/applications", request.path)
        assertEquals("8", request.getHeader("application_id"))
        assertEquals(0L, request.bodySize)
        // The reply is posted from another thread, so the main looper is idled until it arrives.
        waitFor { vm._getOtherAppsResponse.value != null }
        assertTrue(vm._getOtherAppsResponse.value!!.string().contains("application"))
    }

    @Test
    fun profileUpdateSendsTheFieldsAsMultipartParts() {
        server.enqueue(MockResponse().setBody("""{"_status":true,"_message":"Profile updated"}"""))
        val vm = UserDetailsVM()
        // No image is passed, yet an image part is still expected in the body.
        vm.updateProfile(org.robolectric.RuntimeEnvironment.getApplication(), "Asha", "9876543210", "asha@example.com")
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/api/user/update", request.path)
        assertTrue(request.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        val body = request.body.readUtf8()
        assertTrue(body.contains("form-data; name=\"image\""))
        for ((part, value) in listOf("name" to "Asha", "mobile_number" to "9876543210", "email" to "asha@example.com")) {
            assertTrue(Regex("name=\"$part\"\r\n(.+\r\n)*\r\n$value\r\n").containsMatchIn(body))
        }
        waitFor { vm.getUpdateProfileResposne().value != null }
        assertTrue(vm.getUpdateProfileResposne().value!!.string().contains("Profile updated"))
    }

    @Test
    fun transactionHistoryIsTheOneGetAndSendsNoBody() = runBlocking {
        // A false _status is still parsed into a normal reply, with _message mapped to message.
        server.enqueue(MockResponse().setBody("""{"_status":false,"_message":"No transactions"}"""))
        val reply = Retrofit.getNetworkingGson()!!.apiGetTransactionHistory().await()
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/api/transaction/get-user-transactions", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        assertEquals(0L, request.bodySize)
        assertEquals("No transactions", reply.message)
    }
}
