/*
 * RecyclerView adapter that lists Realm Coin objects in the widget's coin search rows. Each row
 * shows the display symbol in parentheses, the name, and an icon that Glide loads from a URL
 * template. The row count is capped by the show-and-load-more preference unless search mode is on.
 * The period comes from preferences or from the caller, and each bind stores hashes of the period
 * and symbol on the holder. Clicks and long clicks on a row's coin layout go to listeners set
 * through the two setters, along with the adapter position.
 */
package com.braritia.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.braritia.R;
import com.braritia.application.CommonUtils;
import com.braritia.models.Coin;
import com.braritia.utilities.Constants;
import com.braritia.utilities.ExtensionsKt;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class WidgetCoinsRealmAdapter extends RealmRecyclerViewAdapter<Coin, WidgetCoinsRealmAdapter.TableViewHolder> {

    private Context context;
    private Handler.Callback callback;
    /**
     * When inSearch is true, getItemCount drops the preference cap and counts every item.
     */
    private Boolean inSearch = false, isMainActivity = false;
    public String period;
    /**
     * This is kept apart from the base class's collection: setItems replaces only this list, and
     * both counting and binding read from it.
     */
    private List<Coin> items;

    public List<Coin> getItems() {
        return items;
    }

    public class TableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The two non-Graph hashes are reset on every bind from hashCode of the period and of the
         * coin's symbol.
         */
        public int coinSymbolHash = 0;
        public int coinPeriodHash = 0;
        public int coinSymbolHashGraph = 0;
        public int coinPeriodHashGraph = 0;
        protected TextView textSymbol, textName;
        protected ImageView imageCoin;
        protected RelativeLayout layoutCoin;

        public TableViewHolder(View itemView) {
            super(itemView);

            layoutCoin = itemView.findViewById(R.id.layoutCoin);
            imageCoin = itemView.findViewById(R.id.imageCoin);
            textSymbol = itemView.findViewById(R.id.textSymbol);
            textName = itemView.findViewById(R.id.textName);

            // Only the coin layout, not the whole row, reports clicks and long clicks.
            layoutCoin.setOnClickListener(this);
            // The handler returns true only when a listener is set, so without a listener the long
            // click is not consumed.
            layoutCoin.setOnLongClickListener(view -> {
                if (itemLongClickListener != null)
                    itemLongClickListener.onItemLongClick(view, getAdapterPosition());
                return itemLongClickListener != null;
            });
        }

        @Override
        public void onClick(View view) {

            // The position comes from getAdapterPosition(), which is RecyclerView.NO_POSITION (-1)
            // while the row is being removed.
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public WidgetCoinsRealmAdapter(OrderedRealmCollection<Coin> data, Context context, Handler.Callback callback) {
        // Passing true turns on Realm auto-update, so the base adapter refreshes when the live
        // collection changes.
        super(data, true);
        this.items = data;
        this.context = context;
        this.callback = callback;

        // Without an explicit period, the one saved in preferences is used.
        period = CommonUtils.getInstance().getPreferenceInterface().getPeriod();

        setHasStableIds(false);
        isMainActivity = false;
    }

    public WidgetCoinsRealmAdapter(String period, OrderedRealmCollection<Coin> data, Context context, Handler.Callback callback) {
        super(data, true);
        this.items = data;
        this.context = context;
        this.callback = callback;
        this.period = period;

        setHasStableIds(false);
        isMainActivity = false;
    }

    @Override
    public int getItemCount() {

        // With a cap of 20: a null list gives 0, 50 items give 20 outside search and 50 in search,
        // and 10 items give 10 either way.
        if (items == null)
            return 0;
        else if (!inSearch && items.size() > CommonUtils.getInstance().getPreferenceInterface().getShowAndLoadMore())
            return CommonUtils.getInstance().getPreferenceInterface().getShowAndLoadMore();
        else
            return items.size();
    }

    /**
     * Neither setter notifies the adapter, so the caller must call notifyDataSetChanged for the
     * rows to redraw.
     */
    public void setItems(List<Coin> data) {
        this.period = CommonUtils.getInstance().getPreferenceInterface().getPeriod();
        this.items = data;
    }

    public void setItems(String period, List<Coin> data) {
        this.period = period;
        this.items = data;
    }

    @Override
    public void onBindViewHolder(final TableViewHolder holder, int position) {
        try {
            // Any exception while binding, such as a null period or symbol, is caught and logged,
            // and the row keeps whatever its recycled views last showed.
            final Coin coin = items.get(position);

            holder.coinPeriodHash = period.hashCode();
            holder.coinSymbolHash = coin.getSymbol().hashCode();

            // A display symbol of BTC is shown as "(BTC)".
            holder.textSymbol.setText("(" + coin.getDisplay_symbol() + ")");
            holder.textName.setText(coin.getName());
            setCoinImage(holder, coin);

        } catch (Exception e) {
            ExtensionsKt.printStackTrace(e);
        }

    }

    private void setCoinImage(final TableViewHolder holder, final Coin coin) {

        // The coin's image id fills the [image_id] placeholder in the asset URL template, and
        // Glide loads the result into the row's image view.
        final String urlCoinIcon = Constants.NEW_ASSET_URL.replace("[image_id]", coin.getImageId());

        Glide.with(context)
                .load(urlCoinIcon)
                .into(holder.imageCoin);
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, as RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_widget_search, parent, false);

        return new TableViewHolder(itemView);
    }

    public void setInSearch(Boolean in) {
        this.inSearch = in;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

}
