/*
 * Maps one entity class to one SQLite table through reflection. The constructor collects the
 * annotated fields, superclass first, and rebuilds the table when its recorded version differs.
 * After that, the save, update, query and delete calls turn entities into ContentValues and cursor
 * rows back into entities. Every public call asks the helper for a database, so none needs an open
 * step first. The field list is the only description of the columns, so its order drives CREATE
 * TABLE, writing and reading alike.
 */
package com.ralsadex.framework.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;
import com.ralsadex.framework.db.sqlite.Selector;
import com.ralsadex.framework.db.sqlite.WhereBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 实体管理类：一个实体类对应一张表。
 * Only @Id and @Column fields are stored, in columns named as the fields. Numbers, booleans,
 * String and byte[] are stored natively; other types as JSON text (an abstract type, or a value
 * that cannot be converted, is stored as NULL). When a ColumnValueProcessor is given it converts
 * every value instead.
 */
public class EntityManager<T> {

    /**
     * 数据库版本升级回调
     */
    public interface UpdateListener {
        public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Records each entity table's @Table version; a table whose version changed is rebuilt.
     */
    private static final String VERSION_TABLE = "entity_table_version";
    /**
     * One shared Gson instance converts every non-native field to and from JSON text.
     */
    private static final Gson sGson = new Gson();

    private final ISQLiteOpenHelper mHelper;
    private final Class<T> mClass;
    private final String mTable;
    private final ColumnValueProcessor mProcessor;
    private Field mIdField;
    /**
     * Every stored field, with superclass fields before the subclass's own.
     */
    private final List<Field> mFields = new ArrayList<Field>();

    EntityManager(ISQLiteOpenHelper helper, Class<T> clazz, String table, ColumnValueProcessor processor) {
        mHelper = helper;
        mClass = clazz;
        mTable = table;
        mProcessor = processor;
        // The fields must be known before checkTable, which builds the CREATE TABLE statement from
        // them.
        collectFields(clazz);
        Table t = clazz.getAnnotation(Table.class);
        // A class without @Table counts as version 0.
        checkTable(t == null ? 0 : t.version());
    }

    private void collectFields(Class<?> clazz) {
        if (clazz == null || clazz == Object.class) {
            return;
        }
        // Superclass first, so inherited columns come before the subclass's own.
        collectFields(clazz.getSuperclass());
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields are never columns, even when annotated.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            boolean isId = field.isAnnotationPresent(Id.class);
            if (isId || field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                mFields.add(field);
                if (isId) {
                    mIdField = field;
                }
            }
        }
    }

