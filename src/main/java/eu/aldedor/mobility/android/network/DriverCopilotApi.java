/*
 * Sends data to a backend by HTTP POST, building each URL from a server prefix and a path. Most
 * methods share one static synchronous client, and `postWithAltClient` uses a separate
 * asynchronous one. The JSON methods send the array or object's string form as an
 * `application/json` body, while `postToPath` and `postTrip` send `RequestParams`. Every method
 * sets 60-second timeouts on its client just before posting.
 */
package eu.aldedor.mobility.android.network;

import android.content.Context;

import com.google.gson.JsonArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.entity.StringEntity;

import eu.aldedor.mobility.android.util.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Backend API access.
 */
public class DriverCopilotApi {
	public static final String TAG = "a";
	/**
	 * Being a `SyncHttpClient`, its `post` blocks the calling thread until the response handler
	 * has run.
	 */
	public static SyncHttpClient client = new SyncHttpClient();
	/**
	 * The client whose headers postTrip, postToPath, postJson and postJsonObject send.
	 */
	public static SyncHttpClient NetworkHeaders = client;
	public static AsyncHttpClient altClient = new AsyncHttpClient();

	/**
	 * No separator is inserted, so `server` must end with one: "s/" and "trip/" give
	 * "s/backend.example/api/trip/".
	 */
	public static String buildUrl(String server, String path) {
		return server + "backend.example/api/" + path;
	}

	public static void postJson(Context context, String server, String path, JsonArray json, AsyncHttpResponseHandler responseHandler) {
		StringEntity stringEntity = null;
		try {
			// If encoding fails, the exception is only logged and the request is still posted with
			// a null entity.
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.log(TAG, "post() ex:"+e.toString());
		}

		// These timeouts are in milliseconds and are set on the shared client each call, so they
		// apply to every later request through it.
		client.setTimeout(60000);
		client.setConnectTimeout(60000);
		client.setResponseTimeout(60000);
		client.post(context, buildUrl(server, path), stringEntity, "application/json", responseHandler);
	}

	/**
	 * Same as postJson.
	 */
	public static void post(Context context, String server, String path, JsonArray json, AsyncHttpResponseHandler responseHandler) {
		postJson(context, server, path, json, responseHandler);
	}

	public static void postJsonObject(Context context, String server, String path, JSONObject json, AsyncHttpResponseHandler responseHandler) {
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.log(TAG, "post() ex:"+e.toString());
		}

		client.setTimeout(60000);
		client.setConnectTimeout(60000);
		client.setResponseTimeout(60000);
		client.post(context, buildUrl(server, path), stringEntity, "application/json", responseHandler);
	}

	public static void postTrip(String server, RequestParams payload, AsyncHttpResponseHandler responseHandler) {
		// Fixes the path to "trip/" and delegates to `postToPath`.
		postToPath(server, "trip/", payload, responseHandler);
	}

	public static void postToPath(String server, String path, RequestParams payload, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(60000);
		client.setConnectTimeout(60000);
		client.setResponseTimeout(60000);

		Logger.log(TAG, "post to "+buildUrl(server, path));

		client.post(buildUrl(server, path), payload, responseHandler);
	}


	public static void postWithAltClient(Context context, String server, String path, JsonArray json, AsyncHttpResponseHandler responseHandler) {
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.log(TAG, "post() ex:"+e.toString());
		}

		altClient.setTimeout(60000);
		altClient.setConnectTimeout(60000);
		altClient.setResponseTimeout(60000);
		// Unlike the other methods, this post returns at once and the handler is called later.
		altClient.post(context, buildUrl(server, path), stringEntity, "application/json", responseHandler);
	}
}
