/*
 * Builds a TopCoinsStackRemoteViewsFactory for each bound adapter intent, and that factory reads
 * the widget id from the intent.
 */
package com.braritia.widgets

import android.content.Intent
import android.widget.RemoteViewsService

private const val REMOTE_VIEW_COUNT = 10

/**
 * Gives the top coins stack its rows.
 */
class TopCoinsStackWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return TopCoinsStackRemoteViewsFactory(this.applicationContext, intent)
    }
}
