/*
 * Data access for Event rows, narrowing the generic BaseDao calls to Event.class and adding
 * delete-by-id and whole-table removal.
 */
package com.pelnovik.db;

import android.content.Context;

import com.pelnovik.model.Event;
import com.pelnovik.util.NLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDao extends BaseDao {

	private static final String TAG = "EventDao";
	static {
		NLog.setDebug(TAG, true);
	}

	public EventDao(Context context) {
		super(context);
	}


	/**
	 * 删除所有数据
	 * 
	 */
	public void removeAll() {
		List<Event> events = queryForAll(Event.class) ;
		for (Event event : events) {
			deleteEntity(Event.class, event);
		}
	}
	
	public int addEntity(Object event) {
		return super.addEntity(Event.class, event);
	}

	public List queryForAll() {
		return super.queryForAll(Event.class);
	}

	/**
	 * 按 id 删除
	 * @param id
	 */
	public void deleteForId(int id) {
		 // Looks up rows whose _id column equals id and deletes each match; with no helper nothing
		 // happens.
		 if (null != getHelper()) {
			 Map<String , Object > query = new HashMap<String, Object>() ;
			 query .put("_id", id );
			try {
				List<Event> eventList = this.getHelper().getDao(Event.class).queryForFieldValues(query);
				for (Event e : eventList) {
					deleteEntity(Event.class, e);
				}
			} catch (SQLException e) {
				NLog.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	public void clearAll() {
		// Removes each row by re-querying it by id, so clearing n rows costs n extra queries;
		// removeAll deletes the loaded objects directly instead.
		List<Event> events = queryForAll();
		for (Event event : events) {
			deleteForId(event.getId());
		}
	}

}
