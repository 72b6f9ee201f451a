/*
 * Holds a notification intent's data as a nullable JSON array and object.
 */
package com.onesignal

import org.json.JSONArray
import org.json.JSONObject

internal data class OSNotificationIntentExtras(var dataArray: JSONArray?, var jsonData: JSONObject?)
