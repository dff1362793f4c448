/*
 * Places each widget on a Robolectric device and prints what it shows. It first places the coin
 * widget and drives its set-up search, then places the top-six, top-coins stack, watchlist and
 * portfolio widgets, building the stack rows through their RemoteViewsService factories. Between
 * steps it waits on TestApi until the app's requests are answered, so each printout reflects
 * finished fetches. Inputs come from system properties with defaults, and the server is stopped in
 * finally even when a step fails.
 */
package com.braritia;

import static com.braritia.TestApi.idleUntil;
import static com.braritia.TestApi.idleUntilAnswered;
import static com.braritia.TestApi.offMainThread;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.braritia.application.CommonUtils;
import com.braritia.utilities.ImageUtil;
import com.braritia.utilities.SharedPreferencesManager;
import com.braritia.utilities.SharedStorage;
import com.braritia.utilities.SharedStoragePackager;
import com.braritia.widgets.CoinAppWidget;
import com.braritia.widgets.PortfolioAppWidget;
import com.braritia.widgets.TopCoinsAppWidget;
import com.braritia.widgets.TopCoinsStackWidgetService;
import com.braritia.widgets.TopSixCoinsAppWidget;
import com.braritia.widgets.WatchlistAppWidget;
import com.braritia.widgets.WatchlistStackWidgetService;
import com.braritia.widgets.WidgetSearchCoinListActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the app the way a phone's home screen does, with Robolectric as the device and the API
 * stand-in as the server, places each widget and prints what it shows. Surefire leaves it out of
 * the test run; README names the command. No assertions: the tests hold those.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsRunner {
    /**
     * These fields are built per test instance, after Robolectric has created the application; the
     * shadow manager places widgets and returns the views a host would show.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @Test
    public void run() throws Exception {
        // Each input can be overridden with -D; topCoins is a semicolon-separated symbol list, and
        // appData is the JSON handed to SharedStorage.set.
        String search = System.getProperty("search", "sol");
        String topCoins = System.getProperty("topCoins", "BTC;ETH;SOL;BNB;XRP;DOGE");
        String appData = System.getProperty("appData",
                "{\"isLoggedIn\":true,\"watchlist\":[\"BTC\",\"SOL\",\"DOGE\"],\"portfolioSimple\":{\"BTC\":0.5,\"SOL\":100}}");
        TestApi.start();
        try {
            // createWidget places a widget of the given provider and layout and returns its id,
            // which the set-up activity then receives as EXTRA_APPWIDGET_ID.
            int coinWidget = widgets.createWidget(CoinAppWidget.class, R.layout.coin_app_widget);
            WidgetSearchCoinListActivity setUp = Robolectric.buildActivity(WidgetSearchCoinListActivity.class,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, coinWidget)).setup().get();
            ((TextView) setUp.findViewById(R.id.edittextSearch)).setText(search);
            LinearLayout results = setUp.findViewById(R.id.resultsContainer);
            // The wait ends once results are listed or the no-results panel shows, so an empty
            // search does not run into the 20-second timeout.
            idleUntil(() -> results.getChildCount() > 0 || setUp.findViewById(R.id.layoutNoResults).isShown());
            System.out.println("== Coin widget set-up screen, searched \"" + search + "\": " + results.getChildCount() + " found");
            print(results, "  ");
            // Tapping the first result picks that coin for the widget and finishes the activity;
            // idleUntilAnswered then lets the widget's fetches land before it is printed.
            if (results.getChildCount() > 0) {
                results.getChildAt(0).performClick();
                idleUntil(setUp::isFinishing);
                idleUntilAnswered();
            }
            printWidget("Coin widget", coinWidget);
            // The chart is read back from preferences as Base64 text; when that text holds no
            // image, convert gives null and no file is written.
            String symbol = CommonUtils.getInstance().getPreferenceInterface().getWidgetSymbol(coinWidget);
            Bitmap chart = ImageUtil.convert(CommonUtils.getInstance().getPreferenceInterface().getBitmapChartSymbol(symbol));
            if (chart != null) {
                File png = new File("target/coin-widget-chart.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    chart.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  chart image " + chart.getWidth() + "x" + chart.getHeight() + " saved as " + png);
            }

            // TOP_COINS is written before the widget is placed, so the list is already there for
            // its first update.
            new SharedPreferencesManager(app).putString("TOP_COINS", topCoins);
            int topSix = widgets.createWidget(TopSixCoinsAppWidget.class, R.layout.top_six_coins_app_widget);
            idleUntilAnswered();
            printWidget("Top six coins widget, TOP_COINS=" + topCoins, topSix);

            int topCoinsWidget = widgets.createWidget(TopCoinsAppWidget.class, R.layout.top_coins_app_widget);
            // setupService creates the service, and stack drives its factory with the widget's id
            // in the intent.
            printStack("Top coins stack widget", stack(Robolectric.setupService(TopCoinsStackWidgetService.class)
                    .onGetViewFactory(widgetIntent(topCoinsWidget))));

            // SharedStorage is built through its package, as React Native builds it, and set
            // stores appData before the next widgets are placed.
            SharedStorage sharedStorage = (SharedStorage) new SharedStoragePackager()
                    .createNativeModules(new ReactApplicationContext(app)).get(0);
            sharedStorage.set(appData);
            System.out.println("== SharedStorage.set(" + appData + ")");
            int watchlist = widgets.createWidget(WatchlistAppWidget.class, R.layout.watchlist_app_widget);
            printWidget("Watchlist widget", watchlist);
            printStack("Watchlist widget rows", stack(Robolectric.setupService(WatchlistStackWidgetService.class)
                    .onGetViewFactory(widgetIntent(watchlist))));
            int portfolio = widgets.createWidget(PortfolioAppWidget.class, R.layout.portfolio_app_widget);
            idleUntilAnswered();
            printWidget("Portfolio widget", portfolio);
        } finally {
            TestApi.stop();
        }
    }

    /**
     * A widget host puts the same extra in the intent it gives a RemoteViewsService, so the
     * factory knows which widget it serves.
     */
    private static Intent widgetIntent(int widgetId) {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    /** The rows a widget host would show: the factory runs on its binder thread. */
    private List<View> stack(RemoteViewsFactory factory) throws Exception {
        // onCreate runs off the main thread, as on a host's binder thread; idleUntilAnswered then
        // waits for the requests it started before the rows are counted.
        offMainThread(() -> {
            factory.onCreate();
            return null;
        });
        idleUntilAnswered();
        List<View> rows = new ArrayList<>();
        // Each getViewAt also runs off the main thread, and apply inflates the RemoteViews into
        // real views under a throwaway FrameLayout so their texts can be walked.
        for (int i = 0; i < factory.getCount(); i++) {
            int position = i;
            RemoteViews row = offMainThread(() -> factory.getViewAt(position));
            rows.add(row.apply(app, new FrameLayout(app)));
        }
        return rows;
    }

    private void printWidget(String title, int widgetId) {
        System.out.println("== " + title + " #" + widgetId);
        print(widgets.getViewFor(widgetId), "  ");
    }

    private void printStack(String title, List<View> rows) {
        System.out.println("== " + title + ": " + rows.size() + " rows");
        for (View row : rows) {
            StringBuilder line = new StringBuilder("  |");
            collectTexts(row, line);
            System.out.println(line);
        }
    }

    /** Prints each shown text with the name of its view, and names a shown panel. */
    private void print(View view, String indent) {
        // A view that is not visible is skipped along with its whole subtree, so hidden panels and
        // their texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // These two panels are reported by resource name when shown, beside any texts inside them.
        if (view.getId() == R.id.layoutNoSigned || view.getId() == R.id.layoutNoConnection) {
            System.out.println(indent + "panel " + app.getResources().getResourceEntryName(view.getId()) + " shown");
        }
        // Empty texts are skipped; getResourceEntryName throws when the view's id is not a
        // resource id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + app.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void collectTexts(View view, StringBuilder line) {
        // Unlike print, this takes every TextView whatever its visibility or text, and joins them
        // into one bar-separated line per row.
        if (view instanceof TextView) {
            line.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
