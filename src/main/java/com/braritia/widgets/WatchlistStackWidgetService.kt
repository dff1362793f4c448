/*
 * A RemoteViewsService whose factory builds the watchlist stack's rows from the application
 * context and the widget's intent.
 */
package com.braritia.widgets

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Gives the watchlist stack its rows.
 */
class WatchlistStackWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return WatchlistStackRemoteViewsFactory(this.applicationContext, intent)
    }
}
