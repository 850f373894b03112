/*
 * Keeps a single greenDAO-backed store of chat socket messages and answers all reads, writes and
 * deletes for it. getInstance must run first: it opens the database, creates the session and
 * caches the message DAO that every other method uses. Conversation and group queries keep only
 * chat types (text, image, voice) and rows owned by the user AccountUtil reports for the stored
 * context. Paged queries take a timestamp cursor where 0 means "newest page", and return pages
 * oldest-first. Notice queries and the apply deletion work on request and invite rows.
 */
package com.chat.ourtownchat.db;

import android.content.Context;
import android.util.Log;

import com.chat.ourtownchat.DaoMaster;
import com.chat.ourtownchat.DaoSession;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.SocketMessageDao;
import com.chat.ourtownchat.util.AccountUtil;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Collections;
import java.util.List;

public class DbService {

    /**
     * Set only by the first getInstance call; later callers' contexts are ignored. It is read only
     * to look up the current user id for ownership filters and for stamping saved messages.
     */
    private static Context appContext;

    /**
     * Name of the SQLite database file opened through the DaoMaster helper.
     */
    private static final String DB_NAME = "ourtownchat";

    private static final String TAG = DbService.class.getSimpleName();

    // 数据库连接对象，通过该对象来进行数据库的操作
    private static DaoMaster daoMaster;
    /**
     * One session is shared by the singleton, so every query and transaction goes through the same
     * DAO cache.
     */
    private static DaoSession mDaoSession;

    // 与数据库SQLite交互的类
    private static DbService instance;
    /**
     * Cached from the session in getInstance; every instance method dereferences it, so none may
     * be called before getInstance.
     */
    private SocketMessageDao messageDao;

    /**
     * Lazily creates the singleton, the database and the session on first call, then returns the
     * same instance on every later call. Each static is guarded separately, so an existing
     * DaoMaster or session is reused rather than reopened.
     */
    public static DbService getInstance(Context context) {
        if(null == instance) {
            instance = new DbService();
            if(null == appContext){
                appContext = context;
            }
            if(null == daoMaster){
                // 初始化数据库，创建数据库
                DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
                daoMaster = new DaoMaster(helper.getWritableDatabase());
            }

            if(null == mDaoSession){
                mDaoSession = daoMaster.newSession();
            }

            instance.messageDao = mDaoSession.getSocketMessageDao();
        }

        return instance;
    }

    public SocketMessage loadSocketMessage(long id) {
        return this.messageDao.load(id);
    }

    public List<SocketMessage> loadAllSocketMessage() {
        return this.messageDao.loadAll();
    }

    /**
     * 原生SQL使用此方法查询
     */
    public List<SocketMessage> querySocketMessage(String where,String... params){
        return this.messageDao.queryRaw(where, params);
    }

    /**
     * 原生SQL使用此方法查询
     */
    public List<SocketMessage> querySocketMessage(String where){
        return this.messageDao.queryRaw(where);
    }

