// Stand-in for LitePal (not served by any registry here), written for this project.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The SQLite side of the store. Each model class has a table named after its simple name in lower
 * case, created on first use from its fields: id INTEGER PRIMARY KEY AUTOINCREMENT, then one
 * column per declared non-static, non-transient field not marked {@code @Column(ignore = true)},
 * named by the lower-cased field name. String is TEXT; int, long and boolean are INTEGER; Date is
 * INTEGER (epoch ms); byte[] is BLOB. Fields of other types are not stored.
 */
public final class ModelStore {

    private static final String DATABASE_NAME = "fastbrowser.db";
    private static final String ID = "id";

    private static Context appContext;
    private static SQLiteDatabase database;
    private static final Set<String> createdTables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columnFields = new HashMap<>();

    private ModelStore() {
    }

    /** Keeps the context; an already open database of an earlier context is closed. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (database != null) {
            database.close();
            database = null;
        }
        createdTables.clear();
    }

    /** Runs a query and builds one model object per row, in a new mutable list. */
    public static synchronized <T> List<T> query(Class<T> modelClass, String selection,
            String[] selectionArgs, String orderBy, String limit) {
        String table = tableFor(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = database.query(table, null, selection, selectionArgs, null, null,
                orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(readRow(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Deletes the matching rows (all rows when selection is null) and returns their number. */
    public static synchronized int delete(Class<?> modelClass, String selection,
            String[] selectionArgs) {
        String table = tableFor(modelClass);
        return database.delete(table, selection, selectionArgs);
    }

    /** Inserts the model, or updates its row when its id is already set. */
    static synchronized boolean save(Object model) {
        Class<?> modelClass = model.getClass();
        String table = tableFor(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields.get(modelClass)) {
                putValue(values, columnName(field), field.get(model));
            }
            Field idField = idField(modelClass);
            long id = idField == null ? 0 : ((Number) idField.get(model)).longValue();
            if (id > 0) {
                return database.update(table, values, ID + " = ?",
                        new String[] {String.valueOf(id)}) > 0;
            }
            long rowId = database.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                if (idField.getType() == int.class) {
                    idField.setInt(model, (int) rowId);
                } else {
                    idField.setLong(model, rowId);
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the database if needed, creates the model's table if needed and returns its name. */
    private static String tableFor(Class<?> modelClass) {
        if (database == null) {
            database = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        String table = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        List<Field> fields = columnFields.get(modelClass);
        if (fields == null) {
            fields = findColumnFields(modelClass);
            columnFields.put(modelClass, fields);
        }
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table).append(" (").append(ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                sql.append(", ").append(columnName(field)).append(' ')
                        .append(sqlType(field.getType()));
            }
            sql.append(')');
            database.execSQL(sql.toString());
            createdTables.add(table);
        }
        return table;
    }

    /** The stored fields of the class and its superclasses below LitePalSupport, without id. */
    private static List<Field> findColumnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                Column column = field.getAnnotation(Column.class);
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || (column != null && column.ignore())
                        || sqlType(field.getType()) == null
                        || columnName(field).equals(ID)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The model's long or int field named id, or null when it has none. */
    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && columnName(field).equals(ID)
                        && (field.getType() == long.class || field.getType() == int.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.ROOT);
    }

    /** The SQLite type for a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == boolean.class
                || type == Date.class) {
            return "INTEGER";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else {
            values.put(column, (byte[]) value);
        }
    }

    private static <T> T readRow(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            Field idField = idField(modelClass);
            if (idField != null) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                if (idField.getType() == int.class) {
                    idField.setInt(model, (int) id);
                } else {
                    idField.setLong(model, id);
                }
            }
            for (Field field : columnFields.get(modelClass)) {
                int index = cursor.getColumnIndex(columnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                boolean isNull = cursor.isNull(index);
                if (type == String.class) {
                    field.set(model, isNull ? null : cursor.getString(index));
                } else if (type == byte[].class) {
                    field.set(model, isNull ? null : cursor.getBlob(index));
                } else if (type == Date.class) {
                    field.set(model, isNull ? null : new Date(cursor.getLong(index)));
                } else if (isNull) {
                    continue;
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        }
    }
}
