/*
 * Supplies the rows of a stack widget that lists the user's watchlist coins. Coin ids come from a
 * JSON string in SharedPreferences. Each id becomes a Coin through CommonUtils.getCoinsCopy, and
 * the results are kept in widgetItems and sorted by market cap into widgetItemsSorted, which
 * getCount and getViewAt read. onCreate fills the lists and, for a non-empty watchlist, calls
 * getItems, which asks the web interface for fresh coin data; its success callback rebuilds the
 * lists and notifies the widget host. Each row shows price, one-day change, a coin icon loaded
 * through Glide and a stored chart bitmap, plus a fill-in intent that carries a deep link.
 */
package com.braritia.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.bumptech.glide.Glide
import com.braritia.R
import com.braritia.application.CommonUtils
import com.braritia.interfaces.LogInterface
import com.braritia.models.Coin
import com.braritia.utilities.Constants
import com.braritia.utilities.CurrencyConverter
import com.braritia.utilities.ImageUtil

import org.json.JSONException
import org.json.JSONObject

class WatchlistStackRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * The widget id comes from the service intent, falling back to INVALID_APPWIDGET_ID when the
     * extra is absent; it is the id later passed to notifyAppWidgetViewDataChanged.
     */
    private val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID
    )

    /**
     * Holds coins in watchlist order. It is first assigned in onCreate, and onDataSetChanged
     * clears it in place, so it relies on onCreate having assigned it.
     */
    private lateinit var widgetItems: ArrayList<Coin?>
    /**
     * getCount and getViewAt read only this list; it is replaced by a new sorted list on each
     * refresh.
     */
    private lateinit var widgetItemsSorted: List<Coin?>

    // Sorts by market cap, largest first
    val comparator: Comparator<Coin?> = Comparator { a, b ->
        // Larger cap sorts first, equal caps compare as equal, and a missing coin or cap sorts last.
        compareValues(b?.last_market_cap_usd, a?.last_market_cap_usd)
    }

    /**
     * Read the watchlist array directly from SharedPreferences.
     */
    private fun getWatchlist(): Array<String> {
        // The app data lives in the "DATA" file under the key "appData"; if the key is missing,
        // the result is an empty array.
        val prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val appDataJsonString = prefs.getString("appData", null) ?: return emptyArray()

        try {
            val jsonObject = JSONObject(appDataJsonString)
            // optJSONArray returns null when the field is missing or is not an array, and both
            // cases give an empty watchlist.
            val watchlistArray = jsonObject.optJSONArray("watchlist") ?: return emptyArray()
            
            // Blank entries and entries containing ':' are dropped, so ["btc", "", "a:b"] yields
            // ["btc"].
            return if (watchlistArray.length() >= 1) {
                watchlistArray.run {
                    List(length()) { index ->
                        optString(index, "")
                    }
                }.filter { it.isNotBlank() && !it.contains(":") }
                    .toTypedArray()
            } else {
                emptyArray()
            }
        } catch (e: JSONException) {
            // Malformed JSON is logged and treated as an empty watchlist, so callers never see a
            // parse exception.
            Log.e("WatchlistWidget", "Error parsing watchlist from appData", e)
            return emptyArray()
        }
    }

    override fun onCreate() {
        try {
            val watchlist = getWatchlist()
            Log.d("WatchlistArray", watchlist.toString())

            widgetItems = ArrayList()
            // Until a sort replaces it, the sorted list is the same object as widgetItems, so an
            // empty watchlist leaves getCount at 0.
            widgetItemsSorted = widgetItems

            if (!watchlist.isEmpty()) {
                watchlist.forEach { item ->
                    widgetItems.add(CommonUtils.getInstance().getCoinsCopy(item))
                }
                // Runs only for a non-empty watchlist; getItems rebuilds the list from preferences
                // again and starts the network refresh.
                getItems()
            }
        } catch (e: Exception) {
            Log.d("WatchlistWidget Create", e.toString())
            e.printStackTrace()
        }
    }

    override fun onDataSetChanged() {
        val watchlist = getWatchlist()
        // Re-reads preferences, so watchlist edits show up on the next host refresh.
        widgetItems.clear()
        watchlist.forEach { item ->
            widgetItems.add(CommonUtils.getInstance().getCoinsCopy(item))
        }
        // Coins with caps 9, null and 5 come out as 9, 5, null.
        widgetItemsSorted = widgetItems.sortedWith(comparator)
    }

    fun getItems() {
        try {
            val watchlist = getWatchlist()
            widgetItems = ArrayList()
            watchlist.forEach { item ->
                widgetItems.add(CommonUtils.getInstance().getCoinsCopy(item))
            }
            
            widgetItemsSorted = widgetItems.sortedWith(comparator)

            try {
                val size = count
                if (size >= 0) {
                    // The range includes size itself, and getViewAt returns its hidden
                    // out-of-range row for that position.
                    for (i in 0..size) {
                        // Shows the overlay on each built row.
                        getViewAt(i).setViewVisibility(R.id.layoutOverlay, View.VISIBLE)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val watchlistArray = ArrayList<String>()
            watchlist.forEach { e -> watchlistArray.add(e) }
            // The first lambda runs on success and the second on failure; both return false.
            CommonUtils.getInstance().webInterface.getCoinsInArray(
                watchlistArray,
                true,
                { list ->
                    val localWatchlist = getWatchlist()
                    LogInterface.writeLogKt("WatchlistWidget", localWatchlist.size.toString())
                    widgetItems = ArrayList()
                    localWatchlist.forEach { item ->
                        widgetItems.add(CommonUtils.getInstance().getCoinsCopy(item))
                    }
                    
                    widgetItemsSorted = widgetItems.sortedWith(comparator)
                    // The host redraws the stack only once told that its data changed
                    AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view)
                    // Calls onDataSetChanged directly as well, which rebuilds and re-sorts the
                    // lists once more.
                    onDataSetChanged()
                    false
                },
                {
                    false
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getViewAt(position: Int): RemoteViews {
        return try {
            // Positions at or past the end get a row with layoutCoinWidget hidden; a null coin
            // gets a blank row.
            if (position < widgetItemsSorted.size) {
                val coin = widgetItemsSorted[position]
                if (coin != null) {
                    val row = RemoteViews(context.packageName, R.layout.item_widget_watchlist)

                    // A missing price or percentage is shown as "--".
                    val price = CurrencyConverter.convertValueToString(coin.last_price_usd) ?: "--"
                    val changePercent =
                        CurrencyConverter.formatPercentage(CurrencyConverter.getPercentage(coin, "1D"), 2) ?: "--"
                    // The icon URL is formed by substituting imageId into the [image_id]
                    // placeholder.
                    val assetUrl = Constants.NEW_ASSET_URL.replace("[image_id]", coin.imageId)

                    row.setTextViewText(R.id.textCoinName, coin.display_symbol ?: "--")
                    row.setTextViewText(R.id.textCoinPrice, price)
                    row.setTextViewText(R.id.textCoinChange, changePercent)
                    row.setTextViewText(R.id.textCoinLongName, coin.name)

                    // A zero or positive change is green and a negative one red; a null
                    // price_change_1D_percent throws into the outer catch, which returns the error
                    // row.
                    val colorRes =
                        if (coin.price_change_1D_percent!! >= 0.0) R.color.colorV2green else R.color.colorChartRedLine
                    row.setTextColor(R.id.textCoinChange, context.resources.getColor(colorRes))

                    val futureTarget = Glide.with(context)
                        .asBitmap()
                        .load(assetUrl)
                        .submit(200, 200)

                    // get blocks the calling thread until Glide finishes the 200x200 load; a
                    // failed load throws into the outer catch.
                    val coinBitmap: Bitmap? = futureTarget.get()
                    if (coinBitmap != null) {
                        row.setImageViewBitmap(R.id.imageCoin, coinBitmap)
                    }

                    // A chart failure is caught here, so the row still keeps its text and icon.
                    try {
                        row.setImageViewBitmap(
                            R.id.imageGraph,
                            ImageUtil.convert(
                                CommonUtils.getInstance().preferenceInterface.getBitmapChartSymbol(coin.symbol)
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("RemoteViewsFactory", "Error loading chart for ${coin.symbol}", e)
                    }

                    val url = "braritia://crypto/${coin.slug}"

                    val extras = Intent()
                    extras.action = TOAST_ACTION
                    extras.putExtra("url", url)
                    // The fill-in intent is merged with the collection's pending intent template,
                    // so a click carries TOAST_ACTION and the url.
                    row.setOnClickFillInIntent(R.id.layoutCoinWidget, extras)

                    row
                } else {
                    RemoteViews(context.packageName, R.layout.item_widget_watchlist)
                }
            } else {
                val row = RemoteViews(context.packageName, R.layout.item_widget_watchlist)
                row.setViewVisibility(R.id.layoutCoinWidget, View.GONE)
                row
            }
        } catch (e: Exception) {
            // Any failure still yields a view for the position, labelled "Error loading item".
            Log.e("WatchlistWidget", "Error in getViewAt for position $position", e)
            RemoteViews(context.packageName, R.layout.item_widget_watchlist).apply {
                setTextViewText(R.id.textCoinName, "Error loading item")
            }
        }
    }

    override fun getCount(): Int {
        val size = widgetItemsSorted.size
        Log.d("WatchlistWidget", "Dataset count: $size")
        return size
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.item_widget_watchlist)
    }

    override fun getItemId(position: Int): Long {
        // Every position reports id 0, and hasStableIds returns false.
        return 0
    }

    override fun getViewTypeCount(): Int {
        // Every row, including hidden and error rows, uses item_widget_watchlist.
        return 1
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun onDestroy() {}
}
