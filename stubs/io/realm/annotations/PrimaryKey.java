/*
 * Stand-in for Realm (io.realm.annotations), which does not run on the JVM: marks the key field
 * of a stored model.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field that identifies a row. Realm.createOrUpdateObjectFromJson finds the stored row by it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
