/*
 * Location subject that passes each change unchanged to every registered observer.
 */
package com.pelnovik.subject;

public class LocationSubject extends ZhihuichengSubjectAbstract {

	@Override
	public void onChange(Object xmlString){
		super.onChange(xmlString);
	}
}
