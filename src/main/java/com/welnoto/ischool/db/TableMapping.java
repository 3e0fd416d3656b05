/*
 * Builds, by reflection, the column map for a model class and caches one map per class. The
 * constructor walks the fields from ClassExtensions.getAllDeclaredFields and skips static and
 * final ones. It puts IDbModel-typed fields into foreignModels and the rest, unless DbIgnore, into
 * columns. It marks the row id and the data primary key and indexes the columns by lowercased
 * name. Column then reads and writes a field's value on a model instance, reporting failures to
 * the crash reporter instead of throwing.
 */
package com.welnoto.ischool.db;

import com.tencent.bugly.crashreport.CrashReport;
import com.welnoto.ischool.common.ClassExtensions;
import com.welnoto.ischool.common.CrashReportException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;

import net.sqlcipher.Cursor;

/**
 * 数据模型类与表的映射：表名为类的简单名称，每个字段（含父类字段）对应一列，列名为字段名或DbAlias。
 * 静态、final和DbIgnore的字段不是列；类型实现IDbModel的字段（无论是否DbIgnore）是外联模型，
 * 联表查询时整体填充。
 */
class TableMapping {

    /**
     * 一列与其对应的字段
     */
    static class Column {
        /**
         * The SQL column name: the field name or the DbAlias value. It stays null for entries in
         * foreignModels, which never reach the naming step.
         */
        public String name;
        public Field property;
        public Class<?> propertyType;
        public boolean isRowId;
        /**
         * The row id or the data primary key; updates leave these columns as they are.
         */
        public boolean isPrimaryKey;

        /**
         * A failed read returns null, so the caller cannot tell it from a field that holds null.
         */
        public Object getProperty(Object model) {
            try {
                return property.get(model);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException(
                        "不能读取字段" + property.getName() + "的值", e));
                return null;
            }
        }

        /**
         * A failed write is reported and swallowed, and the model keeps the value it had.
         */
        public void setProperty(Object model, Object value) {
            try {
                property.set(model, value);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(new CrashReportException(
                        "不能设置字段" + property.getName() + "的值", e));
            }
        }
    }

    public Class<?> mappedType;
    public String tableName;
    public Column[] columns;
    /**
     * Fields typed as an IDbModel, filled from the joined columns of a query with a foreign type.
     */
    public Column[] foreignModels;
    /** 标注DbRowId的列，没有时为null */
    public Column rowId;
    /** DbDataPrimaryKey指定的列，没有时为null */
    public Column dataPrimaryKey;
    /** DbCustomFill的类在填充后调用的onAfterFillDbModel(Cursor)，没有时为null */
    public Method customFill;

    /**
     * Lowercased column name to column; SQLite names are case-insensitive.
     */
    private HashMap<String, Column> mColumnsByName = new HashMap<String, Column>();

    private TableMapping(Class<?> type) {
        mappedType = type;
        tableName = type.getSimpleName();

        // The hook is looked up once per class, here; a null result means it was not found.
        if (type.getAnnotation(DbCustomFill.class) != null) {
            customFill = ClassExtensions.getDeclaredMethod(type, "onAfterFillDbModel", Cursor.class);
            // 未实现时只报告，其余映射照常
            if (customFill == null) {
                CrashReport.postCatchedException(new CrashReportException(type.getName()
                        + " 指定了DbCustomFill属性，但未实现onAfterFillDbModel方法！", new RuntimeException()));
            } else {
                // Lets the hook be invoked even when it is declared private.
                customFill.setAccessible(true);
            }
        }

        DbDataPrimaryKey primaryKey = type.getAnnotation(DbDataPrimaryKey.class);
        LinkedList<Column> columnList = new LinkedList<Column>();
        LinkedList<Column> foreignList = new LinkedList<Column>();

        for (Field field : ClassExtensions.getAllDeclaredFields(type)) {
            int mod = field.getModifiers();
            // Static and final fields are not per-row data, so they get no column.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
                continue;
            // Made accessible once here so that Column.getProperty and setProperty work on private
            // fields.
            field.setAccessible(true);

            Column column = new Column();
            column.property = field;
            column.propertyType = field.getType();

            // Tested before DbIgnore, so an IDbModel field becomes a foreign model even when it is
            // marked ignored, and it never gets a column name.
            if (IDbModel.class.isAssignableFrom(field.getType())) {
                foreignList.add(column);
                continue;
            }
            if (field.getAnnotation(DbIgnore.class) != null)
                continue;

            DbAlias alias = field.getAnnotation(DbAlias.class);
            column.name = alias == null ? field.getName() : alias.value();
            column.isRowId = field.getAnnotation(DbRowId.class) != null;
            if (column.isRowId) {
                rowId = column;
            }
            // The key is matched on the Java field name, not the alias. For field uid with
            // @DbAlias("user_id"), DbDataPrimaryKey must name "uid".
            if (primaryKey != null && primaryKey.value().equals(field.getName())) {
                dataPrimaryKey = column;
            }
            // The identity test is true only for the field just matched as dataPrimaryKey. Fields
            // seen earlier compare against null, and later ones against a different column.
            column.isPrimaryKey = column.isRowId || column == dataPrimaryKey;

            columnList.add(column);
            // Two names that differ only in case share one key, and the later column wins the
            // lookup.
            mColumnsByName.put(column.name.toLowerCase(), column);
        }

        // The LinkedList keeps insertion order, so columns follows the order in which
        // getAllDeclaredFields returned the fields.
        columns = columnList.toArray(new Column[columnList.size()]);
        foreignModels = foreignList.toArray(new Column[foreignList.size()]);
    }

    /**
     * 按列名（不区分大小写）取列，不存在时返回null
     */
    public Column getColumnByName(String name) {
        // For example, "UserName" and "username" both find the column named userName.
        return name == null ? null : mColumnsByName.get(name.toLowerCase());
    }

    private static final HashMap<Class<?>, TableMapping> mMappings = new HashMap<Class<?>, TableMapping>();

    /**
     * Each class is reflected once and cached; lookup and insert share one lock.
     */
    public static TableMapping get(Class<?> type) {
        // Construction happens inside the lock, so two threads asking for the same new class get
        // one instance and the reflection runs once.
        synchronized (mMappings) {
            TableMapping mapping = mMappings.get(type);
            if (mapping == null) {
                mapping = new TableMapping(type);
                mMappings.put(type, mapping);
            }
            return mapping;
        }
    }
}
