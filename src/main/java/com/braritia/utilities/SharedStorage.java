/*
 * Exposes a React Native module named SharedStorage that lets JavaScript store or remove one
 * string under the key appData in the private preference file DATA. Each change is committed
 * synchronously and every entry of that file is then logged. Afterwards both home-screen widget
 * providers, watchlist and portfolio, are sent an update broadcast so they can redraw from the new
 * data.
 */
package com.braritia.utilities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.braritia.widgets.PortfolioAppWidget;
import com.braritia.widgets.WatchlistAppWidget;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Arrays;
import java.util.Map;

public class SharedStorage extends ReactContextBaseJavaModule {

    public SharedStorage(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so renaming it breaks callers.
        return "SharedStorage";
    }

    @ReactMethod
    public void set(String text) {
        Context context = getReactApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        editor.putString("appData", text);
        // commit() blocks until the write finishes, so the new value is stored before
        // updateWidgets runs; its boolean result is ignored.
        editor.commit();

        SharedPreferences prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // Logs every key in the DATA file, not only appData.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Log.d("prefs", entry.getKey() + ": " + entry.getValue().toString());
        }

        // After updating the shared data, refresh the widgets
        updateWidgets();
    }

    @ReactMethod
    public void clear() {
        Context context = getReactApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("DATA", Context.MODE_PRIVATE).edit();
        // Removing the key, rather than storing an empty string, leaves readers seeing it as
        // absent.
        editor.remove("appData");
        editor.commit();

        SharedPreferences prefs = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Log.d("prefs", entry.getKey() + ": " + entry.getValue().toString());
        }

        updateWidgets();
    }

    /**
     * Sends one explicit ACTION_APPWIDGET_UPDATE broadcast per widget provider, listing all of
     * that provider's placed widget ids; a provider with no placed widgets gets no broadcast.
     */
    private void updateWidgets() {
        Context context = getReactApplicationContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        // Update Watchlist widgets
        ComponentName watchlistComponent = new ComponentName(context, WatchlistAppWidget.class);
        int[] watchlistWidgetIds = widgetManager.getAppWidgetIds(watchlistComponent);
        Log.d("SharedStorage", "Updating Watchlist widgets: " + Arrays.toString(watchlistWidgetIds));

        if (watchlistWidgetIds != null && watchlistWidgetIds.length > 0) {
            Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Setting the component makes the broadcast explicit, so only this provider receives
            // it.
            updateIntent.setComponent(watchlistComponent);
            // An AppWidgetProvider passes these ids to its onUpdate.
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, watchlistWidgetIds);
            context.sendBroadcast(updateIntent);
            Log.d("SharedStorage", "Broadcasted ACTION_APPWIDGET_UPDATE for Watchlist widgets.");
        } else {
            Log.d("SharedStorage", "No Watchlist widgets to update.");
        }


        // Update Portfolio widgets
        ComponentName portfolioComponent = new ComponentName(context, PortfolioAppWidget.class);
        // Same steps as for the watchlist widgets, applied to the portfolio provider.
        int[] portfolioWidgetIds = widgetManager.getAppWidgetIds(portfolioComponent);
        Log.d("SharedStorage", "Updating Portfolio widgets: " + Arrays.toString(portfolioWidgetIds));

        if (portfolioWidgetIds != null && portfolioWidgetIds.length > 0) {
            Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.setComponent(portfolioComponent);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, portfolioWidgetIds);
            context.sendBroadcast(updateIntent);
            Log.d("SharedStorage", "Broadcasted ACTION_APPWIDGET_UPDATE for Portfolio widgets.");
        } else {
            Log.d("SharedStorage", "No Portfolio widgets to update.");
        }
    }
}
