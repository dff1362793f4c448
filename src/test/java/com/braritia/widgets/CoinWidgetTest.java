/*
 * Robolectric tests for the single-coin home-screen widget and the search screen that picks its
 * coin. The widget is registered through the shadow AppWidgetManager, and its coin is stored per
 * widget id in the PreferenceInterface. It is then refreshed by the screen's pick, the update
 * broadcast, the sync-button broadcast and a direct CoinTickerWorker run. After each refresh,
 * assertShows reads the views inflated for that id and checks the text, change colour, chart width
 * and tap link.
 */
package com.braritia.widgets;

import static com.braritia.TestApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.braritia.R;
import com.braritia.TestApi;
import com.braritia.application.CommonUtils;
import com.braritia.interfaces.PreferenceInterface;
import com.braritia.workers.CoinTickerWorker;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class CoinWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final PreferenceInterface prefs = CommonUtils.getInstance().getPreferenceInterface();

    @Before
    public void setUp() throws IOException {
        // Runs before each test, including any test that follows the no-results test, which stops
        // TestApi part way through; the stop in tearDown runs only once, after the whole class.
        TestApi.start();
    }

    @AfterClass
    public static void tearDown() {
        TestApi.stop();
    }

    @Test
    public void searchingAndPickingACoinSetsTheWidgetUp() {
        int id = widgets.createWidget(CoinAppWidget.class, R.layout.coin_app_widget);
        WidgetSearchCoinListActivity screen = open(id).get();
        screen.edittextSearch.setText("sol");
        LinearLayout rows = screen.findViewById(R.id.resultsContainer);
        // Rows may not be filled in yet when setText returns, so the count is read only once a row
        // exists; "sol" must then match exactly one coin.
        idleUntil(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("Solana", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        assertEquals("SOL", ((TextView) row.findViewById(R.id.textSymbol)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageCoin)).getDrawable());
        assertEquals(View.GONE, screen.layoutNoResults.getVisibility());

        // The tap must end the screen the way a widget configuration screen does: with RESULT_OK
        // and the EXTRA_APPWIDGET_ID it was opened with, where -1 is the fallback that makes the
        // check fail.
        row.performClick();
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("SOL", prefs.getWidgetSymbol(id));
        assertEquals("solana", prefs.getWidgetShortname(id));
        // SOL's falling change pairs with 0xFFDC2626, while the rising BTC cases below expect
        // 0xFF16A34A.
        assertShows(id, "SOL", "$152.75", "-3.42%", 0xFFDC2626, "braritia://crypto/solana");
    }

    @Test
    public void aPlacedWidgetShowsItsCoinAfterUpdateSyncAndWorker() throws Exception {
        int id = widgets.createWidget(CoinAppWidget.class, R.layout.coin_app_widget);
        // Before any pick the name is empty, and tapping the container starts no activity, so link
        // gives null.
        assertEquals("", text(id, R.id.textCoinName));
        assertNull(link(id));

        // pick bypasses the search screen; the update intent carries the id in
        // EXTRA_APPWIDGET_IDS, the array that AppWidgetProvider.onReceive passes to onUpdate.
        pick(id, "BTC", "bitcoin");
        new CoinAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idleUntil(() -> text(id, R.id.textCoinName).equals("BTC"));
        // The symbol can show before the other values, so the test also waits on
        // TestApi.idleUntilAnswered before calling assertShows.
        TestApi.idleUntilAnswered();
        assertShows(id, "BTC", "$64,250", "+2.14%", 0xFF16A34A, "braritia://crypto/bitcoin");
        // The unique work name ends in the widget id, so each widget id has its own entry; get(0)
        // assumes the update queued one.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CoinTickerWidgetWorker-" + id).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        pick(id, "ETH", "ethereum");
        // This intent carries no widget id, yet the ETH pick stored for this id must still reach
        // the widget.
        new CoinAppWidget().onReceive(app, new Intent("automaticWidgetSyncButtonClick"));
        idleUntil(() -> text(id, R.id.textCoinName).equals("ETH"));
        TestApi.idleUntilAnswered();
        assertShows(id, "ETH", "$3,120", "-1.35%", 0xFFDC2626, "braritia://crypto/ethereum");

        pick(id, "BTC", "bitcoin");
        // doWork runs here on the test thread, outside WorkManager, and must return success before
        // the BTC pick shows.
        assertEquals(ListenableWorker.Result.success(), TestWorkerBuilder.from(app, CoinTickerWorker.class).build().doWork());
        idleUntil(() -> text(id, R.id.textCoinName).equals("BTC"));
        assertShows(id, "BTC", "$64,250", "+2.14%", 0xFF16A34A, "braritia://crypto/bitcoin");

        // Removing the widget stops its periodic update.
        new CoinAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CoinTickerWidgetWorker-" + id).get();
        assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
    }

    @Test
    public void theScreenShowsNoResultsClearsAndCancelsWithoutAnId() {
        WidgetSearchCoinListActivity screen = open(7).get();
        screen.edittextSearch.setText("zzz");
        idleUntil(() -> screen.layoutNoResults.getVisibility() == View.VISIBLE);

        // The panel is hidden by hand and TestApi is stopped, so the panel shows again only if the
        // search for "sol", which matched before, now fails.
        screen.layoutNoResults.setVisibility(View.GONE);
        TestApi.stop();
        screen.edittextSearch.setText("sol");
        idleUntil(() -> screen.layoutNoResults.getVisibility() == View.VISIBLE);

        assertNotNull(screen.edittextSearch.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // A tap away from the clear icon reaches the field itself.
        boolean[] tapped = {false};
        screen.edittextSearch.setOnClickListener(v -> tapped[0] = true);
        screen.edittextSearch.requestFocus();
        // A down and an up near the left edge make a plain tap; View posts the click on ACTION_UP,
        // so the main looper is idled before the listener is checked.
        screen.edittextSearch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.edittextSearch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tapped[0]);
        assertEquals("sol", screen.edittextSearch.getText().toString());
        // A point one pixel short of the field's right coordinate is taken as a point on the clear
        // icon; a lone ACTION_UP there must empty the field at once and remove the icon.
        float x = screen.edittextSearch.getRight() - 1;
        screen.edittextSearch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", screen.edittextSearch.getText().toString());
        assertNull(screen.edittextSearch.getCompoundDrawables()[2]);

        ActivityController<WidgetSearchCoinListActivity> noId = Robolectric.buildActivity(WidgetSearchCoinListActivity.class).setup();
        assertTrue(noId.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId.get()).getResultCode());
    }

    private ActivityController<WidgetSearchCoinListActivity> open(int id) {
        Intent intent = new Intent(app, WidgetSearchCoinListActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(WidgetSearchCoinListActivity.class, intent).setup();
    }

    private void pick(int id, String symbol, String slug) {
        prefs.setWidgetSymbol(id, symbol);
        prefs.setWidgetShortname(id, slug);
    }

    private void assertShows(int id, String symbol, String price, String change, int colour, String link) {
        View view = widgets.getViewFor(id);
        assertEquals(symbol, text(id, R.id.textCoinName));
        assertEquals(price, text(id, R.id.textCoinPrice));
        TextView changeView = view.findViewById(R.id.textCoinChange);
        assertEquals(change, changeView.getText().toString());
        assertEquals(colour, changeView.getCurrentTextColor());
        ImageView chart = view.findViewById(R.id.imageGraph);
        assertEquals(800, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth());
        assertEquals(link, link(id));
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call does not see this
     * tap's activity again.
     */
    private String link(int id) {
        widgets.getViewFor(id).findViewById(R.id.layoutCoinWidget).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }
}
