/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: the list a RealmQuery finds.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only snapshot of the stored objects a query found, in query order. The elements are the
 * stored objects themselves; the list does not follow later changes to the store.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * A query over the elements of this list.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(clazz, rows);
    }

    /**
     * A new list with the same elements sorted by the field; see RealmQuery.sort.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }
}
