/*
 * Runs a home-screen widget that lists up to six coins from the stored top-coin list, leaving out
 * stable coins, with price, symbol, full name and a colored one-day change. onUpdate schedules the
 * background TopSixCoinsWorker, sets the connectivity state and logo click for each id, and calls
 * updateCoin. updateCoin builds its own complete set of views and fetches the coins through the
 * web interface. In its response callback it fills the slots and pushes the views. onReceive runs
 * updateCoin for every placed instance when the SYNC_CLICKED action arrives.
 */
package com.braritia.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.braritia.MainActivity
import com.braritia.R
import com.braritia.application.CommonUtils
import com.braritia.utilities.Constants
import com.braritia.utilities.CurrencyConverter
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Implementation of App Widget functionality.
 */
class TopSixCoinsAppWidget : AppWidgetProvider() {

    /**
     * Action compared in onReceive; a broadcast carrying it makes every instance refresh its
     * coins.
     */
    private val SYNC_CLICKED    = "automaticWidgetSyncButtonClick";
    private val OPEN_APP_CLICKED    = "openAppButtonClick";

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray?
    ) {

        // Runs on each update; the KEEP policy in scheduleTopSixCoinsWorker leaves an already
        // enqueued worker and its timing untouched.
        scheduleTopSixCoinsWorker(context)

        // A null id array skips the loop, so only the scheduling happens.
        appWidgetIds?.forEach{appWidgetId ->
            val views: RemoteViews = RemoteViews(
                context.packageName, R.layout.top_six_coins_app_widget
            )
            if(!CommonUtils.getInstance().hasInternet()) {
                views.setViewVisibility(R.id.layoutNoConnection, VISIBLE)
                views.setViewVisibility(R.id.layoutCoinList, GONE)
                // The overlay is hidden only here; the online branch leaves it as the layout
                // defines it.
                views.setViewVisibility(R.id.layoutOverlay, GONE)
            } else {
                views.setViewVisibility(R.id.layoutNoConnection, GONE)
                views.setViewVisibility(R.id.layoutCoinList, VISIBLE)

                val didLogoClickInt = Intent(context, MainActivity::class.java)
                // Tapping the logo opens MainActivity; FLAG_IMMUTABLE keeps the launcher from
                // altering the wrapped intent.
                val didLogoClickPendingInt = PendingIntent.getActivity(context, 0, didLogoClickInt, PendingIntent.FLAG_IMMUTABLE)
                views.setOnClickPendingIntent(R.id.imageLogo, didLogoClickPendingInt)

                // updateCoin builds and pushes its own views for this id; it does not touch the
                // views variable here.
                updateCoin(context, appWidgetId, appWidgetManager)
            }

            // Update the AppWidget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first lets AppWidgetProvider dispatch the standard widget broadcasts, such
        // as updates, to onUpdate.
        super.onReceive(context, intent);
        if (SYNC_CLICKED == intent.action) {
            val widgetManager = AppWidgetManager.getInstance(context)
            // Looks up all placed instances of this provider by package and runtime class name; an
            // empty array makes the loop do nothing.
            var ids = widgetManager.getAppWidgetIds(
                ComponentName(
                    context.packageName, javaClass.name
                )
            )
            ids.iterator().forEach {
                updateCoin(context, it, widgetManager)
            }
        }
    }

    private fun handleLinkIntent(context: Context, remoteViews: RemoteViews, id: Int, code: String) {
        val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse("braritia://crypto/${code}"))
        // Every slot uses request code 0, but the intents differ in their data URI, so each slot
        // gets its own PendingIntent rather than sharing one.
        val linkPendingIntent = PendingIntent.getActivity(context, 0, linkIntent, PendingIntent.FLAG_IMMUTABLE)

        remoteViews.setOnClickPendingIntent(id, linkPendingIntent)
    }

    /**
     * Rebuilds the whole layout with the logo link, fetches data for the stored top coins, fills up
     * to six slots and pushes the result to appWidgetId. On fetch error the widget is left unchanged.
     */
    fun updateCoin(context: Context, appWidgetId: Int, appWidgetManager: AppWidgetManager) {
        var views = RemoteViews(context.packageName, R.layout.top_six_coins_app_widget)
        // These views replace those of onUpdate, so they carry its logo click intent too
        views.setOnClickPendingIntent(R.id.imageLogo, PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE))

        // Same connectivity display as onUpdate, but the fetch below runs in both cases.
        if(!CommonUtils.getInstance().hasInternet()) {
            views.setViewVisibility(R.id.layoutNoConnection, VISIBLE)
            views.setViewVisibility(R.id.layoutCoinList, GONE)
            views.setViewVisibility(R.id.layoutOverlay, GONE)
        } else {
            views.setViewVisibility(R.id.layoutNoConnection, GONE)
            views.setViewVisibility(R.id.layoutCoinList, VISIBLE)
        }

        // The stored list is a semicolon-separated string, e.g. BTC;USDT;ETH gives three symbols
        // in that order.
        val topCoins =
            CommonUtils.getInstance().preferenceInterface.topCoins
                .split(";")
        val filteredTopCoins: ArrayList<String> = arrayListOf()

        // Stable coins are left out of the widget
        topCoins.forEach { coin ->
            if(CommonUtils.getInstance().stableCoinList?.contains(coin) == true) return@forEach
            filteredTopCoins.add(coin)
        }


        // getCoinsInArray gets the filtered symbols, a false flag and two callbacks: the first
        // handles a response and the second logs a fetch error.
        CommonUtils.getInstance().let { commonUtils ->
            commonUtils.webInterface.getCoinsInArray(
                filteredTopCoins,
                false,
                resolved@{
                    Log.d("TopSIXCoinsWidget", "getCoinsInArray resolved")

                    try {
                        // If obj is not a JSONObject or has no data array, this line throws; the
                        // outer catch then returns without pushing views.
                        val json = (it.obj as JSONObject).getJSONArray("data")
                        // The five id arrays are parallel: index n in each names a view in coin
                        // row n+1, so all must keep six entries in the same order.
                        val textCoinChangeArray: Array<Int> = arrayOf(
                            R.id.textCoinChange1, R.id.textCoinChange2,
                            R.id.textCoinChange3, R.id.textCoinChange4,
                            R.id.textCoinChange5, R.id.textCoinChange6
                        )
                        val textCoinPriceArray: Array<Int> = arrayOf(
                            R.id.textCoinPrice1, R.id.textCoinPrice2,
                            R.id.textCoinPrice3, R.id.textCoinPrice4,
                            R.id.textCoinPrice5, R.id.textCoinPrice6
                        )
                        val textCoinNameArray: Array<Int> = arrayOf(
                            R.id.textCoinName1, R.id.textCoinName2,
                            R.id.textCoinName3, R.id.textCoinName4,
                            R.id.textCoinName5, R.id.textCoinName6
                        )
                        val textCoinLongNameArray: Array<Int> = arrayOf(
                            R.id.textCoinLongName1, R.id.textCoinLongName2,
                            R.id.textCoinLongName3, R.id.textCoinLongName4,
                            R.id.textCoinLongName5, R.id.textCoinLongName6
                        )

                        val layoutCoinArray: Array<Int> = arrayOf(
                            R.id.layoutCoin1Widget,
                            R.id.layoutCoin2Widget,
                            R.id.layoutCoin3Widget,
                            R.id.layoutCoin4Widget,
                            R.id.layoutCoin5Widget,
                            R.id.layoutCoin6Widget,
                        )
                        val selectedCurrency = CommonUtils.getInstance().preferenceInterface.currency

                        // Slots are filled in response order, capped at six. With four entries, n
                        // runs 0 to 3 and rows 5 and 6 keep their layout defaults.
                        for (n in 0 until minOf(json.length(), 6)) {
                            // A failure on one entry is printed and only that row is left
                            // unfilled; the loop goes on with the next.
                            try {
                                val coin = json.getJSONObject(n)

                                // Only the symbol is read from the response; the values shown come
                                // from the locally stored coin that getCoin returns for it.
                                val storedCoin =
                                    CommonUtils.getInstance().getCoin(coin.getString("symbol"))
                                val price =
                                    CurrencyConverter.convertValueToString(storedCoin.last_price_usd)
                                val coinName = storedCoin.display_symbol
                                val fullName = storedCoin.getName()
                                val coinSlug = storedCoin.getSlug()

                                // One-day percentage change, formatted with two decimals for
                                // display.
                                val value = CurrencyConverter.getPercentage(storedCoin, "1D")
                                val change = value.let {
                                    CurrencyConverter.formatPercentage(it, 2)
                                }
                                // Zero counts as a gain: 0.0 is shown green, -0.01 red.
                                val color = if (value >= 0.0) {
                                    R.color.colorV2green
                                } else {
                                    R.color.colorChartRedLine
                                }

                                views.setTextColor(
                                    textCoinChangeArray[n],
                                    context.resources.getColor(color)
                                )

                                // When the chosen currency is a coin currency and is this very
                                // coin, the row shows one unit of it. For example, BTC selected on
                                // the BTC row gives the amount 1.0 in BTC. Otherwise the price
                                // string made from last_price_usd is shown.
                                val valueToUse =
                                    if (Constants.COIN_CURRENCY_LIST.contains(selectedCurrency) && selectedCurrency == storedCoin.getSymbol()) {
                                        CurrencyConverter.formatAmountToString(
                                            1.0,
                                            selectedCurrency
                                        )
                                    } else {
                                        price
                                    }

                                views.setTextViewText(textCoinPriceArray[n], valueToUse)
                                views.setTextViewText(textCoinNameArray[n], coinName)
                                views.setTextViewText(textCoinLongNameArray[n], fullName)
                                views.setTextViewText(textCoinChangeArray[n], change)

                                val layoutId: Int = layoutCoinArray[n]
                                // The whole row opens the coin's deep link, keyed by its slug.
                                handleLinkIntent(context, views, layoutId, coinSlug)


                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // Leaves the widget as it was, since the views are never pushed.
                        return@resolved false
                    }

                    try {
                        Log.d("TopSIXCoinsWidget", "Refresh view, remote view changes")
                        // Pushes the full views, replacing the layout for this id; a failure is
                        // only printed.
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    false
                },
                {
                    // On fetch error nothing is pushed, so the widget keeps its previous content.
                    Log.d("TopSIXCoinsWidget", "Fetch error...")

                    false
                }
            )
        }




    }

    /**
     * Broadcast back to this provider carrying the given action.
     */
    protected fun getPendingSelfIntent(context: Context, action: String): PendingIntent {
        // Targets this provider's runtime class, so a broadcast with an action such as
        // SYNC_CLICKED reaches onReceive.
        val intent = Intent(context, javaClass)
        intent.action = action


        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Enqueues TopSixCoinsWorker every 15 minutes, the shortest period WorkManager allows, under
     * one unique name. KEEP drops the new request while one is already enqueued, so repeated
     * onUpdate calls do not reset the period.
     */
    private fun scheduleTopSixCoinsWorker(context: Context) {

        val workRequest =
            PeriodicWorkRequestBuilder<TopSixCoinsWorker>(15, TimeUnit.MINUTES)
                    .build()

        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniquePeriodicWork(
            "TopSixCoinsWidgetWorker",
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }
}
