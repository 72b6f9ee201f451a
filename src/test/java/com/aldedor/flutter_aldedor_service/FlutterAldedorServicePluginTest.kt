package com.aldedor.flutter_aldedor_service

import eu.aldedor.mobileapi.shared.AppCtxProvider
import eu.aldedor.mobileapi.shared.network._BaseModule_
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.annotation.LooperMode
import stubs.backend.BackendStandIn
import stubs.flutter.FlutterHostExample

/**
 * The plugin attached to the example's engine host, its MobileAPI pointed at the backend stand-in.
 * Replies come from the main dispatcher, so the test thread waits while the main looper runs.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class FlutterAldedorServicePluginTest {
    private val backend = BackendStandIn.start(0, null)
    private val host = FlutterHostExample.Host()

    @Before
    fun attach() {
        // The provider is set up before the plugin is attached, so it already exists when plugin
        // and MobileAPI code run.
        Robolectric.setupContentProvider(AppCtxProvider::class.java)
        // joinToString uses ", " by default, so this gives {"id":1}, {"id":2} … {"id":12}. Twelve
        // trips fill one page of 10 and leave 2 for the next page, which the paging test relies
        // on.
        val trips = (1..12).joinToString { """{"id":$it}""" }
        // Seed keys are request paths. The user record's driver_token "good" is the token
        // verifySession must match.
        backend.seed("""{"/api/mobile/user/":[{"driver_id":7,"driver_token":"good"}],"/api/mobile/trips/":{"results":[$trips]}}""")
        FlutterAldedorServicePlugin().onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(host))
        // The base URL is set after attaching; no request goes out until a test calls a method.
        _BaseModule_.baseUrl = backend.baseUrl()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun verifySessionAnswersTheSessionOrTheError() {
        // The success reply is "verifySession -> success: " followed by the session as JSON;
        // substringAfter keeps only the JSON.
        host.call("verifySession", mapOf("sessionToken" to "good"))
        val session = JSONObject(host.next().substringAfter("verifySession -> success: "))
        assertEquals("good", session.getString("sessionToken"))
        // The seeded driver_id 7 comes back under the camel-case key driverId inside the session's
        // user.
        assertEquals(7, session.getJSONObject("user").getInt("driverId"))

        // A token with no matching user gives the error code unauthorized_exc. Only the prefix is
        // checked, because a message follows it.
        host.call("verifySession", mapOf("sessionToken" to "wrong"))
        assertTrue(host.next().startsWith("verifySession -> error unauthorized_exc: "))

        host.call("verifySession", mapOf())
        // Without a sessionToken the reply is an exact NULL_ARGS error with its message and null
        // details.
        assertEquals("verifySession -> error NULL_ARGS: Non-null arguments not provided or are null / null", host.next())
    }

    @Test
    fun getTripsInvokesTheCallbackWithOnePageAfterAnother() {
        // Trips need a verified session, so the test verifies first and discards that reply with
        // next().
        host.call("verifySession", mapOf("sessionToken" to "good"))
        host.next()
        // The page comes as a callback invocation, "invoked tripsPage: <page JSON>", and only
        // after it the method's own result line.
        host.call("getTrips", mapOf("callbackId" to "tripsPage"))
        val first = JSONObject(host.next().substringAfter("invoked tripsPage: "))
        assertEquals(12, first.getInt("count"))
        assertEquals(10, first.getJSONArray("results").length())
        // The first page has no previous page, so previous is an empty string rather than null.
        assertEquals("", first.getString("previous"))
        // The method result itself carries null; the data travels only through the callback.
        assertEquals("getTrips -> success: null", host.next())

        // A second identical call returns the following page, so the plugin keeps paging state
        // between calls.
        host.call("getTrips", mapOf("callbackId" to "tripsPage"))
        val second = JSONObject(host.next().substringAfter("invoked tripsPage: "))
        // With 12 trips and 10 per page, the second page holds ids 11 and 12: it starts at 11, has
        // length 2, has an empty next and a non-empty previous.
        assertEquals(11L, second.getJSONArray("results").getJSONObject(0).getLong("id"))
        assertEquals(2, second.getJSONArray("results").length())
        assertEquals("", second.getString("next"))
        assertTrue(second.getString("previous").isNotEmpty())
        assertEquals("getTrips -> success: null", host.next())
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        host.call("getSomethingElse", mapOf())
        // Any name the plugin does not handle gets the notImplemented answer.
        assertEquals("getSomethingElse -> notImplemented", host.next())
    }
}
