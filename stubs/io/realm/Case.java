/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: the case setting of string
 * conditions in RealmQuery.
 */
package io.realm;

/**
 * Whether a string condition tells upper from lower case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
