/*
 * Adds nothing to the base subject; its instances keep their own separate observer lists.
 */
package com.pelnovik.subject;

public class WeatherSubject extends ZhihuichengSubjectAbstract {
}
