@file:JvmName("WatchlistAppWidgetKt")

package com.braritia.widgets

/**
 * Broadcast action for clicks on watchlist items; the "url" extra holds the deep link to open.
 */
val TOAST_ACTION = "stackwidget.TOAST_ACTION"
