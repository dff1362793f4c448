/*
 * Refreshes every placed coin widget from background work. It looks up the ids bound to
 * CoinAppWidget, gives each one the bare coin_app_widget layout, and then lets
 * CoinAppWidget.updateCoin draw that coin into it. Any exception ends the run with Result.retry(),
 * so WorkManager runs the work again later.
 */
package com.braritia.workers

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.util.Log
import android.widget.RemoteViews
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.braritia.R
import com.braritia.widgets.CoinAppWidget

class CoinTickerWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            Log.d("CoinTickerWidget", "DOWORK!!!!")
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds =
                appWidgetManager.getAppWidgetIds(ComponentName(context, CoinAppWidget::class.java))
            // Having no placed widgets is not an error: the loop is skipped and the work still
            // reports success.
            if (appWidgetIds.isNotEmpty()) {
                appWidgetIds.forEach { appWidgetId ->
                    val coinAppWidget = CoinAppWidget()
                    val views = RemoteViews(
                        context.packageName,
                        R.layout.coin_app_widget
                    )
                    Log.d("CoinTickerWidget", "$appWidgetId")
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                    // After the bare layout, so the coin's own views are the ones that stay.
                    coinAppWidget.updateCoin(context, appWidgetId, appWidgetManager)
                }
            }
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure on one widget stops the loop, so the widgets after it wait for the retried
            // run.
            Result.retry()
        }
    }
}
