/*
 * Runs WebInterface against the TestApi server, started before each test and stopped after the
 * class. Requests answer on callbacks passed in, which record the first message object into an
 * AtomicReference, and idleUntil waits until a callback has fired. The tests cover coin search and
 * its error path once the server is gone, fetching coins by symbol with their changes relative to
 * BTC and ETH and their 1D chart image, and synchronous big-graph downloads stored on the coin.
 */
package com.braritia.interfaces;

import static com.braritia.TestApi.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Message;

import com.braritia.TestApi;
import com.braritia.application.CommonUtils;
import com.braritia.models.Coin;
import com.braritia.utilities.ImageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebInterfaceTest {
    private WebInterface web;

    @Before
    public void setUp() throws IOException {
        TestApi.start();
        web = CommonUtils.getInstance().getWebInterface();
    }

    @AfterClass
    public static void tearDown() {
        TestApi.stop();
    }

    @Test
    public void searchGivesTheMatchingCoinsOrTheErrorWhenNoServerAnswers() {
        AtomicReference<Object> found = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        // compareAndSet keeps only the first message, so a later callback cannot replace what the
        // assertions read.
        web.getSearchCoins("usd coin", msg -> found.compareAndSet(null, msg.obj), msg -> error.compareAndSet(null, msg.obj));
        idleUntil(() -> found.get() != null || error.get() != null);
        @SuppressWarnings("unchecked")
        ArrayList<Coin> coins = (ArrayList<Coin>) found.get();
        assertEquals(1, coins.size());
        assertEquals("USD Coin", coins.get(0).getName());
        assertEquals(0.9998, coins.get(0).getLast_price_usd(), 0);

        // With the server stopped the next search fails and its error callback receives an
        // IOException; error is cleared first so the earlier run cannot satisfy the wait.
        TestApi.stop();
        error.set(null);
        web.getSearchCoins("sol", msg -> false, msg -> error.compareAndSet(null, msg.obj));
        idleUntil(() -> error.get() != null);
        assertTrue(error.get() instanceof IOException);
    }

    @Test
    public void coinsInArrayAreStoredWithRelativeChangesAndTheirChartImages() throws Exception {
        // BTC and ETH are stored first so SOL's changes relative to them can be worked out from
        // their 1D changes.
        fetch("BTC", "ETH");
        Message message = fetch("SOL");

        assertEquals("SOL", ((JSONObject) message.obj).getJSONArray("data").getJSONObject(0).getString("symbol"));
        Coin sol = CommonUtils.getInstance().getCoin("SOL");
        assertEquals("true", sol.getDisplay());
        // SOL fell 3.42% and BTC rose 2.14% over the day: against BTC, SOL fell 5.44%.
        assertEquals((100 - 3.42) / (100 + 2.14) * 100 - 100, field(sol, "price_change_1D_percentBtc"), 1e-9);
        // ETH fell 1.35% over the day, so against ETH SOL fell about 2.1%.
        assertEquals((100 - 3.42) / (100 - 1.35) * 100 - 100, field(sol, "price_change_1D_percentEth"), 1e-9);

        Bitmap chart = ImageUtil.convert(CommonUtils.getInstance().getPreferenceInterface().getBitmapChartSymbol("SOL"));
        // The stored chart image is an 800 by 200 pixel bitmap.
        assertEquals(800, chart.getWidth());
        assertEquals(200, chart.getHeight());
    }

    @Test
    public void bigGraphPointsAreStoredOnTheCoinAndNullForAnUnknownSymbol() {
        fetch("ETH");

        // The synchronous call returns the downloaded points directly and also writes them onto
        // the stored coin.
        JSONArray points = web.getBigGraphPointsSyncronously("ETH", "7D");

        assertTrue(points.length() > 100);
        assertEquals(points.toString(), CommonUtils.getInstance().getCoin("ETH").getGraphPointsJsonArray("7D"));
        // A symbol the server does not know gives null.
        assertNull(web.getBigGraphPointsSyncronously("NOPE", "7D"));
    }

    /**
     * Fetches the symbols and waits for the first success message; the error callback returns
     * false and is otherwise ignored.
     */
    private Message fetch(String... symbols) {
        AtomicReference<Message> done = new AtomicReference<>();
        web.getCoinsInArray(new ArrayList<>(Arrays.asList(symbols)), true, msg -> done.compareAndSet(null, msg), msg -> false);
        idleUntil(() -> done.get() != null);
        return done.get();
    }

    /**
     * Reads a private Double field of Coin by reflection.
     */
    private static Double field(Coin coin, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Coin.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Double) field.get(coin);
    }
}
