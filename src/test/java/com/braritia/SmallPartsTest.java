/*
 * Checks small pieces of the app one at a time under Robolectric: zlib inflation, the network
 * check, log lines that carry the caller's position, the active flag that activity resume and
 * pause set, EditTextV2's back key and error icon, and the widget search adapter's rows and row
 * cap. The last test starts TestApi's server, so tearDown stops it once after the whole class.
 */
package com.braritia;

import static com.braritia.application.CoinQueriesTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braritia.adapters.WidgetCoinsRealmAdapter;
import com.braritia.application.CommonUtils;
import com.braritia.interfaces.LogInterface;
import com.braritia.models.Coin;
import com.braritia.utilities.ConnectionCheck;
import com.braritia.utilities.LzmaInflater;
import com.braritia.utilities.SharedPreferencesManager;
import com.braritia.views.EditTextV2;

import io.realm.Realm;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @AfterClass
    public static void tearDown() {
        TestApi.stop();
    }

    @Test
    public void inflatesZlibTextAndThrowsOnOtherBytes() throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format; try-with-resources closes it, which
        // finishes the stream before the bytes are read.
        try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
            // The non-ASCII character checks that the inflated bytes are decoded as UTF-8.
            out.write("{\"coin\":\"Ƀ\"}".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals("{\"coin\":\"Ƀ\"}", new LzmaInflater().inflate(zipped.toByteArray()));
        // Bytes without a zlib header must raise IOException rather than come back as text.
        assertThrows(IOException.class, () -> new LzmaInflater().inflate("plain".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void connectionFollowsTheActiveNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Robolectric's default active network counts as connected.
        assertTrue(ConnectionCheck.getInstance(app).isConnected());
        // A Wi-Fi network that is available but still CONNECTING is not yet connected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(ConnectionCheck.getInstance(app).isConnected());
        // With no active network at all, isConnected gives false rather than failing.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(ConnectionCheck.getInstance(app).isConnected());
    }

    @Test
    public void logLinesNameTheCallersPosition() {
        // The line number is taken on the same source line as the writeLog call, so the expected
        // position matches that call's frame; moving the call to its own line would break the
        // assertion.
        int line = new Throwable().getStackTrace()[0].getLineNumber(); LogInterface.INSTANCE.writeLog("Pos", null);
        LogInterface.INSTANCE.writeLogKt("PosKt", "m");

        // A null message is logged as the text "null", and the position goes under the tag plus ":
        // position".
        assertEquals("null", ShadowLog.getLogsForTag("Pos").get(0).msg);
        assertEquals("at com.braritia.SmallPartsTest.logLinesNameTheCallersPosition(SmallPartsTest.java:" + line + ")",
            ShadowLog.getLogsForTag("Pos: position").get(0).msg);
        // writeLogKt reports its caller's frame with the file name ending in .kt instead of .java;
        // line + 1 is the line of that call.
        assertEquals("at com.braritia.SmallPartsTest.logLinesNameTheCallersPosition(SmallPartsTest.kt:" + (line + 1) + ")",
            ShadowLog.getLogsForTag("PosKt: position").get(0).msg);
    }

    @Test
    public void activityResumeAndPauseMakeTheAppActiveAndNot() {
        // setup runs create, start and resume, so the app counts as active; pause alone turns the
        // flag off.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(CommonUtils.getInstance().isActive());

        activity.pause();
        assertFalse(CommonUtils.getInstance().isActive());
    }

    @Test
    public void editTextDropsFocusOnAReleasedBackKeyAndShowsOnlyTheErrorIcon() {
        // Typing on the keyboard means touch mode, where cleared focus goes nowhere.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextV2 text = new EditTextV2(activity);
        activity.setContentView(text);
        assertTrue(text.requestFocus());

        // The key-down of back leaves focus in place; only the release clears it.
        text.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(text.hasFocus());
        text.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(text.hasFocus());

        // setError with an icon puts that icon in the right compound-drawable slot, index 2, while
        // getError stays null, so only the icon shows.
        ColorDrawable icon = new ColorDrawable();
        text.setError("wrong", icon);
        assertSame(icon, text.getCompoundDrawables()[2]);
        assertNull(text.getError());
        // Touch mode is reset so that later tests do not start in it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @Test
    public void widgetSearchRowsShowSymbolAndNameCappedUnlessSearching() throws Exception {
        TestApi.start();
        Realm realm = CommonUtils.getInstance().getRealmInterface().getRealm();
        store(realm, Coin.class, "{symbol:BTC,name:Bitcoin,image_id:b}", "{symbol:ETH,name:Ethereum,image_id:e}", "{symbol:SOL,name:Solana,image_id:s}");
        // SHOW caps the adapter's rows outside a search: 2 of the 3 stored coins.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).putInteger("SHOW", 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sorted by symbol ascending, the coins are BTC, ETH, SOL, so position 1 is ETH.
        WidgetCoinsRealmAdapter adapter = new WidgetCoinsRealmAdapter(realm.where(Coin.class).sort("symbol", Sort.ASCENDING).findAll(), activity, null);

        WidgetCoinsRealmAdapter.TableViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("(ETH)", ((TextView) row.itemView.findViewById(R.id.textSymbol)).getText().toString());
        assertEquals("Ethereum", ((TextView) row.itemView.findViewById(R.id.textName)).getText().toString());

        assertEquals(2, adapter.getItemCount());
        // In search mode the SHOW cap no longer applies, and all 3 coins count.
        adapter.setInSearch(true);
        assertEquals(3, adapter.getItemCount());
    }
}
