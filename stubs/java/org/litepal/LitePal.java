// Stand-in for LitePal (not served by any registry here), written for this project.
package org.litepal;

import android.content.Context;

import org.litepal.crud.ModelStore;

import java.util.Arrays;
import java.util.List;

/**
 * Static entry points of the model store: setup, queries and deletes.
 */
public class LitePal {

    private LitePal() {
    }

    /** Keeps the application context; the database file is opened on first use. */
    public static void initialize(Context context) {
        ModelStore.initialize(context);
    }

    /**
     * Starts a query. The first string is the SQL where clause, the rest are the values bound to
     * its '?' placeholders.
     */
    public static FluentQuery where(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return new FluentQuery(null, null, null);
        }
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        return new FluentQuery(conditions[0], args, null);
    }

    /** Starts a query ordered by the given SQL order clause, such as "createdat desc". */
    public static FluentQuery order(String column) {
        return new FluentQuery(null, null, column);
    }

    /** The row with the given id, or null when there is none. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = ModelStore.query(modelClass, "id = ?", new String[] {String.valueOf(id)},
                null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows with the given ids, or every row when no id is given, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return ModelStore.query(modelClass, null, null, "id", null);
        }
        StringBuilder in = new StringBuilder("id in (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids[i]);
        }
        in.append(')');
        return ModelStore.query(modelClass, in.toString(), args, "id", null);
    }

    /** Deletes the row with the given id and returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return ModelStore.delete(modelClass, "id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Deletes the rows matching the where clause (first string) with its bound values (the rest);
     * with no conditions every row is deleted. Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return ModelStore.delete(modelClass, null, null);
        }
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        return ModelStore.delete(modelClass, conditions[0], args);
    }
}
