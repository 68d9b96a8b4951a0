// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: keeps beans in SQLite
// through Android's SQLiteDatabase, one table per bean class, one column per field of the bean
// (Strings, numbers and booleans; static and transient fields are left out).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    /**
     * The file is named dbutils.db in this stub, whereas xUtils 2 names its default database
     * xUtils.db.
     */
    private static final String DB_NAME = "dbutils.db";

    private static DbUtils instance;

    private final Context context;
    private final SQLiteDatabase database;

    private DbUtils(Context context) {
        this.context = context;
        database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /** One open database per application. */
    public static synchronized DbUtils create(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application || !instance.database.isOpen()) {
            instance = new DbUtils(application);
        }
        return instance;
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            List<Field> fields = columns(entity.getClass());
            createTable(entity.getClass(), fields);
            ContentValues values = new ContentValues();
            for (Field field : fields) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            database.insertOrThrow(table(entity.getClass()), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        try {
            createTable(entityType, columns(entityType));
            database.delete(table(entityType), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        // With nothing saved yet, this stub creates the table and returns an empty list, unlike
        // xUtils 2, which returns null when the table does not exist.
        return find(entityType, null);
    }

    public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
        List<T> found = find(entityType, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    private <T> List<T> find(Class<T> entityType, String limit) throws DbException {
        List<T> list = new ArrayList<T>();
        try {
            List<Field> fields = columns(entityType);
            createTable(entityType, fields);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Cursor cursor = database.query(table(entityType), null, null, null, null, null, "rowid", limit);
            try {
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, value(field.getType(), cursor.getString(index)));
                        }
                    }
                    list.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    /**
     * Tables in this stub get untyped columns and no id column, unlike xUtils 2, which makes the
     * bean's id field the primary key.
     */
    private void createTable(Class<?> entityType, List<Field> fields) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(table(entityType)).append("\" (");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(fields.get(i).getName()).append('"');
        }
        database.execSQL(sql.append(')').toString());
    }

    private static String table(Class<?> entityType) {
        return entityType.getName().replace('.', '_').replace('$', '_');
    }

    /** The bean's own and inherited fields that hold a String, a number or a boolean. */
    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || !storable(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean storable(Class<?> type) {
        return type == String.class || type.isPrimitive() && type != char.class && type != void.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    private static Object value(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return "1".equals(text) || "true".equals(text);
        }
        return null;
    }
}
