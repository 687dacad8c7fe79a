package com.torbelor.njmotecpark.greendao;

import com.torbelor.njmotecpark.db.entity.Module;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAO of each entity for one session (and its identity scope).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig moduleDaoConfig;

    private final ModuleDao moduleDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        moduleDaoConfig = daoConfigMap.get(ModuleDao.class).clone();
        moduleDaoConfig.initIdentityScope(type);

        moduleDao = new ModuleDao(moduleDaoConfig, this);

        registerDao(Module.class, moduleDao);
    }

    /** Clears the identity scope, so entities are read again from the database. */
    public void clear() {
        moduleDaoConfig.clearIdentityScope();
    }

    public ModuleDao getModuleDao() {
        return moduleDao;
    }

}
