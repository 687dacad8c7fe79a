package com.torbelor.njmotecpark.db.util;

import android.content.Context;

import com.torbelor.njmotecpark.greendao.DaoMaster;
import com.torbelor.njmotecpark.greendao.DaoSession;
import com.torbelor.njmotecpark.utils.GlobalSettings;
import com.torbelor.njmotecpark.utils.RxHelp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.Subscriber;

/**
 * This class is db manager
 */

public class DaoManager {
    /**
     * Static state is shared by every instance, so the first context and database opened stay in
     * use until closeConnections.
     */
    private static volatile DaoManager manager = null;
    private static DaoMaster master;
    private static DaoSession session;
    private static DaoMaster.OpenHelper helper;
    private Context context;
    /** True while the open started by init has not reached getDaoMaster. */
    private boolean opening;
    /** The database file that getMaster opens: the last one opened, "bioa.db" by default. */
    private String dbPath = "bioa.db";

    private DaoManager() {
    }

    private DaoManager(Context context) {
        init(context);
    }

    private DaoManager(Context context, int rawRes) {
        init(context, rawRes);
    }

    private DaoManager(Context context, int rawRes, String dbName) {
        init(context, rawRes, dbName);
    }

    /**
     * Get the single instance of DaoManager.
     *
     * @param context The context for database
     * @return the single DaoManager instance
     */
    public static DaoManager getInstance(Context context) {
        // Double-checked locking needs the volatile field so other threads see a fully built
        // instance.
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Get the single instance of DaoManager.
     *
     * @param context The context for database
     * @param rawRes  The database file in raw package
     * @return the single DaoManager instance
     */
    public static DaoManager getInstance(Context context, int rawRes) {
        // If an instance already exists, rawRes is ignored.
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager(context, rawRes);
                }
            }
        }
        return manager;
    }

    /**
     * Get the single instance of DaoManager.
     *
     * @param context The context for database
     * @param rawRes  The database file in raw package
     * @param dbName  The name of database file
     * @return the single DaoManager
     */
    public static DaoManager getInstance(Context context, int rawRes, String dbName) {
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager(context, rawRes, dbName);
                }
            }
        }
        return manager;
    }

    /**
     * Initialize the context for database
     *
     * @param context The context for database
     */
    private void init(Context context) {
        this.context = context;
    }

    /**
     * Initialize the context for database
     *
     * @param context The context for database
     * @param rawRes  The database file in raw package
     */
    private void init(Context context, int rawRes) {
        init(context, rawRes, "bioa.db");
    }

    /**
     * Initialize the context for database
     *
     * @param context The context for database
     * @param rawRes  The database file in raw package
     * @param dbName  The name of database file
     */
    private void init(Context context, int rawRes, String dbName) {
        this.context = context;
        // The session is set later on another scheduler; getMaster waits for the open meanwhile.
        opening = true;
        openDb(rawRes, dbName).subscribe(new Subscriber<DaoSession>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(DaoSession daoSession) {
                session = daoSession;
            }
        });
    }

    /**
     * Get DaoMaster
     *
     * @return The DaoMaster
     */
    public synchronized DaoMaster getMaster() {
        // Waits for the copied database that init opens; if that open failed, or none was started,
        // this opens the last database opened, at first "bioa.db" in the default database location.
        while (master == null && opening) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
        if (master == null) {
            helper = new CustomOpenHelper(context, dbPath, null);
            master = new DaoMaster(helper.getWritableDatabase());
        }
        return master;
    }

    /**
     * Open custom database
     *
     * @param path The path
     * @return The DaoMaster
     */
    public synchronized DaoMaster getDaoMaster(String path){
        // Whichever of getMaster or getDaoMaster runs first fixes the database until
        // closeConnections; a later call with another path returns the existing master.
        opening = false;
        notifyAll();
        if (master == null) {
            helper = new CustomOpenHelper(context, path, null);
            master = new DaoMaster(helper.getWritableDatabase());
            dbPath = path;
        }
        return master;
    }

    /**
     * Open database, copying it from the raw resource first if it does not exist
     *
     * @param rawRes The database file in raw package
     * @param dbName  The name of database file
     * @return The observable of opration,
     */
    public Observable<DaoSession> openDb(final int rawRes, final String dbName) {
        return Observable.create(new Observable.OnSubscribe<DaoSession>() {
            @Override
            public void call(Subscriber<? super DaoSession> subscriber) {
                // The file is copied from the raw resource only when it is missing, so an existing
                // file is never overwritten.
                File dbFile = new File(GlobalSettings.DB_PATH + dbName);
                if (dbFile.exists()) {
                    subscriber.onNext(getDaoMaster(GlobalSettings.DB_PATH + dbName).newSession());
                } else {
                    try {
                        // The file is created before copying; if copying fails, the partial file
                        // is deleted so that a later run copies again.
                        dbFile.getParentFile().mkdirs();
                        dbFile.createNewFile();
                        InputStream inputStream = context.getResources().openRawResource(rawRes);
                        FileOutputStream outputStream = new FileOutputStream(dbFile);
                        final int BUFFER_SIZE = 400000;
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int count = 0;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((count = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, count);
                        }
                        outputStream.close();
                        inputStream.close();
                        subscriber.onNext(getDaoMaster(GlobalSettings.DB_PATH + dbName).newSession());
                    } catch (Exception e) {
                        dbFile.delete();
                        synchronized (DaoManager.this) {
                            opening = false;
                            DaoManager.this.notifyAll();
                        }
                        subscriber.onError(e);
                    }
                }
            }
        }).compose(RxHelp.<DaoSession>onlineSchedule());
    }

    /**
     * Get database session
     *
     * @return The session of database
     */
    public DaoSession getSession() {
        // Falls back to the master from getMaster when the asynchronous open has not finished yet
        // or after closeConnections.
        if (session == null) {
            if (master == null) {
                master = getMaster();
            }
            session = master.newSession();
        }
        return session;
    }

    /**
     * Enable sql information
     */
    public void setDeBug() {
        // These flags are static, so SQL logging is enabled for every query builder in the
        // process.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Close database, clear helper and session
     */
    public void closeConnections() {
        // The helper is closed before the session is cleared; master is cleared with it, so a
        // later getSession opens the same database again.
        closeHelper();
        closeSession();
    }

    /**
     * Clear session
     */
    private void closeSession() {
        if (session != null) {
            session.clear();
            session = null;
        }
    }

    /**
     * Clear helper
     */
    private void closeHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
            master = null;
        }
    }

}
