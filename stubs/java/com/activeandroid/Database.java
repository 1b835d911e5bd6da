// Part of the ActiveAndroid stand-in (com.activeandroid): the open database, table creation and row mapping.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Database {

    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private Database() {
    }

    public static synchronized void open(Context context, String name, int version) {
        close();
        sDatabase = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        // The version is only stored on the database, and no migration scripts run, unlike
        // ActiveAndroid, which applies its numbered migration SQL files when the version rises.
        sDatabase.setVersion(version);
    }

    public static synchronized void close() {
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        sCreated.clear();
    }

    /**
     * The open database, with the table of the given model created if it did not exist yet.
     */
    public static synchronized SQLiteDatabase get(Class<?> type) {
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                Column column = field.getAnnotation(Column.class);
                // Only float becomes REAL here, so a double, Double or Float field gets an INTEGER
                // column; ActiveAndroid stores all of these as REAL.
                sql.append(", ").append(column.name()).append(t == String.class ? " TEXT" : t == float.class ? " REAL" : " INTEGER")
                        .append(column.unique() ? " UNIQUE" : "");
            }
            sDatabase.execSQL(sql.append(")").toString());
        }
        return sDatabase;
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /**
     * Runs a query on the model's table and builds one model per row.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> query(Class<?> type, String sql, String[] args) {
        List<T> models = new ArrayList<>();
        Cursor cursor = get(type).rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T model = (T) type.newInstance();
                model.mId = cursor.getLong(cursor.getColumnIndex("Id"));
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    Class<?> t = field.getType();
                    Object value;
                    if (t == String.class) value = cursor.getString(i);
                    else if (t == boolean.class) value = cursor.getInt(i) != 0;
                    else if (t == int.class) value = cursor.getInt(i);
                    else if (t == long.class) value = cursor.getLong(i);
                    else if (t == float.class) value = cursor.getFloat(i);
                    else value = cursor.isNull(i) ? null : single(t, cursor.getLong(i));
                    field.set(model, value);
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    private static Model single(Class<?> type, long id) {
        List<Model> models = query(type, "SELECT * FROM " + tableName(type) + " WHERE Id = ?", new String[]{String.valueOf(id)});
        return models.isEmpty() ? null : models.get(0);
    }

    static void save(Model model) {
        Class<?> type = model.getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value instanceof Model) value = ((Model) value).getId();
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Float) values.put(name, (Float) value);
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = get(type);
        if (model.mId == null) {
            long id = db.insert(tableName(type), null, values);
            if (id != -1) model.mId = id;
        } else {
            db.update(tableName(type), values, "Id = ?", new String[]{model.mId.toString()});
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
