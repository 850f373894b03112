/*
 * Holds the greenDAO session for SocketMessage records: the constructor clones the
 * SocketMessageDao config from the supplied map, gives the clone its own identity scope, builds
 * the DAO and registers it for SocketMessage.
 */
package com.chat.ourtownchat;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig socketMessageDaoConfig;

    private final SocketMessageDao socketMessageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        socketMessageDaoConfig = daoConfigMap.get(SocketMessageDao.class).clone();
        socketMessageDaoConfig.initIdentityScope(identityScopeType);

        socketMessageDao = new SocketMessageDao(socketMessageDaoConfig, this);

        registerDao(SocketMessage.class, socketMessageDao);
    }
    
    public void clear() {
        // Empties the cache of loaded entities only; database rows are untouched.
        socketMessageDaoConfig.getIdentityScope().clear();
    }

    public SocketMessageDao getSocketMessageDao() {
        return socketMessageDao;
    }

}
