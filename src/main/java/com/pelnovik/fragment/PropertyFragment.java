/*
 * Shows the default owner's area name as the title and a list of notifications read from
 * NotificationDao, and refreshes the list when the DAO notifies its observers. The observer does
 * not query the database itself. It sends a WHAT_NOTIFICATION_UPDATE message through uiHandler,
 * and handlerUIMessage then runs the new query and hands the cursor to the adapter. onDestroyView
 * unregisters the observer and closes the adapter's cursor.
 */
package com.pelnovik.fragment;

import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.db.NotificationDao;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.observer.ZhihuichengObserverAbstract;
import com.pelnovik.util.NLog;

/** 物业相关类页面 */
public class PropertyFragment extends BaseFragment {
    
    private static final String TAG = "PropertyFragment";
    
    static {
    	NLog.setDebug(TAG, true);
    }
    
    private static final int WHAT_NOTIFICATION_UPDATE = 1;
    
    private TextView titleTxt;
    private NotificationsAdapter notificationAdapter;
    private ListView notificationLv;
    
    private NotificationDao notificationDao;
	private Cursor notificationCursor;
	
	private ZhihuichengObserverAbstract notifiObserver = null;

    @Override
    protected View getLayoutView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_property, null, true);
    }

    @Override
	protected void initUI() {
    	this.titleTxt = (TextView)view.findViewById(
    			R.id.include_title_txt);
    	OwnersDao owersDao = new OwnersDao(this.getActivity());
    	Owners owners = owersDao.getDefaultOwners();
    	// With no default owner, the title keeps whatever text the layout gives it.
    	if(owners != null) {
    		this.titleTxt.setText(owners.getAreaName());
    	}
    	
    	this.notificationLv = (ListView)view.findViewById(
				R.id.fragment_property_notification_lv);
		this.notificationDao = NotificationDao.getSingle(getActivity());
		notificationCursor = this.notificationDao.queryForCursorAll();
		notificationAdapter = new NotificationsAdapter(getActivity(), notificationCursor);
		notificationLv.setAdapter(notificationAdapter);
		
		// The data argument is ignored, and every notice leads to a full requery.
		this.notifiObserver = new ZhihuichengObserverAbstract() {
			@Override
			public void update(Object data) {
				Message msg = uiHandler.obtainMessage(WHAT_NOTIFICATION_UPDATE);
				msg.sendToTarget();
			}
		};
		this.notificationDao.registerNotificationSubject(this.notifiObserver);
    }

    @Override
    protected void handlerUIMessage(Message msg) {
    	int type = msg.what;
    	switch(type) {
    	case WHAT_NOTIFICATION_UPDATE:
    		// Each refresh queries all notifications again, and updateData closes the cursor it
    		// replaces.
    		Cursor cursor = this.notificationDao.queryForCursorAll();
    		notificationAdapter.updateData(cursor);
    		break;
    	}
    }

    @Override
    public void onDestroyView() {
    	// Unregistering first stops new update messages before the cursor is released;
    	// changeCursor(null) closes the current cursor and leaves the list empty.
    	this.notificationDao.unRegisterNotificationSubject(this.notifiObserver);
    	notificationAdapter.changeCursor(null);
    	super.onDestroyView();
    }
}
