package com.torbelor.njmotecpark.db.model;

import android.content.Context;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.base.BaseDao;
import com.torbelor.njmotecpark.callback.IDbCallback;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.util.DaoManager;
import com.torbelor.njmotecpark.greendao.DaoMaster;
import com.torbelor.njmotecpark.greendao.DaoSession;
import com.torbelor.njmotecpark.greendao.ModuleDao;
import com.torbelor.njmotecpark.utils.RxHelp;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

import rx.Observable;
import rx.Subscriber;

/**
 * The database operation class of module
 */
public class ModuleModel extends BaseDao<Module> {

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private ModuleDao dao;

    /**
     * The manager is a singleton, so the raw resource applies only if this is the first
     * getInstance call; later calls reuse whatever database was opened first.
     */
    public ModuleModel(Context context) {
        DaoManager manager = DaoManager.getInstance(context, R.raw.bioa);
        daoMaster = manager.getMaster();
        daoSession = daoMaster.newSession();
        dao = daoSession.getModuleDao();
    }

    /**
     * Query module list
     *
     * @param where    The where condition
     * @param callback The db callback
     */
    public void query(WhereCondition where, final IDbCallback<List<Module>> callback) {
        // Every subscriber gets onNext once with the full list, then onCompleted; errors arrive as
        // the exception message only, which may be null.
        Observable<List<Module>> list = dao.queryBuilder().where(where).rx().list();
        list.compose(RxHelp.<List<Module>>onlineSchedule()).subscribe(new Subscriber<List<Module>>() {
            @Override
            public void onCompleted() {
                callback.onDbComplete();
            }

            @Override
            public void onError(Throwable e) {
                callback.onDbError(e.getMessage());
            }

            @Override
            public void onNext(List<Module> modules) {
                callback.onDbSuccess(modules);
            }
        });
    }

    /**
     * Query module list page by page
     *
     * @param where    The where condition
     * @param page     The page index
     * @param pageSize The page size
     * @param callback The db callback
     */
    public void query(WhereCondition where, int page, int pageSize, final IDbCallback<List<Module>> callback) {
        // Page is zero-based: page 2 with pageSize 20 skips 40 rows and returns up to 20. A
        // pageSize of 0 returns no rows.
        Observable<List<Module>> list = dao.queryBuilder().where(where).limit(pageSize).offset(page * pageSize).rx().list();
        list.compose(RxHelp.<List<Module>>onlineSchedule()).subscribe(new Subscriber<List<Module>>() {
            @Override
            public void onCompleted() {
                callback.onDbComplete();
            }

            @Override
            public void onError(Throwable e) {
                callback.onDbError(e.getMessage());
            }

            @Override
            public void onNext(List<Module> modules) {
                callback.onDbSuccess(modules);
            }
        });
    }

    /**
     * Query module list matching either condition
     *
     * @param condition    The first condition
     * @param orConditions The alternative condition
     * @param callback     The db callback
     */
    public void query(WhereCondition condition, WhereCondition orConditions, final IDbCallback<List<Module>> callback) {
        // Rows matching either condition are returned.
        Observable<List<Module>> list = dao.queryBuilder().whereOr(condition, orConditions).rx().list();
        list.compose(RxHelp.<List<Module>>onlineSchedule()).subscribe(new Subscriber<List<Module>>() {
            @Override
            public void onCompleted() {
                callback.onDbComplete();
            }

            @Override
            public void onError(Throwable e) {
                callback.onDbError(e.getMessage());
            }

            @Override
            public void onNext(List<Module> modules) {
                callback.onDbSuccess(modules);
            }
        });
    }

    /**
     * Get the number of module
     *
     * @return The number of module
     */
    public long getCount() {
        // Runs synchronously on the calling thread, unlike the query methods.
        return dao.count();
    }

    @Override
    public AbstractDao getDao() {
        return dao;
    }

}
