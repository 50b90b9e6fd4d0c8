/*
 * Base class for the ORMLite data-access objects. It takes the shared helper from
 * OpenHelperManager at construction and offers generic create, query, update and delete calls
 * keyed by entity class. Each call fetches the Dao for that class. When the helper is null or a
 * SQLException occurs, it returns 0 or null instead of throwing, so callers must check results.
 * Subclasses supply clearAll.
 */
package com.pelnovik.db;

import android.content.Context;

import com.pelnovik.util.NLog;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract class BaseDao {

	private static final String TAG = "BaseDao";
	static {
		NLog.setDebug(TAG, true);
	}

	private talveLioDataHelper helper = null;
	
	private Context context = null;
	/**
	 * @param context
	 */
	public BaseDao(Context context) {
		this.context = context;
		// OpenHelperManager hands back one helper per process and counts each request, so every
		// DAO shares the same database connection.
		this.helper = OpenHelperManager.getHelper(context, talveLioDataHelper.class);
	}
	
	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public talveLioDataHelper getHelper() {
		return helper;
	}


	public void setHelper(talveLioDataHelper helper) {
		this.helper = helper;
	}


	/**
	 * Returns the number of rows created, normally 1, or 0 when there is no helper or the insert
	 * fails.
	 */
	public int addEntity(Class c, Object t) {
		NLog.i(TAG, "addEntity");
		int successfulew = 0;
		if (null != helper) {
			NLog.i(TAG, "null != helper");
			try {
				successfulew = this.helper.getDao(c).create(t);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			NLog.i(TAG, "null == helper");
		}
		return successfulew;
	}

	/**
	 * Matches rows whose columns equal every value in the map, keyed by column name; null means no
	 * helper or a failed query, not an empty result.
	 */
	public List queryEntity(Class c, Map<String, Object> query) {
		List<Object> entryList = null;
		if (null != this.helper) {
			try {
				entryList = this.helper.getDao(c).queryForFieldValues(query);
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
			
		}
		NLog.i(TAG, "queryEntity" + ".size = "+ (null == entryList ? null : entryList.size()));
		return entryList;
	}
	
	public List queryForAll(Class c) {
		List<Object> entryList = null;
		if (null != this.helper) {
			try {
				entryList = this.helper.getDao(c).queryForAll();
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
		}
		return entryList;
	}

	public int updateEntity(Class c, Object t) {
		int successfulew = 0;
		if (null != this.helper) {
			try {
				successfulew = this.helper.getDao(c).update(t);
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
		}
		return successfulew;
	}

	public int deleteEntity(Class c, Object t) {
		int successfulew = 0;
		if (null != this.helper) {
			try {
				successfulew = this.helper.getDao(c).delete(t);
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
		}
		return successfulew;
	}
	
	
	public abstract void clearAll();
	
}
