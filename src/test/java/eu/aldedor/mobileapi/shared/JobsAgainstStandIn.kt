package eu.aldedor.mobileapi.shared

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.elementNames
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import stubs.backend.BackendStandIn

/**
 * Runs jobs through MobileAPI against the backend stand-in, started in-process on a free port and
 * seeded with one user (ann@example.org / secret, with a key _User_ does not declare) plus the seed
 * the test class gives; each test logs in through the user module first, as an app does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobsAgainstStandIn(private val seed: String) {
    lateinit var backend: BackendStandIn
    lateinit var api: MobileAPI

    @Before
    fun startAndLogIn() {
        // what Android does at process start, before the app runs (Robolectric creates no manifest providers)
        Robolectric.setupContentProvider(AppCtxProvider::class.java)
        backend = BackendStandIn.start(0, null)
        backend.seed(
            """{"/api/mobile/user/": [{"driver_id": 1, "driver_token": "", "email": "ann@example.org", "nickname": "ann"}],
                "/api/mobile/login/": [{"email": "ann@example.org", "password": "secret"}]}"""
        )
        backend.seed(seed)
        api = MobileAPI(backend.baseUrl())
        call { userModule.login("ann@example.org", "secret") }
    }

    @After
    fun stop() = backend.stop()

    fun call(job: suspend MobileAPI.() -> Unit) = runBlocking { api.job() }

    /** The query and the body of the last request the stand-in received. */
    fun lastQuery(): String? = java.net.URI(backend.requests().last().uri()).query

    fun lastBody(): String = backend.requests().last().text()

    fun stored(path: String): String = backend.stored(path).toString()
}

/** A record with every key the entity declares: the given values, null for the rest. */
fun record(serializer: KSerializer<*>, vararg values: Pair<String, Any>): String =
    serializer.descriptor.elementNames.joinToString(",", "{", "}") { key ->
        val value = values.toMap()[key]
        "\"$key\":" + if (value is String) "\"$value\"" else "$value"
    }
