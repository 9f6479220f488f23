/*
 * Replacement for xUtils 2 (com.lidroid.xutils), written for this project: only the members the
 * app calls. A small ORM over android.database.sqlite:
 * - table name: @Table(name), else the class's simple name; a table is created when first used;
 * - columns: fields with @Column(column), plus un-annotated fields of simple types (int, long,
 *   double, boolean, their boxed types, String), superclass fields included; static, transient
 *   and other fields (e.g. a View) are not stored;
 * - the integer column "id" is the primary key: an entity whose id is 0 gets an autoincrement id,
 *   which is written back to the object; a non-zero id is stored as given (server ids stay the
 *   rows' ids).
 * Values always go to SQLite as parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final String ID_COLUMN = "id";

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * 打开（或创建）应用的数据库
     */
    public static DbUtils create(Context context) {
        SQLiteDatabase db = context.getApplicationContext()
                .openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        return new DbUtils(db);
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        createTable(TableInfo.of(entityType));
    }

    /**
     * 表中的第一条记录，没有记录时返回null
     */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        createTable(table);
        List<T> result = query(entityType, table, null, null, "1");
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * 满足条件的所有记录，没有记录时返回空列表
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        TableInfo table = TableInfo.of(entityType);
        createTable(table);
        WhereBuilder where = selector.getWhereBuilder();
        if (where == null) {
            return query(entityType, table, null, null, null);
        }
        return query(entityType, table, where.getWhereClause(), where.getWhereArgs(), null);
    }

    public void save(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        createTable(table);
        insert(table, entity, SQLiteDatabase.CONFLICT_NONE);
    }

    public void saveAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                TableInfo table = TableInfo.of(entity.getClass());
                createTable(table);
                insert(table, entity, SQLiteDatabase.CONFLICT_NONE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * id不为0且已存在时替换该记录，否则插入
     */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        createTable(table);
        insert(table, entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 用entity的值更新满足条件的记录的所有列（id列不更新）
     */
    public void update(Object entity, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        createTable(table);
        ContentValues values = new ContentValues();
        for (int i = 0; i < table.columns.size(); i++) {
            if (table.isIdColumn(i)) {
                continue;
            }
            putValue(values, table.columns.get(i), readField(table.fields.get(i), entity));
        }
        try {
            database.update(quote(table.tableName), values, whereBuilder.getWhereClause(),
                    whereBuilder.getWhereArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * 按id删除
     */
    public void delete(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        createTable(table);
        try {
            database.delete(quote(table.tableName), quote(ID_COLUMN) + " = ?",
                    new String[]{String.valueOf(idValue(table, entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        createTable(table);
        try {
            database.delete(quote(table.tableName), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void createTable(TableInfo table) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(quote(table.tableName)).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(table.columns.get(i)));
            if (table.isIdColumn(i)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(' ').append(sqlType(table.fields.get(i).getType()));
            }
        }
        sql.append(')');
        try {
            database.execSQL(sql.toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void insert(TableInfo table, Object entity, int conflictAlgorithm) throws DbException {
        long id = table.idField == null ? 0 : idValue(table, entity);
        ContentValues values = new ContentValues();
        for (int i = 0; i < table.columns.size(); i++) {
            // id为0时不写id列，由SQLite自增
            if (table.isIdColumn(i) && id == 0) {
                continue;
            }
            putValue(values, table.columns.get(i), readField(table.fields.get(i), entity));
        }
        long rowId;
        try {
            rowId = database.insertWithOnConflict(quote(table.tableName), null, values,
                    conflictAlgorithm);
        } catch (SQLException e) {
            throw new DbException(e);
        }
        if (rowId == -1) {
            throw new DbException("insert into " + table.tableName + " failed");
        }
        if (table.idField != null && id == 0) {
            writeId(table.idField, entity, rowId);
        }
    }

    private <T> List<T> query(Class<T> entityType, TableInfo table, String selection,
                              String[] selectionArgs, String limit) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(quote(table.tableName), null, selection, selectionArgs,
                    null, null, null, limit);
            while (cursor.moveToNext()) {
                result.add(toEntity(entityType, table, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static <T> T toEntity(Class<T> entityType, TableInfo table, Cursor cursor)
            throws DbException {
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (int i = 0; i < table.columns.size(); i++) {
                int index = cursor.getColumnIndex(table.columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = table.fields.get(i);
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static long idValue(TableInfo table, Object entity) throws DbException {
        Object value = readField(table.idField, entity);
        return value == null ? 0 : ((Number) value).longValue();
    }

    private static void writeId(Field idField, Object entity, long id) throws DbException {
        try {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(entity, (int) id);
            } else {
                idField.set(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object readField(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else {
            values.put(column, value.toString());
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean isSimpleType(Class<?> type) {
        return type == int.class || type == Integer.class
                || type == long.class || type == Long.class
                || type == double.class || type == Double.class
                || type == boolean.class || type == Boolean.class
                || type == String.class;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /**
     * 一个实体类对应的表名、列名和字段
     */
    private static class TableInfo {
        String tableName;
        final List<String> columns = new ArrayList<String>();
        final List<Field> fields = new ArrayList<Field>();
        Field idField;

        static TableInfo of(Class<?> entityType) {
            TableInfo info = new TableInfo();
            Table table = entityType.getAnnotation(Table.class);
            info.tableName = table != null ? table.name() : entityType.getSimpleName();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // The type check comes before the @Column lookup, so a float, Date or other
                    // field is skipped even when it carries @Column, whereas xUtils stores such
                    // types through its column converters.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || !isSimpleType(field.getType())) {
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    String name = column != null ? column.column() : field.getName();
                    if (info.columns.contains(name)) {
                        continue;
                    }
                    field.setAccessible(true);
                    info.columns.add(name);
                    info.fields.add(field);
                    Class<?> type = field.getType();
                    // Only a field whose column name is "id" and whose type is int or long becomes
                    // the key; unlike xUtils, neither an @Id annotation nor a field named "_id" is
                    // recognised.
                    if (ID_COLUMN.equals(name) && (type == int.class || type == Integer.class
                            || type == long.class || type == Long.class)) {
                        info.idField = field;
                    }
                }
            }
            return info;
        }

        boolean isIdColumn(int index) {
            return idField != null && fields.get(index) == idField;
        }
    }
}
