/* Stand-in for xUtils 2's DbUtils (not served by any registry): stores model objects in an
 * android.database.sqlite database, one table per class.
 * - Table name: @Table(name) on the class, else its simple name. Created on first use
 *   (CREATE TABLE IF NOT EXISTS); columns a class gained later are added with ALTER TABLE.
 * - Columns: the non-static, non-transient fields (superclasses' included) of type String,
 *   int/Integer, long/Long, short, byte, boolean (0/1), float, double, java.util.Date (as epoch ms)
 *   and byte[]; other fields are not stored. Column name = field name.
 * - Id: the @Id field, else a field named "id" or "_id". An int/long id is AUTOINCREMENT: a value
 *   of 0 (or null) lets SQLite assign it; any other id type is a plain PRIMARY KEY.
 * - Values always travel as bound arguments or ContentValues, never inside the SQL text; names are
 *   double-quoted, so fields may be called like SQL keywords.
 * create(context[, name]) returns one shared instance per database file until close(). */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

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
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    private static final String DEFAULT_DB_NAME = "xUtils.db";

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<Class<?>, Model>();

    private final Context context;
    private final String dbName;
    private volatile SQLiteDatabase db;
    /** Tables already created and brought up to date in this database. */
    private final Set<String> readyTables = ConcurrentHashMap.newKeySet();
    /** Held while a table is created, altered or dropped. */
    private final Object tableLock = new Object();

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public static DbUtils create(Context context) {
        return create(context, DEFAULT_DB_NAME);
    }

    public static DbUtils create(Context context, String dbName) {
        synchronized (INSTANCES) {
            String path = context.getDatabasePath(dbName).getAbsolutePath();
            DbUtils dbUtils = INSTANCES.get(path);
            if (dbUtils == null) {
                Context app = context.getApplicationContext();
                dbUtils = new DbUtils(app != null ? app : context, dbName);
                INSTANCES.put(path, dbUtils);
            }
            return dbUtils;
        }
    }

    /** Closes the database; a later create() opens it again (so does further use of this object). */
    public void close() {
        synchronized (INSTANCES) {
            INSTANCES.values().remove(this);
        }
        synchronized (this) {
            if (db != null) {
                db.close();
                db = null;
            }
        }
    }

    // ------------------------------------------------------------------ writing

    /** Inserts the entity (an id of 0 is assigned by SQLite but not written back). */
    public void save(Object entity) throws DbException {
        try {
            insert(entity, false);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(entities, Mode.SAVE);
    }

    /** Inserts the entity and writes an auto-assigned id back into its id field. */
    public void saveBindingId(Object entity) throws DbException {
        try {
            insert(entity, true);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        inTransaction(entities, Mode.SAVE_BINDING_ID);
    }

    /** Inserts (binding the new id) when the id is auto and 0, else inserts or replaces the row with that id. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            saveOrUpdateRow(entity);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(entities, Mode.SAVE_OR_UPDATE);
    }

    /** Updates the row with the entity's id: all columns, or only the named ones. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        if (entity == null) {
            return;
        }
        Model model = model(entity.getClass());
        Object id = idValueOrFail(model, entity);
        try {
            SQLiteDatabase d = ensureTable(model);
            ContentValues values = new ContentValues();
            Set<String> only = null;
            if (updateColumnNames != null && updateColumnNames.length > 0) {
                only = new HashSet<String>();
                for (String name : updateColumnNames) {
                    only.add(name.toLowerCase(Locale.US));
                }
            }
            for (Field f : model.columns) {
                if (f == model.id) {
                    continue;
                }
                if (only != null && !only.contains(f.getName().toLowerCase(Locale.US))) {
                    continue;
                }
                putValue(values, quote(f.getName()), get(f, entity));
            }
            if (values.size() == 0) {
                return;
            }
            WhereBuilder where = WhereBuilder.b(model.id.getName(), "=", id);
            d.update(quote(model.table), values, where.getSql(), toArray(where.getArgs()));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Model model = model(entity.getClass());
        deleteById(entity.getClass(), idValueOrFail(model, entity));
    }

    /** Deletes the rows of the class's table that match where (all rows when where is null). */
    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Model model = model(entityType);
        try {
            SQLiteDatabase d = ensureTable(model);
            if (where == null || where.getSql().length() == 0) {
                d.delete(quote(model.table), null, null);
            } else {
                d.delete(quote(model.table), where.getSql(), toArray(where.getArgs()));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Model model = model(entityType);
        if (model.id == null) {
            throw new DbException("no id field in " + entityType.getName());
        }
        delete(entityType, WhereBuilder.b(model.id.getName(), "=", idValue));
    }

    // ------------------------------------------------------------------ reading

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, 0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector, 1);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Model model = model(entityType);
        if (model.id == null) {
            throw new DbException("no id field in " + entityType.getName());
        }
        return findFirst(Selector.from(entityType).where(model.id.getName(), "=", idValue));
    }

    // ------------------------------------------------------------------ tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        try {
            ensureTable(model(entityType));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        Model model = model(entityType);
        try {
            synchronized (tableLock) {
                database().execSQL("DROP TABLE IF EXISTS " + quote(model.table));
                readyTables.remove(model.table);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------ internals

    private enum Mode { SAVE, SAVE_BINDING_ID, SAVE_OR_UPDATE }

    private void inTransaction(List<?> entities, Mode mode) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            // Tables are made ready before the transaction, so no thread waits for tableLock while
            // it holds the database's connection.
            Set<Class<?>> types = new HashSet<Class<?>>();
            for (Object entity : entities) {
                if (entity != null && types.add(entity.getClass())) {
                    ensureTable(model(entity.getClass()));
                }
            }
            SQLiteDatabase d = database();
            d.beginTransaction();
            try {
                for (Object entity : entities) {
                    if (entity == null) {
                        continue;
                    }
                    if (mode == Mode.SAVE_OR_UPDATE) {
                        saveOrUpdateRow(entity);
                    } else {
                        insert(entity, mode == Mode.SAVE_BINDING_ID);
                    }
                }
                d.setTransactionSuccessful();
            } finally {
                d.endTransaction();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void saveOrUpdateRow(Object entity) {
        Model model = model(entity.getClass());
        if (model.id == null || (model.autoId && isUnset(get(model.id, entity)))) {
            insert(entity, true);
            return;
        }
        SQLiteDatabase d = ensureTable(model);
        d.insertWithOnConflict(quote(model.table), null, contentValues(model, entity, true),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void insert(Object entity, boolean bindId) {
        Model model = model(entity.getClass());
        SQLiteDatabase d = ensureTable(model);
        boolean autoAssigned = model.autoId && isUnset(get(model.id, entity));
        ContentValues values = contentValues(model, entity, !autoAssigned);
        String nullColumnHack = model.autoId ? quote(model.id.getName()) : null;
        long rowId = d.insertOrThrow(quote(model.table), nullColumnHack, values);
        if (bindId && autoAssigned) {
            Class<?> t = model.id.getType();
            Object idValue = (t == int.class || t == Integer.class) ? (Object) (int) rowId : (Object) rowId;
            set(model.id, entity, idValue);
        }
    }

    private List<Object> query(Selector selector, int limit) throws DbException {
        Model model = model(selector.getEntityType());
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            SQLiteDatabase d = ensureTable(model);
            List<String> args = new ArrayList<String>();
            String sql = selector.toSql(model.table, args, limit);
            cursor = d.rawQuery(sql, toArray(args));
            while (cursor.moveToNext()) {
                result.add(read(model, cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private Object read(Model model, Cursor cursor) {
        Object entity = model.newInstance();
        for (Field f : model.columns) {
            int index = cursor.getColumnIndex(f.getName());
            if (index < 0) {
                continue;
            }
            Class<?> t = f.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    set(f, entity, null);
                }
                continue;
            }
            Object v;
            if (t == String.class) {
                v = cursor.getString(index);
            } else if (t == int.class || t == Integer.class) {
                v = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                v = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                v = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) cursor.getInt(index);
            } else if (t == boolean.class || t == Boolean.class) {
                v = cursor.getInt(index) != 0;
            } else if (t == float.class || t == Float.class) {
                v = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                v = cursor.getDouble(index);
            } else if (t == java.sql.Date.class) {
                v = new java.sql.Date(cursor.getLong(index));
            } else if (Date.class.isAssignableFrom(t)) {
                v = new Date(cursor.getLong(index));
            } else if (t == byte[].class) {
                v = cursor.getBlob(index);
            } else {
                continue;
            }
            set(f, entity, v);
        }
        return entity;
    }

    private ContentValues contentValues(Model model, Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        for (Field f : model.columns) {
            if (f == model.id && !withId) {
                continue;
            }
            putValue(values, quote(f.getName()), get(f, entity));
        }
        return values;
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            values.put(key, ((Number) v).intValue());
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float) {
            values.put(key, (Float) v);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof Date) {
            values.put(key, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(key, (byte[]) v);
        } else {
            values.put(key, v.toString());
        }
    }

    private static boolean isUnset(Object idValue) {
        return idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0);
    }

    private static Object idValueOrFail(Model model, Object entity) throws DbException {
        if (model.id == null) {
            throw new DbException("no id field in " + model.type.getName());
        }
        Object id = get(model.id, entity);
        if (id == null) {
            throw new DbException("id of " + model.type.getName() + " is null");
        }
        return id;
    }

    private SQLiteDatabase database() {
        SQLiteDatabase d = db;
        if (d != null && d.isOpen()) {
            return d;
        }
        synchronized (this) {
            if (db == null || !db.isOpen()) {
                db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            }
            return db;
        }
    }

    /** Creates the model's table if needed and adds columns missing from an older version of it. */
    private SQLiteDatabase ensureTable(Model model) {
        SQLiteDatabase d = database();
        if (readyTables.contains(model.table)) {
            return d;
        }
        synchronized (tableLock) {
            if (!readyTables.contains(model.table)) {
                createOrAlter(d, model);
            }
        }
        return d;
    }

    private void createOrAlter(SQLiteDatabase d, Model model) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(model.table)).append(" (");
        boolean first = true;
        for (Field f : model.columns) {
            sql.append(first ? "" : ", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            if (f == model.id) {
                sql.append(model.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        sql.append(')');
        d.execSQL(sql.toString());

        Set<String> existing = new HashSet<String>();
        Cursor c = d.rawQuery("PRAGMA table_info(" + quote(model.table) + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        for (Field f : model.columns) {
            if (!existing.contains(f.getName().toLowerCase(Locale.US))) {
                d.execSQL("ALTER TABLE " + quote(model.table) + " ADD COLUMN " + quote(f.getName()) + " "
                        + sqlType(f.getType()));
            }
        }
        readyTables.add(model.table);
    }

    private static String[] toArray(List<String> args) {
        return args.toArray(new String[args.size()]);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** SQLite column type for a field type, or null when DbUtils does not store such fields. */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) {
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Model model(Class<?> type) {
        Model m = MODELS.get(type);
        if (m == null) {
            m = new Model(type);
            MODELS.put(type, m);
        }
        return m;
    }

    /** What DbUtils reads from a model class by reflection. */
    private static final class Model {
        final Class<?> type;
        final String table;
        final List<Field> columns = new ArrayList<Field>();
        final Field id;
        final boolean autoId;

        Model(Class<?> type) {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            String name = (t != null && t.name().length() > 0) ? t.name() : type.getSimpleName();
            if (name.indexOf('"') >= 0) {
                throw new IllegalArgumentException("bad table name: " + name);
            }
            table = name;

            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Set<String> seen = new HashSet<String>();
            Field annotated = null;
            Field named = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null || f.getName().indexOf('$') >= 0) {
                        continue;
                    }
                    // SQLite column names ignore case: the first of two such fields wins.
                    if (!seen.add(f.getName().toLowerCase(Locale.US))) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class) && annotated == null) {
                        annotated = f;
                    }
                    if (named == null && (f.getName().equalsIgnoreCase("id") || f.getName().equalsIgnoreCase("_id"))) {
                        named = f;
                    }
                }
            }
            id = annotated != null ? annotated : named;
            Class<?> idType = id == null ? null : id.getType();
            autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
            if (id != null) {
                // The key column goes first in CREATE TABLE.
                columns.remove(id);
                columns.add(0, id);
            }
        }

        Object newInstance() {
            try {
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + type.getName() + ": " + e, e);
            }
        }
    }
}
