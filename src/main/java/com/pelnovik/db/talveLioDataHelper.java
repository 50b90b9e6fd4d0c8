/*
 * ORMLite open helper for the app database, which creates the Owners, Notification and Event
 * tables on first open and rebuilds them on a version change.
 */
package com.pelnovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnovik.model.Event;
import com.pelnovik.model.Notification;
import com.pelnovik.model.Owners;
import com.pelnovik.util.Constants;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class talveLioDataHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this makes existing databases run onUpgrade, which drops all three tables and their
	 * data.
	 */
	private static final int DB_VERSION = 2 ;
	public talveLioDataHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		// The name and version arguments are not used; this always opens Constants.DB_NAME at
		// DB_VERSION.
		super(context, Constants.DB_NAME, factory, DB_VERSION);
	}

	public talveLioDataHelper(Context context) {
		super(context, Constants.DB_NAME, null, DB_VERSION);
	}


	/**
	 * 创建表
	 * 
	 * @param db
	 * @param cs
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			TableUtils.createTable(cs, Owners.class);
			TableUtils.createTable(cs, Notification.class);
			TableUtils.createTable(cs, Event.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 升级软件，升级本地数据库内容
	 * 
	 * @param db
	 * @param cs
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(cs, Owners.class, true);
			TableUtils.dropTable(cs, Notification.class, true);
			TableUtils.dropTable(cs, Event.class, true);
			// The library's single-argument onCreate gets the connection source and calls the
			// two-argument override, recreating the tables empty.
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
