/*
 * Bridges the "flutter_aldedor_service" method channel to the MobileAPI SDK. Each call starts in a
 * main-dispatcher coroutine and is routed by method name. verifySession replies with the session
 * serialized by Gson. getTrips completes its result with null and sends the trip page to Dart by
 * invoking the channel method named by callbackId. The plugin keeps the language and page cursor
 * across getTrips calls, and sendErrorResult turns thrown and SDK errors into Flutter error codes.
 */
package com.aldedor.flutter_aldedor_service

import androidx.annotation.NonNull

import com.google.gson.Gson

import eu.aldedor.mobileapi.shared.MobileAPI
import eu.aldedor.mobileapi.shared.SDKCallback
import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.Session
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Trip
import eu.aldedor.mobileapi.shared.entity.tripsmodule.callbacks.TripsCallback
import eu.aldedor.mobileapi.shared.network.LocalizedClientRequestException
import eu.aldedor.mobileapi.shared.network.LocalizedRedirectResponseException
import eu.aldedor.mobileapi.shared.network.LocalizedResponseException
import eu.aldedor.mobileapi.shared.network.LocalizedServerResponseException
import eu.aldedor.mobileapi.shared.network.LocalizedSessionExpiredException

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** FlutterAldedorServicePlugin */
class FlutterAldedorServicePlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Coroutines launched here start on the main thread, so each handled call begins there.
   */
  private val scope = MainScope()
  private var api = MobileAPI("","")
  /**
   * Set to each received page's next link, or empty when it has none, and sent as the cursor of
   * the following getTrips request, so repeated calls move forward page by page.
   */
  var pageCursor: String = ""
  /**
   * Language code sent with every getTrips request.
   */
  var language: String ="pt"


  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with this same name, or no calls arrive.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_aldedor_service")
    channel.setMethodCallHandler(this)
  }

  /**
   * Known calls are answered by an SDK callback or by sendErrorResult. Unknown method names get
   * notImplemented.
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    val gson = Gson()
    scope.launch {
      when (call.method) {

        "verifySession" -> {
          try {
            var sessionToken = call.argument<String?>("sessionToken")
            // A missing token throws MobileApiException with code NULL_ARGS, which the catch below
            // sends back as a Flutter error.
            requireNonNull(sessionToken)

            sessionToken?.let {
              api.verifySession(
                sessionToken = it,
                callback = object : SDKCallback<Session> {
                  override fun onSuccess(output: Session) {
                    result.success(gson.toJson(output))
                  }
                  // SDK errors get the same code mapping as exceptions thrown while setting up the
                  // call.
                  override fun onError(error: Throwable) = sendErrorResult(error, result)
                }
              )
            }
          } catch (e: Exception) {
            sendErrorResult(e, result)
          }
        }
        
        "getTrips" -> {
          try {
            // When this is null, no page is pushed and the cursor stays put, but the result still
            // completes with null.
            val callbackId = call.argument<String?>("callbackId")

            // Pages reach Dart through channel.invokeMethod on callbackId, not through result.
            api.archived?.pagedRequestHandler?.getTrips(
              language = language,
              pageSize = null,
              cursor = pageCursor,
              callback =
                TripsPageCallback(
                  callbackId,
                  this@FlutterAldedorServicePlugin
                ).also { it.result = result }
            )
          } catch (e: Exception) {
            sendErrorResult(e, result)
          }
        }
        else -> result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Calls stop being dispatched here until the plugin is attached again.
    channel.setMethodCallHandler(null)
  }

  /**
   * Carries its own code and details, which sendErrorResult passes unchanged to result.error.
   */
  class MobileApiException(
    private val code: String, override val message: String?, private val details: String?
  ) : Exception(message) {
    fun getCode() = code
    fun getDetails() = details
  }

  /**
   * The branches are tested in order and the first match sets the code. For example, a
   * session-expired exception gives "unauthorized_exc" with its message and null details. Any
   * unmatched throwable gives "unknown_exc" with its toString as details.
   */
  private fun sendErrorResult(error: Throwable, result: Result) {
    when (error) {
      is LocalizedSessionExpiredException ->
        result.error("unauthorized_exc", error.message, null)
      is LocalizedRedirectResponseException ->
        result.error("redirect_exc", error.message, null)
      is LocalizedClientRequestException ->
        result.error("client_exc", error.message, null)
      is LocalizedServerResponseException ->
        result.error("server_exc", error.message, null)
      is LocalizedResponseException ->
        result.error("response_exc", error.message, null)
      is MobileApiException -> {
        result.error(
          error.getCode(), error.message, error.getDetails()
        )
      }
      else -> result.error("unknown_exc", error.message, error.toString())
    }
  }

  /**
   * Throws on the first null argument. An empty argument list passes.
   */
  private fun requireNonNull(vararg args: Any?) {
    for (arg in args) {
      if (arg == null) {
        throw MobileApiException(
          "NULL_ARGS", "Non-null arguments not provided or are null", null
        )
      }
    }
  }
  class TripsPageCallback(private val callbackId: String?, private val plugin: FlutterAldedorServicePlugin): TripsCallback<Paged<Trip>> {
    /**
     * Set right after construction and cleared after the first reply, so a later callback cannot
     * answer the same Flutter result twice.
     */
    var result: Result? = null
    override fun onSyncCompleted(t: Paged<Trip>){
      val tripsJson = Trip.listToJsonString(t.results)
      if (callbackId != null) {
        plugin.pageCursor = t.next ?: ""
        // For example, count 3, next "n2" and previous null give {"count":3, "next":"n2",
        // "previous":"", "results":[...]}.
        plugin.channel.invokeMethod(callbackId, plugin.formatPage(t.count, t.next ?: "", t.previous ?:"", tripsJson))
      }
      result?.success(null)
      result = null
    }
    override fun onFailure(t: Throwable) {
      print("e daj failurre")
      result?.let { plugin.sendErrorResult(t, it) }
      result = null
    }
  }

  /**
   * Pushes pages the same way but completes no Flutter result and leaves the cursor unchanged.
   */
  class TripsPageCallbackFallback(private val callbackId: String?, private val plugin: FlutterAldedorServicePlugin):
    TripsCallback<Paged<Trip>> {
    override fun onSyncCompleted(t: Paged<Trip>){
      val tripsJson = Trip.listToJsonString(t.results)
      if (callbackId != null) {
        plugin.channel.invokeMethod(callbackId, plugin.formatPage(t.count, t.next ?: "", t.previous ?:"", tripsJson))
      }
    }
    override fun onFailure(t: Throwable) {
      print("e daj failurre")
    }
  }

  private fun formatPage(count: Int, next: String, previous: String, results: String): String {
    // The next and previous values are placed between quotes as given. Results must already be
    // JSON text, since it is inserted raw.
    return "{\"count\":${count}, \"next\":\"${next}\", \"previous\":\"${previous}\", \"results\":${results}}"
  }
}
