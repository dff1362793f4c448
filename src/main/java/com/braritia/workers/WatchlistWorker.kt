package com.braritia.workers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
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
                // its items, while updateAppWidget pushes the outer layout.
                appWidgetIds.forEach { appWidgetId: Int ->
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view)
                    val views = RemoteViews(
                        context.packageName,
                        R.layout.watchlist_app_widget
                    )
                    appWidgetManager.updateAppWidget(
                        appWidgetId,
                        views
                    )
                }
            }
            // Retry is returned after a normal pass too, so WorkManager runs this work again after
            // its backoff delay.
            return Result.retry()
        } catch (e: Exception) {
            e.printStackTrace()
            return Result.retry()
        }
    }
}
