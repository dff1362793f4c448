/*
 * Periodic background refresh for TopSixCoinsAppWidget, enqueued by that provider. For each placed
 * instance it first pushes a bare copy of the layout, then has a new provider instance run
 * updateCoin, which fills and pushes the coin rows. Exceptions reaching this level are printed and
 * the work is retried.
 */
package com.braritia.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import android.widget.RemoteViews
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.braritia.R

class TopSixCoinsWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {

        return try {
            Log.d("TopSIXCoinsWidget", "DOWORK!!!!")
            val widgetManager = AppWidgetManager.getInstance(context)
            var ids = widgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    TopSixCoinsAppWidget::class.java
                )
            )

            if(ids.isNotEmpty()) {
                ids.iterator().forEach {
                    widgetManager.updateAppWidget(it, RemoteViews(context.packageName, R.layout.top_six_coins_app_widget))
                    // After the bare layout, so the coins it renders are the ones that stay.
                    TopSixCoinsAppWidget().updateCoin(context, it, widgetManager)
                }
            }

            Result.success()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // updateCoin catches errors in its own response handling, so only failures outside it
            // land here.
            Result.retry()
        }
    }
}
