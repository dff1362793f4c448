/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: the order of a RealmQuery or
 * RealmResults sort.
 */
package io.realm;

/**
 * Sort direction. Nulls count as the smallest value, so they come first ascending and last
 * descending.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
