/*
 * Home-screen widget provider that shows one coin's symbol, price, one-day change, icon and chart,
 * and opens a deep link to that coin when tapped. onUpdate checks connectivity, fills each widget
 * through updateCoin and schedules one periodic worker per widget id; onDeleted cancels that
 * worker by the same name. updateCoin reads the widget's stored symbol and shortname from
 * preferences and requests the coin's data through the web interface. Its success callback formats
 * the values and pushes the filled views. A broadcast carrying SYNC_CLICKED makes onReceive run
 * updateCoin for every widget of this provider.
 */
package com.braritia.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.transition.Transition
import com.braritia.MainApplication
import com.braritia.R
import com.braritia.models.Coin
import com.braritia.utilities.Constants
import com.braritia.utilities.CurrencyConverter
import com.braritia.utilities.ImageUtil
import com.braritia.workers.CoinTickerWorker
import java.util.concurrent.TimeUnit

/**
 * Implementation of App Widget functionality.
 */
class CoinAppWidget : AppWidgetProvider() {

    /**
     * Broadcast action that onReceive treats as a request to refresh every widget.
     */
    private val SYNC_CLICKED = "automaticWidgetSyncButtonClick"

    // Called in response to the ACTION_APPWIDGET_UPDATE broadcast when this
    // AppWidget provider is being asked to provide RemoteViews for a set of AppWidgets.
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray?
    ) {
        Log.d("CoinTickerWidget", "ON UPDATE MOUNT")
        Log.d("Coin",(""+appWidgetIds?.size))
        appWidgetIds?.forEach {  appWidgetId ->
            // Construct the RemoteViews object
            val views = RemoteViews(context.packageName, R.layout.coin_app_widget)
            // When offline, these views show the no-connection layout and updateCoin is skipped.
            if(! MainApplication.getInstance().commonUtils.hasInternet()){
                views.setViewVisibility(R.id.layoutNoConnection,View.VISIBLE)
                views.setViewVisibility(R.id.layoutCoinWidget,View.GONE)
            }else{
                views.setViewVisibility(R.id.layoutNoConnection,View.GONE)
                views.setViewVisibility(R.id.layoutCoinWidget,View.VISIBLE)
                updateCoin(
                    context = context,
                    appWidgetId = appWidgetId,
                    appWidgetManager = appWidgetManager)
            }
            // The worker is scheduled for every widget id, whether online or not.
            scheduleCoinTickerWidgetWorker(context,appWidgetId)
        }
    }

    // A removed widget's periodic update stops with it
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { WorkManager.getInstance(context).cancelUniqueWork("CoinTickerWidgetWorker-$it") }
    }

    private fun setLinkOnWidget(appWidgetId:Int,remoteViews:RemoteViews) {
        val context = MainApplication.getInstance().applicationContext
        var coinName = MainApplication.getInstance().commonUtils.preferenceInterface.getWidgetShortname(appWidgetId)
        coinName=coinName?.lowercase()

        if (coinName != null) {
            val url = "braritia://crypto/$coinName"

            // Deep link to the coin page
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            // Open the link when the widget is tapped
            val pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_IMMUTABLE)

            // The PendingIntent uses the widget id as its request code, so each widget keeps its
            // own link.
            remoteViews.setOnClickPendingIntent(R.id.layoutCoinWidget, pendingIntent)
            Log.d("CoinTickerWidget","Set link: $url")
        }

    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if(SYNC_CLICKED == intent.action) {
            val widgetManager = AppWidgetManager.getInstance(context)
            // Looks up every id bound to this provider class, so one sync action refreshes all
            // placed widgets.
            val ids = widgetManager.getAppWidgetIds(ComponentName(context.packageName, this::class.java.name))

            ids.forEach {
                updateCoin(context,it,widgetManager)
            }
        }
    }


    /**
     * Builds new views for one widget, attaches the tap link, then requests data for the stored
     * symbol.
     */
    fun updateCoin(context:Context,appWidgetId:Int,appWidgetManager:AppWidgetManager) {
        val views: RemoteViews  = RemoteViews(context.packageName, R.layout.coin_app_widget)
        setLinkOnWidget(appWidgetId,views)
        val symbol = MainApplication.getInstance().commonUtils.preferenceInterface.getWidgetSymbol(appWidgetId)
        if(symbol != null){
            val list = ArrayList<String>()
            list.add(symbol)
            // The coin is requested by symbol in a one-element list. The first lambda fills the
            // views and the second returns false.
            MainApplication.getInstance().commonUtils.webInterface.getCoinsInArray(list,true,{
                // These defaults stand if the lookup below throws: blank texts and a p of 0.0,
                // which the colour check treats as a rise.
                var name = ""
                var p = 0.0
                var price = ""
                var percentage = ""
                var image = ""

                try {
                    val symbol = MainApplication.getInstance().commonUtils.preferenceInterface.getWidgetSymbol(appWidgetId)
                    val coin: Coin = MainApplication.getInstance().commonUtils.getCoin(symbol)
                    Log.d("CoinTickerWidget","GETWIDGETSYMBOL: ${symbol}")

                    price  = CurrencyConverter.convertValueToString(coin.last_price_usd)

                    name = coin.symbol
                    // The one-day change as a number; formatPercentage renders it with two
                    // decimals.
                    p = CurrencyConverter.getPercentage(coin, "1D").toDouble()

                    percentage = CurrencyConverter.formatPercentage(p,2)

                    // The coin's imageId goes into the asset URL template at its [image_id]
                    // marker.
                    image = Constants.NEW_ASSET_URL.replace("[image_id]",coin.imageId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    // Glide hands the loaded bitmap to this target, which sets it on imageCoin in
                    // this widget's views.
                    val target: AppWidgetTarget = object :
                        AppWidgetTarget(context.applicationContext, R.id.imageCoin, views, appWidgetId) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            super.onResourceReady(resource, transition)
                        }
                    }

                    // The icon is decoded at 300 by 300 pixels, and the placeholder shows until it
                    // loads.
                    val options: RequestOptions = RequestOptions().override(300,300).placeholder(R.drawable.placeholder)

                    Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(image)
                        .apply(options)
                        .into(target)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The chart is a bitmap stored in preferences under the coin's symbol name, passed
                // through ImageUtil.convert.
                views.setImageViewBitmap(R.id.imageGraph,ImageUtil.convert(MainApplication.getInstance().commonUtils.preferenceInterface.getBitmapChartSymbol(name)))

                views.setTextViewText(R.id.textCoinName,name)
                views.setTextViewText(R.id.textCoinPrice,price)
                views.setTextViewText(R.id.textCoinChange,percentage)

                // A zero or positive change is green and a negative one is red; for example, a p
                // of -1.5 shows red.
                if(p>=0){
                    views.setTextColor(R.id.textCoinChange,context.resources.getColor(R.color.colorV2green))
                }else{
                    views.setTextColor(R.id.textCoinChange,context.resources.getColor(R.color.colorChartRedLine))

                }

                Log.d("CoinTickerWidget","update coin ${name}")
                // Pushes the filled views. This push is separate from the one at the end of
                // updateCoin, which carries only the link.
                appWidgetManager.updateAppWidget(appWidgetId, views)
                false
            },{ false })
        }

        // Runs on every call, including when no symbol is stored, so the tap link is applied
        // whether or not coin data arrives.
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun getPendingSelfIntent(context: Context, action: String): PendingIntent {
        // Explicit intent to this provider class; with SYNC_CLICKED it reaches the refresh branch
        // of onReceive.
        val intent = Intent(context, javaClass)
        intent.setAction(action)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun scheduleCoinTickerWidgetWorker(context: Context,appWidgetId:Int) {
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequest.Builder(
            CoinTickerWorker::class.java,
            15,
            TimeUnit.MINUTES
        ).build()

        // The unique name per widget id matches the one onDeleted cancels. KEEP leaves an existing
        // schedule untouched, so repeated updates do not restart it.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "CoinTickerWidgetWorker-$appWidgetId",
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

}
