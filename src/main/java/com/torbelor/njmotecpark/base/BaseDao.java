/*
 * Generic asynchronous CRUD over a greenDAO table whose DAO each subclass supplies through getDao.
 * Every method builds the matching RxJava call from the DAO's rx() wrapper and applies a
 * scheduler: io with main-thread delivery for insertOrReplace, and RxHelp.onlineSchedule() for the
 * rest. The stream then drives IDbCallback: onDbSuccess with the result (or true for deletes),
 * onDbComplete when the stream ends, and onDbError with the exception message. An exception thrown
 * while building the stream is only printed, and the callback then hears nothing.
 */
package com.torbelor.njmotecpark.base;

import com.torbelor.njmotecpark.callback.IDbCallback;
import com.torbelor.njmotecpark.utils.RxHelp;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseDao<T> {
    /**
     * Called on every operation, so a subclass must return a ready DAO each time; getTablename
     * reads from it as well.
     */
    public abstract AbstractDao getDao();

    public void insertOrReplace(T t, final IDbCallback<T> iDbCallback) {
        try {
            // The write runs on the io scheduler and results arrive on the Android main thread, so
            // callbacks may touch views. A successful run calls onDbSuccess, then onDbComplete; a
            // failing one calls only onDbError.
            getDao().rx().insertOrReplace(t)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<T>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // getMessage() can be null for exceptions without a message, so
                            // callbacks must accept a null string.
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(T result) {
                            iDbCallback.onDbSuccess(result);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list in one transaction through insertOrReplaceInTx, and passes the emitted
     * list to onDbSuccess.
     */
    public void insertOrReplaceMultObject(List<T> ts, final IDbCallback<List<T>> iDbCallback) {
        try {
            getDao().rx().insertOrReplaceInTx(ts)
                    .compose(RxHelp.<List<T>>onlineSchedule())
                    .subscribe(new Subscriber<List<T>>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(List<T> result) {
                            iDbCallback.onDbSuccess(result);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateObject(T t, final IDbCallback<T> iDbCallback) {
        // A null object returns without any callback, so a caller waiting for onDbComplete gets no
        // signal.
        if (t == null)
            return;
        try {
            getDao().rx().update(t)
                    .compose(RxHelp.<T>onlineSchedule())
                    .subscribe(new Subscriber<T>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(T result) {
                            iDbCallback.onDbSuccess(result);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMultObject(List<T> ts, final IDbCallback<List<T>> iDbCallback) {
        // A null or empty list returns at once, with no callback at all.
        if ((ts == null) || (ts.isEmpty()))
            return;
        try {
            getDao().rx().updateInTx(ts)
                    .compose(RxHelp.<List<T>>onlineSchedule())
                    .subscribe(new Subscriber<List<T>>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(List<T> result) {
                            iDbCallback.onDbSuccess(result);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stream's item type is Void, so success is reported as true rather than as a count.
     * deleteObject and deleteMultObject do the same.
     */
    public void deleteAll(final IDbCallback<Boolean> callback) {
        try {
            getDao().rx().deleteAll()
                    .compose(RxHelp.<Void>onlineSchedule())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            callback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(Void result) {
                            callback.onDbSuccess(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteObject(T t, final IDbCallback<Boolean> iDbCallback) {
        try {
            getDao().rx().delete(t)
                    .compose(RxHelp.<Void>onlineSchedule())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(Void result) {
                            iDbCallback.onDbSuccess(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMultObject(List<T> ts, final IDbCallback<Boolean> iDbCallback) {
        // Same early return as updateMultObject: with nothing to delete, no callback is made at
        // all.
        if ((ts == null) || (ts.isEmpty()))
            return;
        try {
            getDao().rx().deleteInTx(ts)
                    .compose(RxHelp.<Void>onlineSchedule())
                    .subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(Void result) {
                            iDbCallback.onDbSuccess(true);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads the table name straight from the DAO; no database query is made.
     */
    public String getTablename() {
        return getDao().getTablename();
    }

    /**
     * Loads a row by primary key and passes whatever the stream emits to onDbSuccess unchanged.
     */
    public void queryById(long parameter, final IDbCallback<T> iDbCallback) {
        try {
            getDao().rx().load(parameter)
                    .compose(RxHelp.<T>onlineSchedule())
                    .subscribe(new Subscriber<T>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(T result) {
                            iDbCallback.onDbSuccess(result);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the entire table as a single list, which is handed to onDbSuccess in one call.
     */
    public void queryAll(final IDbCallback<List<T>> iDbCallback) {
        try {
            getDao().rx().loadAll()
                    .compose(RxHelp.<List<T>>onlineSchedule())
                    .subscribe(new Subscriber<List<T>>() {
                        @Override
                        public void onCompleted() {
                            iDbCallback.onDbComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            iDbCallback.onDbError(e.getMessage());
                        }

                        @Override
                        public void onNext(List<T> objectList) {
                            iDbCallback.onDbSuccess(objectList);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
