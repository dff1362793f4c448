/*
 * Stand-in for Realm's RecyclerView adapter (io.realm, from the realm-android-adapters library),
 * which is not available here: a plain RecyclerView.Adapter base class.
 */
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class of adapters over stored objects. Subclasses keep the list and implement
 * getItemCount, onCreateViewHolder and onBindViewHolder themselves.
 */
public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    /**
     * Neither argument is kept: results here are snapshots that never change, so there are no
     * updates to follow whatever autoUpdate says.
     */
    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
    }
}
