/*
 * Configuration screen for a home-screen coin widget: it reads the widget id from the launching
 * intent, searches coins by name as the user types, and lists the matches as tappable rows. Typing
 * is debounced through a Timer whose task hops back to the UI thread, and the network reply is
 * posted through a main-thread Handler into the shared coins list, which displayResults redraws.
 * Tapping a row saves the coin's slug and symbol for that widget id, fetches current data, fills a
 * RemoteViews with name, price, change, icon and chart, pushes it to the widget, and returns
 * RESULT_OK with the id before finishing.
 */
package com.braritia.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.bumptech.glide.request.transition.Transition;
import com.braritia.MainApplication;
import com.braritia.R;
import com.braritia.adapters.WidgetCoinsRealmAdapter;
import com.braritia.interfaces.WebInterface;
import com.braritia.models.Coin;
import com.braritia.utilities.Constants;
import com.braritia.utilities.CurrencyConverter;
import com.braritia.utilities.ExtensionsKt;
import com.braritia.utilities.ImageUtil;
import com.braritia.views.EditTextV2;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetSearchCoinListActivity extends AppCompatActivity  {
    /**
     * Id of the widget being configured; if it is still INVALID_APPWIDGET_ID after onCreate reads
     * the intent, the screen finishes at once.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private AppWidgetManager widgetManager;
    /**
     * One RemoteViews for the widget layout, created in onCreate and filled in onCoinSelected; the
     * error path of onCoinSelected pushes it without coin data.
     */
    private RemoteViews views;
    private LinearLayout resultsContainer;

    /**
     * Latest search results, shared by the search success callback that refills it and
     * displayResults that draws it; only that success callback clears it.
     */
    private ArrayList<Coin> coins = new ArrayList<>();
    private String period;
    @BindView(R.id.edittextSearch)
    EditTextV2 edittextSearch;
    @BindView(R.id.progressBarSearch)
    ProgressBar progressBarSearch;
    @BindView(R.id.layoutNoResults)
            LinearLayout layoutNoResults;

    private LinearLayoutManager manager;
    /**
     * Replaced on every text change, since a cancelled Timer cannot take new tasks.
     */
    private Timer timerSearch = new Timer();
    private Sort sortDirection = Sort.DESCENDING;
    private String sortField = "last_market_cap_usd";
    private WidgetCoinsRealmAdapter adapter;
    public Boolean isScrolling = false;
    WebInterface webInterface = new WebInterface(this);

    /**
     * Created along with the activity on the main thread, so the Runnables that network callbacks
     * post to it run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that leaving by any path other than a coin pick reports a
        // cancel, which makes the host drop the new widget, unless finish sets a CURRENCY result.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_search_coin_list_for_widget);
        this.resultsContainer = findViewById(R.id.resultsContainer);
        ButterKnife.bind(this); // Bind views after setting the content view

        Log.i("onCreate", "onCreate WidgetSearchCoinListActivity");
        period = "1D";
        // Transition setup is optional; a failure here is logged and the screen still opens.
        try {
            getWindow().setAllowEnterTransitionOverlap(false);
            Slide returnTransition = new Slide(Gravity.END);
            getWindow().setReturnTransition(returnTransition);
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }

        setupListeners();

        edittextSearch.clearFocus();
        edittextSearch.requestFocus();
        edittextSearch.setCursorVisible(true);
        widgetManager = AppWidgetManager.getInstance(this);

        views = new RemoteViews(this.getPackageName(), R.layout.coin_app_widget);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.i("tag", "INVALID_APPWIDGET_ID");
            // onCreate still returns normally after this call; the caller sees whatever result
            // finish leaves set.
            finish();
        }
    }

    /**
     * Returns true, consuming the touch, only when it lands on the clear icon; an exception is
     * logged, the keyboard is hidden, and the touch is passed on.
     */
    private boolean handleTouchOnEditText(MotionEvent event) {
        try {
            // Index 2 of getCompoundDrawables is the right-hand drawable, which is null while the
            // field is empty because afterTextChanged removes the icon then.
            if (isTouchOnDrawableRight(event, edittextSearch.getCompoundDrawables()[2])) {
                clearSearchText();
                return true;
            }
        } catch (Exception ex) {
            handleException(ex);
        }
        return false;
    }

    private boolean isTouchOnDrawableRight(MotionEvent event, Drawable drawableRight) {
        // Compares the touch's raw screen X with the view's right edge minus the icon width; e.g.
        // a right edge of 1080 and a 48 px icon make any touch at X 1032 or more a hit.
        return drawableRight != null && event.getRawX() >= (edittextSearch.getRight() - drawableRight.getBounds().width());
    }

    private void clearSearchText() {
        // Setting empty text fires afterTextChanged, which removes the clear icon and schedules a
        // search with empty text.
        if (edittextSearch.getText().toString().length() > 0) {
            edittextSearch.setText("");
        }
        clearFocusAndHideKeyboard();
    }

    /**
     * Works on whichever view has focus; with none focused, nothing happens.
     */
    private void clearFocusAndHideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                view.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
    }

    private void handleException(Exception ex) {
        ExtensionsKt.printStackTrace(ex);
        clearFocusAndHideKeyboard();
    }

    private void setupListeners() {
        edittextSearch.setOnTouchListener((view, event) -> {
            // Only an ACTION_UP on the clear icon is consumed. Other events still reach the EditText.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                return handleTouchOnEditText(event);
            }
            return false;
        });

        edittextSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the keyboard's Search action is handled; it searches at once, and a search
            // still queued by the timer runs as well.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshAndSearchCoinsList();
                try {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    view.clearFocus();
                } catch (Exception ex) {
                    ExtensionsKt.printStackTrace(ex);
                }
                handled = true;
            }
            return handled;
        });

        edittextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The clear icon is shown only while there is text, which is what gives
                    // handleTouchOnEditText a right drawable to hit.
                    if (s.toString().equals("")) {
                        edittextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        edittextSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
                    }

                    // Debounce: search only after typing pauses
                    timerSearch.cancel();
                    // Cancelling drops the previous keystroke's task, so only the last change
                    // within Constants.DELAY_SEARCH milliseconds leads to a search.
                    timerSearch = new Timer();
                    timerSearch.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // The task runs on the Timer's own thread; runOnUiThread calls the
                                // Thread's run on the UI thread as a plain Runnable without
                                // starting it, so the search can touch views.
                                runOnUiThread(new Thread(() -> refreshAndSearchCoinsList()));
                            } catch (Exception ex) {
                                ExtensionsKt.printStackTrace(ex);
                            }
                        }
                    }, Constants.DELAY_SEARCH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void finish(){
        // With CURRENCY in the launching intent the result becomes RESULT_OK carrying that value
        // back, replacing any result set earlier, including the widget id set by onCoinSelected.
        if (getIntent().hasExtra("CURRENCY")){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("CURRENCY", getIntent().getStringExtra("CURRENCY"));
            setResult(Activity.RESULT_OK, returnIntent);
        }
        super.finish();
        // Called after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.stay,R.anim.slide_out_down_0ms);
    }

    @Override
    protected void onDestroy() {
        // The pending search, and the timer's thread, end with the screen
        timerSearch.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the receiver listens only while this screen is in the
        // foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageAllCoinsReceiver);
    }
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageAllCoinsReceiver, new IntentFilter("all_coins"));
    }
    private BroadcastReceiver mMessageAllCoinsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // An all_coins broadcast only hides the spinner; the result list is left as it is.
                progressBarSearch.setVisibility(View.GONE);
            } catch (Exception ex) {
                ExtensionsKt.printStackTrace(ex);
            }
        }
    };

    /**
     * Shared entry for the debounced search and the keyboard's Search action; any exception is
     * logged and swallowed.
     */
    public void refreshAndSearchCoinsList() {
        try {
            getSearchedItems();
            adapter.setInSearch(edittextSearch.getText().toString().length() != 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void getSearchedItems() {
        // Hidden first so an earlier no-results message does not stay up while a new search runs.
        layoutNoResults.setVisibility(View.GONE);

        if (edittextSearch.getText().toString().length() != 0) {
            progressBarSearch.setVisibility(View.VISIBLE);

            // Each callback posts its view changes through handler, so they run on the UI thread
            // whatever thread WebInterface calls back on.
            webInterface.getSearchCoins(edittextSearch.getText().toString(), msg -> {
                handler.post(() -> {
                    progressBarSearch.setVisibility(View.GONE);

                    coins.clear();

                    // Any other payload, null included, leaves coins empty, and displayResults
                    // then shows the no-results layout.
                    if (msg.obj instanceof ArrayList<?>) {
                        ArrayList<Coin> receivedCoins = (ArrayList<Coin>) msg.obj;
                        coins.addAll(receivedCoins);
                    }

                    displayResults();
                });
                return true;
            }, msg -> {
                // Handle the error
                handler.post(() -> {
                    progressBarSearch.setVisibility(View.GONE);
                    // On failure coins is left unchanged and the rows already in resultsContainer
                    // stay, with the no-results layout shown as well.
                    layoutNoResults.setVisibility(View.VISIBLE);
                });
                return true;
            });

        } else {
           // With empty text nothing is fetched and coins is not cleared, so the rows of the last
           // successful search are drawn again.
           displayResults();
            Log.d("SearchWidget", "textinput empty");
        }
    }

    /**
     * Rebuilds the list on each call: every old row is removed, then one row is inflated per coin
     * in list order.
     */
    private void displayResults() {
        // Clear the existing views from the container
        resultsContainer.removeAllViews();

        if (coins.isEmpty()) {
            // If coin list is empty, show the "no results" layout
            layoutNoResults.setVisibility(View.VISIBLE);
        } else {
            // Hide the "no results" layout
            layoutNoResults.setVisibility(View.GONE);

            // Use LayoutInflater to create views from the layout file and populate the list
            LayoutInflater inflater = LayoutInflater.from(this);
            // Rows are inflated with attachToRoot false so they take resultsContainer's layout
            // params but are added explicitly at the end of each pass.
            for (Coin coin : coins) {
                // Inflate the layout for each coin item
                View coinItemView = inflater.inflate(R.layout.item_coin_widget_search, resultsContainer, false);

                // Find the views you want to populate
                ImageView imageCoin = coinItemView.findViewById(R.id.imageCoin);
                TextView textName = coinItemView.findViewById(R.id.textName);
                TextView textSymbol = coinItemView.findViewById(R.id.textSymbol);

                // Populate the views with data
                textName.setText(coin.getName());
                textSymbol.setText(coin.getSymbol());

                // Load the coin image using Glide
                String urlCoinIcon = Constants.NEW_ASSET_URL.replace("[image_id]", coin.getImageId());

                // The icon URL is Constants.NEW_ASSET_URL with its [image_id] token replaced by
                // the coin's image id; Glide shows the placeholder until it loads.
                Glide.with(this)
                        .load(urlCoinIcon)
                        .placeholder(R.drawable.placeholder)
                        .into(imageCoin);

                // Selecting a coin configures the widget
                coinItemView.setOnClickListener(v -> onCoinSelected(coin));

                // Add the coin item view to the container
                resultsContainer.addView(coinItemView);
            }
        }

    }

    /**
     * The slug and symbol are saved under mAppWidgetId before anything else, then the coin is
     * fetched by symbol and the widget drawn from the reply.
     */
    public void onCoinSelected(Coin item) {
        try {
            MainApplication.getInstance().getCommonUtils().getPreferenceInterface().setWidgetShortname(mAppWidgetId, item.getSlug());
            MainApplication.getInstance().getCommonUtils().getPreferenceInterface().setWidgetSymbol(mAppWidgetId, item.getSymbol());

            // The slug, read back to build the deep link below.
            String shortname = MainApplication.getInstance().getCommonUtils().getPreferenceInterface().getWidgetShortname(mAppWidgetId);
            Log.d("SearchWidget", "onclick " + shortname.toString());

            // A one-element list with the saved symbol, since getCoinsInArray takes a list of
            // symbols.
            ArrayList<String> array = new ArrayList<>();
            String widgetSymbol = MainApplication.getInstance().getCommonUtils().getPreferenceInterface().getWidgetSymbol(mAppWidgetId);
            array.add(widgetSymbol);
            Log.d("SearchWidget", "array to fetch: " + array.toString());

            MainApplication.getInstance().getCommonUtils().getWebInterface().getCoinsInArray(array, true, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Defaults used when the coin can't be read: empty texts and a 0.0 change,
                    // which the colour check below treats as a rise.
                    String price = "";
                    String coinName = "";
                    String change = "";
                    String urlCoinIcon = "";
                    Double percentage = 0.0;
                    Coin coin;
                    try {
                        // The coin is read by symbol through CommonUtils.getCoin, not from the
                        // reply message.
                        coin = MainApplication.getInstance().getCommonUtils().getCoin(item.getSymbol());
                    if (coin != null) {
                        price = CurrencyConverter.convertValueToString(coin.getLast_price_usd());
                        coinName = coin.getDisplay_symbol();
                        // The change is always for the 1D period, formatted to two decimals.
                        percentage = CurrencyConverter.getPercentage(coin, "1D");
                        change = CurrencyConverter.formatPercentage(percentage, 2);
                        String imageId = coin.getImageId();
                        urlCoinIcon = Constants.NEW_ASSET_URL.replace("[image_id]", imageId);
                    }

                    } catch (Exception ex) {
                        Log.d("SearchWidget", "getCoinsArray FIRST TRY: " + ex);
                        ex.printStackTrace();
                    }
                    try {

                        // AppWidgetTarget puts the loaded bitmap into views' imageCoin and updates
                        // the widget by id when Glide finishes, so the icon can arrive after this
                        // screen has closed.
                        AppWidgetTarget appWidgetTarget = new AppWidgetTarget(getApplicationContext(), R.id.imageCoin, views, mAppWidgetId) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                super.onResourceReady(resource, transition);
                                // Bitmap image is loaded by Glide OK
                            }
                        };

                        // Glide resizes the icon to 300 by 300 pixels before it goes into the
                        // RemoteViews.
                        RequestOptions requestOptions = new RequestOptions()
                                .override(300, 300)
                                .placeholder(R.drawable.placeholder);

                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(urlCoinIcon)
                                .apply(requestOptions)
                                .into(appWidgetTarget);

                        // The chart comes from a preference string stored under the coin's display
                        // symbol, which ImageUtil.convert turns into a bitmap.
                        String bitmapCoinSymbol = MainApplication.getInstance().getCommonUtils().getPreferenceInterface().getBitmapChartSymbol(coinName);
                        views.setImageViewBitmap(R.id.imageGraph, ImageUtil.convert(bitmapCoinSymbol));

                        // Set the text
                        views.setTextViewText(R.id.textCoinName, coinName);
                        views.setTextViewText(R.id.textCoinPrice, price);
                        views.setTextViewText(R.id.textCoinChange, change);
                        // Zero counts as a rise and is green; only a negative change is red.
                        if (percentage >= 0.0){
                            views.setTextColor(R.id.textCoinChange, getResources().getColor(R.color.colorV2green));
                        }else{
                            views.setTextColor(R.id.textCoinChange, getResources().getColor(R.color.colorChartRedLine));
                        }

                        String urlToRead = "braritia://crypto/"+shortname;

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToRead));
                            // Request code 0 is the same for every widget, but each slug gives a
                            // different data URI, so each widget gets its own PendingIntent.
                            @SuppressLint("InlinedApi") PendingIntent pendingIntent =
                                    PendingIntent.getActivity(getApplicationContext(), 0, intent,
                                            PendingIntent.FLAG_IMMUTABLE);

                        views.setOnClickPendingIntent(R.id.layoutCoinWidget, pendingIntent);

                        // Texts and chart reach the widget now; the icon follows later through
                        // appWidgetTarget.
                        widgetManager.updateAppWidget(mAppWidgetId, views);
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                        // RESULT_OK with the widget id tells the host to keep the widget.
                        setResult(Activity.RESULT_OK, resultValue);
                        finish();

                    } catch( Exception ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
            }, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    Log.d("SearchWidget", "getCoinsArray error: "+message);
                    // On error the views are pushed without coin data and the widget is still
                    // accepted.
                    widgetManager.updateAppWidget(mAppWidgetId, views);
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(Activity.RESULT_OK, resultValue);
                    finish();

                    return false;
                }
            });
        } catch (Exception ex) {
            ExtensionsKt.printStackTrace(ex);
        }
    }
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
