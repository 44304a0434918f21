/*
 * Builds small JSON payloads describing user events and hands them, with an AnalyticsEvent, to the
 * private two-argument track overload. The public helpers cover action clicks, preference changes
 * and purchase clicks or failures. Each JSON build step catches JSONException, logs it and drops
 * that event, so a bad value never reaches the caller.
 */
package de.renbebex.clipboardactions.cliphandler

import android.app.Application
import android.content.Context
import android.util.Log

import org.json.JSONException
import org.json.JSONObject

object Analytics {

    /**
     * Field names shared by several payloads; the SKU key is used both for purchase clicks and for
     * purchase failures.
     */
    private var KEY_ACTION = "action"
    private var KEY_SKU_ID = "skuId"

    private val LOG_TAG = Analytics::class.java.simpleName

    enum class AnalyticsEvent {
        PrimaryClipChanged,
        ShortenUrl,
        PreferenceChanged,
        ActionClicked,
        ChangedHistory,
        MenuGetInvolved,
        MenuReportIssue,
        ControlDelete,
        MenuNotices,
        FurtherNotices,
        MenuSettings,
        SwipeToDelete,
        SwipeToCopy,
        MenuSupportDevelopment,
        SkuVisible,
        SkuPurchaseClicked,
        SkuPurchaseFailed,
        ShowClipList,
        AcccessibilityDisabled,
        AcccessibilityEnabled,
        MenuRate
    }

    fun init(context: Context) {

    }

    fun initForeground(context: Application) {

    }

    fun track(event: AnalyticsEvent) {

    }

    private fun track(event: AnalyticsEvent, payload: JSONObject) {
    }

    /**
     * Example: ("share", "notification") yields {"entrypoint":"notification","action":"share"}.
     */
    fun trackActionClicked(action: String, entrypoint: String) {
        try {
            val payload = JSONObject().put("entrypoint", entrypoint).put(KEY_ACTION, action)

            track(AnalyticsEvent.ActionClicked, payload)
        } catch (e: JSONException) {
            Log.e(LOG_TAG, "Can not add $entrypoint, or $action")
        }

    }

    fun trackPurchase(item: String, d: Double) {

    }

    /**
     * Goes through the one-field overload, so the payload is {key: value}.
     */
    fun trackPreference(key: String, value: Any) {
        track(AnalyticsEvent.PreferenceChanged, key, value)

    }

    /**
     * The previous purchase count goes into the payload as a number next to the SKU.
     */
    fun trackPurchaseClicked(sku: String, i: Int) {
        try {
            val payload = JSONObject().put(KEY_SKU_ID, sku).put("previousPurchases", i)

            track(AnalyticsEvent.SkuPurchaseClicked, payload)
        } catch (e: JSONException) {
            Log.e(LOG_TAG, "Can not add $sku, or $i")
        }

    }

    fun trackPurchaseFailed(sku: String) {
        track(AnalyticsEvent.SkuPurchaseFailed, KEY_SKU_ID, sku)
    }

    /**
     * JSONObject.put throws JSONException for a null key or a non-finite double such as NaN, which
     * lands in the catch below.
     */
    private fun track(event: AnalyticsEvent, s: String, o: Any) {
        try {
            val payload = JSONObject().put(s, o)
            track(event, payload)
        } catch (e: JSONException) {
            Log.e(LOG_TAG, "Can not add $s", e)
        }

    }
}
