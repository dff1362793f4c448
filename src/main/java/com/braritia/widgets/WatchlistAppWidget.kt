@file:JvmName("WatchlistAppWidgetKt")

package com.braritia.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.braritia.R
import com.braritia.workers.WatchlistWorker
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Broadcast action for clicks on watchlist items; the "url" extra holds the deep link to open.
 */
val TOAST_ACTION = "stackwidget.TOAST_ACTION"

/**
 * Implementation of App Widget functionality.
 */
class WatchlistAppWidget : AppWidgetProvider() {

    /**
     * Receives item clicks from the stack. The template below routes them here with TOAST_ACTION,
     * and each item's fill-in intent supplies the "url" extra.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        if (intent.action == TOAST_ACTION) {
            val url = intent.getStringExtra("url")
            if(url.isNullOrBlank()) {
                Log.e("WatchlistWidget", "Invalid or missing URL in intent: ${intent}")
            } else {
                try {
                    val uri = Uri.parse(url)
                    // Only braritia links are opened; the scheme check ignores case. Any other
                    // scheme is logged and dropped.
                    if (!"braritia".equals(uri.scheme, ignoreCase = true)) {
                        Log.e("WatchlistWidget", "Unsupported deep link scheme: $url")
                        return
                    }
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // The context here is not an Activity, so starting one requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ContextCompat.startActivity(context, intent, null)
                } catch (e: Exception) {
                    Log.e("WatchlistWidget", "Error opening deep link: $url", e)

                }
            }
        }
    }

    /**
     * Reads "isLoggedIn" from the "appData" JSON string in the "DATA" preferences. Missing data, a
     * missing key or malformed JSON all give false.
     */
    private fun isLoggedIn(context: Context): Boolean {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(
                "DATA",
                Context.MODE_PRIVATE
            )
        var isLoggedIn = false
        val data =
            sharedPreferences.getString("appData", null) ?: return false

        try {
            val jsonObject = JSONObject(data)
            isLoggedIn = jsonObject.optBoolean("isLoggedIn", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return isLoggedIn;
    }

    /**
     * True only when "watchlist" exists and has length 0. Missing data, a missing array or
     * malformed JSON give false, so the stack is shown.
     */
    private fun watchlistIsEmpty(context: Context): Boolean {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(
                "DATA",
                Context.MODE_PRIVATE
            )
        var isEmpty = false
        val data =
            sharedPreferences.getString("appData", null) ?: return false

        try {
            val jsonObject = JSONObject(data)
            val array: JSONArray? = jsonObject.optJSONArray("watchlist")
            isEmpty = array?.length() == 0
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return isEmpty;
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        scheduleWatchlistWorker(context)

        // This forces each stack's adapter to reload its items on every update.
        appWidgetIds.forEach { appWidgetId ->
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view)

            val intent = Intent(context, WatchlistStackWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.watchlist_app_widget
            ).apply {
                setRemoteAdapter(R.id.stack_view, intent)

                // The empty view is displayed when the collection has no items.
                // It should be in the same layout used to instantiate the RemoteViews
                // object above.
                setEmptyView(R.id.stack_view, R.id.layoutNoSigned)

                // I'm using the empty view to show that the user is not logged in.
                if(!isLoggedIn(context)) {
                    // Visibility is set explicitly here. setEmptyView also shows this panel
                    // whenever the collection has no items.
                    setViewVisibility(R.id.layoutNoSigned, VISIBLE)
                    setTextViewText(R.id.textNoSigned, context.getText(R.string.sign_in))
                    setTextViewText(R.id.textCheckSignIn, context.getText(R.string.tap_to_sign_and_get_started))
                    // The login and asset-list intents both use request code 0. Their distinct
                    // URIs keep them as separate PendingIntents.
                    setOnClickPendingIntent(R.id.layoutNoSigned, PendingIntent.getActivity(
                        context, 0, Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("braritia://login")
                        ), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    ))
                } else {
                    // Logged in with an empty watchlist: the panel links to the asset list. Its
                    // texts are not set here, so they come from the layout.
                    if(watchlistIsEmpty(context)) {
                        setViewVisibility(R.id.layoutNoSigned, VISIBLE)
                        setOnClickPendingIntent(R.id.layoutNoSigned, PendingIntent.getActivity(
                            context, 0, Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("braritia://assets/crypto")
                            ), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        ))
                    } else {
                        setViewVisibility(R.id.layoutNoSigned, GONE)
                    }

                }
            }

            // Here we setup the a pending intent template. Individuals items of a collection
            // cannot setup their own pending intents, instead, the collection as a whole can
            // setup a pending intent template, and the individual items can set a fillInIntent
            // to create unique behavior on an item to item basis.
            val clickIntent = Intent(context, WatchlistAppWidget::class.java).apply {
                action = TOAST_ACTION
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The data URI embeds the widget id. Each widget therefore gets its own template
                // even though every one uses request code 0.
                data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
            }
            val toastPendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                clickIntent,
                PendingIntent.FLAG_MUTABLE
            )
            remoteViews.setPendingIntentTemplate(R.id.stack_view, toastPendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }

    /**
     * Broadcast back to this provider carrying the given action.
     */
    protected fun getPendingSelfIntent(context: Context, action: String): PendingIntent {
        val intent = Intent(context, this.javaClass)
        intent.setAction(action)
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Fixed unique name with KEEP: one periodic WatchlistWorker, not restarted by repeated
     * updates.
     */
    private fun scheduleWatchlistWorker(context: Context) {

        val workRequest =
            PeriodicWorkRequestBuilder<WatchlistWorker>(15, TimeUnit.MINUTES)
                .build()

        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniquePeriodicWork(
            "WatchlistWorker",
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }


    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
