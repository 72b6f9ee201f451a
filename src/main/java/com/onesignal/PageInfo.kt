/*
 * Reads a page's id and index from a JSON object when it is built.
 */
package com.onesignal

import org.json.JSONObject

internal open class PageInfo(jsonObject: JSONObject) {
    val pageIndex: String?
    val pageId: String?

    init {
        // The null fallback leaves the field null when the key is absent.
        pageId = jsonObject.optString("pageId", null)
        pageIndex = jsonObject.optString("pageIndex", null)
    }
}
