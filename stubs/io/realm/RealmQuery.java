/*
 * Stand-in for Realm (io.realm), which does not run on the JVM: filters and sorts the stored
 * objects of one model class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Conditions on model fields, read by their declared field names (not through getters).
 * Conditions are AND-ed unless or() stands between them; AND binds tighter than OR, and
 * beginGroup/endGroup nest like parentheses. A null field value matches no numeric comparison.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<E> rows;
    /** Open groups, innermost first. Each is an OR of AND-ed condition lists. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz, List<E> rows) {
        this.clazz = clazz;
        this.rows = rows;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return condition(fieldName, String.class, v -> value == null ? v == null
                : v != null && (casing == Case.SENSITIVE ? value.equals(v) : value.equalsIgnoreCase((String) v)));
    }

    /**
     * Also matches rows whose field is null.
     */
    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, String.class, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return condition(fieldName, String.class, v -> v != null && ((String) v).startsWith(value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return condition(fieldName, String.class, v -> v != null && (casing == Case.SENSITIVE
                ? ((String) v).contains(value)
                : ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    /**
     * Matches rows whose field equals one of the values; an empty array matches nothing.
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        Set<String> set = new HashSet<>(Arrays.asList(values));
        return condition(fieldName, String.class, set::contains);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return comparison(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return comparison(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return comparison(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return comparison(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, Object.class, Objects::nonNull);
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        return add(row -> matches(group, row));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    /**
     * Orders findAll by the field. The sort is stable and nulls count as the smallest value.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = field(fieldName, Object.class);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        List<E> found = new ArrayList<>();
        for (E row : rows) {
            if (matches(groups.peek(), row)) {
                found.add(row);
            }
        }
        if (sortField != null) {
            // Keys are read once up front: a writer on another thread may change them meanwhile.
            List<Object[]> keyed = new ArrayList<>();
            for (E row : found) {
                keyed.add(new Object[] {value(sortField, row), row});
            }
            Comparator<Object[]> order = (a, b) -> compare(a[0], b[0]);
            keyed.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            found.clear();
            for (Object[] pair : keyed) {
                found.add(clazz.cast(pair[1]));
            }
        }
        return new RealmResults<>(clazz, found);
    }

    /**
     * The first object findAll would give, or null.
     */
    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> comparison(String fieldName, Number value, IntPredicate test) {
        return condition(fieldName, Number.class, v -> v != null && test.test(compare(v, value)));
    }

    private RealmQuery<E> condition(String fieldName, Class<?> type, Predicate<Object> test) {
        Field field = field(fieldName, type);
        return add(row -> test.test(value(field, row)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> conditions : group) {
            if (conditions.stream().allMatch(condition -> condition.test(row))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The model field of that name, which must hold values of the given type.
     */
    private Field field(String fieldName, Class<?> type) {
        Field field = Realm.fields(clazz).get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
        }
        if (!type.isAssignableFrom(field.getType()) && !(type == Number.class && field.getType().isPrimitive())) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not of type " + type.getSimpleName());
        }
        return field;
    }

    private static Object value(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nulls first, then numbers by value across Integer, Long and Double, and anything else by
     * its natural order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean isIntegral(Object number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }
}
