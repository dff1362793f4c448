/*
 * Refreshes every placed TopCoinsAppWidget instance in the background. It looks up all their ids
 * and, for each one, marks its stack_view collection data as changed and reruns the provider's
 * onUpdate for that single id. Any exception is printed and the work is reported for retry.
 */
package com.braritia.widgets

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.braritia.R

class TopCoinsWidgetWorker(private val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {

        return try {

            val widgetManager = AppWidgetManager.getInstance(context)
            var ids = widgetManager.getAppWidgetIds(
                ComponentName(
                    context,
                    TopCoinsAppWidget::class.java
                )
            )

            // With no placed instances the loop is skipped and the run still counts as success.
            if(ids.isNotEmpty()) {
                ids.iterator().forEach {
                    // This makes the stack_view collection reload its items. onUpdate then
                    // re-applies the layout, with its remote adapter, to the same id.
                    widgetManager.notifyAppWidgetViewDataChanged(it, R.id.stack_view)
                    TopCoinsAppWidget().onUpdate(context, widgetManager, intArrayOf(it))
                }
            }

            Result.success()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Result.retry()
        }
    }
}
