// Replacement for LitePal's DataSupport (not served by the registry): each model class is a table named
// after the class, with an "id" row-id column and one column per non-static, non-transient field
// (numbers, booleans and text as such, other types such as lists as Gson JSON text).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class DataSupport {

    private static final Gson GSON = new Gson();

    /** Row id once saved or loaded; transient, so Gson and the models' own fields ignore it. */
    private transient long baseObjId;

    /**
     * Updates this object's row if it was saved or loaded and the row still exists, otherwise inserts a
     * new row (whatever the model's id field holds) and writes the new row id into that field.
     */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = table(db, getClass());
            ContentValues values = new ContentValues();
            for (Field field : fields(getClass())) {
                put(values, '"' + field.getName() + '"', field.get(this));
            }
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long rowId = db.insert(table, null, values);
            if (rowId < 0) {
                return false;
            }
            baseObjId = rowId;
            Field idField = idField(getClass());
            if (idField != null) {
                idField.set(this, idField.getType() == int.class || idField.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
            return true;
        } catch (Exception e) {
            Log.e("LitePal", "save " + getClass().getSimpleName(), e);
            return false;
        }
    }

    public static <T extends DataSupport> void saveAll(Collection<T> models) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** All rows, in id (insertion) order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, null, null);
    }

    /** conditions: a where clause with ? placeholders, then its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /** conditions as in where(); none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = table(db, modelClass);
        if (conditions == null || conditions.length == 0) {
            return db.delete(table, "1", null);
        }
        return db.delete(table, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    static <T> List<T> find(Class<T> modelClass, String selection, String[] args) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = table(db, modelClass);
        List<Field> fields = fields(modelClass);
        String[] columns = new String[fields.size() + 1];
        columns[0] = "id";
        for (int i = 0; i < fields.size(); i++) {
            columns[i + 1] = '"' + fields.get(i).getName() + '"';
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table, columns, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    if (!cursor.isNull(i + 1)) {
                        fields.get(i).set(model, read(cursor, i + 1, fields.get(i)));
                    }
                }
                long rowId = cursor.getLong(0);
                ((DataSupport) model).baseObjId = rowId;
                Field idField = idField(modelClass);
                if (idField != null) {
                    idField.set(model, idField.getType() == int.class || idField.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
                }
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /** Creates the table of modelClass if it does not exist yet and returns its name. */
    private static String table(SQLiteDatabase db, Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            sql.append(", \"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
        }
        // This statement runs on every save, find and delete, and it only creates a missing table,
        // so a field added to a model later gets no column. LitePal instead creates and upgrades
        // tables from the mapping list and version in litepal.xml.
        db.execSQL(sql.append(')').toString());
        return table;
    }

    /** The stored fields, from the model class up to DataSupport; the model's id field is the id column. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> t = field.getType();
                if (field.getName().equalsIgnoreCase("id") && !Modifier.isStatic(field.getModifiers())
                        && (t == long.class || t == Long.class || t == int.class || t == Integer.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof String || value instanceof Character) {
            values.put(column, value.toString());
        } else {
            // Any other type, such as a list, is stored in a single TEXT column as Gson JSON and
            // read back with the field's generic type. LitePal instead keeps generic collection
            // fields in separate tables.
            values.put(column, GSON.toJson(value));
        }
    }

    private static Object read(Cursor cursor, int i, Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        if (t == double.class || t == Double.class) return cursor.getDouble(i);
        if (t == String.class) return cursor.getString(i);
        if (t == char.class || t == Character.class) return cursor.getString(i).charAt(0);
        return GSON.fromJson(cursor.getString(i), field.getGenericType());
    }
}
