/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: the list type that
 * RealmRecyclerViewAdapter takes.
 */
package io.realm;

import java.util.List;

/**
 * An ordered collection of stored objects. RealmResults is the one implementation.
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
