/*
 * Refreshes each placed watchlist widget in the background. For every id bound to
 * WatchlistAppWidget, it marks the stack_view collection data as changed and reruns the provider's
 * onUpdate for that id. Success is returned even when there are no widgets, and an exception
 * returns Result.retry() so WorkManager tries again.
 */
package com.braritia.workers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.braritia.R
import com.braritia.widgets.WatchlistAppWidget

class WatchlistWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            val appWidgetManager = AppWidgetManager.getInstance(context)

            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    WatchlistAppWidget::class.java
                )
            )
            if (appWidgetIds.isNotEmpty()) {
                // notifyAppWidgetViewDataChanged on stack_view makes the collection adapter reload
                // its items, while onUpdate pushes the outer layout with its remote adapter.
                appWidgetIds.forEach { appWidgetId: Int ->
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view)
                    // A one-element array limits each onUpdate call to the current id, so it pairs
                    // with that id's data-change notice just above.
                    WatchlistAppWidget().onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
                }
            }
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.retry()
        }
    }
}
