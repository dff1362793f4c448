/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: the base class of stored models.
 */
package io.realm;

/**
 * Base class of the models kept in a Realm. It holds no instance fields, so Gson and the field
 * copies of the store see only the model's own fields.
 */
public abstract class RealmObject {
}
