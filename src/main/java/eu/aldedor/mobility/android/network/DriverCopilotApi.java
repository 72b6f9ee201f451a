package eu.aldedor.mobility.android.network;

import android.content.Context;

import com.google.gson.g;
import com.loopj.android.http.c;
import com.loopj.android.http.p;
import com.loopj.android.http.t;

import cz.msebera.android.httpclient.entity.StringEntity;

import eu.aldedor.mobility.android.util.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Backend API access.
 */
public class ApiClient {
	public static final String TAG = "a";
	public static t client = new t();
	public static com.loopj.android.http.a altClient = new com.loopj.android.http.a();

	/**
	 * Plain concatenation with no separator added, so server must end with "/"; server "s/" and
	 * path "trip/" give "s/backend.example/api/trip/".
	 */
	public static String buildUrl(String server, String path) {
		return server + "backend.example/api/" + path;
	}

	public static void postJson(Context context, String server, String path, g json, c responseHandler) {
		StringEntity stringEntity = null;
		// If encoding fails, the error is only logged and the request below still goes out with a
		// null entity.
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.log(TAG, "post() ex:"+e.toString());
		}

		client.r(60000);
		client.p(60000);
		client.q(60000);
		client.m(context, buildUrl(server, path), stringEntity, "application/json", responseHandler);
	}

	public static void postJsonObject(Context context, String server, String path, JSONObject json, c responseHandler) {
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.log(TAG, "post() ex:"+e.toString());
		}

		client.r(60000);
		client.p(60000);
		client.q(60000);
		client.m(context, buildUrl(server, path), stringEntity, "application/json", responseHandler);
	}

	/**
	 * The trailing slash in "trip/" is kept as given, since buildUrl adds nothing after path.
	 */
	public static void postTrip(String server, p payload, c responseHandler) {
		postToPath(server, "trip/", payload, responseHandler);
	}

	public static void postToPath(String server, String path, p payload, c responseHandler) {
		client.r(60000);
		client.p(60000);
		client.q(60000);

		Logger.log(TAG, "post to "+buildUrl(server, path));

		client.n(buildUrl(server, path), payload, responseHandler);
	}


	/**
	 * Same as postJson, but sent through altClient, so client is never touched here.
	 */
	public static void postJsonAlt(Context context, String server, String path, g json, c responseHandler) {
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.log(TAG, "post() ex:"+e.toString());
		}

		altClient.r(60000);
		altClient.p(60000);
		altClient.q(60000);
		altClient.m(context, buildUrl(server, path), stringEntity, "application/json", responseHandler);
	}
}
