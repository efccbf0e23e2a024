/*
 * Robolectric tests of token registration against a MockWebServer listening on the port of
 * API_BASE_URL, and of UpdateActivity. The server answers with the next code queued in codes, or
 * 200 when none is queued. Each test boots a fresh App that sends one registration, which @Before
 * takes off the server so later takeRequest calls see only the test's own requests.
 */
package am.mister.misteram.data

import am.mister.misteram.App
import am.mister.misteram.BuildConfig
import am.mister.misteram.R
import am.mister.misteram.data.local.PreferencesHelper
import am.mister.misteram.ui.other.UpdateActivity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val dataManager = app.appComponent.dataManager()
    private val preferences = PreferencesHelper(app)
    private lateinit var startRequest: String

    /** Retrofit answers on OkHttp's threads: waits for [value] to be there. */
    private fun <T> await(value: () -> T?): T {
        // 200 tries 50 ms apart give about ten seconds before failing.
        repeat(200) {
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun takeRequest() = server.takeRequest(10, SECONDS)?.body?.readUtf8()

    @Before
    fun awaitStartRegistration() {
        startRequest = takeRequest()!!
    }

    @After
    fun clearAnswers() = codes.clear()

    @Test
    fun registersTheTokenOnceUnlessForced() {
        // The token is stored only once a 200 arrives, so this also waits for the start-up answer.
        val token = await { preferences.appToken }
        assertEquals("token=$token", startRequest)
        dataManager.registerAppToken(app, false)
        // Not forced and a token is kept, so no request comes within a second.
        assertNull(server.takeRequest(1, SECONDS))
        dataManager.registerAppToken(app, true)
        assertEquals("token=$token", takeRequest())
    }

    @Test
    fun opensTheUpdateScreenOnA426Only() {
        await { preferences.appToken }
        // The two forced calls get these codes in the order the server receives them; only the 426
        // is to start an activity.
        codes.add(500)
        codes.add(426)
        dataManager.registerAppToken(app, true)
        dataManager.registerAppToken(app, true)
        val intent = await { shadowOf(app).nextStartedActivity }
        assertEquals(UpdateActivity::class.java.name, intent.component?.className)
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK clears
        // the task it starts in.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        // Takes both requests off the server so the next test's @Before gets its own start-up
        // request.
        takeRequest()
        takeRequest()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun updateScreenSendsTheUserToTheStore() {
        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.update_message).text
        assertEquals(app.getString(R.string.update_message), message)
        val button = activity.findViewById<Button>(R.id.update_button)
        assertEquals(app.getString(R.string.update_button), button.text)
        button.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=${app.packageName}", intent.dataString)
    }

    companion object {
        private val server = MockWebServer()
        private val codes = LinkedBlockingQueue<Int>()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                // poll takes the head of the queue or null, so an empty queue answers 200.
                override fun dispatch(request: RecordedRequest) =
                    MockResponse().setResponseCode(codes.poll() ?: 200)
            }
            // The app's Retrofit has the fixed base URL, so the server must take its port, 8089.
            server.start(HttpUrl.get(BuildConfig.API_BASE_URL).port())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.shutdown()
    }
}
