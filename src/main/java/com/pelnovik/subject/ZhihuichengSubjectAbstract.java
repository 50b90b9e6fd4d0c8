/*
 * Holds a list of observers and passes any object given to onChange to each of them through
 * update, in registration order. Registration ignores null and duplicates, so an observer is
 * called at most once per change.
 */
package com.pelnovik.subject;

import com.pelnovik.observer.ZhihuichengObserverAbstract;

import java.util.ArrayList;
import java.util.List;

public class ZhihuichengSubjectAbstract {
	List<ZhihuichengObserverAbstract> observerList = new ArrayList<ZhihuichengObserverAbstract>();
	
	/**
	 * 注册观察者
	 * 
	 * @param xmlView
	 */
	public void registerObserver(ZhihuichengObserverAbstract xmlView)
	{
		if (null != xmlView && !observerList.contains(xmlView))
		{
			observerList.add(xmlView);
		}
	}

	/**
	 * 注销观察者
	 * 
	 * @param xmlView
	 */
	public void unRegisterObserver(ZhihuichengObserverAbstract xmlView)
	{
		if (null != xmlView && observerList.contains(xmlView))
		{
			observerList.remove(xmlView);
		}
	}

	/**
	 * 通知观察者
	 * 
	 * @param object
	 */
	public void onChange(Object object)
	{
		// update must not register or unregister observers on this subject, because the for-each
		// loop over the ArrayList would then fail with ConcurrentModificationException.
		for (ZhihuichengObserverAbstract observer : observerList)
		{
			observer.update(object);
		}
	}
}
