/*
 * Refreshes each placed portfolio widget in the background. It fetches the ids bound to
 * PortfolioAppWidget, gives each one the bare portfolio_app_widget layout, and then lets
 * PortfolioAppWidget.updatePortfolio draw the portfolio into it. An exception anywhere returns
 * Result.retry(), so WorkManager schedules another attempt.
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
import com.braritia.widgets.PortfolioAppWidget

class PortfolioWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            Log.d("PortfolioWorker", "DOWORK!!!!")

            val appWidgetManager = AppWidgetManager.getInstance(context)
            val widgetComponent = ComponentName(context, PortfolioAppWidget::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)
            // With an empty id array nothing is drawn, yet the work still returns success.
            if (appWidgetIds.isNotEmpty()) {
                appWidgetIds.forEach { appWidgetId: Int ->
                    val portfolioAppWidget = PortfolioAppWidget()
                    val views = RemoteViews(context.packageName, R.layout.portfolio_app_widget)
                    appWidgetManager.updateAppWidget(
                        appWidgetId,
                        views
                    )
                    // After the bare layout, so the panel or values it renders are the ones that stay.
                    portfolioAppWidget.updatePortfolio(context, appWidgetId, appWidgetManager)
                }
            }
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Widgets after the failing one are left untouched until the retried run.
            return Result.retry()
        }
    }
}
