/*
 * Shows a home-screen widget with the user's one-day portfolio change, read from the JSON blob
 * saved under "appData" in the "DATA" preferences. onUpdate sets the tap targets, draws each
 * widget once, hands the id to updatePortfolio and schedules a periodic job named after that id,
 * which onDeleted cancels. getItems picks a panel from connectivity and login state, then asks the
 * web interface for coin data. Its callback rereads the holdings, computes the total value and
 * weighted change into the provider's fields and redraws the widget. The provider's fields are
 * shared by every widget id it handles, so the callback resets them before it sums.
 */
package com.braritia.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.braritia.MainActivity
import com.braritia.R
import com.braritia.application.CommonUtils
import com.braritia.models.PortfolioItem
import com.braritia.utilities.CurrencyConverter
import com.braritia.workers.PortfolioWorker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Implementation of App Widget functionality.
 */

class PortfolioAppWidget : AppWidgetProvider() {


    // Constant listeners
    private val SYNC_CLICKED: String = "automaticWidgetSyncButtonClick"

    // Portfolio summary values
    var value = 0.0
    var valueAllUsd = 0.0
    var valueAll = 0.0
    /**
     * Weighted one-day change of the whole portfolio, in percent. For example, holdings worth 75
     * and 25 with changes of +4 and -2 give 4 × 0.75 + (-2) × 0.25 = 2.5.
     */
    var percentAll = 0.0

    // On widget list inflated
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {

            // Get widget view
            val views = RemoteViews(
                context.packageName,
                R.layout.portfolio_app_widget
            )

            // General open app click listener
            views.setOnClickPendingIntent(R.id.imageLogo, PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE))

             // Portfolio widget click listener
            val intentPortfolioWidget = Intent(Intent.ACTION_VIEW)
            // The tap is an implicit ACTION_VIEW on the portfolio deep link, so the system picks
            // the activity from the URI and not from a class.
            intentPortfolioWidget.data = Uri.parse("braritia://portfolio")
            // This shares request code 0 with the logo intent. The two intents differ in action,
            // data and component, so the system keeps them as separate PendingIntents.
            // FLAG_IMMUTABLE stops the receiving app from filling in or changing them.
            views.setOnClickPendingIntent(R.id.layoutCoinWidget, PendingIntent.getActivity(context, 0, intentPortfolioWidget, PendingIntent.FLAG_IMMUTABLE))

            // Render widget view
            appWidgetManager.updateAppWidget(appWidgetId, views)

            // Update portfolio values; its views come last, so its panel or values are the ones
            // that stay.
            updatePortfolio(context, appWidgetId, appWidgetManager)

