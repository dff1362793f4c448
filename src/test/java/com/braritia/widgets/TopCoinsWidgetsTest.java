/*
 * Robolectric tests for two top-coins widgets. The first fills numbered slot views from a
 * semicolon-separated coin list and a display currency, both written straight into
 * SharedPreferencesManager. It is checked again after the sync broadcast and after a direct
 * TopSixCoinsWorker run. The second holds a StackView: the test follows its adapter back to the
 * service intent, builds TopCoinsStackWidgetService's factory by hand, applies one row and replays
 * a row tap through the stack's PendingIntent template.
 */
package com.braritia.widgets;

import static com.braritia.TestApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.braritia.MainActivity;
import com.braritia.R;
import com.braritia.TestApi;
import com.braritia.utilities.SharedPreferencesManager;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TopCoinsWidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws IOException {
        TestApi.start();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @AfterClass
    public static void tearDown() {
        TestApi.stop();
    }

    @Test
    public void sixSlotsShowTheTopCoinsInThePreferredCoinAndRefreshOnSyncAndWork() throws Exception {
        SharedPreferencesManager prefs = new SharedPreferencesManager(app);
        prefs.putString("TOP_COINS", "BTC;ETH;SOL");
        // With the currency set to ETH, prices are shown relative to ETH, so Ethereum itself reads
        // Ξ1.00 +0.00%.
        prefs.putString("CURRENCY", "ETH");
        int id = widgets.createWidget(TopSixCoinsAppWidget.class, R.layout.top_six_coins_app_widget);
        idleUntil(() -> text(id, R.id.textCoinName3).equals("SOL"));
        TestApi.idleUntilAnswered();

        // These values match the USD figures CoinWidgetTest expects, divided by ETH's: 64,250 /
        // 3,120 ≈ 20.59, and 1.0214 / 0.9865 − 1 ≈ +3.54%.
        assertEquals("BTC Bitcoin Ξ20.59 +3.54%", slot(id, 1));
        assertEquals("ETH Ethereum Ξ1.00 +0.00%", slot(id, 2));
        assertEquals("SOL Solana Ξ0.048950 -2.10%", slot(id, 3));
        // A rising change uses colorV2green and a falling one uses colorChartRedLine.
        assertEquals(app.getColor(R.color.colorV2green), change(id, R.id.textCoinChange1).getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorChartRedLine), change(id, R.id.textCoinChange3).getCurrentTextColor());
        assertEquals("braritia://crypto/solana", click(id, R.id.layoutCoin3Widget).getDataString());
        // A host that builds the widget anew from its last views still has the logo's link.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals(new ComponentName(app, MainActivity.class), click(id, R.id.imageLogo).getComponent());
        // Unlike the single-coin widget's work, this work has one unique name for the whole widget
        // type rather than one per id.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("TopSixCoinsWidgetWorker").get().size());

        prefs.putString("TOP_COINS", "DOGE");
        // An explicit broadcast to the provider class with the sync action must pick up the new
        // one-coin list.
        app.sendBroadcast(new Intent(app, TopSixCoinsAppWidget.class).setAction("automaticWidgetSyncButtonClick"));
        idleUntil(() -> text(id, R.id.textCoinName1).equals("DOGE"));
        prefs.putString("TOP_COINS", "XRP");
        // The list changes again before the worker runs directly, so the XRP name can only come
        // from that run.
        assertEquals(ListenableWorker.Result.success(), TestWorkerBuilder.from(app, TopSixCoinsWorker.class).build().doWork());
        idleUntil(() -> text(id, R.id.textCoinName1).equals("XRP"));
    }

    @Test
    public void stackIsBoundToTheServiceWhoseRowsAreTheTopCoinsAndARowTapOpensItsLink() throws Exception {
        int id = widgets.createWidget(TopCoinsAppWidget.class, R.layout.top_coins_app_widget);
        // Creating the widget is enough to queue its single unique work entry.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("TopCoinsWidgetWorker").get().size());
        // Robolectric gives a collection its adapter when it builds the view from the RemoteViews.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        AdapterView<?> stack = widgets.getViewFor(id).findViewById(R.id.stack_view);
        // setRemoteAdapter gives the StackView a RemoteViewsAdapter holding the service intent.
        Intent bound = ReflectionHelpers.callInstanceMethod(stack.getAdapter(), "getRemoteViewsServiceIntent");
        assertEquals(new ComponentName(app, TopCoinsStackWidgetService.class), bound.getComponent());
        // The service intent carries the widget id, which the factory built below then receives.
        assertEquals(id, bound.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // No host binds the service here, so the factory is taken from onGetViewFactory and its
        // onCreate is called by hand; its count is waited on before being read.
        RemoteViewsFactory factory = Robolectric.setupService(TopCoinsStackWidgetService.class).onGetViewFactory(bound);
        factory.onCreate();
        idleUntil(() -> factory.getCount() > 0);
        assertEquals(10, factory.getCount());
        // The platform calls getViewAt off the main thread, and the test does the same; index 1 is
        // the second coin, ETH, shown in dollars here.
        RemoteViews rv = TestApi.offMainThread(() -> factory.getViewAt(1));
        View row = rv.apply(app, new FrameLayout(app));
        assertEquals("ETH Ethereum $3,120 -1.35%", texts(row, R.id.textCoinName, R.id.textCoinLongName, R.id.textCoinPrice, R.id.textCoinChange));
        assertEquals(app.getColor(R.color.colorChartRedLine), ((TextView) row.findViewById(R.id.textCoinChange)).getCurrentTextColor());
        assertNotNull(((ImageView) row.findViewById(R.id.imageCoin)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.imageGraph)).getDrawable());

        // A row tap: the host fills the stack's template (its tag) with the row's fill-in intent.
        ((PendingIntent) stack.getTag()).send(app, 0, TestApi.fillInIntent(rv));
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("braritia://crypto/ethereum", view.getDataString());
        // resolveActivity checks, through the package manager, that a VIEW intent with this link
        // reaches MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // After the worker run the view is rebuilt once more, to show the stack is still bound
        // with this widget id.
        assertEquals(ListenableWorker.Result.success(), TestWorkerBuilder.from(app, TopCoinsWidgetWorker.class).build().doWork());
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        stack = widgets.getViewFor(id).findViewById(R.id.stack_view);
        bound = ReflectionHelpers.callInstanceMethod(stack.getAdapter(), "getRemoteViewsServiceIntent");
        assertEquals(id, bound.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private TextView change(int id, int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    /**
     * Builds the four view ids for slot n by resource name; an n with no such views gives id 0,
     * which findViewById cannot match, and texts then throws.
     */
    private String slot(int id, int n) {
        String[] names = {"textCoinName", "textCoinLongName", "textCoinPrice", "textCoinChange"};
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = app.getResources().getIdentifier(names[i] + n, "id", app.getPackageName());
        }
        return texts(widgets.getViewFor(id), ids);
    }

    /**
     * Joins the texts with single spaces and no leading space, as in "BTC Bitcoin Ξ20.59 +3.54%".
     */
    private static String texts(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int viewId : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(viewId)).getText());
        }
        return out.toString();
    }

    private Intent click(int id, int viewId) {
        widgets.getViewFor(id).findViewById(viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
