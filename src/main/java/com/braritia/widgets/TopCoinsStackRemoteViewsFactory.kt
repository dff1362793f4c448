/*
 * Supplies the rows of the top-coins stack widget. onCreate starts a fetch through the web
 * interface. Its callback turns the JSON "data" array into Coin objects with Gson, replaces the
 * list and notifies the widget, which leads the host to call onDataSetChanged, getCount and
 * getViewAt. widgetItems is the only state, and both the fetch callback and the view calls use it.
 * Each row shows the price and one-day change, a logo loaded with Glide and a chart bitmap taken
 * from preferences, and it carries a coin link that is sent back to TopCoinsAppWidget when the row
 * is tapped.
 */
package com.braritia.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.braritia.R
import com.braritia.application.CommonUtils
import com.braritia.interfaces.LogInterface
import com.braritia.models.Coin
import com.braritia.utilities.Constants
import com.braritia.utilities.CurrencyConverter
import com.braritia.utilities.ImageUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

class TopCoinsStackRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * The id comes from the adapter intent built in TopCoinsAppWidget.onUpdate. It falls back to
     * INVALID_APPWIDGET_ID when that extra is absent.
     */
    private val appWidgetId: Int = intent.getIntExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID
    )
    /**
     * This list backs getCount and getViewAt. updateWidgetList replaces it as a whole, and
     * onDestroy or an offline onDataSetChanged empties it.
     */
    private val widgetItems: MutableList<Coin> = ArrayList()

    override fun onCreate() {
        loadData()
    }

    fun loadData() {
        LogInterface.writeLog("TopCoinsWidget fetching data")

        // The symbol list is passed empty, so getCoinsInArray decides which coins come back.
        val coinSymbols = ArrayList<String>()
        CommonUtils.getInstance().webInterface.getCoinsInArray(
            coinSymbols,
            true,
            { message ->
                try {
                    // If message.obj is not a JSONObject, or "data" is missing, the code throws
                    // and only logs. The previous list then stays in place.
                    val jsonObject = message.obj as JSONObject
                    updateWidgetList(parseCoins(jsonObject))
                    LogInterface.writeLog("TopCoinsWidget loaded ${widgetItems.size} items")

                } catch (e: Exception) {
                    Log.d("TopCoinsWidget", "ERROR")
                }
                true
            },
            {
                Log.d("TopCoinsWidget", "FETCH ERROR")
                false
            }
        )
    }

    // Replace the coin list and notify the widget
    private fun updateWidgetList(coins: Collection<Coin>) {
        // The list is cleared and refilled in place, so the field always keeps the same list
        // object.
        widgetItems.clear()
        widgetItems.addAll(coins)

        // Sync view with factory content
        Log.d("TopCoinsWidget", "SYNC FACTORY WITH VIEW $appWidgetId")
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // This makes the host reload the stack, and the reload runs onDataSetChanged and then asks
        // for the rows again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view)

        // It is also called directly, so the connectivity check runs right after the swap and can
        // empty the new list again if the device is offline.
        onDataSetChanged()
    }

    @Throws(JSONException::class)
    fun parseCoins(jsonObject: JSONObject): Collection<Coin> {

        // getJSONArray throws if "data" is missing or is not an array, as the @Throws above
        // declares.
        val jsonArray = jsonObject.getJSONArray("data")
        val gson = Gson()
        // The TypeToken keeps the generic List<Coin> type, so Gson can build Coin elements rather
        // than plain maps.
        val coinListType = object : TypeToken<List<Coin>>() {}.type
        val coins: Collection<Coin> = gson.fromJson(jsonArray.toString(), coinListType)
        return coins
    }

    override fun onDataSetChanged() {
        if (!CommonUtils.getInstance().hasInternet()) {
            // Offline, the stack gets no rows, even if data was loaded before.
            widgetItems.clear()
            LogInterface.writeLog("TopCoinsWidget no internet connection")
            return
        }
        LogInterface.writeLog("TopCoinsWidget onDataSetChanged triggered")
    }

    override fun onDestroy() {
        widgetItems.clear()
    }

    override fun getCount(): Int {
        return widgetItems.size
    }

    override fun getViewAt(position: Int): RemoteViews? {

        // Validation
        if (widgetItems.isEmpty() || position >= widgetItems.size) {
            // This only logs. The check below decides what is returned.
            Log.d("TopCoinsWidget", "widgetItems empty")
        }

        // No data at the specified position, return an empty item view.
        if (position >= widgetItems.size) {
            // A position past the end gets a blank row from the item layout instead of an index
            // exception.
            return getLoadingView()
        }

        // We retrieve the custom item from our list of items.
        val item: Coin = widgetItems[position]

        // Return an item of the widget.
        val rv = RemoteViews(context.packageName, R.layout.item_widget_top_coin)
        try {

            // Render coin
            val last_price = CurrencyConverter.convertValueToString(item.last_price_usd)
            // "1D" selects the one-day change, and the same call is made again below to choose the
            // text colour.
            val price_change = CurrencyConverter.formatPercentage(
                CurrencyConverter.getPercentage(item, "1D"), 2
            )
            val image_id = item.getImageId()
            val image_url: String =
                Constants.NEW_ASSET_URL.replace("[image_id]", image_id)
            rv.setTextViewText(R.id.textCoinName, item.display_symbol)
            rv.setTextViewText(R.id.textCoinLongName, item.name)
            rv.setTextViewText(R.id.textCoinPrice, last_price)
            rv.setTextViewText(R.id.textCoinChange, price_change)
            Log.d("TopCoinsWidget", "Update remote coin: " + item.display_symbol)

            // Set percent change
            val itemPercentage = CurrencyConverter.getPercentage(item, "1D")
            // A change of exactly zero counts as a gain and is shown in green.
            if (itemPercentage >= 0) {
                rv.setTextColor(
                    R.id.textCoinChange,
                    context.resources.getColor(R.color.colorV2green)
                )
            } else {
                rv.setTextColor(
                    R.id.textCoinChange,
                    context.resources.getColor(R.color.colorChartRedLine)
                )
            }

            // Next, set a fill-intent, which will be used to fill in the pending intent template
            // that is set on the collection view. It comes before the images, so a row whose icon
            // or chart fails to load still opens its coin.
            val fillInIntent = Intent()
            fillInIntent.putExtra(
                EXTRA_ITEM,
                position
            )
            // TopCoinsAppWidget.onReceive reads this extra back and opens it as an ACTION_VIEW.
            // The slug picks the coin's page.
            fillInIntent.putExtra("url", "braritia://crypto/" + item.getSlug())
            rv.setOnClickFillInIntent(R.id.layoutCoinWidget, fillInIntent)

            // Render image
            val futureTarget: FutureTarget<Bitmap> =
                Glide.with(context)
                    .asBitmap()
                    .load(image_url)
                    .submit(200, 200)

            // Render coin logo
            val bitmapCoin: Bitmap? = futureTarget.get()
            // get() blocks until Glide finishes. getViewAt is allowed to block, because the
            // factory's row calls run off the main thread. A failed load throws here and also
            // skips the chart below.
            if (bitmapCoin != null) rv.setImageViewBitmap(
                R.id.imageCoin,
                bitmapCoin
            )

            // Select bitmap from preferences
            val chartBitmap: Bitmap =
                ImageUtil.convert(
                    CommonUtils.getInstance()
                        .preferenceInterface
                        .getBitmapChartSymbol(item.getSymbol())
                )
            // The chart comes from a bitmap stored in preferences under the coin's symbol, not
            // from the network.
            rv.setImageViewBitmap(R.id.imageGraph, chartBitmap)

        } catch (e: Exception) {
            // Whatever was set on the row before the failure stays on the returned views.
            Log.d("TopCoinsWidget", "GET_VIEW_ERRORRRR!")
            e.printStackTrace()
        }

        //Return the remote views object.
        return rv
    }

    /**
     * This is the same item layout with nothing filled in, so a loading row looks like an empty
     * coin row.
     */
    override fun getLoadingView(): RemoteViews {
        // Return a simple loading view.
        return RemoteViews(context.packageName, R.layout.item_widget_top_coin)
    }

    override fun getViewTypeCount(): Int {

        // Our widgets can only ever show one type of child view.
        return 1
    }

    override fun getItemId(position: Int): Long {
        // The id is the row's position, and hasStableIds below tells the host it may reuse a row
        // by that id.
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    companion object {
        /**
         * This is the fill-in extra that holds the tapped row's position, next to its "url".
         */
        const val EXTRA_ITEM = "stackwidget.EXTRA_ITEM"
    }
}
