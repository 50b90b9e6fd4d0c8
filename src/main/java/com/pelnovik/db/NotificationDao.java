/*
 * Process-wide data access for Notification rows that tells registered observers whenever the
 * table changes. Add, update and delete go through the overrides here, which call the base
 * operation and then fire NotificationSubject, so observers register and unregister through this
 * DAO. Reading for lists uses a raw SQLite cursor rather than ORMLite objects.
 */
package com.pelnovik.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnovik.model.Notification;
import com.pelnovik.observer.ZhihuichengObserverAbstract;
import com.pelnovik.subject.NotificationSubject;
import com.pelnovik.subject.ZhihuichengSubjectAbstract;
import com.pelnovik.util.NLog;

import java.util.List;

public class NotificationDao extends BaseDao {

	private static final String TAG = "NotificationDao";
	static {
		NLog.setDebug(TAG, true);
	}

	/**
	 * Created by the constructor, which getSingle runs at most once, so every registered observer
	 * shares this subject.
	 */
	private static ZhihuichengSubjectAbstract notificationSubject = null;
	
	private static NotificationDao instance = null ;
	
	private NotificationDao(Activity activity) {
		super(activity);
		notificationSubject = new NotificationSubject();
	}

	private NotificationDao(Context context) {
		super(context);
		notificationSubject = new NotificationSubject();
	}
	
	/**
	 * Returns the one shared instance, building it on the first call with a non-null argument;
	 * until then it returns null.
	 */
	public static synchronized NotificationDao getSingle(Activity activity) {
		
		if (NotificationDao.instance == null) {
			synchronized (NotificationDao.class) {
				if (NotificationDao.instance == null
						&& null != activity) {
					NotificationDao.instance = new NotificationDao(activity);
				}
			}
		}
		return NotificationDao.instance;
	}
	
	public static synchronized NotificationDao getSingle(Context context) {
		if (NotificationDao.instance == null) {
			synchronized (NotificationDao.class) {
				if (NotificationDao.instance == null
						&& null != context) {
					NotificationDao.instance = new NotificationDao(context);
				}
			}
		}
		return NotificationDao.instance;
	}
	
	@Override
	public int addEntity(Class c, Object t) {
		int successfulew = super.addEntity(c, t);
		// Observers are told of a change after each write here, even when it fails and 0 is
		// returned.
		onChange();
		return successfulew;
	}
	
	public int addEntity(Object notification) {
		return addEntity(Notification.class, notification);
	}
	
	@Override
	public int updateEntity(Class c, Object t) {
		int result = super.updateEntity(c, t);
		onChange();
		return result;
	}
	
	@Override
	public int deleteEntity(Class c, Object t) {
		int result = super.deleteEntity(c, t);
		onChange();
		return result;
	}
	
	/**
	 * 查询所有通告
	 * @return
	 */
	public Cursor queryForCursorAll(){
		// Reads notification_t directly with the newest _id first; the caller owns the returned
		// cursor and must close it.
		String[] projection = new String[]{"_id", "type", "title", "p_time", "effective_date", "content", "is_new"};
		SQLiteDatabase db = getHelper().getReadableDatabase();
		Cursor mCursor = db.query("notification_t", projection, null, null, null, null, "_id desc");
		return mCursor;
	}


	/**
	 * 注册一个 通告活动 观察者
	 * @param observer
	 */
	public void registerNotificationSubject(ZhihuichengObserverAbstract observer){
		if (null != observer) {
			notificationSubject.registerObserver(observer);
		}
	}
	
	/**
	 * 移除一个 通告活动观察者
	 * @param observer
	 */
	public void unRegisterNotificationSubject(ZhihuichengObserverAbstract observer) {
		if (null != observer) {
			notificationSubject.unRegisterObserver(observer);
		}
	}
	
	/**
	 * 通告发生改变
	 */
	private void onChange(){
		NLog.i(TAG, "onChange");
		notificationSubject.onChange("");
	}

	@Override
	public void clearAll() {
		// Deleting row by row through deleteEntity fires one change notice per notification.
		List<Notification> notifications = queryForAll(Notification.class);
		for (Notification notification : notifications) {
			deleteEntity(Notification.class, notification);
		}
	}

}
