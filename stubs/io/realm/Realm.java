/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: an in-memory object store with
 * only the members this project calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handle on the store at a configuration's path. All handles on one path share its rows, from
 * any thread, and closing one leaves the others open. Rows are the stored objects themselves, so
 * setters on them change the store at once. A write transaction holds the store's write lock
 * (re-entrant for the same thread) from beginTransaction until commit, cancel or close; cancel
 * puts back the rows and field values that were there at beginTransaction.
 */
public class Realm {
    private static final Map<String, Store> STORES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static volatile RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean closed;
    /** Tables as they were at beginTransaction; null outside a transaction. */
    private Map<Class<?>, List<Object>> tablesBefore;
    /** Copy of each stored row's fields at beginTransaction. */
    private Map<Object, Object> valuesBefore;

    private Realm(Store store) {
        this.store = store;
    }

    /** The app's files folder, where configurations built after init keep their store. */
    static File filesDir;

    /**
     * Must run before a configuration is built.
     */
    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return getInstance(configuration);
    }

    /**
     * Returns a new handle on the store at the configuration's path.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(STORES.computeIfAbsent(configuration.path, path -> new Store()));
    }

    /**
     * Waits for the write lock, then remembers every row and field value for cancelTransaction.
     */
    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("This Realm is already in a write transaction");
        }
        store.writeLock.lock();
        synchronized (store) {
            tablesBefore = new HashMap<>();
            valuesBefore = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : store.tables.entrySet()) {
                tablesBefore.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue()) {
                    valuesBefore.put(row, copy(row));
                }
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Drops the rows created in the transaction and puts back the old field values of the others.
     */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(tablesBefore);
            for (Map.Entry<Object, Object> row : valuesBefore.entrySet()) {
                copyFields(row.getValue(), row.getKey());
            }
        }
        endTransaction();
    }

    public boolean isInTransaction() {
        return tablesBefore != null;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Cancels an open transaction. Other handles on the same store stay open.
     */
    public void close() {
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, store.rows(clazz));
    }

    /**
     * Returns a new instance with every field of object copied; changing it leaves the store as
     * it is.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        return copy(object);
    }

    /**
     * Updates the row whose primary key equals the JSON's, or stores a new one. Each model field
     * named by a JSON key is set, with numbers and numeric strings converted to the field's type
     * and JSON null to null; other keys are ignored. Returns the stored object.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
        Field key = null;
        for (Field field : fields(clazz).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        }
        if (!json.has(key.getName())) {
            throw new IllegalArgumentException("JSON object has no primary key '" + key.getName() + "'");
        }
        try {
            Object id = fromJson(json, key);
            E row = null;
            for (E stored : store.rows(clazz)) {
                if (Objects.equals(key.get(stored), id)) {
                    row = stored;
                    break;
                }
            }
            boolean isNew = row == null;
            if (isNew) {
                row = clazz.getDeclaredConstructor().newInstance();
            }
            for (Field field : fields(clazz).values()) {
                if (json.has(field.getName())) {
                    field.set(row, fromJson(json, field));
                }
            }
            if (isNew) {
                store.add(clazz, row);
            }
            return row;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not map JSON to " + clazz.getSimpleName(), e);
        }
    }

    /**
     * The stored (non-static) fields of a model class by name, made accessible.
     */
    static Map<String, Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.putIfAbsent(field.getName(), field);
                    }
                }
            }
            return fields;
        });
    }

    private static Object fromJson(JSONObject json, Field field) throws JSONException {
        String name = field.getName();
        Class<?> type = field.getType();
        if (json.isNull(name)) {
            return null;
        } else if (type == String.class) {
            return json.getString(name);
        } else if (type == Integer.class || type == int.class) {
            return json.getInt(name);
        } else if (type == Long.class || type == long.class) {
            return json.getLong(name);
        } else if (type == Double.class || type == double.class) {
            return json.getDouble(name);
        } else if (type == Float.class || type == float.class) {
            return (float) json.getDouble(name);
        } else if (type == Boolean.class || type == boolean.class) {
            return json.getBoolean(name);
        }
        return json.get(name);
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E row) {
        try {
            E copy = (E) row.getClass().getDeclaredConstructor().newInstance();
            copyFields(row, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not copy " + row.getClass().getSimpleName(), e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass()).values()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void endTransaction() {
        tablesBefore = null;
        valuesBefore = null;
        store.writeLock.unlock();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("This Realm is not in a write transaction");
        }
    }

    /**
     * The rows of one configuration path, one list per model class. Readers get copies of the
     * lists, so they never see a list change under them.
     */
    private static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        final Map<Class<?>, List<Object>> tables = new HashMap<>();

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> rows(Class<E> clazz) {
            return new ArrayList<>((List<E>) tables.getOrDefault(clazz, Collections.emptyList()));
        }

        synchronized void add(Class<?> clazz, Object row) {
            tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add(row);
        }
    }
}
