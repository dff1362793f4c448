/*
 * Hosts the top-coins stack widget and handles taps on its rows. onUpdate binds each widget id to
 * the row service through its own adapter intent and installs a broadcast template for row taps.
 * onReceive turns the "url" filled into a tapped row into an ACTION_VIEW. One periodic WorkManager
 * job, shared by all instances, is kept under a single unique name.
 */
package com.braritia.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.RemoteViews
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.braritia.R
import java.util.concurrent.TimeUnit

/**
 * The click template in onUpdate and the check in onReceive must use this same value.
 */
const val COIN_CLICKED = "topCoins.COIN_CLICKED"

/**
 * Stack of the top coins by market cap. Rows come from TopCoinsStackWidgetService; a row tap
 * comes back here as COIN_CLICKED with the row's "url" extra.
 */
class TopCoinsAppWidget : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        // The base class runs first, so the standard update broadcasts are still dispatched to
        // onUpdate.
        super.onReceive(context, intent)

        if (intent.action == COIN_CLICKED) {
            val url = intent.getStringExtra("url")
            // A missing or blank url is only logged, and no activity is started.
            if (url.isNullOrBlank()) {
                Log.e("TopCoinsWidget", "Invalid or missing URL in intent: $intent")
            } else {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // A receiver has no activity task of its own, so starting an activity from it
                // needs FLAG_ACTIVITY_NEW_TASK.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(viewIntent)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // All instances share one job under a single name with KEEP, so this only enqueues it if
        // none exists yet.
        scheduleTopCoinsWidgetWorker(context)

        appWidgetIds.forEach { appWidgetId ->
            val intent = Intent(context, TopCoinsStackWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Extras are ignored when intents are compared, so they are embedded in the data.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
            val remoteViews = RemoteViews(context.packageName, R.layout.top_coins_app_widget)
            // The stack gets its rows from the service that this intent names.
            remoteViews.setRemoteAdapter(R.id.stack_view, intent)

            // Items fill this template in with their own "url" extra.
            val clickIntent = Intent(context, TopCoinsAppWidget::class.java).apply {
                action = COIN_CLICKED
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The data then encodes the id, so each widget gets its own template PendingIntent
                // even with request code 0.
                data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
            }
            // FLAG_MUTABLE is needed because each row's fill-in extras, including "url", are
            // merged into this template when a row is tapped.
            val clickPendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                clickIntent,
                PendingIntent.FLAG_MUTABLE
            )
            remoteViews.setPendingIntentTemplate(R.id.stack_view, clickPendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }

    private fun scheduleTopCoinsWidgetWorker(context: Context) {
        val workRequest =
            PeriodicWorkRequestBuilder<TopCoinsWidgetWorker>(15, TimeUnit.MINUTES)
                .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "TopCoinsWidgetWorker",
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }
}
