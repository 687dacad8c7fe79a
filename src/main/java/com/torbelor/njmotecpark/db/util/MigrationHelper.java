/*
 * Each pass runs over all the DAOs before the next pass starts, so every backup exists before any
 * table is dropped. A table that did not exist before gets no backup and is simply created empty.
 * If a create or drop fails, a RuntimeException is thrown and the backup tables stay in the
 * database.
 */
package com.torbelor.njmotecpark.db.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keeps the rows of each table across a schema upgrade: every table is copied to a temp table,
 * the tables are dropped and created again from their DAOs, and the columns both versions share
 * are copied back before the temp table is dropped.
 */
public class MigrationHelper {

    private static final String TEMP_SUFFIX = "_TEMP";
    private static MigrationHelper instance;

    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name from the DAO class; for ModuleDao that is "MODULE".
            String table = new DaoConfig(db, daoClass).tablename;
            tables.add(table);
            if (tableExists(db, table)) {
                // Drops any backup left from an earlier run, so that the CREATE TABLE AS below
                // does not fail.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
                // CREATE TABLE AS copies the rows and column names but not the keys or
                // constraints; this table only holds the data for a while.
                db.execSQL("CREATE TABLE \"" + table + TEMP_SUFFIX + "\" AS SELECT * FROM \"" + table + "\"");
            }
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // dropTable with true adds IF EXISTS. createTable with false leaves out IF NOT EXISTS,
            // which cannot clash because the table was just dropped.
            invoke(daoClass, "dropTable", db, true);
            invoke(daoClass, "createTable", db, false);
        }
        for (String table : tables) {
            String temp = table + TEMP_SUFFIX;
            // With no backup, the table is new in this version, so it stays empty.
            if (!tableExists(db, temp)) {
                continue;
            }
            List<String> columns = getColumns(db, table);
            // Keeps only the columns found in both tables. For example, a new table (_id, NAME,
            // CODE) and a backup (_id, NAME, OLD) copy only _id and NAME; added columns get their
            // defaults and removed columns are lost.
            columns.retainAll(getColumns(db, temp));
            if (!columns.isEmpty()) {
                String names = "\"" + TextUtils.join("\",\"", columns) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + names + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    /** Calls the DAO's static createTable / dropTable (Database, boolean). */
    private void invoke(Class<? extends AbstractDao<?, ?>> daoClass, String method, Database db, boolean flag) {
        try {
            // Looked up by reflection as public static methods, so the receiver is null; ModuleDao
            // shows this signature.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (Exception e) {
            throw new RuntimeException(method + " failed for " + daoClass.getName(), e);
        }
    }

    private boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private List<String> getColumns(Database db, String table) {
        // LIMIT 0 returns no rows, but the cursor still carries the column names.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            // Copied into an ArrayList because Arrays.asList has a fixed size, and retainAll in
            // migrate must remove from the list.
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}
