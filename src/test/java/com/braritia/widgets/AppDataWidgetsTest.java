/*
 * Drives the watchlist and portfolio home-screen widgets under Robolectric against the TestApi
 * server. The app's data reaches them as a JSON string under appData in the DATA preferences,
 * written through the SharedStorage React native module, which also redraws placed widgets, or
 * directly, after which only the sync broadcast or a worker run redraws them. The tests place
 * widgets through the shadow AppWidgetManager, read the views the host shows, build watchlist rows
 * through the stack service's factory and run the workers with TestWorkerBuilder. They check
 * panels, values, colours, click targets and the unique work that placing and deleting widgets
 * schedules or cancels.
 */
package com.braritia.widgets;

import static com.braritia.TestApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.braritia.MainActivity;
import com.braritia.R;
import com.braritia.TestApi;
import com.braritia.utilities.SharedStorage;
import com.braritia.utilities.SharedStoragePackager;
import com.braritia.workers.PortfolioWorker;
import com.braritia.workers.WatchlistWorker;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppDataWidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    private SharedStorage storage;

    @Before
    public void setUp() throws IOException {
        // Started before each test and stopped once after the class.
        TestApi.start();
        app = RuntimeEnvironment.getApplication();
        // Android hands an explicit broadcast to the named receiver only; Robolectric also to every
        // manifest receiver whose filter takes the action, and the other providers would then
        // redraw these widgets with their own layouts.
        for (ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            app.unregisterReceiver(receiver.broadcastReceiver);
            // An empty filter matches no action, so each receiver gets only broadcasts addressed
            // to it.
            app.registerReceiver(receiver.broadcastReceiver, new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // SharedStorage is the first module the packager creates, built on a React context that
        // wraps the test application.
        storage = (SharedStorage) new SharedStoragePackager().createNativeModules(new ReactApplicationContext(app)).get(0);
    }

    @AfterClass
    public static void tearDown() {
        TestApi.stop();
    }

    @Test
    public void setAndClearRedrawThePlacedWatchlistAndPortfolioWidgets() {
        int watchlist = widgets.createWidget(WatchlistAppWidget.class, R.layout.watchlist_app_widget);
        int portfolio = widgets.createWidget(PortfolioAppWidget.class, R.layout.portfolio_app_widget);
        // Without app data both widgets show the sign-in panel.
        assertEquals(View.VISIBLE, view(watchlist, R.id.layoutNoSigned).getVisibility());
        assertEquals(View.VISIBLE, view(portfolio, R.id.layoutNoSigned).getVisibility());

        String appData = "{\"isLoggedIn\":true,\"watchlist\":[\"BTC\"],\"portfolioSimple\":{\"BTC\":1}}";
        storage.set(appData);
        // The redraw that set causes is posted to the main looper, so it is run before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(appData, app.getSharedPreferences("DATA", 0).getString("appData", null));
        assertEquals(View.GONE, view(watchlist, R.id.layoutNoSigned).getVisibility());
        assertEquals(View.GONE, view(portfolio, R.id.layoutNoSigned).getVisibility());
        // The portfolio change is filled in only after the server answers; with one BTC it is
        // BTC's +2.14%.
        idleUntil(() -> !text(portfolio, R.id.textPortfolioChange).isEmpty());
        assertEquals("+2.14%", text(portfolio, R.id.textPortfolioChange));

        // clear removes the key and both widgets go back to the panel.
        storage.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getSharedPreferences("DATA", 0).getString("appData", null));
        assertEquals(View.VISIBLE, view(watchlist, R.id.layoutNoSigned).getVisibility());
        assertEquals(View.VISIBLE, view(portfolio, R.id.layoutNoSigned).getVisibility());
    }

    @Test
    public void watchlistRowsAreItsCoinsByMarketCapAndATapOpensTheCoin() throws Exception {
        storage.set("{\"isLoggedIn\":true,\"watchlist\":[\"SOL\",\"BTC\"]}");
        int id = widgets.createWidget(WatchlistAppWidget.class, R.layout.watchlist_app_widget);
        assertEquals(View.GONE, view(id, R.id.layoutNoSigned).getVisibility());
        // Placing a watchlist widget enqueues exactly one unique work named WatchlistWorker.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("WatchlistWorker").get().size());

        Intent intent = new Intent(app, WatchlistStackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The factory comes from the stack service for this widget id; onCreate starts loading and
        // idleUntilAnswered waits for the server's replies.
        RemoteViewsFactory factory = Robolectric.setupService(WatchlistStackWidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        TestApi.idleUntilAnswered();

        // BTC comes first though listed second, since rows are ordered by market cap.
        assertEquals(2, factory.getCount());
        RemoteViews btcRow = TestApi.offMainThread(() -> factory.getViewAt(0));
        // Each row is applied onto a throwaway FrameLayout so its views can be read.
        View btc = btcRow.apply(app, new FrameLayout(app));
        View sol = TestApi.offMainThread(() -> factory.getViewAt(1)).apply(app, new FrameLayout(app));
        assertEquals("BTC", ((TextView) btc.findViewById(R.id.textCoinName)).getText().toString());
        assertEquals("$64,250", ((TextView) btc.findViewById(R.id.textCoinPrice)).getText().toString());
        TextView btcChange = btc.findViewById(R.id.textCoinChange);
        assertEquals("+2.14%", btcChange.getText().toString());
        // Rises take colorV2green in these rows, while falls take colorChartRedLine.
        assertEquals(app.getColor(R.color.colorV2green), btcChange.getCurrentTextColor());
        assertNotNull(((ImageView) btc.findViewById(R.id.imageCoin)).getDrawable());
        assertNotNull(((ImageView) btc.findViewById(R.id.imageGraph)).getDrawable());
        assertEquals("Solana", ((TextView) sol.findViewById(R.id.textCoinLongName)).getText().toString());
        TextView solChange = sol.findViewById(R.id.textCoinChange);
        assertEquals("-3.42%", solChange.getText().toString());
        assertEquals(app.getColor(R.color.colorChartRedLine), solChange.getCurrentTextColor());

        // The host fills the stack's click template with the tapped row's intent and sends it.
        ((PendingIntent) view(id, R.id.stack_view).getTag()).send(app, 0, TestApi.fillInIntent(btcRow));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("braritia://crypto/bitcoin", shadowOf(app).getNextStartedActivity().getDataString());

        // The worker tells the host the stack's data changed; the host then asks the factory again.
        appData("{\"isLoggedIn\":true,\"watchlist\":[\"SOL\"]}");
        assertEquals(ListenableWorker.Result.success(),
                TestWorkerBuilder.from(app, WatchlistWorker.class, Executors.newSingleThreadExecutor()).build().doWork());
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        // The layout the worker leaves keeps the stack's click template.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertNotNull(view(id, R.id.stack_view).getTag());
    }

    @Test
    public void portfolioShowsItsValueWeightedDayChangeAndSyncAndWorkerRefreshIt() throws Exception {
        // BTC 0.5 (32,125 USD, +2.14%) and SOL 100 (15,275 USD, -3.42%): +0.35% over 47,400 USD.
        storage.set("{\"isLoggedIn\":true,\"portfolioSimple\":{\"BTC\":0.5,\"SOL\":100}}");
        int id = widgets.createWidget(PortfolioAppWidget.class, R.layout.portfolio_app_widget);
        idleUntil(() -> !text(id, R.id.textPortfolioChange).isEmpty());
        TestApi.idleUntilAnswered();
        // Weighted by value: 32,125 × 2.14 = 68,747.5 and 15,275 × 3.42 = 52,240.5, a difference
        // of 16,507 over 47,400, or 0.348, shown as +0.35%.
        assertEquals("+0.35%", text(id, R.id.textPortfolioChange));
        // After the host rebuilds the widget from its last views, the logo still opens
        // MainActivity.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        view(id, R.id.imageLogo).performClick();
        assertEquals(new ComponentName(app, MainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        // A rise on this widget takes colorChartGreenLine.
        assertEquals(app.getColor(R.color.colorChartGreenLine), ((TextView) view(id, R.id.textPortfolioChange)).getCurrentTextColor());

        // Written past SharedStorage, so only the sync tap and then the worker redraw the widget.
        appData("{\"isLoggedIn\":true,\"portfolioSimple\":[{\"symbol\":\"SOL\",\"value\":1}]}");
        // The sync button's action, sent to the portfolio provider, makes the widget show the
        // newly stored portfolio.
        app.sendBroadcast(new Intent(app, PortfolioAppWidget.class).setAction("automaticWidgetSyncButtonClick"));
        idleUntil(() -> text(id, R.id.textPortfolioChange).equals("-3.42%"));
        assertEquals(app.getColor(R.color.colorChartRedLine), ((TextView) view(id, R.id.textPortfolioChange)).getCurrentTextColor());

        appData("{\"isLoggedIn\":true,\"portfolioSimple\":{\"ETH\":2}}");
        // A worker run picks up the ETH-only portfolio, whose change is ETH's -1.35%.
        TestWorkerBuilder.from(app, PortfolioWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        idleUntil(() -> text(id, R.id.textPortfolioChange).equals("-1.35%"));

        // Deleting the widget cancels its unique work, named PortfolioWidget- followed by the
        // widget id.
        new PortfolioAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("PortfolioWidget-" + id).get().get(0).getState());
    }

    @Test
    public void signedOutAndEmptyWatchlistPanelsLinkOnAndOnlyBraritiaLinksOpen() {
        int watchlist = widgets.createWidget(WatchlistAppWidget.class, R.layout.watchlist_app_widget);
        int portfolio = widgets.createWidget(PortfolioAppWidget.class, R.layout.portfolio_app_widget);
        assertEquals("Sign in", text(watchlist, R.id.textNoSigned));
        assertEquals("Tap to sign in and get started", text(watchlist, R.id.textCheckSignIn));
        view(watchlist, R.id.layoutNoSigned).performClick();
        assertEquals("braritia://login", shadowOf(app).getNextStartedActivity().getDataString());
        // A host that builds the widget anew from its last views, after an update or the worker, shows the panel too.
        new PortfolioAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {portfolio}));
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(portfolio);
        assertEquals(View.VISIBLE, view(portfolio, R.id.layoutNoSigned).getVisibility());
        assertEquals(ListenableWorker.Result.success(), TestWorkerBuilder.from(app, PortfolioWorker.class, Executors.newSingleThreadExecutor()).build().doWork());
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(portfolio);
        assertEquals(View.GONE, view(portfolio, R.id.layoutPortfolioWidget).getVisibility());
        view(portfolio, R.id.layoutNoSigned).performClick();
        assertEquals("braritia://portfolio", shadowOf(app).getNextStartedActivity().getDataString());

        storage.set("{\"isLoggedIn\":true,\"watchlist\":[]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(watchlist, R.id.layoutNoSigned).getVisibility());
        view(watchlist, R.id.layoutNoSigned).performClick();
        assertEquals("braritia://assets/crypto", shadowOf(app).getNextStartedActivity().getDataString());
        // The host reapplies an update onto the views it shows, so a new widget shows the layout's texts.
        int emptyWatchlist = widgets.createWidget(WatchlistAppWidget.class, R.layout.watchlist_app_widget);
        assertNotEquals("", text(emptyWatchlist, R.id.textNoSigned));
        assertNotEquals("", text(emptyWatchlist, R.id.textCheckSignIn));

        app.sendBroadcast(new Intent(app, WatchlistAppWidget.class).setAction(WatchlistAppWidgetKt.getTOAST_ACTION())
                .putExtra("url", "https://example.com/crypto/bitcoin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void appData(String json) {
        // commit writes before returning, so the next worker run or broadcast reads the new data.
        app.getSharedPreferences("DATA", 0).edit().putString("appData", json).commit();
    }

    private View view(int id, int viewId) {
        // Reads from the view the shadow host currently shows for the widget.
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) view(id, viewId)).getText().toString();
    }
}
