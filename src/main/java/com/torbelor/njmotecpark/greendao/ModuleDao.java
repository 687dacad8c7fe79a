/*
 * Maps Module objects to rows of MODULE for greenDAO. bindValues writes the fields into insert and
 * update statements by position, readEntity and readKey read them back from a cursor at an offset,
 * and updateKeyAfterInsert stores the new row id in the entity. The positions follow the
 * Properties order, with id first: 0 in cursors and 1 in statements. A new column must therefore
 * take the same slot in all of these and in createTable.
 */
package com.torbelor.njmotecpark.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torbelor.njmotecpark.db.entity.Module;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MODULE".
 */
public class ModuleDao extends AbstractDao<Module, Long> {

    public static final String TABLENAME = "MODULE";

    /**
     * Properties of entity Module.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, while the other columns use upper-case names; each ordinal
         * is the cursor offset used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Version = new Property(3, String.class, "version", false, "VERSION");
        public final static Property PackageUrl = new Property(4, String.class, "packageUrl", false, "PACKAGE_URL");
        public final static Property Main = new Property(5, String.class, "main", false, "MAIN");
    }

    public ModuleDao(DaoConfig config) {
        super(config);
    }

    public ModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows; every other column is
        // nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"MODULE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CODE\" TEXT," + // 2: code
                "\"VERSION\" TEXT," + // 3: version
                "\"PACKAGE_URL\" TEXT," + // 4: packageUrl
                "\"MAIN\" TEXT);"); // 5: main
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement adds IF EXISTS; MigrationHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODULE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Module entity) {
        // Clears earlier bindings because greenDAO reuses its statements; a null field is then
        // left unbound and is stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }

        String packageUrl = entity.getPackageUrl();
        if (packageUrl != null) {
            stmt.bindString(5, packageUrl);
        }

        String main = entity.getMain();
        if (main != null) {
            stmt.bindString(6, main);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Module entity) {
        // Binds the same values as the DatabaseStatement version, but for the platform
        // SQLiteStatement; the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(4, version);
        }

        String packageUrl = entity.getPackageUrl();
        if (packageUrl != null) {
            stmt.bindString(5, packageUrl);
        }

        String main = entity.getMain();
        if (main != null) {
            stmt.bindString(6, main);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Module readEntity(Cursor cursor, int offset) {
        // The isNull checks keep NULL columns as null, rather than the 0 that getLong would
        // return.
        Module entity = new Module( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // version
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // packageUrl
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // main
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Module entity, int offset) {
        // Refills an existing entity in place, using the same column order as the constructor
        // version.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPackageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMain(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Module entity, long rowId) {
        // After an insert, the SQLite row id becomes the entity's id; for example, the first
        // insert into an empty table sets id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Module entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Module entity) {
        // Unlike getKey, this needs a non-null entity; a null id means the entity has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
