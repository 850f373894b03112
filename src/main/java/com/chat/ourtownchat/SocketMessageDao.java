/*
 * Maps SocketMessage objects to rows of the SOCKET_MESSAGE SQLite table for greenDAO, with a Long
 * key held in the _id column. Each Property ordinal is both a column's place in the table and its
 * offset in a cursor, and bind indices are that ordinal plus one. bindValues writes an entity into
 * a prepared statement, and readEntity reads a row back starting at a given cursor offset. After
 * an insert, greenDAO passes the new row id to updateKeyAfterInsert, which copies it into the
 * entity. The Properties order, the CREATE TABLE column order, the bind indices and the read
 * offsets must stay in step when a column is added.
 */
package com.chat.ourtownchat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * SocketMessage 的 DAO，表 SOCKET_MESSAGE。
 */
public class SocketMessageDao extends AbstractDao<SocketMessage, Long> {

	/**
	 * Table name; createTable and dropTable spell it out again rather than use this constant.
	 */
	public static final String TABLENAME = "SOCKET_MESSAGE";

	/**
	 * 实体的各个字段，序号即列在表中的位置。
	 */
	public static class Properties {
		/**
		 * Only Id is marked as the primary key, and it maps to the _id column rather than an
		 * upper-case name.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
		public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
		public final static Property Sender = new Property(3, String.class, "sender", false, "SENDER");
		public final static Property Receiver = new Property(4, String.class, "receiver", false, "RECEIVER");
		public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
		public final static Property Group = new Property(6, String.class, "group", false, "GROUP");
		public final static Property OwnerUid = new Property(7, String.class, "ownerUid", false, "OWNER_UID");
		public final static Property NameOfSender = new Property(8, String.class, "nameOfSender", false, "NAME_OF_SENDER");
		public final static Property FaceOfSender = new Property(9, String.class, "faceOfSender", false, "FACE_OF_SENDER");
		public final static Property Status = new Property(10, int.class, "status", false, "STATUS");
		public final static Property MessageId = new Property(11, String.class, "messageId", false, "MESSAGE_ID");
	}

	public SocketMessageDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * With ifNotExists set, this can run on every database open without failing when the table is
	 * already there.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// TIMESTAMP and STATUS are NOT NULL because they map to primitive long and int. The quotes
		// are needed because GROUP is an SQL keyword.
		db.execSQL("CREATE TABLE " + constraint + "'SOCKET_MESSAGE' (" +
				"'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"'TYPE' TEXT," +
				"'CONTENT' TEXT," +
				"'SENDER' TEXT," +
				"'RECEIVER' TEXT," +
				"'TIMESTAMP' INTEGER NOT NULL ," +
				"'GROUP' TEXT," +
				"'OWNER_UID' TEXT," +
				"'NAME_OF_SENDER' TEXT," +
				"'FACE_OF_SENDER' TEXT," +
				"'STATUS' INTEGER NOT NULL ," +
				"'MESSAGE_ID' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SOCKET_MESSAGE'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, SocketMessage entity) {
		// The statement may have been bound for an earlier entity, so clearing first makes any
		// parameter skipped below bind as NULL instead of keeping an old value.
		stmt.clearBindings();
		// Bind indices are 1-based and equal the Property ordinal plus one: Type has ordinal 1, so
		// it binds at 2, and MessageId (ordinal 11) binds at 12.
		bindString(stmt, 2, entity.getType());
		bindString(stmt, 3, entity.getContent());
		bindString(stmt, 4, entity.getSender());
		bindString(stmt, 5, entity.getReceiver());
		stmt.bindLong(6, entity.getTimestamp());
		bindString(stmt, 7, entity.getGroup());
		bindString(stmt, 8, entity.getOwnerUid());
		bindString(stmt, 9, entity.getNameOfSender());
		bindString(stmt, 10, entity.getFaceOfSender());
		stmt.bindLong(11, entity.getStatus());
		bindString(stmt, 12, entity.getMessageId());
		Long id = entity.getId();
		// A null id leaves parameter 1 as NULL, so the AUTOINCREMENT key lets SQLite pick the row
		// id on insert.
		if (id != null) {
			stmt.bindLong(1, id);
		}
	}

	/**
	 * A null value is not bound at all, which leaves that column NULL because of the earlier
	 * clearBindings.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// The key sits in the first column read, at offset itself, and a NULL there gives a null
		// key instead of 0.
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected SocketMessage readEntity(Cursor cursor, int offset) {
		SocketMessage entity = new SocketMessage();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, SocketMessage entity, int offset) {
		// Each column is read at offset plus its ordinal, so with offset 0, STATUS comes from
		// column 10 and MESSAGE_ID from column 11.
		entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
		entity.setType(cursor.getString(offset + 1));
		entity.setContent(cursor.getString(offset + 2));
		entity.setSender(cursor.getString(offset + 3));
		entity.setReceiver(cursor.getString(offset + 4));
		entity.setTimestamp(cursor.getLong(offset + 5));
		entity.setGroup(cursor.getString(offset + 6));
		entity.setOwnerUid(cursor.getString(offset + 7));
		entity.setNameOfSender(cursor.getString(offset + 8));
		entity.setFaceOfSender(cursor.getString(offset + 9));
		entity.setStatus(cursor.getInt(offset + 10));
		entity.setMessageId(cursor.getString(offset + 11));
	}

	@Override
	protected Long updateKeyAfterInsert(SocketMessage entity, long rowId) {
		// The SQLite row id is the _id value, so the entity gets its key here after an insert.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(SocketMessage entity) {
		// Returns null both for a null entity and for one that has not been inserted yet.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO run UPDATEs on stored messages, for example to change their
		// status.
		return true;
	}
}