            // Schedule periodic update
            scheduleWorker(context, appWidgetId);
        }
    }

    // A removed widget's periodic update stops with it
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // The unique name must match the one built in scheduleWorker, so only the job of each
        // removed id is cancelled and other placed widgets keep theirs.
        appWidgetIds.forEach { WorkManager.getInstance(context).cancelUniqueWork("PortfolioWidget-$it") }
    }

    /**
     * Nothing is set up for the first instance, because the per-widget job is scheduled in
     * onUpdate.
     */
    override fun onEnabled(context: Context) {

    }

    /**
     * Cleanup is done per id in onDeleted.
     */
    override fun onDisabled(context: Context) {

    }

    // Update portfolio widget
    override fun onReceive(context: Context, intent: Intent) {
        // The base class runs first, so the standard widget broadcasts still reach onUpdate and
        // onDeleted before the custom action is checked.
        super.onReceive(context, intent)
        // After the base class has handled them, any actions other than SYNC_CLICKED are ignored
        // here.
        when (intent.action) {

            // Sync button clicked
            SYNC_CLICKED -> {
                val mgr: AppWidgetManager = AppWidgetManager.getInstance(context)
                // The component is built from this class's runtime name, so getAppWidgetIds
                // returns every placed instance of this provider.
                val cn = ComponentName(context.packageName, javaClass.name)

                val list = mgr.getAppWidgetIds(cn)
                // Every instance is refreshed, not only the one whose button sent the broadcast.
                for (appWidgetId in list) {
                    updatePortfolio(context, appWidgetId, mgr)
                }
            }
        }
    }

    // Check if the saved app data marks the user as logged in
    private fun isLoggedIn(context: Context): Boolean {
        val sp: SharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val datauser: String? = sp.getString("appData", null)
        // A missing key means nothing has been saved yet, so the user counts as logged out.
        if (datauser == null) {
            return false
        } else {

            Log.d("PortfolioWorker", "$datauser ")

            // Check saved state
            try {
                val js = JSONObject(datauser)

                // optBoolean falls back to false when the key is absent or its value is not a
                // boolean.
                return js.optBoolean("isLoggedIn", false)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Malformed JSON is caught above and falls through to here, so a parse error also reads as
        // logged out.
        return false;
    }

    // Returns user portfolio
    private fun getPortfolio(context: Context): ArrayList<PortfolioItem?> {
        val sp: SharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        // The default here is "" rather than null, and isNullOrEmpty below treats both cases the
        // same way.
        val datauser: String? = sp.getString("appData", "")
        val userPortfolio = ArrayList<PortfolioItem?>()
        if (datauser.isNullOrEmpty()) {
            Log.d("getPortfolio", "App data is empty or null.")
            return userPortfolio
        }

        try {
            // The blob must be a JSON object. A top-level array or broken text throws and is
            // caught below.
            val jsonObject = JSONObject(datauser)

            if (jsonObject.has("portfolioSimple")) {
                // Two shapes are accepted: an object that maps each symbol to its amount, such as
                // {"BTC":0.5}, or an array of entries with "symbol" and "value" keys.
                val portfolioData = jsonObject.get("portfolioSimple")

                // Check if portfolioSimple is a JSONObject or a JSONArray
                when (portfolioData) {
                    is JSONObject -> {
                        // Handle JSONObject format
                        parsePortfolioObject(portfolioData, userPortfolio)
                    }
                    is JSONArray -> {
                        // Handle JSONArray format
                        parsePortfolioArray(portfolioData, userPortfolio)
                    }
                    else -> {
                        // This covers, for example, a string or a number under the key, and the
                        // list stays empty.
                        Log.e("getPortfolio", "portfolioSimple is neither a JSONObject nor JSONArray.")
                    }
                }
            } else {
                Log.d("getPortfolio", "No portfolioSimple key found in JSON object.")
            }
        } catch (e: JSONException) {
            // If the array parser throws partway through, the items it added before the bad entry
            // stay in the list.
            Log.e("getPortfolio", "Failed to parse appData as JSON object: ${e.message}")
        }

        // Both parsers add only non-null items, which callers rely on when they use item!! on
        // these entries.
        return userPortfolio
    }

    /**
     * getJSONObject throws for an element that is not an object. The loop stops and the exception
     * goes up to getPortfolio's catch.
     */
    @Throws(JSONException::class)
    private fun parsePortfolioArray(
        portfolioArray: JSONArray,
        userPortfolio: ArrayList<PortfolioItem?>
    ) {
        for (i in 0 until portfolioArray.length()) {
            val portfolioEntry = portfolioArray.getJSONObject(i)
            // optString gives "" for a missing symbol.
            val symbol = portfolioEntry.optString("symbol")
            // optDouble gives NaN for a missing or non-numeric value. NaN is not null, so the item
            // still passes the null checks in getItems.
            val value = portfolioEntry.optDouble("value")
            val portfolioItem = PortfolioItem().apply {
                this.symbol = symbol
                this.value = value
                // If the lookup returns no coin, the item is skipped by both summing passes in
                // getItems.
                this.coin = CommonUtils.getInstance().getCoinsCopy(symbol)
            }
            userPortfolio.add(portfolioItem)
        }
    }

    /**
     * Each key is a symbol and its value is the amount held. A non-numeric value becomes NaN
     * through optDouble, just as in the array form.
     */
    private fun parsePortfolioObject(
        portfolioSimple: JSONObject,
        userPortfolio: ArrayList<PortfolioItem?>
    ) {
        val keys: Iterator<String> = portfolioSimple.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = portfolioSimple.optDouble(key)
            val portfolioItem = PortfolioItem().apply {
                this.symbol = key
                this.value = value
                this.coin = CommonUtils.getInstance().getCoinsCopy(key)
            }
            userPortfolio.add(portfolioItem)
        }
    }

    // Update portfolio
    fun updatePortfolio(
        context: Context,
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager
    ) {
        // Called for one widget id at a time, both from onUpdate and from the sync action in
        // onReceive.
        Log.d("PortfolioWorker", "Update portfolio")
        getItems(context, appWidgetId, appWidgetManager)
    }

    // Prepare portfolio data
    private fun getItems(
        context: Context,
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager
    ) {

        // Get widget view
        val views = RemoteViews(
            context.packageName,
            R.layout.portfolio_app_widget
        )
        // These views replace those of onUpdate, so they carry the open app click listener too
        views.setOnClickPendingIntent(R.id.imageLogo, PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE))

        // Connection listener
        if (!CommonUtils.getInstance().hasInternet()) {
            // Offline, the no-connection panel replaces the portfolio panel and the overlay, and
            // no data is fetched.
            views.setViewVisibility(R.id.layoutNoConnection, View.VISIBLE)
            views.setViewVisibility(R.id.layoutPortfolioWidget, View.GONE)
            views.setViewVisibility(R.id.layoutOverlay, View.GONE)
        } else {
            // Online, both notice panels start hidden, and the login check below decides which
            // panel is shown.
            views.setViewVisibility(R.id.layoutNoConnection, View.GONE)
            views.setViewVisibility(R.id.layoutNoSigned, View.GONE)

            // Check whether the user is logged in
            if (!isLoggedIn(context)) {

                // Display not signed in view
                views.setViewVisibility(R.id.layoutNoSigned, View.VISIBLE)
                views.setViewVisibility(R.id.layoutPortfolioWidget, View.GONE)

                // New portfolio listener
                val intentNoData = Intent(Intent.ACTION_VIEW)
                intentNoData.data = Uri.parse("braritia://portfolio")
                // Tapping the sign-in notice opens the same portfolio deep link as the other tap
                // targets.
                views.setOnClickPendingIntent(R.id.layoutNoSigned, PendingIntent.getActivity(context, 0, intentNoData, PendingIntent.FLAG_IMMUTABLE))

            } else {
                views.setViewVisibility(R.id.layoutPortfolioWidget, View.VISIBLE)
                // Display layouts for portfolio
                try {
                    // Holdings are read here only to collect their symbols. The callback reads
                    // them again, so it works with the saved state at the time the data arrives.
                    val userPortfolio: ArrayList<PortfolioItem?> = getPortfolio(context);

                    val portfolioSymbols = arrayListOf<String>()
                    for (item in userPortfolio) {
                        // item!! depends on getPortfolio never adding a null entry.
                        portfolioSymbols.add(item!!.symbol)
                    }

                    // Fetch coin data for the portfolio symbols
                    CommonUtils.getInstance().webInterface.getCoinsInArray(
                        portfolioSymbols,
                        true,

                        { message ->
                            valueAll = 0.0
                            // The first lambda runs when the coin data arrives. It edits the views
                            // object created in getItems and pushes it again with updateAppWidget.
                            percentAll = 0.0
                            try {

                                // Reload current portfolio
                                val finalPortfolio = getPortfolio(context)

                                // Calculate value (start)
                                value = 0.0
                                percentAll = 0.0
                                // The first pass sums every usable holding into value so the
                                // second pass can weight each one. Items with no coin, no USD
                                // price or no amount are skipped in both passes.
                                for (item in finalPortfolio) {

                                    // Check item
                                    if (item!!.coin != null && item.coin!!.last_price_usd != null && item.value != null) {

                                        // If a conversion fails, only that holding is left out of
                                        // the total.
                                        try {

                                            // Current holding value in the selected currency
                                            val holdingValue =
                                                CurrencyConverter.convertValueToOtherCurrency(
                                                    item.coin!!.last_price_usd!! * item.value!!,
                                                    CommonUtils.getInstance().preferenceInterface.currency
                                                )

                                            // Add to overall value
                                            value += holdingValue

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }

                                // Calculate percents
                                for (item in finalPortfolio) {

                                    // Check item
                                    if (item!!.coin != null && item.coin!!.last_price_usd != null && item.value != null) {

                                        // The second pass computes each holding's value the same
                                        // way and weights it by its share of the total. For
                                        // example, 300 out of a total of 1200 weighs 0.25, so a
                                        // one-day change of 8 adds 2. If value is 0, the division
                                        // gives NaN or infinity instead of throwing, because these
                                        // are doubles.
                                        try {

                                            // Current holding value in the selected currency
                                            val holdingValue =
                                                CurrencyConverter.convertValueToOtherCurrency(
                                                    item.coin!!.last_price_usd!! * item.value!!,
                                                    CommonUtils.getInstance().preferenceInterface.currency
                                                )

                                            // Calculate 1 day percent change
                                            val holdingPercent = CurrencyConverter.getPercentage(
                                                item.coin,
                                                "1D",
                                                CommonUtils.getInstance().preferenceInterface.currency
                                            )

                                            // Holding to whole portfolio percent
                                            val weightPercent = holdingValue / value

                                            // The holdingPercent!! below throws when getPercentage
                                            // returns null, and the catch then skips only that
                                            // holding's part of the total.
                                            Log.d("holdingPercent", weightPercent.toString())
                                            // Append holding percentage to overall (portfolio) percentage
                                            percentAll += holdingPercent!! * weightPercent

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }


                                // The totals are ready, so the loading overlay is hidden before
                                // the redraw.
                                views.setViewVisibility(
                                    R.id.layoutOverlay,
                                    View.GONE
                                )

                                // Update percentage change
                                views.setTextViewText(R.id.textPortfolioChange, CurrencyConverter.formatPercentage(percentAll, 2))
                                // A change of exactly zero counts as a gain and is shown in green.
                                if (percentAll >= 0) {
                                    views.setTextColor(R.id.textPortfolioChange, context.resources.getColor(R.color.colorChartGreenLine))
                                } else {
                                    views.setTextColor(R.id.textPortfolioChange, context.resources.getColor(R.color.colorChartRedLine))
                                }

                                // Render widget view
                                appWidgetManager.updateAppWidget(appWidgetId, views)
                                false

                            } catch (e: Exception) {
                                e.printStackTrace()
                                false
                            }

                        },
                        {
                            // on failed
                            false
                        }
                    )

                    // Display layout overlay
                    views.setViewVisibility(
                        R.id.layoutOverlay,
                        View.VISIBLE
                    )

                    // FIlled portfolio listener
                    val intentActualPortfolio = Intent(Intent.ACTION_VIEW)
                    intentActualPortfolio.data = Uri.parse("braritia://portfolio")
                    // This has the same action and URI as the sign-in tap target. With request
                    // code 0, both resolve to one PendingIntent.
                    views.setOnClickPendingIntent(R.id.layoutPortfolioWidget, PendingIntent.getActivity(context, 0, intentActualPortfolio, PendingIntent.FLAG_IMMUTABLE))

                } catch (e: Exception) {
                    // Any exception here is logged, and the views are still pushed below with
                    // whatever was set on them so far.
                    e.printStackTrace()
                }

            }
        }

        // Render widget view
        appWidgetManager.updateAppWidget(appWidgetId, views)

    }

    private fun scheduleWorker(context: Context, appWidgetId: Int) {
        // 15 minutes is the shortest interval that WorkManager accepts for periodic work.
        var periodicWorkRequest =
            PeriodicWorkRequestBuilder<PortfolioWorker>(15, TimeUnit.MINUTES)
                .build()

        // KEEP leaves a running job with this id's name in place, so repeated onUpdate calls do
        // not restart its schedule.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork("PortfolioWidget-$appWidgetId", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest)
    }

    /**
     * Builds a broadcast back to this provider that carries the given action, which onReceive
     * checks against SYNC_CLICKED. The explicit component and the action make each distinct action
     * its own PendingIntent, even with request code 0.
     */
    protected fun getPendingSelfIntent(context: Context, action: String?): PendingIntent {
        val intent = Intent(context, javaClass)
        intent.action = action

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }


}
