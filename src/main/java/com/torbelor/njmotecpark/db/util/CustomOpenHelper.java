package com.torbelor.njmotecpark.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torbelor.njmotecpark.greendao.DaoMaster;
import com.torbelor.njmotecpark.greendao.ModuleDao;

import org.greenrobot.greendao.database.Database;

/**
 * Upgrades migrate the Module table through MigrationHelper instead of dropping it.
 */
public class CustomOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Create a new SQLite open helper.
     *
     * @param context    The context for database.
     * @param name       The name of database.
     * @param factory    The cursor factory.
     */
    public CustomOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.getInstance().migrate(db,
                ModuleDao.class);
    }
}