    /**
     * Returns the whole one-to-one conversation in both directions, in no explicit order. With
     * sendId "A" and receiveId "B", rows A→B and B→A both match.
     */
    public List<SocketMessage> querySocketMessage(String sendId,String receiveId) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                SocketMessageDao.Properties.Type.eq("image"),
                SocketMessageDao.Properties.Type.eq("voice"));
        // Direct messages are those whose group equals the empty string. A row with a NULL group
        // never matches SQL equality, so it is left out.
        WhereCondition wc2 = qb.and(SocketMessageDao.Properties.Sender.eq(sendId), SocketMessageDao.Properties.Receiver.eq(receiveId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
        WhereCondition wc3 = qb.and(SocketMessageDao.Properties.Sender.eq(receiveId), SocketMessageDao.Properties.Receiver.eq(sendId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
        qb.whereOr(wc2, wc3);
        Query<SocketMessage> query = qb.build();
        return query.list();
    }

    /**
     * Conversation page from lastTime onward: the bound is inclusive, ordered oldest-first and
     * capped at limit. For example, lastTime 5 and limit 3 over timestamps 1..10 gives 5, 6, 7.
     */
    public List<SocketMessage> querySocketMessage(String sendId,String receiveId,long lastTime,int limit) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                SocketMessageDao.Properties.Type.eq("image"),
                SocketMessageDao.Properties.Type.eq("voice"));
        WhereCondition wc2 = qb.and(SocketMessageDao.Properties.Sender.eq(sendId), SocketMessageDao.Properties.Receiver.eq(receiveId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
        WhereCondition wc3 = qb.and(SocketMessageDao.Properties.Sender.eq(receiveId), SocketMessageDao.Properties.Receiver.eq(sendId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
        qb.where(qb.or(wc2, wc3), SocketMessageDao.Properties.Timestamp.ge(lastTime)).orderAsc(SocketMessageDao.Properties.Timestamp).limit(limit);
        Query<SocketMessage> query = qb.build();
        return query.list();
    }

    /**
     * Loads newer messages after a cursor. With lastTime 0 it takes the latest limit rows instead.
     * The result is always returned oldest-first.
     */
    public List<SocketMessage> queryAscSocketMessage(String sendId,String receiveId,long lastTime,int limit) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        if(lastTime == 0){
            WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                    SocketMessageDao.Properties.Type.eq("image"),
                    SocketMessageDao.Properties.Type.eq("voice"));
            WhereCondition wc2 = qb.and(SocketMessageDao.Properties.Sender.eq(sendId), SocketMessageDao.Properties.Receiver.eq(receiveId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            WhereCondition wc3 = qb.and(SocketMessageDao.Properties.Sender.eq(receiveId), SocketMessageDao.Properties.Receiver.eq(sendId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            // Sorting descending and limiting keeps the newest rows, and the reverse below puts
            // them back in chronological order. Over timestamps 1..10 with limit 3, the query
            // returns 10, 9, 8 and the method returns 8, 9, 10.
            qb.whereOr(wc2, wc3).orderDesc(SocketMessageDao.Properties.Timestamp).limit(limit);
            Query<SocketMessage> query = qb.build();
            List<SocketMessage> socketMessages = query.list();
            Collections.reverse(socketMessages);
            return socketMessages;
        }else{
            WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                    SocketMessageDao.Properties.Type.eq("image"),
                    SocketMessageDao.Properties.Type.eq("voice"));
            // The bound here is strict, unlike the inclusive one in the previous method. With
            // lastTime 5 and limit 3, the result is 6, 7, 8, and the row at exactly 5 is skipped.
            WhereCondition wc2 = qb.and(SocketMessageDao.Properties.Sender.eq(sendId), SocketMessageDao.Properties.Receiver.eq(receiveId), wc1, SocketMessageDao.Properties.Timestamp.gt(lastTime), SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            WhereCondition wc3 = qb.and(SocketMessageDao.Properties.Sender.eq(receiveId), SocketMessageDao.Properties.Receiver.eq(sendId), wc1, SocketMessageDao.Properties.Timestamp.gt(lastTime), SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            qb.whereOr(wc2, wc3).orderAsc(SocketMessageDao.Properties.Timestamp).limit(limit);
            Query<SocketMessage> query = qb.build();
            return query.list();
        }
    }

    /**
     * Loads older messages before a cursor for scrolling back in history. lastTime 0 means start
     * from the newest.
     */
    public List<SocketMessage> queryDescSocketMessage(String sendId,String receiveId,long lastTime,int limit) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        if(lastTime == 0){
            WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                    SocketMessageDao.Properties.Type.eq("image"),
                    SocketMessageDao.Properties.Type.eq("voice"));
            WhereCondition wc2 = qb.and(SocketMessageDao.Properties.Sender.eq(sendId), SocketMessageDao.Properties.Receiver.eq(receiveId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            WhereCondition wc3 = qb.and(SocketMessageDao.Properties.Sender.eq(receiveId), SocketMessageDao.Properties.Receiver.eq(sendId), wc1, SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            qb.whereOr(wc2, wc3).orderDesc(SocketMessageDao.Properties.Timestamp).limit(limit);
        }else{
            WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                    SocketMessageDao.Properties.Type.eq("image"),
                    SocketMessageDao.Properties.Type.eq("voice"));
            // The bound is strict and the order descending, so the limit keeps the rows nearest
            // before the cursor. With lastTime 8 and limit 3, the query returns 7, 6, 5 and the
            // reverse at the end yields 5, 6, 7.
            WhereCondition wc2 = qb.and(SocketMessageDao.Properties.Sender.eq(sendId), SocketMessageDao.Properties.Receiver.eq(receiveId), wc1, SocketMessageDao.Properties.Timestamp.lt(lastTime), SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            WhereCondition wc3 = qb.and(SocketMessageDao.Properties.Sender.eq(receiveId), SocketMessageDao.Properties.Receiver.eq(sendId), wc1, SocketMessageDao.Properties.Timestamp.lt(lastTime), SocketMessageDao.Properties.Group.eq(""), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            qb.whereOr(wc2, wc3).orderDesc(SocketMessageDao.Properties.Timestamp).limit(limit);
        }
        Query<SocketMessage> query = qb.build();
        List<SocketMessage> socketMessages = query.list();
        Collections.reverse(socketMessages);
        return socketMessages;
    }

    /**
     * Returns every chat-type message of one group for the current owner, in no explicit order.
     * Sender and receiver are not filtered.
     */
    public List<SocketMessage> queryGroupMessage(String groupId) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                SocketMessageDao.Properties.Type.eq("image"),
                SocketMessageDao.Properties.Type.eq("voice"));

        qb.where(SocketMessageDao.Properties.Group.eq(groupId), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)), wc1);
        Query<SocketMessage> query = qb.build();
        return query.list();
    }

    /**
     * Group counterpart of queryAscSocketMessage. lastTime 0 gives the newest limit rows reversed
     * to oldest-first. Otherwise it returns rows strictly after lastTime, ascending and capped at
     * limit.
     */
    public List<SocketMessage> queryAscGroupMessage(String groupId,long lastTime,int limit) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                SocketMessageDao.Properties.Type.eq("image"),
                SocketMessageDao.Properties.Type.eq("voice"));
        if(lastTime==0){
            qb.where(SocketMessageDao.Properties.Group.eq(groupId), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)), wc1).orderDesc(SocketMessageDao.Properties.Timestamp).limit(limit);
            Query<SocketMessage> query = qb.build();
            List<SocketMessage> socketMessages = query.list();
            Collections.reverse(socketMessages);
            return socketMessages;
        }else{
            qb.where(SocketMessageDao.Properties.Group.eq(groupId), SocketMessageDao.Properties.Timestamp.gt(lastTime), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)), wc1).orderAsc(SocketMessageDao.Properties.Timestamp).limit(limit);
            Query<SocketMessage> query = qb.build();
            return query.list();
        }
    }

    /**
     * Group counterpart of queryDescSocketMessage. It returns the newest rows, or those strictly
     * before lastTime, limited while descending and then reversed to oldest-first.
     */
    public List<SocketMessage> queryDescGroupMessage(String groupId,long lastTime,int limit) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("message"),
                SocketMessageDao.Properties.Type.eq("image"),
                SocketMessageDao.Properties.Type.eq("voice"));
        if(lastTime==0){
            qb.where(SocketMessageDao.Properties.Group.eq(groupId), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)), wc1).orderDesc(SocketMessageDao.Properties.Timestamp).limit(limit);
        }else{
            qb.where(SocketMessageDao.Properties.Group.eq(groupId), SocketMessageDao.Properties.Timestamp.lt(lastTime), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)), wc1).orderDesc(SocketMessageDao.Properties.Timestamp).limit(limit);
        }

        Query<SocketMessage> query = qb.build();
        List<SocketMessage> socketMessages = query.list();
        Collections.reverse(socketMessages);
        return socketMessages;
    }

    /**
     * Collects friend-request, group-join-request and group-invite rows addressed to receiveId for
     * the current owner. Chat types are excluded.
     */
    public List<SocketMessage> queryNoticeSocketMessage(String receiveId) {
        QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
        WhereCondition wc1 = qb.or(SocketMessageDao.Properties.Type.eq("relation_apply"),
                SocketMessageDao.Properties.Type.eq("group_apply"),
                SocketMessageDao.Properties.Type.eq("group_invite"));
        WhereCondition wc2 = SocketMessageDao.Properties.Receiver.eq(receiveId);

        qb.where(wc1,wc2,SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
        Query<SocketMessage> query = qb.build();
        return query.list();
    }

    /**
     * Stamps the current user as owner so the owner-filtered queries find the row. insertOrReplace
     * overwrites an existing row with the same key and returns the row id.
     */
    public long saveSocketMessage(final SocketMessage message) {
        message.setOwnerUid(AccountUtil.getUserId(appContext));
        return this.messageDao.insertOrReplace(message);
    }

    /**
     * Writes the batch as given; unlike saveSocketMessage it leaves each message's ownerUid
     * untouched. A null or empty list returns without opening a transaction.
     */
    public void saveSocketMessageLists(final List<SocketMessage> socketMessages) {

        if(socketMessages== null || socketMessages.isEmpty()){
            return;
        }

        // runInTx wraps all inserts in one transaction. If any insert throws, the transaction is
        // not marked successful, so none of the batch is kept.
        this.messageDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<socketMessages.size();i++) {
                    SocketMessage socketMessage = socketMessages.get(i);
                    DbService.this.messageDao.insertOrReplace(socketMessage);
                }
            }
        });
    }

    /**
     * Removes every row in the table, including rows owned by other users.
     */
    public void deleteAllSocketMessage() {
        this.messageDao.deleteAll();
    }

    public void deleteSocketMessage(long id) {
        this.messageDao.deleteByKey(id);
        Log.i(TAG,"delete");
    }

    public void deleteSocketMessage(SocketMessage message) {
        this.messageDao.delete(message);
    }

    /**
     * Clears every stored request of the same kind and origin as the given message for the current
     * owner. message.getType() must be non-null. The type test ignores case, but the query matches
     * the stored type exactly in lowercase. Any other type deletes nothing.
     */
    public void deleteApplySocketMessage(SocketMessage message) {
        if(message.getType().equalsIgnoreCase("relation_apply")) {
            QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
            // Friend requests are matched by sender alone, so all of that sender's requests go,
            // whatever their group.
            qb.where(SocketMessageDao.Properties.Type.eq("relation_apply"),SocketMessageDao.Properties.Sender.eq(message.getSender()), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            Query<SocketMessage> query = qb.build();
            List<SocketMessage> socketMessages = query.list();
            for(SocketMessage socketMessage : socketMessages){
                deleteSocketMessage(socketMessage);
            }
        }else if(message.getType().equalsIgnoreCase("group_apply")){
            QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
            // Group requests also match the group, so the same sender's requests for other groups
            // are kept.
            qb.where(SocketMessageDao.Properties.Type.eq("group_apply"),SocketMessageDao.Properties.Sender.eq(message.getSender()),SocketMessageDao.Properties.Group.eq(message.getGroup()), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            Query<SocketMessage> query = qb.build();
            List<SocketMessage> socketMessages = query.list();
            for(SocketMessage socketMessage : socketMessages){
                deleteSocketMessage(socketMessage);
            }
        }else if(message.getType().equalsIgnoreCase("group_invite")){
            QueryBuilder<SocketMessage> qb = this.messageDao.queryBuilder();
            // Invites are keyed by sender and group, like join requests, so only this group's
            // invites from that sender are removed.
            qb.where(SocketMessageDao.Properties.Type.eq("group_invite"),SocketMessageDao.Properties.Sender.eq(message.getSender()),SocketMessageDao.Properties.Group.eq(message.getGroup()), SocketMessageDao.Properties.OwnerUid.eq(AccountUtil.getUserId(appContext)));
            Query<SocketMessage> query = qb.build();
            List<SocketMessage> socketMessages = query.list();
            for(SocketMessage socketMessage : socketMessages){
                deleteSocketMessage(socketMessage);
            }
        }
    }
}
