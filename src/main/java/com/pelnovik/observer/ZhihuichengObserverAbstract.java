package com.pelnovik.observer;

/**
 * 抽象的观察者
 * 
 *
 */
public abstract class ZhihuichengObserverAbstract {
	/**
	 * 主题change的时候调用该方法
	 * @param event
	 */
    public abstract void update(Object event);
}
