/*
 * Sets up the greenDAO database for chat messages. OpenHelper creates the SocketMessage table on
 * first open, and DevOpenHelper drops and recreates it on a version change. A DaoMaster built over
 * an open database registers the DAO and hands out sessions.
 */
package com.chat.ourtownchat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库入口：建表并为每个 DAO 提供配置，newSession() 得到 DaoSession。
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * SQLiteOpenHelper compares this value with the version stored in the database. Raising it
	 * makes the helper call onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * 首次打开数据库时建表。
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			SocketMessageDao.createTable(db, false);
		}
	}

	/**
	 * 升级时删表重建，旧数据不保留。
	 */
	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			SocketMessageDao.dropTable(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(SocketMessageDao.class);
	}

	public DaoSession newSession() {
		// The default session uses Session identity scope, so within one session an entity loaded
		// twice by key comes back as the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
