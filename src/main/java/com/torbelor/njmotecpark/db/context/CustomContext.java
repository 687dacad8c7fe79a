/*
 * Context wrapper that moves database files into a per-user folder under GlobalSettings.DB_PATH,
 * so that SQLite code given this context creates and opens its databases there.
 */
package com.torbelor.njmotecpark.db.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.torbelor.njmotecpark.utils.GlobalSettings;

import java.io.File;

public class CustomContext extends ContextWrapper {

    /**
     * Folder segment placed between DB_PATH and the database file name.
     */
    private String currentUserId = "bioa";
    private Context context;

    /**
     * Create a custom context
     *
     * @param base the original context
     */
    public CustomContext(Context base) {
        super(base);
        this.context = base;
    }

    @Override
    public File getDatabasePath(String name) {
        StringBuffer buffer = new StringBuffer();
        // For a name "x.db" the path is DB_PATH + "bioa" + separator + "x.db", so DB_PATH must end
        // with a separator.
        buffer.append(GlobalSettings.DB_PATH).append(currentUserId).append(File.separator).append(name);
        return new File(buffer.toString());
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode flags are ignored and the file opens at the redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The given error handler is not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

}