    private void checkTable(int version) {
        ISQLiteDatabase db = mHelper.getWritableDatabase();
        // A class-wide lock stops two managers from both reading an old version and rebuilding the
        // same table at once.
        synchronized (EntityManager.class) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " (name TEXT PRIMARY KEY, version INTEGER)");
            Cursor cursor = db.rawQuery("SELECT version FROM " + VERSION_TABLE + " WHERE name = ?", new String[]{mTable});
            int oldVersion;
            try {
                // -1 when the table has no row yet, so the first call builds the table for any
                // declared version other than -1.
                oldVersion = cursor.moveToFirst() ? cursor.getInt(0) : -1;
            } finally {
                cursor.close();
            }
            // Same version: the table and its rows are kept as they are.
            if (oldVersion == version) {
                return;
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(mTable)).append(" (");
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                // Each column is named after its field and typed by sqlType, e.g. a long id
                // becomes "id" INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid.
                sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                if (field == mIdField) {
                    sql.append(" PRIMARY KEY");
                }
            }
            sql.append(')');
            // Drop, create and version record commit together. A version change discards every
            // existing row, because nothing is migrated.
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS " + quote(mTable));
                db.execSQL(sql.toString());
                db.execSQL("INSERT OR REPLACE INTO " + VERSION_TABLE + " (name, version) VALUES (?, ?)",
                        new Object[]{mTable, version});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts the entity. A zero id lets SQLite assign one, which is written back to the id field.
     * An insert that fails (e.g. an id already present) is skipped.
     */
    public void save(T entity) {
        insert(mHelper.getWritableDatabase(), entity);
    }

    public void saveAll(List<T> entities) {
        ISQLiteDatabase db = mHelper.getWritableDatabase();
        // One transaction for the whole list, so an exception part-way rolls back the earlier
        // inserts too.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                insert(db, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the row with the entity's id when there is one, otherwise inserts.
     */
    public void saveOrUpdate(T entity) {
        saveOrUpdate(mHelper.getWritableDatabase(), entity);
    }

    public void saveOrUpdateAll(List<T> entities) {
        ISQLiteDatabase db = mHelper.getWritableDatabase();
        // As in saveAll, an exception part-way rolls back the whole list.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                saveOrUpdate(db, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<T> findAll() {
        // A null selector means no where clause and no ordering, so every row is returned.
        return findAll(null);
    }

    public List<T> findAll(Selector selector) {
        return query(selector, null);
    }

    /**
     * @return the first match, or null
     */
    public T findFirst(Selector selector) {
        // "1" is passed as the LIMIT, so SQLite returns at most one row.
        List<T> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Deletes every row that matches.
     */
    public void delete(WhereBuilder where) {
        mHelper.getWritableDatabase().delete(quote(mTable), where.getClause(), where.getArgs());
    }

    public void deleteAll() {
        // A null where clause deletes every row but keeps the table and its version record.
        mHelper.getWritableDatabase().delete(quote(mTable), null, null);
    }

    /**
     * Closes the database; the next call on any manager of it opens it again.
     */
    public void close() {
        mHelper.getWritableDatabase().close();
    }

    private void insert(ISQLiteDatabase db, T entity) {
        long rowId = db.insert(quote(mTable), null, toContentValues(entity));
        // A rowId of -1 means the insert failed, so the entity is left unchanged.
        if (rowId != -1 && mIdField != null) {
            setId(entity, rowId);
        }
    }

    private void saveOrUpdate(ISQLiteDatabase db, T entity) {
        // With no @Id field the id is null, which isZero treats as zero, so the entity is always
        // inserted.
        Object id = mIdField == null ? null : get(mIdField, entity);
        if (!isZero(id)) {
            // The id is bound as text, e.g. id 7 binds "7"; mIdField is non-null here because a
            // non-zero id needs one.
            int rows = db.update(quote(mTable), toContentValues(entity), quote(mIdField.getName()) + " = ?",
                    new String[]{String.valueOf(id)});
            // Zero rows updated means no row has this id yet, so it falls through to insert with
            // the given id.
            if (rows > 0) {
                return;
            }
        }
        insert(db, entity);
    }

    private List<T> query(Selector selector, String limit) {
        WhereBuilder where = selector == null ? null : selector.getWhere();
        // Null columns select every column; fromCursor looks each field up by name, so column
        // order does not matter.
        Cursor cursor = mHelper.getReadableDatabase().query(quote(mTable), null,
                where == null ? null : where.getClause(), where == null ? null : where.getArgs(),
                null, null, selector == null ? null : selector.getOrderBy(), limit);
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ContentValues toContentValues(T entity) {
        ContentValues values = new ContentValues();
        for (Field field : mFields) {
            Object value = get(field, entity);
            String name = field.getName();
            // A zero or null id is left out so SQLite assigns one; for an INTEGER PRIMARY KEY that
            // is the new rowid.
            if (field == mIdField && isZero(value)) {
                continue;
            }
            // A processor takes over all conversion, native types included.
            if (mProcessor != null) {
                value = mProcessor.processSet(value, field.getType(), name);
            } else if (value != null && !isNative(field.getType())) {
                value = toJson(field, value);
            }
            put(values, name, value);
        }
        return values;
    }

    private T fromCursor(Cursor cursor) {
        T entity = newEntity();
        for (Field field : mFields) {
            // A field with no column, e.g. one added to the class without a version change, keeps
            // the value the constructor gave it.
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            // SQL NULL stays null instead of going through the typed getters, which would turn it
            // into 0 or false.
            Object value = cursor.isNull(index) ? null : read(cursor, index, type);
            if (mProcessor != null) {
                value = mProcessor.processGet(value, type, field.getName());
            } else if (value != null && !isNative(type)) {
                // Non-native columns were stored as JSON text, so read returned a String here.
                value = fromJson(field, (String) value);
            }
            // Field.set throws for a null on a primitive, so such a field keeps its default
            // instead.
            if (value != null || !type.isPrimitive()) {
                set(field, entity, value);
            }
        }
        return entity;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            // put stores booleans as 0 or 1; any non-zero value reads back as true.
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        // Strings, and every type stored as JSON, are read as text.
        return cursor.getString(index);
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            // SQLite has no boolean type, so true and false become 1 and 0 in an INTEGER column.
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            // Float and Double are widened to double for the REAL column, e.g. 1.5f becomes 1.5.
            values.put(name, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            // Every other Number, such as Integer, Long, Short or Byte, is stored as a long.
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            values.put(name, (byte[]) value);
        } else {
            // Strings and JSON text end here; any other object a processor returns is stored as
            // its toString.
            values.put(name, value.toString());
        }
    }

    private static boolean isNative(Class<?> type) {
        // The types stored without JSON: primitives, their boxes, String and byte[].
        return type.isPrimitive() || type == String.class || type == byte[].class || type == Boolean.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
                || type == Float.class || type == Double.class;
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == String.class || !isNative(type)) {
            return "TEXT";
        }
        // Integers, longs, shorts, bytes, booleans and their boxes all land here; e.g. a boolean
        // field becomes INTEGER, while a List field got TEXT above.
        return "INTEGER";
    }

    /**
     * Gson can build collections and maps, and concrete classes; nothing else is stored.
     */
    private static boolean isJsonType(Class<?> type) {
        // Interfaces and abstract classes are refused, apart from Collection and Map, because Gson
        // has no class to build them as on read; e.g. List passes, Runnable does not.
        return Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
                || (!type.isInterface() && !Modifier.isAbstract(type.getModifiers()));
    }

    private static String toJson(Field field, Object value) {
        if (!isJsonType(field.getType())) {
            return null;
        }
        try {
            // getGenericType keeps type arguments, so a List<Foo> field is written with its
            // element type.
            return sGson.toJson(value, field.getGenericType());
        } catch (RuntimeException e) {
            // A value Gson cannot serialize is stored as NULL instead of failing the whole save.
            return null;
        }
    }

    private static Object fromJson(Field field, String json) {
        if (!isJsonType(field.getType())) {
            return null;
        }
        try {
            return sGson.fromJson(json, field.getGenericType());
        } catch (RuntimeException e) {
            // Unparseable text reads as null, so one bad column does not fail the query.
            return null;
        }
    }

    private static boolean isZero(Object id) {
        // Null and numeric zero both mean "no id"; a non-null non-numeric id, such as a String,
        // never counts as zero.
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
    }

    private void setId(T entity, long rowId) {
        Class<?> type = mIdField.getType();
        // Only int and long id fields receive the generated rowid; other id types keep their
        // value.
        if (type == int.class || type == Integer.class) {
            set(mIdField, entity, (int) rowId);
        } else if (type == long.class || type == Long.class) {
            set(mIdField, entity, rowId);
        }
    }

    private T newEntity() {
        try {
            // The entity class needs a no-argument constructor; it may be private because access
            // is forced.
            Constructor<T> constructor = mClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // A missing or failing constructor becomes an unchecked exception that ends the query.
            throw new IllegalStateException("cannot create " + mClass.getName(), e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String name) {
        // Double quotes make table and column names identifiers in SQLite, so names that are
        // keywords still work.
        return '"' + name + '"';
    }
}
